/*
 * Lets a teacher write a comment, pick receiving students, set audience toggles and an optional
 * time, then posts it as JSON to the message server. onCreate inflates the layout, initView binds
 * views and paints the four toggle buttons, and addListener wires every click. Picked students
 * come back through onActivityResult into receiverIds and the receiver label. Tapping send runs
 * checkPara, which validates input and builds the NoticeEntity held in notice, and only if that
 * passes does sendNotice serialize the entity and post it. The isSend flag, raised before posting
 * and cleared on failure, blocks repeated sends while a request is out.
 */
package com.dortatia.ren.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.basecore.widget.CustomToast;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.Message;
import com.dortatia.ren.entity.NoticeEntity;
import com.dortatia.ren.entity.User;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.DateTimePickDialogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 发评语
 */
public class SendCommentActivity extends CommonActivity{

    private TextView title;
    private ImageButton back;
    private TextView go;

    private TextView personReceView;// 接收人
    private RelativeLayout personReceViewLayout;

    private EditText content;

    /**
     * Request code passed to startActivityForResult when picking students; onActivityResult
     * handles only results carrying this code.
     */
    private final int REQUEST_STUDENT = 300;

    private Button includeStudent; // 发送给学生
    private Button includeParents; // 发送给家长
    private Button includeSMS; // 短信通知
    private Button includeSelf; // 自己抄送

    /**
     * Toggle states read by checkPara: the student and parent flags form the audience mask, the
     * SMS flag goes onto the notice, and the self flag adds the sender as a recipient. These
     * defaults match what initButton paints.
     */
    private boolean isIncludeStudentChecked = true; // 是否发送学生
    private boolean isIncludeParentsChecked = true; // 是否发送家长
    private boolean isIncludeSMSChecked = true; // 是否发送短信
    private boolean isIncludeSelfChecked = false; // 是否抄送给自己

    // 接收人id
    private Map<String, String> receiverIds = new HashMap<>();

    /**
     * Rebuilt on every checkPara call, even when validation fails; sendNotice serializes whatever
     * checkPara left here.
     */
    private NoticeEntity notice;

    private RelativeLayout startDateTime;
    private TextView inputDate_text;
    /**
     * Formatted once when the activity object is created and handed to the date picker as its
     * starting value; checkPara parses the picked text with the same pattern.
     */
    private String initStartDateTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date()); //获取当前系统时间;
    /**
     * Raised in send just before posting and lowered only in onFailure; on success the activity
     * finishes instead.
     */
    private boolean isSend = false;  //防止连续点击


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_comment);

        // initView must run before addListener, since the listeners are attached to the views it
        // looks up.
        initView();
        addListener();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        title.setText("发评语");
        back = (ImageButton) findViewById(R.id.back);
        go = (TextView) findViewById(R.id.go);
        go.setText("发送");
        content = (EditText) findViewById(R.id.send_notice_content);

        includeStudent = (Button) findViewById(R.id.send_notice_student);
        includeParents = (Button) findViewById(R.id.send_notice_parents);
        includeSMS = (Button) findViewById(R.id.send_notice_sms);
        includeSelf = (Button) findViewById(R.id.send_notice_sync);
        // Must come after the four buttons are found, because it casts and recolors their
        // backgrounds.
        initButton(); // 初始化按钮
        personReceView = (TextView) findViewById(R.id.send_notice_person);
        personReceView.setMaxWidth(300);
        personReceViewLayout = (RelativeLayout) findViewById(R.id.send_notice_person_layout);

        startDateTime = (RelativeLayout) findViewById(R.id.inputDate);
        inputDate_text = (TextView) findViewById(R.id.inputDate_text);
    }

    //初始化按钮
    private void initButton() {
        isIncludeStudentChecked = true;
        // Each background must be a GradientDrawable or the cast throws. Checked buttons get a
        // button_bg_color fill and stroke with white text; unchecked ones get a button_bg_color2
        // fill with button_text_color stroke and text, the same two looks the click handlers
        // switch between.
        GradientDrawable mGrad = (GradientDrawable) includeStudent.getBackground();
        mGrad.setColor(getResources().getColor(R.color.button_bg_color));
        mGrad.setStroke(1, getResources().getColor(R.color.button_bg_color));
        includeStudent.setTextColor(getResources().getColor(R.color.white));

        isIncludeParentsChecked = true;
        GradientDrawable mGrad1 = (GradientDrawable) includeParents.getBackground();
        mGrad1.setColor(getResources().getColor(R.color.button_bg_color));
        mGrad1.setStroke(1, getResources().getColor(R.color.button_bg_color));
        includeParents.setTextColor(getResources().getColor(R.color.white));

        isIncludeSMSChecked = true;
        GradientDrawable mGrad2 = (GradientDrawable) includeSMS.getBackground();
        mGrad2.setColor(getResources().getColor(R.color.button_bg_color));
        mGrad2.setStroke(1, getResources().getColor(R.color.button_bg_color));
        includeSMS.setTextColor(getResources().getColor(R.color.white));

        // Self copy starts unchecked but clickable, matching SMS starting checked; the SMS handler
        // disables it whenever SMS is turned off.
        includeSelf.setClickable(true);
        isIncludeSelfChecked = false;
        GradientDrawable mGrad3 = (GradientDrawable) includeSelf.getBackground();
        mGrad3.setColor(getResources().getColor(R.color.button_bg_color2));
        mGrad3.setStroke(1, getResources().getColor(R.color.button_text_color));
        includeSelf.setTextColor(getResources().getColor(R.color.button_text_color));
    }

    private void addListener() {

        //时间
        startDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded with initStartDateTime and writes its choice into
                // inputDate_text, which checkPara later reads as the SMS time.
                DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(
                        SendCommentActivity.this, initStartDateTime);
                dateTimePickDialog.dateTimePickDialog(inputDate_text);
            }
        });

        // 点击返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 点击发送
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a request is in flight only a toast is shown, so a second tap cannot post
                // the same notice twice.
                if (isSend) {
                    CustomToast.showToast(getCoreApplication(), "让数据再飞一会~");
                } else {
                    send(); //发送
                }
            }
        });

        // 接收对象切换
        includeStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each toggle flips its flag and repaints its own background; nothing is sent
                // until checkPara reads the flags.
                if(!isIncludeStudentChecked) {
                    isIncludeStudentChecked = true;
                    GradientDrawable mGrad = (GradientDrawable) includeStudent.getBackground();
                    mGrad.setColor(getResources().getColor(R.color.button_bg_color));
                    mGrad.setStroke(1, getResources().getColor(R.color.button_bg_color));
                    includeStudent.setTextColor(getResources().getColor(R.color.white));

                }else{
                    isIncludeStudentChecked = false;
                    GradientDrawable mGrad = (GradientDrawable) includeStudent.getBackground();
                    mGrad.setColor(getResources().getColor(R.color.button_bg_color2));
                    mGrad.setStroke(1, getResources().getColor(R.color.button_text_color));
                    includeStudent.setTextColor(getResources().getColor(R.color.button_text_color));
                }
            }
        });
        includeParents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isIncludeParentsChecked) {
                    isIncludeParentsChecked = true;
                    GradientDrawable mGrad = (GradientDrawable) includeParents.getBackground();
                    mGrad.setColor(getResources().getColor(R.color.button_bg_color));
                    mGrad.setStroke(1, getResources().getColor(R.color.button_bg_color));
                    includeParents.setTextColor(getResources().getColor(R.color.white));
                }else{
                    isIncludeParentsChecked = false;
                    GradientDrawable mGrad = (GradientDrawable) includeParents.getBackground();
                    mGrad.setColor(getResources().getColor(R.color.button_bg_color2));
                    mGrad.setStroke(1, getResources().getColor(R.color.button_text_color));
                    includeParents.setTextColor(getResources().getColor(R.color.button_text_color));
                }
            }
        });
        includeSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isIncludeSMSChecked) {
                    isIncludeSMSChecked = true;
                    GradientDrawable mGrad = (GradientDrawable) includeSMS.getBackground();
                    mGrad.setColor(getResources().getColor(R.color.button_bg_color));
                    mGrad.setStroke(1, getResources().getColor(R.color.button_bg_color));
                    includeSMS.setTextColor(getResources().getColor(R.color.white));

                    // Turning SMS back on only makes the self button clickable again; it stays
                    // unchecked until tapped.
                    includeSelf.setClickable(true);

                }else{
                    isIncludeSMSChecked = false;
                    GradientDrawable mGrad = (GradientDrawable) includeSMS.getBackground();
                    mGrad.setColor(getResources().getColor(R.color.button_bg_color2));
                    mGrad.setStroke(1, getResources().getColor(R.color.button_text_color));
                    includeSMS.setTextColor(getResources().getColor(R.color.button_text_color));

                    // Turning SMS off also forces the self copy off and makes it unclickable, so
                    // isIncludeSelfChecked can be true only while SMS is checked.
                    isIncludeSelfChecked = false;
                    GradientDrawable mGrad2 = (GradientDrawable) includeSelf.getBackground();
                    mGrad2.setColor(getResources().getColor(R.color.button_bg_color2));
                    mGrad2.setStroke(1, getResources().getColor(R.color.button_text_color));
                    includeSelf.setTextColor(getResources().getColor(R.color.button_text_color));

                    includeSelf.setClickable(false);
                }
            }
        });
        includeSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isIncludeSelfChecked) {
                    isIncludeSelfChecked = true;
                    GradientDrawable mGrad = (GradientDrawable) includeSelf.getBackground();
                    mGrad.setColor(getResources().getColor(R.color.button_bg_color));
                    mGrad.setStroke(1, getResources().getColor(R.color.button_bg_color));
                    includeSelf.setTextColor(getResources().getColor(R.color.white));
                }else{
                    isIncludeSelfChecked = false;
                    GradientDrawable mGrad = (GradientDrawable) includeSelf.getBackground();
                    mGrad.setColor(getResources().getColor(R.color.button_bg_color2));
                    mGrad.setStroke(1, getResources().getColor(R.color.button_text_color));
                    includeSelf.setTextColor(getResources().getColor(R.color.button_text_color));
                }
            }
        });

        // 选择接收学生
        personReceViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current student ids and label so the chooser can show the existing
                // selection; its answer returns through onActivityResult under REQUEST_STUDENT.
                Intent intent = new Intent(SendCommentActivity.this, ChoseProse2Activity.class);
                intent.putExtra("receiver_id", receiverIds.get("student_id"));
                intent.putExtra("receiver_name", personReceView.getText());
                startActivityForResult(intent, REQUEST_STUDENT);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 返回成功
        if (requestCode == REQUEST_STUDENT && resultCode == RESULT_OK) {
            // When the chooser reports btn_ok, all earlier receivers are dropped before the new
            // ids are stored; otherwise old entries stay and only a non-empty student_id replaces
            // them.
            boolean btn_ok = data.getBooleanExtra("btn_ok", false);
            if (btn_ok) {
                receiverIds.clear();
            }

            // 学生
            String studentIds = data.getStringExtra("student_id");
            String studentNames = data.getStringExtra("student_name");
            // Each list has its final character removed, e.g. "12,15," becomes "12,15"; a null or
            // empty extra becomes "".
            studentIds = dropTrailingSeparator(studentIds);
            studentNames = dropTrailingSeparator(studentNames);
            if (studentIds != null && !"".equals(studentIds)) {
                receiverIds.put("student_id", studentIds);
            }
            // The label is set even when the names are empty, while receiverIds keeps any earlier
            // student_id in that case unless it was cleared above.
            personReceView.setText(studentNames);
        }
    }

    // 去掉末尾的分隔符
    @NonNull
    private String dropTrailingSeparator(String list) {
        // Removes the last character whatever it is, e.g. "a,b," gives "a,b"; null or "" gives "",
        // so the result is never null.
        return  list != null && !"".equals(list) ? list.substring(0, list.length() - 1):"";
    }

    /**
     * 校验参数后发送
     */
    private void send() {
        // isSend is raised only after validation passes, so a rejected form can be corrected and
        // sent again.
        if (checkPara()) {
            isSend = true;
            sendNotice();
        }
    }

    /**
     * 参数校验
     */
    private boolean checkPara() {
        boolean result = true;

        // The notice header is filled before any check: SMS flag, sender id and name from
        // preferences, the fixed message type and the current time in milliseconds. A stored
        // userid that is not numeric makes Long.valueOf throw.
        notice = new NoticeEntity();
        notice.setSms(isIncludeSMSChecked);
        notice.setUid(Long.valueOf(getCoreApplication().getPreferenceConfig().getString("userid", "0")));
        notice.setSname(getCoreApplication().getPreferenceConfig().getString("user_real_name", "")
                +"老师");
        notice.setMt("004");
        notice.setTime(new Date().getTime());

        List<Message> msgList = new ArrayList<>();
        Message msg = new Message();
        List<User> userlist = new ArrayList<>();

        String content = this.content.getText().toString();
        // Whitespace-only text is rejected, and the 370 limit counts the UTF-16 chars of the
        // untrimmed text.
        if (content == null || content.length() == 0 || "".equals(content.trim())) {
            result = false;
            CustomToast.showToast(SendCommentActivity.this, "评语内容不能为空！");
        }else if(370 < content.length()){
            result = false;
            CustomToast.showToast(SendCommentActivity.this, "评语内容长度不能超过370！");
        }else{

            // Audience mask: students add 8 and parents 16, so both give 24, students only 8,
            // parents only 16; the 0 case is refused by the next check.
            short uType = 0;
            if (isIncludeStudentChecked) {
                uType = 8;
            }
            if (isIncludeParentsChecked) {
                uType += 16;
            }

            if(!isIncludeStudentChecked && !isIncludeParentsChecked){
                result = false;
                CustomToast.showToast(SendCommentActivity.this, "请选择接收对象，家长或者学生！");

            }else if(receiverIds == null || receiverIds.size() ==0){
                result = false;
                CustomToast.showToast(SendCommentActivity.this, "接收人不能为空！");
            }else {

                String studentId = "";
                if(receiverIds.get("student_id") != null){
                    studentId = receiverIds.get("student_id");
                }
                String classId = "";
                if(receiverIds.get("class_id") != null){
                    classId = receiverIds.get("class_id");
                }

                // Each comma-separated id becomes one recipient of type 7 carrying the audience
                // mask; empty pieces from split, such as the single "" when no ids exist, are
                // skipped. A non-numeric piece makes Long.valueOf throw.
                String[] studentIds = studentId.split(",");
                for(int i=0;i<studentIds.length;i++) {
                    if(studentIds[i].length() > 0 ){
                        User user = new User();
                        user.setRid(Long.valueOf(studentIds[i]));
                        user.setUtype(uType);
                        user.setType((short)7);
                        user.setCode(getCoreApplication().getPreferenceConfig().getString("user_code", "0"));
                        user.setDno(studentIds[i]);

                        userlist.add(user);
                    }
                }
                // Class ids, when present under class_id, become recipients of type 5 with the
                // same mask.
                String[] classIds = classId.split(",");
                for(int i=0;i<classIds.length;i++) {
                    if(classIds[i].length() > 0 ){
                        User user = new User();
                        user.setRid(Long.valueOf(classIds[i]));
                        user.setUtype(uType);

                        user.setType((short)5);

                        user.setCode(getCoreApplication().getPreferenceConfig().getString("user_code", "0"));
                        user.setDno(classIds[i]);
                        userlist.add(user);
                    }
                }


                // The sender's own copy uses type 7 with the stored userid and gets no audience
                // mask set.
                if (isIncludeSelfChecked) {
                    User user = new User();
                    user.setRid(Long.valueOf(getCoreApplication().getPreferenceConfig().getString("userid", "0")));
                    user.setType((short)7);
                    user.setCode(getCoreApplication().getPreferenceConfig().getString("user_code", "0"));
                    user.setDno(getCoreApplication().getPreferenceConfig().getString("userid", "0"));

                    userlist.add(user);
                }

                msg.setType(0);

                // The d payload is a one-element JSON array serialized with fastjson, holding a
                // subject object with fixed fields t 0, c "【评语】", k "", n "" and f true.
                List<Map<String,Object>> topList =new ArrayList<>();

                Map<String,Object> buttonMap = new HashMap<>();
                Map<String,Object> tweenMap = new HashMap<>();

                buttonMap.put("t",0);
                buttonMap.put("c","【评语】");
                buttonMap.put("k","");
                buttonMap.put("n","");
                buttonMap.put("f",true);
                tweenMap.put("subject",buttonMap);

                topList.add(tweenMap);

                msg.setD(JSON.toJSONString(topList));
                msg.setC(content);
                msg.setUsers(userlist);

                // An empty date field sends 0 as the SMS time; otherwise the text is parsed with
                // the same pattern as initStartDateTime. If parsing fails, only the stack trace is
                // printed and setSmstime is not called.
                String dateText = inputDate_text.getText().toString();
                if("".equals(dateText)){
                    notice.setSmstime(0L);
                } else {
                    try {
                        Date date = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(dateText);
                        notice.setSmstime(date.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // The message list always holds this single message, whose users are every
                // recipient built above.
                msgList.add(msg);
                notice.setMsgs(msgList);

            }
        }
        // False after any failed check, with its toast already shown; the notice may then be only
        // partly built.
        return result;
    }

    // 发送通知
    private void sendNotice() {
        // notice is null only if checkPara never ran; send calls this only after a passing check.
        if (notice != null) {
            showProgress();
            try {
                // The whole entity is serialized with Gson, unlike the d field built with
                // fastjson, and sent as UTF-8 JSON.
                StringEntity entity = new StringEntity(new Gson().toJson(notice), "UTF-8");

                entity.setContentType("application/json");
                entity.setContentEncoding("UTF-8");

                // The base address comes from the preference ServerSettingActivity saves,
                // defaulting to an empty string, and /Msg/Send is appended.
                String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                MyHttpClient.post(SendCommentActivity.this, url + "/Msg/Send", entity, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Success hides the progress and closes the screen, so isSend stays
                        // raised; failure lowers it so the user can retry.
                        hideProgress();
                        CustomToast.showToast(SendCommentActivity.this, "发送成功！");
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        isSend = false;
                        hideProgress();
                        CustomToast.showToast(SendCommentActivity.this, "发送失败！");
                    }
                });
            } catch (Exception e) {
                // An exception while building the entity or posting is only logged; the progress
                // shown above is not hidden here.
                e.printStackTrace();
            }

        }
    }

}
