/*
 * Shows a contacts screen with three swipeable pages: the recent list, a grouped contact tree
 * built from the class and child lists, and the group lists, each with a tab button and indicator
 * bar, plus a search entry. Each resume and each "refresh_contacts" broadcast fetches one contacts
 * response from the server address kept in preferences. fillView turns the response into pages,
 * and saveContacts writes a flat copy of every person to the local database on a background
 * thread. The pages are built once and held in mlistFragmentEntity, so later responses refresh
 * only the recent page. getContacts regroups the nested per-class and per-child member lists into
 * the two-level tree the contact page receives.
 */
package com.dortatia.ren.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.basecore.util.core.ListUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.CommonActivity;
import com.dortatia.ren.activity.ContactSearchActivity;
import com.dortatia.ren.entity.ChildEntity;
import com.dortatia.ren.entity.ChildItemEntity;
import com.dortatia.ren.entity.ContactsEntity;
import com.dortatia.ren.entity.FragmentEntity;
import com.dortatia.ren.entity.ParentEntity;
import com.dortatia.ren.entity.PersionEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.Constants;
import com.dortatia.ren.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The host must be a CommonActivity, because every successful response casts getActivity() to it.
 * The lifecycle order matters: views are looked up in onCreateView, listeners and the receiver are
 * attached in onActivityCreated, and data is fetched in onResume.
 */
public class HomePageContactFragment extends CommonFragment {

    private ViewPager customViewPager;

    /**
     * Tapping these buttons only moves the pager; the selected tab is shown by the three indicator
     * views, which setTabChecked repaints.
     */
    private RadioButton recent, contact, group;
    private LinearLayout searchLayout;
    private View tabIndicator1, tabIndicator2, tabIndicator3;

    /**
     * Outlives view recreation because it is a field of the fragment, not of the view. fillView
     * treats an empty list as "pages not built yet", so its emptiness is the build-once flag.
     */
    private List<FragmentEntity> mlistFragmentEntity = new ArrayList<FragmentEntity>();

    /**
     * Created together with the fragment, so the instance registered in onActivityCreated is the
     * same one unregistered in onDestroy.
     */
    private ContactsRefreshReceiver contactsRefreshReceiver = new ContactsRefreshReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout parameters here; the
        // returned view is attached by the fragment machinery.
        View rootView = inflater.inflate(R.layout.fragment_home_page_contact, container, false);
        recent = (RadioButton) rootView.findViewById(R.id.recent);
        contact = (RadioButton) rootView.findViewById(R.id.contact);
        group = (RadioButton) rootView.findViewById(R.id.group);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.search_layout);
        tabIndicator1 = rootView.findViewById(R.id.tab_indicator_1);
        tabIndicator2 = rootView.findViewById(R.id.tab_indicator_2);
        tabIndicator3 = rootView.findViewById(R.id.tab_indicator_3);
        customViewPager = (ViewPager) rootView.findViewById(R.id.custom_view_pager);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView's caller order because it needs every view found
        // in onCreateView to be non-null.
        setClick();
        // Any broadcast with this action, from anywhere in the app, triggers a silent refetch
        // through the receiver below.
        getActivity().registerReceiver(contactsRefreshReceiver, new IntentFilter("refresh_contacts"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume without a progress indicator, so coming back from another
        // screen refreshes the recent page.
        getData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must pass the same receiver instance that onActivityCreated registered.
        getActivity().unregisterReceiver(contactsRefreshReceiver);
    }

    /**
     * Builds the three pager pages only on the first response; every later response (resume or
     * broadcast) updates just the recent page, so the contact and group pages keep the data from
     * the first load until the fragment is recreated. A recreated view's pager gets the kept pages.
     */
    private void fillView(ContactsEntity entity) {

        // True only before the first response of this fragment instance. Both success and failure
        // responses take this branch then, so the pages are created even if the first request
        // fails.
        if (ListUtils.isEmpty(mlistFragmentEntity)) {
            FragmentEntity fe1 = new FragmentEntity();
            fe1.setFragmentLabel("1");
            ContactRecentFragment contactRecentFragment = new ContactRecentFragment();
            Bundle bundle = new Bundle();
            // The cast succeeds only when the list the JSON parser produced implements
            // Serializable, as ArrayList does; otherwise a ClassCastException escapes to the
            // caller.
            bundle.putSerializable("data", (Serializable) entity.getRecents());
            contactRecentFragment.setArguments(bundle);
            fe1.setmFragment(contactRecentFragment);

            FragmentEntity fe2 = new FragmentEntity();
            fe2.setFragmentLabel("2");
            ContactNotesFragment contactNotesFragment = new ContactNotesFragment();
            Bundle mBundle = new Bundle();
            // Unlike the other pages, the contact page gets the regrouped tree from getContacts,
            // not a raw list from the response.
            mBundle.putSerializable("data", (Serializable) getContacts(entity));
            contactNotesFragment.setArguments(mBundle);
            fe2.setmFragment(contactNotesFragment);

            FragmentEntity fe3 = new FragmentEntity();
            fe3.setFragmentLabel("3");
            ContactGroupFragmentNew contactGroupFragment = new ContactGroupFragmentNew();
            Bundle bundle3 = new Bundle();
            bundle3.putSerializable("data", (Serializable) entity.getGroups());
            // The group page receives two lists, under the keys "data" and "data1".
            bundle3.putSerializable("data1", (Serializable) entity.getTchoolgroups());
            contactGroupFragment.setArguments(bundle3);
            fe3.setmFragment(contactGroupFragment);

            mlistFragmentEntity.add(fe1);
            mlistFragmentEntity.add(fe2);
            mlistFragmentEntity.add(fe3);
            // The adapter shares this list, so add order fe1, fe2, fe3 becomes pager positions 0,
            // 1, 2, which are the positions setTabChecked and the tab buttons use.
            customViewPager.setAdapter(new MyFragmentAdapter(this, mlistFragmentEntity));
            customViewPager.setCurrentItem(0);
            // A fresh pager already sits at item 0, so selecting 0 raises no page-selected
            // callback; the indicator is therefore painted directly.
            setTabChecked(0);
        } else {
            // Reached when the view was recreated but the pages were kept: the new pager has no
            // adapter, so it gets one over the existing pages. After that, the recent page is
            // refilled in place from the new response.
            if (customViewPager.getAdapter() == null) {
                customViewPager.setAdapter(new MyFragmentAdapter(this, mlistFragmentEntity));
                setTabChecked(0);
            }
            ((ContactRecentFragment) mlistFragmentEntity.get(0).getmFragment()).fillAdapter(entity.getRecents());
        }

    }

    private void setTabChecked(int position) {
        // Exactly one indicator gets the checked drawable and the other two get the normal one.
        switch (position) {
            case 0:
                tabIndicator1.setBackgroundResource(R.drawable.contact_tab_item_checked);
                tabIndicator2.setBackgroundResource(R.drawable.contact_tab_item_normal);
                tabIndicator3.setBackgroundResource(R.drawable.contact_tab_item_normal);
                break;
            case 1:
                tabIndicator1.setBackgroundResource(R.drawable.contact_tab_item_normal);
                tabIndicator2.setBackgroundResource(R.drawable.contact_tab_item_checked);
                tabIndicator3.setBackgroundResource(R.drawable.contact_tab_item_normal);
                break;
            case 2:
                tabIndicator1.setBackgroundResource(R.drawable.contact_tab_item_normal);
                tabIndicator2.setBackgroundResource(R.drawable.contact_tab_item_normal);
                tabIndicator3.setBackgroundResource(R.drawable.contact_tab_item_checked);
                break;
            // Any position outside 0 to 2 is painted like position 0.
            default:
                tabIndicator1.setBackgroundResource(R.drawable.contact_tab_item_checked);
                tabIndicator2.setBackgroundResource(R.drawable.contact_tab_item_normal);
                tabIndicator3.setBackgroundResource(R.drawable.contact_tab_item_normal);
                break;
        }
    }

    private void setClick() {

        // One listener keeps the indicators in step for both swipes and button taps, since both
        // end in a page selection.
        customViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager already shows this position when the callback fires, so this call
                // changes nothing; the indicator update is what matters.
                customViewPager.setCurrentItem(position);
                setTabChecked(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Smooth-scrolls to the page; the indicator then follows through onPageSelected, not here.
        recent.setOnClickListener((v -> customViewPager.setCurrentItem(0, true)));
        contact.setOnClickListener((v -> customViewPager.setCurrentItem(1, true)));
        group.setOnClickListener((v -> customViewPager.setCurrentItem(2, true)));
        searchLayout.setOnClickListener((v -> {
            // Opens the search screen as a separate activity; this fragment keeps its state
            // underneath.
            Intent it = new Intent(getActivity(), ContactSearchActivity.class);
            startActivity(it);
        }));

    }

    private void getData(boolean showProgress) {

        // Both callers in this class pass false, yet both callbacks still call hideProgress
        // unconditionally.
        if (showProgress) {
            showProgress();
        }
        // If the preference is missing, the default is an empty string, so the request goes to the
        // bare path "/Contact/Recent".
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(getActivity(), url + "/Contact/Recent", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Hidden before parsing, so a parse or cast failure in the try block cannot leave
                // the indicator showing.
                hideProgress();
                // Any exception below, whether from the activity cast, token refresh, parsing,
                // fillView or saveContacts, is printed and dropped. Whatever steps already ran
                // keep their effect.
                try {
                    ((CommonActivity) getActivity()).refreshToken(statusCode);
                    LogUtil.getLogger().d(response);
                    // fastjson maps the response's fields onto ContactsEntity by name; fields
                    // absent from the JSON stay at their defaults.
                    ContactsEntity entity = JSON.parseObject(response.toString(), ContactsEntity.class);
                    fillView(entity);
                    // Runs only after fillView succeeds and only on this success path, so a failed
                    // request leaves the previously stored contacts untouched.
                    saveContacts(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                hideProgress();
                // A blank entity goes through the same fillView path. On the first load it builds
                // the pages from its unset lists; afterwards it refills the recent page from that
                // blank entity.
                ContactsEntity entity = new ContactsEntity();
                fillView(entity);
            }

        });

    }

    /**
     * Builds one top-level node per class entry, then one per child entry, in the response's
     * order. Each node has up to three subgroups in the fixed order teachers, parents, classmates,
     * named by the node's cname plus a suffix. For example, a class "A" with 2 teachers, no
     * parents and 3 classmates yields subgroups "A老师" with 2 items and "A同学" with 3 items. Empty
     * member lists add no subgroup.
     */
    private List<ParentEntity> getContacts(ContactsEntity entity) {

        List<ParentEntity> parents = new ArrayList<ParentEntity>();
        // Class nodes are added before child nodes, so they come first in the tree the contact
        // page receives.
        if (!ListUtils.isEmpty(entity.getClasses())) {
            for (int i = 0, pSize = entity.getClasses().size(); i < pSize; i++) {
                ParentEntity parent = new ParentEntity();

                parent.setGroupName(entity.getClasses().get(i).getCname());
                List<ChildEntity> childs = new ArrayList<ChildEntity>();

                if (!ListUtils.isEmpty(entity.getClasses().get(i).getTeachers())) {
                    ChildEntity child = new ChildEntity();
                    // The subgroup label is the class name followed by the teacher suffix; the
                    // parent and classmate blocks below use their own suffixes the same way.
                    child.setGroupName(entity.getClasses().get(i).getCname() + "老师");
                    List<ChildItemEntity> childItems = new ArrayList<ChildItemEntity>();
                    for (int j = 0, size = entity.getClasses().get(i).getTeachers().size(); j < size; j++) {
                        ChildItemEntity childItem = new ChildItemEntity();
                        ContactsEntity.ClassesEntity.TeachersEntity teachersEntity = entity.getClasses().get(i).getTeachers().get(j);
                        childItem.setName(teachersEntity.getName());
                        childItem.setAvatar(teachersEntity.getAvatar());
                        childItem.setGender(teachersEntity.getGender());
                        childItem.setId(teachersEntity.getId());
                        childItem.setOnline(teachersEntity.isOnline());
                        childItem.setRname(teachersEntity.getRname());
                        childItems.add(childItem);
                    }
                    child.setChildNames(childItems);
                    childs.add(child);
                    // Sets the same list object each time a subgroup is added. A node whose three
                    // member lists are all empty never gets setChilds called and keeps the
                    // entity's default.
                    parent.setChilds(childs);
                }

                if (!ListUtils.isEmpty(entity.getClasses().get(i).getParents())) {
                    ChildEntity child = new ChildEntity();
                    child.setGroupName(entity.getClasses().get(i).getCname() + "家长");
                    List<ChildItemEntity> childItems = new ArrayList<ChildItemEntity>();
                    for (int j = 0, size = entity.getClasses().get(i).getParents().size(); j < size; j++) {
                        ChildItemEntity childItem = new ChildItemEntity();
                        ContactsEntity.ClassesEntity.ParentsEntity parentsEntity = entity.getClasses().get(i).getParents().get(j);
                        childItem.setName(parentsEntity.getName());
                        childItem.setAvatar(parentsEntity.getAvatar());
                        childItem.setGender(parentsEntity.getGender());
                        childItem.setId(parentsEntity.getId());
                        childItem.setOnline(parentsEntity.isOnline());
                        childItem.setRname(parentsEntity.getRname());
                        childItems.add(childItem);
                    }
                    child.setChildNames(childItems);
                    childs.add(child);
                    parent.setChilds(childs);
                }

                if (!ListUtils.isEmpty(entity.getClasses().get(i).getCmate())) {
                    ChildEntity child = new ChildEntity();
                    child.setGroupName(entity.getClasses().get(i).getCname() + "同学");
                    List<ChildItemEntity> childItems = new ArrayList<ChildItemEntity>();
                    for (int j = 0, size = entity.getClasses().get(i).getCmate().size(); j < size; j++) {
                        ChildItemEntity childItem = new ChildItemEntity();
                        ContactsEntity.ClassesEntity.CmateEntity cmateEntity = entity.getClasses().get(i).getCmate().get(j);
                        childItem.setName(cmateEntity.getName());
                        childItem.setAvatar(cmateEntity.getAvatar());
                        childItem.setGender(cmateEntity.getGender());
                        childItem.setId(cmateEntity.getId());
                        childItem.setOnline(cmateEntity.isOnline());
                        childItem.setRname(cmateEntity.getRname());
                        childItems.add(childItem);
                    }
                    child.setChildNames(childItems);
                    childs.add(child);
                    parent.setChilds(childs);
                }

                // The node is added even when it has no subgroups.
                parents.add(parent);
            }

        }

        // Repeats the class logic for child entries. The nested member types here are distinct
        // classes from the class-entry ones, so the copying is written out again field by field.
        if (!ListUtils.isEmpty(entity.getChilds())) {
            for (int i = 0, pSize = entity.getChilds().size(); i < pSize; i++) {
                ParentEntity parent = new ParentEntity();

                parent.setGroupName(entity.getChilds().get(i).getCname());
                List<ChildEntity> childs = new ArrayList<ChildEntity>();

                if (!ListUtils.isEmpty(entity.getChilds().get(i).getTeachers())) {
                    ChildEntity child = new ChildEntity();
                    child.setGroupName(entity.getChilds().get(i).getCname() + "老师");
                    List<ChildItemEntity> childItems = new ArrayList<ChildItemEntity>();
                    for (int j = 0, size = entity.getChilds().get(i).getTeachers().size(); j < size; j++) {
                        ChildItemEntity childItem = new ChildItemEntity();
                        ContactsEntity.ChildsEntity.TeachersEntity teachersEntity = entity.getChilds().get(i).getTeachers().get(j);
                        childItem.setName(teachersEntity.getName());
                        childItem.setAvatar(teachersEntity.getAvatar());
                        childItem.setGender(teachersEntity.getGender());
                        childItem.setId(teachersEntity.getId());
                        childItem.setOnline(teachersEntity.isOnline());
                        childItem.setRname(teachersEntity.getRname());
                        childItems.add(childItem);
                    }
                    child.setChildNames(childItems);
                    childs.add(child);
                    parent.setChilds(childs);
                }

                if (!ListUtils.isEmpty(entity.getChilds().get(i).getParents())) {
                    ChildEntity child = new ChildEntity();
                    child.setGroupName(entity.getChilds().get(i).getCname() + "家长");
                    List<ChildItemEntity> childItems = new ArrayList<ChildItemEntity>();
                    for (int j = 0, size = entity.getChilds().get(i).getParents().size(); j < size; j++) {
                        ChildItemEntity childItem = new ChildItemEntity();
                        ContactsEntity.ChildsEntity.ParentsEntity parentsEntity = entity.getChilds().get(i).getParents().get(j);
                        childItem.setName(parentsEntity.getName());
                        childItem.setAvatar(parentsEntity.getAvatar());
                        childItem.setGender(parentsEntity.getGender());
                        childItem.setId(parentsEntity.getId());
                        childItem.setOnline(parentsEntity.isOnline());
                        childItem.setRname(parentsEntity.getRname());
                        childItems.add(childItem);
                    }
                    child.setChildNames(childItems);
                    childs.add(child);
                    parent.setChilds(childs);
                }

                if (!ListUtils.isEmpty(entity.getChilds().get(i).getCmate())) {
                    ChildEntity child = new ChildEntity();
                    child.setGroupName(entity.getChilds().get(i).getCname() + "同学");
                    List<ChildItemEntity> childItems = new ArrayList<ChildItemEntity>();
                    for (int j = 0, size = entity.getChilds().get(i).getCmate().size(); j < size; j++) {
                        ChildItemEntity childItem = new ChildItemEntity();
                        ContactsEntity.ChildsEntity.CmateEntity cmateEntity = entity.getChilds().get(i).getCmate().get(j);
                        childItem.setName(cmateEntity.getName());
                        childItem.setAvatar(cmateEntity.getAvatar());
                        childItem.setGender(cmateEntity.getGender());
                        childItem.setId(cmateEntity.getId());
                        childItem.setOnline(cmateEntity.isOnline());
                        childItem.setRname(cmateEntity.getRname());
                        childItems.add(childItem);
                    }
                    child.setChildNames(childItems);
                    childs.add(child);
                    parent.setChilds(childs);
                }

                parents.add(parent);
            }

        }
        // Never null; the list is empty when the response has neither classes nor children.
        return parents;
    }

    /**
     * Flattens every teacher, parent and classmate from all class and child entries into one list,
     * mapping id to userId. Nothing is deduplicated: a person listed under two entries is added
     * twice. The database write then runs off the main thread.
     */
    private void saveContacts(ContactsEntity entity) {
        final List<PersionEntity> persionEntityList = new ArrayList<PersionEntity>();

        if (!ListUtils.isEmpty(entity.getClasses())) {
            for (int i = 0, pSize = entity.getClasses().size(); i < pSize; i++) {
                if (!ListUtils.isEmpty(entity.getClasses().get(i).getTeachers())) {
                    for (int j = 0, size = entity.getClasses().get(i).getTeachers().size(); j < size; j++) {
                        PersionEntity person = new PersionEntity();
                        ContactsEntity.ClassesEntity.TeachersEntity teachersEntity = entity.getClasses().get(i).getTeachers().get(j);
                        person.setName(teachersEntity.getName());
                        person.setAvatar(teachersEntity.getAvatar());
                        person.setGender(teachersEntity.getGender());
                        // The member's id is stored as userId on the saved record.
                        person.setUserId(teachersEntity.getId());
                        person.setOnline(teachersEntity.isOnline());
                        person.setRname(teachersEntity.getRname());
                        persionEntityList.add(person);
                    }
                }

                if (!ListUtils.isEmpty(entity.getClasses().get(i).getParents())) {
                    for (int j = 0, size = entity.getClasses().get(i).getParents().size(); j < size; j++) {
                        PersionEntity person = new PersionEntity();
                        ContactsEntity.ClassesEntity.ParentsEntity parentsEntity = entity.getClasses().get(i).getParents().get(j);
                        person.setName(parentsEntity.getName());
                        person.setAvatar(parentsEntity.getAvatar());
                        person.setGender(parentsEntity.getGender());
                        person.setUserId(parentsEntity.getId());
                        person.setOnline(parentsEntity.isOnline());
                        person.setRname(parentsEntity.getRname());
                        persionEntityList.add(person);
                    }
                }

                if (!ListUtils.isEmpty(entity.getClasses().get(i).getCmate())) {
                    for (int j = 0, size = entity.getClasses().get(i).getCmate().size(); j < size; j++) {
                        PersionEntity person = new PersionEntity();
                        ContactsEntity.ClassesEntity.CmateEntity cmateEntity = entity.getClasses().get(i).getCmate().get(j);
                        person.setName(cmateEntity.getName());
                        person.setAvatar(cmateEntity.getAvatar());
                        person.setGender(cmateEntity.getGender());
                        person.setUserId(cmateEntity.getId());
                        person.setOnline(cmateEntity.isOnline());
                        person.setRname(cmateEntity.getRname());
                        persionEntityList.add(person);
                    }
                }

            }

        }

        if (!ListUtils.isEmpty(entity.getChilds())) {
            for (int i = 0, pSize = entity.getChilds().size(); i < pSize; i++) {
                if (!ListUtils.isEmpty(entity.getChilds().get(i).getTeachers())) {
                    for (int j = 0, size = entity.getChilds().get(i).getTeachers().size(); j < size; j++) {
                        PersionEntity person = new PersionEntity();
                        ContactsEntity.ChildsEntity.TeachersEntity teachersEntity = entity.getChilds().get(i).getTeachers().get(j);
                        person.setName(teachersEntity.getName());
                        person.setAvatar(teachersEntity.getAvatar());
                        person.setGender(teachersEntity.getGender());
                        person.setUserId(teachersEntity.getId());
                        person.setOnline(teachersEntity.isOnline());
                        person.setRname(teachersEntity.getRname());
                        persionEntityList.add(person);
                    }
                }

                if (!ListUtils.isEmpty(entity.getChilds().get(i).getParents())) {
                    for (int j = 0, size = entity.getChilds().get(i).getParents().size(); j < size; j++) {
                        PersionEntity person = new PersionEntity();
                        ContactsEntity.ChildsEntity.ParentsEntity parentsEntity = entity.getChilds().get(i).getParents().get(j);
                        person.setName(parentsEntity.getName());
                        person.setAvatar(parentsEntity.getAvatar());
                        person.setGender(parentsEntity.getGender());
                        person.setUserId(parentsEntity.getId());
                        person.setOnline(parentsEntity.isOnline());
                        person.setRname(parentsEntity.getRname());
                        persionEntityList.add(person);
                    }
                }

                if (!ListUtils.isEmpty(entity.getChilds().get(i).getCmate())) {
                    for (int j = 0, size = entity.getChilds().get(i).getCmate().size(); j < size; j++) {
                        PersionEntity person = new PersionEntity();
                        ContactsEntity.ChildsEntity.CmateEntity cmateEntity = entity.getChilds().get(i).getCmate().get(j);
                        person.setName(cmateEntity.getName());
                        person.setAvatar(cmateEntity.getAvatar());
                        person.setGender(cmateEntity.getGender());
                        person.setUserId(cmateEntity.getId());
                        person.setOnline(cmateEntity.isOnline());
                        person.setRname(cmateEntity.getRname());
                        persionEntityList.add(person);
                    }
                }

            }

        }

        // Opened on the calling thread; only the writes below move to the background thread.
        final FinalDb db = FinalDb.create(getCoreApplication(), "rrt", true, Constants.DB_VERSION, null);

        // The thread uses only the final list and the database handle, touching no views, so it
        // can keep running after the fragment is gone.
        new Thread(() -> {
            // Wipes the table before inserting, so the table ends up holding only this response's
            // people. A response with no members leaves it empty.
            db.deleteAll(PersionEntity.class);
            for (int i = 0, size = persionEntityList.size(); i < size; i++) {
                db.save(persionEntityList.get(i));
            }
        }).start();
    }

    /**
     * Serves the pages from FragmentEntity objects that were built beforehand instead of creating
     * them on demand.
     */
    class MyFragmentAdapter extends FragmentPagerAdapter {

        /**
         * Kept parallel with labels: index i in both lists belongs to the same page.
         */
        private List<Fragment> listFragment = new ArrayList<Fragment>();
        private List<String> labels = new ArrayList<String>();// tab名的列表
        private List<FragmentEntity> listFragmentEntity = new ArrayList<FragmentEntity>();


        public MyFragmentAdapter(Fragment fm, List<FragmentEntity> mlistFragmentEntity) {
            // Uses the host fragment's child manager, so the pages live and go with the host.
            super(fm.getChildFragmentManager());
            if (mlistFragmentEntity != null) {
                // Keeps a reference to the caller's list rather than a copy, then builds the page
                // and label lists from it.
                listFragmentEntity = mlistFragmentEntity;
                addFragment();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance. The base class calls this only when its fragment
            // manager does not already hold a page for the position.
            return listFragment.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return labels.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so each notifyDataSetChanged makes the pager drop and
            // re-add all its pages.
            return POSITION_NONE;
        }

        /**
         * The empty body skips the base class's detach, so a page scrolled off screen stays
         * attached and keeps its view and state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            // Returns 0 rather than failing when the page list is null.
            return listFragment != null ? listFragment.size() : 0;
        }

        /**
         * Adds each fragment and its label at the same index, preserving the order of
         * listFragmentEntity.
         */
        public void addFragment() {
            for (int i = 0, size = listFragmentEntity.size(); i < size; i++) {
                addTab(listFragmentEntity.get(i).getmFragment());
                labels.add(listFragmentEntity.get(i).getFragmentLabel());
            }
        }

        public void addTab(Fragment mFragment) {
            listFragment.add(mFragment);
            // Notifies once per added page.
            notifyDataSetChanged();
        }

        /**
         * Empties both lists together so they stay parallel; the pager is not notified.
         */
        public void clear() {
            labels.clear();
            listFragment.clear();
        }
    }

    /**
     * An inner class, so onReceive can call the enclosing fragment's getData directly.
     */
    class ContactsRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes the same silent-refresh path as onResume.
            getData(false);
        }
    }
}
