/*
 * Lets the user pick message receivers from a server-supplied list of classes, and returns them as
 * the activity result. The selection is kept as two comma-terminated strings, one of ids and one
 * of names. onCreate seeds these strings from the intent, and getData fetches the groups.
 * getContacts turns the JSON into ChildEntity groups, and fillAdapter binds them to the expandable
 * list and installs the click handlers. Child taps and group-checkbox messages (what 1009,
 * arriving through handler) both edit receiverIds and receiverNames and copy receiverIds into
 * MyChild2Adapter's static field, while the checkbox views are reached through MyChild2Adapter's
 * static parentCb and childCb holders.
 */
package com.dortatia.ren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basecore.util.core.ListUtils;
import com.basecore.widget.CheckButton;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.adapter.MyChild2Adapter;
import com.dortatia.ren.entity.ChildEntity;
import com.dortatia.ren.entity.ChildItemEntity;
import com.dortatia.ren.entity.ParentEntity;
import com.dortatia.ren.http.MyHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ChoseProse2Activity extends CommonActivity implements Handler.Callback {
    // 标题布局
    private TextView title, go;
    private ImageButton back;
    // 布局中listview
    private ExpandableListView listView;
    // 自定义adapter
    private MyChild2Adapter adapter;
    /**
     * Groups shown in the list, one per class object in the response; group and child positions
     * from the list's callbacks index into this list and into each group's getChildNames().
     */
    List<ChildEntity> parents;

    // 已选择用户id,用逗号隔开
    private String receiverIds;
    // 已选择用户id对应的用户名
    private String receiverNames;
    // 已选列表
    private List<ChildItemEntity> checkItem;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取已选择id列表
        receiverIds = getIntent().getStringExtra("receiver_id");
        // A non-empty extra such as "3,5" becomes "3,5," so later appends and whole-entry searches
        // see the same comma-terminated format; a missing extra becomes the empty string.
        if (receiverIds == null) {
            receiverIds = "";
        } else if (!"".equals(receiverIds)) {
            receiverIds = receiverIds + ",";
        }
        // 获取已选择的名称列表
        receiverNames = getIntent().getStringExtra("receiver_name");
        if (receiverNames == null) {
            receiverNames = "";
        } else if (!"".equals(receiverNames)) {
            receiverNames = receiverNames + ",";
        }
        setContentView(R.layout.activity_chose_person);
        listView = (ExpandableListView) findViewById(R.id.expand_list_view_1);
        initView();
        addListener();
        getData(false);
        // This handler is passed to the adapter in fillAdapter, and the messages sent through it
        // come back to handleMessage on this activity.
        handler = new Handler(this);
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        title.setText("选择接收人");
        back = (ImageButton) findViewById(R.id.back);
        go = (TextView) findViewById(R.id.go);
        go.setText("确定");
    }

    /**
     * 绑定监听事件
     */
    private void addListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Returns the comma-terminated strings as they stand, trailing comma kept, under
                // keys different from the input extras, plus btn_ok set to true.
                Intent data = new Intent(ChoseProse2Activity.this, SendNoticeActivity.class);
                data.putExtra("student_id", receiverIds);
                data.putExtra("student_name", receiverNames);
                data.putExtra("btn_ok", true);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void fillView(JSONArray entity) {
        parents = getContacts(entity);
        fillAdapter();
    }

    /**
     * 从服务器端获取数据
     */
    private void getData(boolean onlyPull) {
        // The progress indicator is shown whatever onlyPull is, and both callbacks hide it again.
        showProgress();
        // The base address comes from the stored preference server_message_address; if it is
        // unset, the empty string leaves only the path.
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(this, url + "/contact/teachinclass", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                hideProgress();
                // Line breaks are stripped before parsing; the body must be a JSON array of class
                // objects.
                String resp = new String(bytes).replaceAll("\n", "").replaceAll("\r", "");
                JSONArray entity  = JSON.parseArray(resp);
                fillView(entity);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure nothing is re-bound, so the list is left as it was.
                hideProgress();
            }
        });
    }


    /**
     * Converts each class object into one ChildEntity named by its cname, whose child items come
     * from its cmate array (name, avatar, gender, id, online, rname). A null or empty array gives
     * an empty list, and a class with an empty or missing cmate still becomes a group but gets no
     * child list set on it.
     */
    private List<ChildEntity> getContacts(JSONArray entity) {
        ArrayList<ChildEntity> childs = new ArrayList<>();
        if (entity!=null&&entity.size() > 0) {
            int size = entity.size();
            for (int i = 0; i < size; i++) {
                ParentEntity parent = new ParentEntity();
                JSONObject group = entity.getJSONObject(i);
                parent.setGroupName(group.getString("cname"));
                ChildEntity child = new ChildEntity();
                child.setGroupName(group.getString("cname"));
                JSONArray childarray =  group.getJSONArray("cmate");
                if (childarray!=null&&childarray.size() > 0) {
                    ArrayList<ChildItemEntity> childItems = new ArrayList<>();
                    int length = childarray.size();
                    for (int j = 0; j < length; j++) {
                        ChildItemEntity childItem = new ChildItemEntity();
                        childItem.setName(childarray.getJSONObject(j).getString("name"));
                        childItem.setAvatar(childarray.getJSONObject(j).getString("avatar"));
                        childItem.setGender(childarray.getJSONObject(j).getString("gender"));
                        childItem.setId(childarray.getJSONObject(j).getString("id"));
                        childItem.setOnline(childarray.getJSONObject(j).getBoolean("online"));
                        childItem.setRname(childarray.getJSONObject(j).getString("rname"));
                        childItems.add(childItem);

                    }
                    child.setChildNames(childItems);
                }
                childs.add(child);

            }
        }
        return childs;
    }

    /**
     * 填充适配器
     */
    public void fillAdapter() {
        // With no groups the list view is hidden. Otherwise the adapter is created once, with the
        // current selection strings and the handler, and later loads only refresh its groups; the
        // listeners are reattached on each call.
        checkItem = new ArrayList<>();
        if (!ListUtils.isEmpty(parents)) {
            if (adapter != null) {
                adapter.refreshAdapter(parents);
            } else {
                adapter = new MyChild2Adapter(this, parents, receiverIds, receiverNames,handler);
                listView.setAdapter(adapter);
            }
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    CheckButton checkBox = (CheckButton) v.findViewById(R.id.check_image);
                    // The checkbox's own state decides the direction. An unchecked row is selected
                    // by appending "id," and "name," so "3," becomes "3,7," after tapping id 7; a
                    // checked row is removed instead.
                    if (!checkBox.isChecked()) {
                        v.findViewById(R.id.check_image).setBackgroundResource(R.drawable.icon_06);
                        checkBox.setIsChecked(true);
                        receiverIds = receiverIds + parents.get(groupPosition).
                                getChildNames().get(childPosition).getId() + ",";
                        receiverNames = receiverNames + parents.get(groupPosition).
                                getChildNames().get(childPosition).getName() + ",";
                        // The adapter's static copy is kept equal to receiverIds after every
                        // change.
                        MyChild2Adapter.receiverIds = receiverIds;
                    } else {
                        v.findViewById(R.id.check_image).setBackgroundResource(R.drawable.icon_07);
                        checkBox.setIsChecked(false);
                        // Whole entries are removed: with a leading comma added, ",4," does not
                        // match inside ",14,", and the added comma is cut off again.
                        receiverIds = ("," + receiverIds).replace("," + parents.get(groupPosition)
                                .getChildNames().get(childPosition).getId() + ",", ",").substring(1);
                        receiverNames = ("," + receiverNames).replace("," + parents.get(groupPosition)
                                .getChildNames().get(childPosition).getName() + ",", ",").substring(1);
                        MyChild2Adapter.receiverIds = receiverIds;
                    }
                    // checkUser点击子选项时，判断该子项的父项下其它的子项是否都被选中
                    ArrayList<ChildItemEntity> checkUser = parents.get(groupPosition).
                            getChildNames();
                    // After either change, the group's checkbox is recomputed: it is checked only
                    // when every child id of the group is in receiverIds. For children 3 and 5
                    // with receiverIds "3,5,9," it is checked; after 5 is removed it is not.
                    boolean ischecked = true;
                    for (int i = 0; i < checkUser.size(); i++) {
                        // Whole ids are matched, so id "4" does not count as selected when only
                        // "14," is present.
                        if (("," + receiverIds).contains("," + checkUser.get(i).getId() + ",") == false) {
                            ischecked = false;
                        }
                    }
                    // 其它的子项都被选中，则父项也被选中
                    if (ischecked == true) {
                        // This relies on the adapter having registered a holder in parentCb for
                        // this group position before any child can be clicked.
                        CheckButton parentsView = MyChild2Adapter.parentCb.get(groupPosition).check_image;
                        parentsView.setBackgroundResource(R.drawable.icon_06);
                        parentsView.setIsChecked(true);
                    } else {
                        CheckButton parentsView = MyChild2Adapter.parentCb.get(groupPosition).check_image;
                        parentsView.setBackgroundResource(R.drawable.icon_07);
                        parentsView.setIsChecked(false);
                    }
                    // The group's flag follows, so the next tap on its checkbox selects or clears as shown.
                    MyChild2Adapter.parentCb.get(groupPosition).parentChecked = ischecked;
                    // Returning false leaves the click unconsumed.
                    return false;
                }
            });
            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Opening a group collapses every other group, so only the opened one stays
                    // expanded.
                    for (int i = 0; i < parents.size(); i++) {
                        if (i != groupPosition) {
                            listView.collapseGroup(i);
                            MyChild2Adapter.receiverIds = receiverIds;
                        }
                    }
                }
            });
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        Bundle data = message.getData();
        switch (message.what) {
            case 1009:
                int groupPosition = data.getInt("groupPosition");
                // 切换父项的选中状态，并同步其子项
                if (MyChild2Adapter.parentCb.get(groupPosition).parentChecked) {
                    // 选中=变未选中时
                    MyChild2Adapter.parentCb.get(groupPosition).check_image.setBackgroundResource(R.drawable.icon_07);
                    MyChild2Adapter.parentCb.get(groupPosition).check_image.setIsChecked(false);
                    MyChild2Adapter.parentCb.get(groupPosition).parentChecked=false;
                    // changedIds uses the same comma-terminated format as receiverIds, so the
                    // holder check below can match whole ids.
                    String   changedIds = "";
                    ArrayList<ChildItemEntity> children=parents.get(groupPosition).getChildNames();

                    // Only children that are currently selected are removed. For receiverIds
                    // "3,5,9," and a group with ids 3 and 5, the result is "9," and changedIds is
                    // "3,5,".
                    for (int i = 0; i <children.size(); i++) {
                        // Whole entries are matched and removed: with a leading comma added, an id
                        // or name inside another one is left alone; the added comma is cut off.
                        if (("," + receiverIds).contains("," + children.get(i).getId() + ",")) {
                            receiverIds = ("," + receiverIds).replace("," + children.get(i).getId() + ",", ",");
                            receiverIds = receiverIds.substring(1);
                            receiverNames = ("," + receiverNames).replace("," + children.get(i).getName() + ",", ",");
                            receiverNames = receiverNames.substring(1);
                            // changedIds collects the ids that were actually changed, so only child
                            // rows that are currently bound get redrawn.
                            changedIds += children.get(i).getId() + ",";
                        }
                    }
                    MyChild2Adapter.receiverIds = receiverIds;  //给adapter的静态变量赋值

                    // Only the child holders registered for this group are redrawn, and among them
                    // only those whose id is in changedIds; a null or empty holder list skips the
                    // redraw.
                    List<MyChild2Adapter.ChildHolder> holders = MyChild2Adapter.childCb.get(groupPosition);
                    if (holders != null) {

                        if (holders.size() > 0) {
                            for (int i = 0; i < holders.size(); i++) {
                                if (("," + changedIds).contains("," + holders.get(i).id + ",")) {
                                    holders.get(i).checkBox.setBackgroundResource(R.drawable.icon_07);
                                    holders.get(i).checkBox.setIsChecked(false);
                                }
                            }
                        }
                    }
                } else {   //父项未被选中，则子项全部选中
                    MyChild2Adapter.parentCb.get(groupPosition).check_image.setBackgroundResource(R.drawable.icon_06);
                    MyChild2Adapter.parentCb.get(groupPosition).check_image.setIsChecked(true);
                    MyChild2Adapter.parentCb.get(groupPosition).parentChecked=true;
                    String  changedIds = "";
                    ArrayList<ChildItemEntity> children=parents.get(groupPosition).getChildNames();
                    //把班级小孩的用户id和用户名保存到string
                    for (int i = 0; i < children.size(); i++) {
                        // Children that are already selected are skipped, so selecting the whole
                        // group does not add duplicates.
                        if (("," + receiverIds).contains("," + children.get(i).getId() + ",") == false) {
                            // For receiverIds "3," and a group with ids 3 and 5, only 5 is
                            // appended, giving "3,5," and changedIds "5,".
                            receiverIds = receiverIds + children.get(i).getId() + ",";
                            receiverNames = receiverNames + children.get(i).getName() + ",";
                            changedIds += children.get(i).getId() + ",";
                        }
                    }
                    MyChild2Adapter.receiverIds = receiverIds;   //给adapter的静态变量赋值
                    // This is the same redraw as in the clearing branch, but it switches matching
                    // rows to icon_06 and checked.
                    List<MyChild2Adapter.ChildHolder> holders = MyChild2Adapter.childCb.get(groupPosition);
                    if (holders != null) {
                        if (holders.size() > 0) {
                            for (int i = 0; i < holders.size(); i++) {
                                if (("," + changedIds).contains("," + holders.get(i).id + ",")) {
                                    holders.get(i).checkBox.setBackgroundResource(R.drawable.icon_06);
                                    holders.get(i).checkBox.setIsChecked(true);
                                }
                            }
                        }
                    }
                }
                break;
        }
        return false;
    }
}
