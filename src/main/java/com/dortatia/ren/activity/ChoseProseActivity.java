/*
 * Lets the user pick receivers from the server's recent contacts, grouped by class, and returns
 * the selected ids and names as the activity result. onCreate seeds the comma-terminated selection
 * strings from the intent and starts getData. The response is parsed into a ContactsEntity, turned
 * into ParentEntity groups by getContacts, and bound through fillAdapter. MyCheckBoxAdapter keeps
 * the selection as the user taps, and its click callback copies the adapter's receiverIds and
 * receiverNames back into this activity, so the confirm button returns the latest values.
 */
package com.dortatia.ren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.basecore.util.core.ListUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.adapter.MyCheckBoxAdapter;
import com.dortatia.ren.entity.ChildEntity;
import com.dortatia.ren.entity.ChildItemEntity;
import com.dortatia.ren.entity.ContactsEntity;
import com.dortatia.ren.entity.ParentEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChoseProseActivity extends CommonActivity {
    // 标题布局
    private TextView title, go;
    private ImageButton back;
    // 布局中listview
    private ExpandableListView listView;
    // 自定义adapter
    private MyCheckBoxAdapter adapter;

    // 已选择用户id,用逗号隔开
    private String receiverIds;
    // 已选择用户id对应的用户名
    private String receiverNames;
    // 已选列表
    private List<ChildItemEntity> checkItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取已选择id列表
        receiverIds = getIntent().getStringExtra("receiver_id");
        // A non-empty extra such as "3,5" becomes "3,5,", matching the comma-terminated format
        // handed to the adapter; a missing extra becomes the empty string.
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
        // Called with false, so no progress indicator is shown for the first load, though both
        // callbacks still call hideProgress.
        getData(false);
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        title.setText("选择班级");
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
                // Returns the strings with their trailing comma under the student_id and
                // student_name keys; no btn_ok extra is added here.
                Intent data = new Intent(ChoseProseActivity.this, SendNoticeActivity.class);
                data.putExtra("student_id", receiverIds);
                data.putExtra("student_name", receiverNames);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void fillView(ContactsEntity entity) {
        // The converted groups go straight to fillAdapter and are not kept in a field; the expand
        // listener uses the list that fillAdapter captures.
        fillAdapter(getContacts(entity));

    }

    /**
     * 从服务器端获取数据
     */
    private void getData(boolean showProgress) {
        if (showProgress) {
            showProgress();
        }
        // The base address comes from the stored preference server_message_address; if it is
        // unset, the empty string leaves only the path.
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(this, url + "/Contact/Recent", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hideProgress();
                try {
                    LogUtil.getLogger().d(response);
                    // Any exception from parsing or building the list is printed and leaves the
                    // list as it was. This includes a null entity, which throws as soon as
                    // getContacts reads it.
                    ContactsEntity entity = JSON.parseObject(response.toString(), ContactsEntity.class);
                    fillView(entity);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Failure only hides the progress indicator; the list is not touched.
                hideProgress();
            }
        });
    }


    /**
     * Builds one ParentEntity per entry of getClasses(), followed by one per entry of getChilds(),
     * so class groups come first. A group whose cmate list is non-empty gets a single ChildEntity
     * named cname + "同学" holding every member (name, avatar, gender, id, online, rname). When
     * cmate is empty, no child list is set on the group.
     */
    private List<ParentEntity> getContacts(ContactsEntity entity) {
        ArrayList<ParentEntity> parents = new ArrayList<ParentEntity>();
        if (!ListUtils.isEmpty(entity.getClasses())) {
            int size = entity.getClasses().size();
            for (int i = 0; i < size; i++) {
                ParentEntity parent = new ParentEntity();
                parent.setGroupName(entity.getClasses().get(i).getCname());
                ArrayList<ChildEntity> childs = new ArrayList<ChildEntity>();
                if (!ListUtils.isEmpty(entity.getClasses().get(i).getCmate())) {
                    ChildEntity child = new ChildEntity();
                    child.setGroupName(entity.getClasses().get(i).getCname() + "同学");
                    ArrayList<ChildItemEntity> childItems = new ArrayList<>();
                    int length = entity.getClasses().get(i).getCmate().size();
                    for (int j = 0; j < length; j++) {
                        ChildItemEntity childItem = new ChildItemEntity();
                        ContactsEntity.ClassesEntity.CmateEntity cmateEntity = entity
                                .getClasses().get(i).getCmate().get(j);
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
        if (!ListUtils.isEmpty(entity.getChilds())) {
            int size = entity.getChilds().size();
            for (int i = 0; i < size; i++) {
                ParentEntity parent = new ParentEntity();
                parent.setGroupName(entity.getChilds().get(i).getCname());
                ArrayList<ChildEntity> childs = new ArrayList<ChildEntity>();
                if (!ListUtils.isEmpty(entity.getChilds().get(i).getCmate())) {
                    ChildEntity child = new ChildEntity();
                    child.setGroupName(entity.getChilds().get(i).getCname() + "同学");
                    ArrayList<ChildItemEntity> childItems = new ArrayList<>();
                    int length = entity.getChilds().get(i).getCmate().size();
                    for (int j = 0; j < length; j++) {
                        ChildItemEntity childItem = new ChildItemEntity();
                        ContactsEntity.ChildsEntity.CmateEntity cmateEntity = entity
                                .getChilds().get(i).getCmate().get(j);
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
        return parents;
    }

    /**
     * 填充适配器
     */
    public void fillAdapter(final List<ParentEntity> parents) {
        checkItem = new ArrayList<>();
        if (!ListUtils.isEmpty(parents)) {
            if (adapter != null) {
                adapter.refreshAdapter(parents);
            } else {
                // The adapter is created once with the starting selection strings; later loads
                // only refresh its groups.
                adapter = new MyCheckBoxAdapter(this, parents, receiverIds, receiverNames);
                listView.setAdapter(adapter);
            }
            adapter.setOnChildTreeViewClickListener(new MyCheckBoxAdapter.OnChildTreeViewClickListener() {

                @Override
                public void onClickPosition(int parentPosition, int groupPosition,
                                            int childPosition) {
                    try {
                        // The adapter updates its own receiverIds and receiverNames on each child
                        // tap, and copying them here is what lets the confirm button return the
                        // current selection.
                        receiverIds = adapter.receiverIds;
                        receiverNames = adapter.receiverNames;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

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
                        }
                    }
                }
            });
            listView.setVisibility(View.VISIBLE);
        } else {
            // An empty result, with neither classes nor childs, hides the list.
            listView.setVisibility(View.GONE);
        }
    }
}
