/*
 * Lets a teacher compose a homework notice and post it as JSON to the message server. Picker
 * screens return subject, class and student ids into receiverIds, and toggle buttons set the
 * student, parent, SMS and copy-to-self flags. The horizontal list shows either image thumbnails
 * or one voice tile through MyAdapter. Images and voice clips are uploaded to the file server when
 * they are added, and the returned ids go into imgIds or voiceMediaId and voiceMap. The send
 * button runs checkPara, which validates the form and builds a NoticeEntity; sendHomeWork then
 * posts it, and isSend blocks a second send until a post fails.
 */
package com.dortatia.ren.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.basecore.util.core.StringUtils;
import com.basecore.widget.CustomToast;
import com.dortatia.ren.widget.HorizontalListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.taig.pmc.PopupMenuCompat;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.Message;
import com.dortatia.ren.entity.NoticeEntity;
import com.dortatia.ren.entity.PhotoEntity;
import com.dortatia.ren.entity.User;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.BitmapUtil;
import com.dortatia.ren.utils.DateTimePickDialogUtil;
import com.dortatia.ren.utils.LogUtil;
import com.dortatia.ren.utils.Media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Screen for composing and sending one homework notice; it finishes itself once the server accepts
 * the send.
 */
public class SendHomeWorkActivity extends CommonActivity {

    private LinearLayout addImgLayout;
    private HorizontalListView addImgListView;
    private MyAdapter adapter;
    private ImageButton back;
    private EditText content;
    private ImageView upload_pic;

    /**
     * Request codes for the subject, student and class pickers; onActivityResult compares each
     * incoming code against them to decide which selection to store.
     */
    private final int REQUEST_SUBJECT = 200;
    private final int REQUEST_STUDENT = 300;
    private final int REQUEST_CLASS = 300;

    private RelativeLayout send_homework_subject_layout;
    private TextView send_homework_subject;

    private RelativeLayout send_homework_prea_layout;
    private TextView send_homework_prea;

    private RelativeLayout send_homework_grade_layout;
    private TextView send_homework_grade;

    private Button send_homework_student;
    /**
     * Starts selected. When true at send time, checkPara adds 8 to the user type of every class
     * and student recipient; the parents flag below adds 16.
     */
    private boolean isSend_homework_student = true;

    private Button send_homework_parents;
    private boolean isSend_homework_parents = true;

    private Button send_homework_sms;
    /**
     * Copied into the notice's sms field by checkPara. Turning it on also unchecks the
     * copy-to-self button and makes it unclickable.
     */
    private boolean isSend_homework_sms = true;

    private Button includeSelf;
    /**
     * When true, checkPara appends an extra recipient for the current teacher's own user id.
     */
    private boolean isIncludeSelfChecked = false;

    /**
     * Maps each image row's key (the MMddHHmmss number from onReturnImageUri) to the file id the
     * server returned. Only finished uploads are in it, so its size is what the ten-image limit
     * counts and what checkPara joins into the media list.
     */
    private Map<Integer, String> imgIds = new HashMap<>();

    // 作业接收对象
    private Map<String, String> receiverIds = new HashMap<>();

    // 选择的作业科目数据
    private String subjectName = "";

    private TextView title;
    private TextView go;
    // 选择的时间
    private TextView inputDate_text;
    private RelativeLayout startDateTime;

    /**
     * Server id of the uploaded voice clip. An empty string means no voice is attached, and
     * checkPara then sends no voice media.
     */
    String voiceMediaId = "";
    private Media media;
    /**
     * Length of the recorded clip in whole seconds, computed when recording stops; shown on the
     * voice tile and stored in voiceMap.
     */
    private int voiceLength = 0;
    /**
     * Player for previewing the uploaded clip; the voice tile's click handler releases and
     * replaces it, and onPause stops it.
     */
    MediaPlayer myPlayer = new MediaPlayer();
    /**
     * Current time formatted when the activity is created, given to the date-time picker as its
     * starting value. checkPara parses the chosen text back with the same pattern, so the two
     * patterns must stay equal.
     */
    private String initStartDateTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date());

    /**
     * Built anew by each checkPara call and read by sendHomeWork; it is null until the first
     * check.
     */
    private NoticeEntity notice;

    private ImageView upload_voice;
    /**
     * Voice media payload with the keys id and voiceLength. uploadVoice fills it on success, and
     * checkPara serializes it to JSON as the message media when voiceMediaId is set.
     */
    private Map<String, String> voiceMap;

    /**
     * Set when a validated send starts and cleared only when the post fails, so repeated taps on
     * the send button show a wait toast instead of posting again.
     */
    private boolean isSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The recorder helper is built on the application context before the views, so the voice
        // button can use it from its first click.
        this.media = new Media(this.getApplicationContext());

        setContentView(R.layout.activity_send_homework);
        initView();
        addListener();
        // Requested with the same bizKey that uploadVoice sends; uploadVoice later reads its
        // upload token from the file_token preference.
        getFileToken("RTFiles");
    }

    /**
     * Looks up every view and sets the fixed title and send label; it must run before addListener,
     * which attaches handlers to these fields.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.title);
        title.setText("发作业");

        back = (ImageButton) findViewById(R.id.back);
        go = (TextView) findViewById(R.id.go);
        go.setText("发送");

        content = (EditText) findViewById(R.id.send_homework_content);
        addImgLayout = (LinearLayout) findViewById(R.id.send_homework_add_img_layout);
        // The list shows either image thumbnails or a single voice tile, depending on
        // adapter.picType.
        addImgListView = (HorizontalListView) findViewById(R.id.send_notice_add_img_list);

        adapter = new MyAdapter(this);
        addImgListView.setAdapter(adapter);

        send_homework_student = (Button) findViewById(R.id.send_homework_student);
        send_homework_parents = (Button) findViewById(R.id.send_homework_parents);
        send_homework_sms = (Button) findViewById(R.id.send_homework_sms);
        includeSelf = (Button) findViewById(R.id.send_notice_sync);

        // 作业科目
        send_homework_subject = (TextView) findViewById(R.id.send_homework_subject);
        // Caps the three selection labels at 300 pixels, so long comma-joined name lists are held
        // to that width.
        send_homework_subject.setMaxWidth(300);
        send_homework_subject_layout = (RelativeLayout) findViewById(R.id.send_homework_subject_layout);
        // 学生
        send_homework_prea = (TextView) findViewById(R.id.send_homework_prea);
        send_homework_prea.setMaxWidth(300);
        send_homework_prea_layout = (RelativeLayout) findViewById(R.id.send_homework_prea_layout);
        // 班级
        send_homework_grade = (TextView) findViewById(R.id.send_homework_grade);
        send_homework_grade.setMaxWidth(300);
        send_homework_grade_layout = (RelativeLayout) findViewById(R.id.send_homework_grade_layout);

        // 时间选择
        startDateTime = (RelativeLayout) findViewById(R.id.inputDate);
        inputDate_text = (TextView) findViewById(R.id.inputDate_text);

        upload_pic = (ImageView) findViewById(R.id.upload_pic);
        upload_voice = (ImageView) findViewById(R.id.upload_voice);
        // Copy-to-self starts clickable and unchecked; the SMS toggle is what later makes it
        // unclickable.
        includeSelf.setClickable(true);
        isIncludeSelfChecked = false;
    }


    private void initButton() {
    }

    /**
     * Wires all click handlers. Their shared state is the flag fields, imgIds, voiceMediaId,
     * receiverIds and the adapter's arr and picType.
     */
    private void addListener() {
        // The picker writes the chosen date and time into inputDate_text, which checkPara reads as
        // the SMS send time; leaving it empty sends 0.
        startDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(SendHomeWorkActivity.this, initStartDateTime);
                dateTimePickDialog.dateTimePickDialog(inputDate_text);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSend is true from the moment a valid send starts until the post fails or the
                // activity finishes.
                if (isSend) {
                    CustomToast.showToast(SendHomeWorkActivity.this, "让数据再飞一会~");
                } else {
                    send();
                }
            }
        });

        upload_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View v) {
                // Picking an image leaves voice mode: any voice id is dropped, the adapter
                // switches to image rows and the null placeholder row is removed. The list is
                // hidden while no image is uploaded and shown again by onReturnImageUri.
                if (imgIds == null || imgIds.size() == 0) {
                    addImgLayout.setVisibility(View.GONE);
                }
                voiceMediaId = "";
                adapter.picType = "0";
                adapter.notifyDataSetChanged();
                if (adapter.arr != null && adapter.arr.size() > 0) {
                    Iterator<Map<String, String>> iterator = adapter.arr.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            iterator.remove();
                        }
                    }
                }
                // The limit counts uploaded images in imgIds, so rows still uploading are not
                // counted; at ten or more the menu is not shown.
                if (10 <= imgIds.size()) {
                    CustomToast.showToast(SendHomeWorkActivity.this, "图片数量达到上限！");
                } else {
                    showPopup(v);
                }
            }
        });

        upload_voice.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View v) {
                // Entering voice mode discards every image row and id and puts one null row in the
                // adapter, so getCount is 1 and a single voice tile is drawn.
                addImgLayout.setVisibility(View.VISIBLE);
                // One-element array so the dialog callbacks can change it. It stays true until the
                // confirm button handles the recording; the dismiss listener, which runs after
                // either button or a back press, cleans up only while it is still true.
                final boolean[] recordingPending = {true};
                imgIds = new HashMap<Integer, String>();
                adapter.picType = "1";
                adapter.arr = new ArrayList<Map<String, String>>();
                adapter.arr.add(null);
                adapter.notifyDataSetChanged();
                LayoutInflater factory = LayoutInflater.from(getBaseContext());
                final View textEntryView = factory.inflate(R.layout.alert_praise_voice,
                        null);
                final Chronometer chronometer = (Chronometer) textEntryView
                        .findViewById(R.id.chronometer);
                AlertDialog.Builder builder = new AlertDialog.Builder(SendHomeWorkActivity.this).setView(textEntryView);
                builder.setTitle("请说话");
                // Any earlier recording at the fixed path is deleted before Media starts a new
                // one; the same path is read back for the length and the upload.
                File f = new File("/sdcard/yuyin.amr");
                if (f.exists()) {
                    f.delete();
                }
                // Recording and the chronometer start while the dialog is being built, before it
                // is shown. A failing start is only logged.
                try {
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                    media.startRecord();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                builder.setPositiveButton("确认", //
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Guarded so a second confirm in the same dialog does nothing;
                                // clearing the flag also stops the dismiss listener from undoing
                                // the result.
                                if (recordingPending[0]) {
                                    recordingPending[0] = false;
                                    chronometer.setBase(SystemClock.elapsedRealtime());
                                    chronometer.stop();
                                    try {
                                        // A failing stopRecord is reported as a too-short
                                        // recording, but the length check below still runs.
                                        media.stopRecord();
                                    } catch (Exception e) {
                                        CustomToast.showToast(getCoreApplication(), "说话时间太短");
                                    }
                                    try {
                                        // Integer division by 1000, so a reading of 2500 gives 2
                                        // and anything below 1000 gives 0, which the next branch
                                        // treats as too short. If the length cannot be read, the
                                        // method returns with the adapter still in voice mode.
                                        voiceLength = media.getVoiceLength("/sdcard/yuyin.amr") / 1000;
                                    } catch (IOException e) {
                                        CustomToast.showToast(getCoreApplication(), "语音启用失败！请检查相关权限或重新进入本页！");
                                        e.printStackTrace();
                                        return;
                                    }
                                    // Zero seconds: the voice tile is dropped the same way the
                                    // dismiss cleanup does it, and nothing is uploaded.
                                    if (voiceLength == 0) {
                                        voiceMediaId = "";
                                        adapter.picType = "0";
                                        adapter.notifyDataSetChanged();
                                        if (adapter.arr != null && adapter.arr.size() > 0) {
                                            Iterator<Map<String, String>> iterator = adapter.arr.iterator();
                                            while (iterator.hasNext()) {
                                                if (iterator.next() == null) {
                                                    iterator.remove();
                                                }
                                            }
                                        }
                                        CustomToast.showToast(getCoreApplication(), "说话时间太短");
                                    } else {
                                        // The tile stays visible while uploadVoice posts the file;
                                        // voiceMediaId is set only when that upload succeeds.
                                        try {
                                            adapter.notifyDataSetChanged();
                                            addImgLayout.setVisibility(View.VISIBLE);
                                            uploadVoice("/sdcard/yuyin.amr");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            CustomToast.showToast(getCoreApplication(), "发送失败请重试");
                                        }
                                    }
                                }
                            }
                        });
                // Cancel hides the list and leaves the flag true, so the dismiss listener then
                // stops the recorder and clears voice mode.
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                addImgLayout.setVisibility(View.GONE);
                                recordingPending[0] = true;
                            }
                        });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Reached after cancel or back, and after confirm only if confirm did not
                        // run its branch. Errors from stopping the recorder are ignored, and the
                        // finally block returns the adapter to image mode with no placeholder row.
                        if (recordingPending[0]) {
                            try {
                                media.stopRecord();
                            } catch (Exception e) {

                            } finally {
                                voiceMediaId = "";
                                adapter.picType = "0";
                                adapter.notifyDataSetChanged();
                                if (adapter.arr != null && adapter.arr.size() > 0) {
                                    Iterator<Map<String, String>> iterator = adapter.arr.iterator();
                                    while (iterator.hasNext()) {
                                        if (iterator.next() == null) {
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                builder.show();
            }
        });

        // 接收对象
        send_homework_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the student flag and swaps the button's shape colors: button_bg_color
                // with white text means selected, button_bg_color2 with a button_text_color stroke
                // means not selected. The button background has to be a GradientDrawable for the
                // cast to work.
                if (isSend_homework_student) {
                    isSend_homework_student = false;
                    GradientDrawable mGrad = (GradientDrawable) send_homework_student
                            .getBackground();
                    mGrad.setColor(getResources().getColor(
                            R.color.button_bg_color2));
                    mGrad.setStroke(
                            1,
                            getResources().getColor(R.color.button_text_color));
                    send_homework_student.setTextColor(getResources()
                            .getColor(R.color.button_text_color));
                } else {
                    isSend_homework_student = true;
                    GradientDrawable mGrad = (GradientDrawable) send_homework_student
                            .getBackground();
                    mGrad.setColor(getResources().getColor(
                            R.color.button_bg_color));
                    mGrad.setStroke(1, getResources().getColor(
                            R.color.button_bg_color));
                    send_homework_student.setTextColor(getResources()
                            .getColor(R.color.white));
                }

            }
        });
        send_homework_parents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle as the student button, for the parents flag that adds 16 to the
                // user type.
                if (isSend_homework_parents) {
                    isSend_homework_parents = false;
                    GradientDrawable gradientDrawable = (GradientDrawable) send_homework_parents
                            .getBackground();
                    gradientDrawable.setColor(getResources().getColor(
                            R.color.button_bg_color2));
                    gradientDrawable.setStroke(1,//
                            getResources().getColor(R.color.button_text_color));
                    send_homework_parents.setTextColor(getResources().getColor(
                            R.color.button_text_color));
                } else {
                    isSend_homework_parents = true;
                    GradientDrawable gradientDrawable = (GradientDrawable) send_homework_parents
                            .getBackground();
                    gradientDrawable.setColor(getResources().getColor(
                            R.color.button_bg_color));
                    gradientDrawable.setStroke(1,
                            getResources().getColor(R.color.button_bg_color));
                    send_homework_parents.setTextColor(getResources().getColor(
                            R.color.white));
                }

            }
        });

        // 短信
        send_homework_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning SMS off makes the copy-to-self button clickable again without checking
                // it.
                if (isSend_homework_sms) {
                    isSend_homework_sms = false;
                    GradientDrawable gradientDrawable = (GradientDrawable) send_homework_sms
                            .getBackground();
                    gradientDrawable.setColor(getResources().getColor(
                            R.color.button_bg_color2));
                    gradientDrawable.setStroke(1,
                            getResources().getColor(R.color.button_text_color));
                    send_homework_sms.setTextColor(getResources().getColor(
                            R.color.button_text_color));
                    // 短信被取消时，则同步至我的按钮可点击
                    includeSelf.setClickable(true);

                } else {
                    // Turning SMS on forces copy-to-self off: its flag is cleared, the button is
                    // drawn as unselected and it stops taking clicks.
                    isSend_homework_sms = true;
                    GradientDrawable gradientDrawable = (GradientDrawable) send_homework_sms
                            .getBackground();
                    gradientDrawable.setColor(getResources().getColor(
                            R.color.button_bg_color));
                    gradientDrawable.setStroke(1,
                            getResources().getColor(R.color.button_bg_color));
                    send_homework_sms.setTextColor(getResources().getColor(
                            R.color.white));
                    // 短信被选上时，则同步至我的按钮置灰
                    isIncludeSelfChecked = false;
                    GradientDrawable mGrad = (GradientDrawable) includeSelf
                            .getBackground();
                    mGrad.setColor(getResources().getColor(
                            R.color.button_bg_color2));
                    mGrad.setStroke(
                            1,
                            getResources().getColor(R.color.button_text_color));
                    includeSelf.setTextColor(getResources().getColor(
                            R.color.button_text_color));

                    includeSelf.setClickable(false);
                }

            }
        });

        // 同步至我的
        includeSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Flips copy-to-self; clicks reach this only while the button is clickable.
                if (!isIncludeSelfChecked) {
                    isIncludeSelfChecked = true;
                    GradientDrawable mGrad = (GradientDrawable) includeSelf
                            .getBackground();
                    mGrad.setColor(getResources().getColor(
                            R.color.button_bg_color));
                    mGrad.setStroke(1, getResources().getColor(
                            R.color.button_bg_color));
                    includeSelf.setTextColor(getResources()
                            .getColor(R.color.white));
                } else {
                    isIncludeSelfChecked = false;
                    GradientDrawable mGrad = (GradientDrawable) includeSelf
                            .getBackground();
                    mGrad.setColor(getResources().getColor(
                            R.color.button_bg_color2));
                    mGrad.setStroke(
                            1,
                            getResources().getColor(R.color.button_text_color));
                    includeSelf.setTextColor(getResources().getColor(
                            R.color.button_text_color));
                }
            }
        });

        //作业科目
        send_homework_subject_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current subject id and label are passed in so the picker can show the
                // existing choice; the result comes back through onActivityResult with
                // REQUEST_SUBJECT.
                Intent intent = new Intent(SendHomeWorkActivity.this,
                        ChoseSubjectActivity.class);
                intent.putExtra("subject_id", receiverIds.get("subject_id"));
                intent.putExtra("subject_name", send_homework_subject.getText().toString());
                startActivityForResult(intent, REQUEST_SUBJECT);
            }
        });

        //学生
        send_homework_prea_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing students first clears any class choice, both id and label, so a send
                // normally targets either students or classes.
                receiverIds.put("class_id", "");
                send_homework_grade.setText("");
                Intent intent = new Intent(SendHomeWorkActivity.this,
                        ChoseProse2Activity.class);
                intent.putExtra("receiver_id", receiverIds.get("student_id"));
                intent.putExtra("receiver_name", send_homework_prea.getText());
                startActivityForResult(intent, REQUEST_STUDENT);
            }
        });

        //班级
        send_homework_grade_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mirror of the student picker: any student choice is cleared first.
                receiverIds.put("student_id", "");
                send_homework_prea.setText("");
                Intent intent = new Intent(SendHomeWorkActivity.this,
                        ContactClasseActivity.class);
                intent.putExtra("receiver_id", receiverIds.get("class_id"));
                intent.putExtra("receiver_name", send_homework_grade.getText());
                startActivityForResult(intent, REQUEST_CLASS);
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch handles one picker. The returned id and name strings lose their last
        // character through dropTrailingSeparator, so a list such as 3,5, becomes 3,5; an empty id
        // string keeps the previous id, while the label is always replaced.
        super.onActivityResult(requestCode, resultCode, data);

        //作业科目设置
        if (requestCode == REQUEST_SUBJECT && resultCode == RESULT_OK) {
            // 清空原有选中数据
            boolean btn_ok = data.getBooleanExtra("btn_ok", false);
            // btn_ok from the picker clears the stored subject ids before the new ones are
            // applied, so an empty result then leaves no subject.
            if (btn_ok) {
                receiverIds.put("subject_id", "");
            }

            // 获取选中数据
            String subjectIds = data.getStringExtra("subject_id");
            // subjectName is kept in a field because checkPara sends it as the c value of the
            // message's d list.
            subjectName = data.getStringExtra("subject_name");

            subjectIds = dropTrailingSeparator(subjectIds);
            subjectName = dropTrailingSeparator(subjectName);

            if (subjectIds != null && !"".equals(subjectIds)) {
                receiverIds.put("subject_id", subjectIds);
            }

            send_homework_subject.setText(subjectName);

        }

        //班级设置
        if (requestCode == REQUEST_CLASS && resultCode == RESULT_OK) {
            // 清空原有选中数据
            boolean btn_ok = data.getBooleanExtra("btn_ok", false);
            // Same rules as the subject branch, for class ids and names; classes become type 5
            // recipients in checkPara.
            if (btn_ok) {
                receiverIds.put("class_id", "");
            }

            String classIds = data.getStringExtra("class_id");
            String classNames = data.getStringExtra("class_name");
            classIds = dropTrailingSeparator(classIds);
            classNames = dropTrailingSeparator(classNames);
            if (classIds != null && !"".equals(classIds)) {
                receiverIds.put("class_id", classIds);
            }

            send_homework_grade.setText(classNames);
        }

        //学生设置
        if (requestCode == REQUEST_STUDENT && resultCode == RESULT_OK) {
            // 清空原有选中数据
            boolean btn_ok = data.getBooleanExtra("btn_ok", false);
            // Same rules again for student ids and names; students become type 7 recipients in
            // checkPara.
            if (btn_ok) {
                receiverIds.put("student_id", "");
            }

            String studentIds = data.getStringExtra("student_id");
            String studentNames = data.getStringExtra("student_name");

            studentIds = dropTrailingSeparator(studentIds);
            studentNames = dropTrailingSeparator(studentNames);
            if (studentIds != null && !"".equals(studentIds)) {
                receiverIds.put("student_id", studentIds);
            }

            send_homework_prea.setText(studentNames);
        }
    }

    @NonNull
    private String dropTrailingSeparator(String list) {
        if (list != null && !"".equals(list)) {
            list = list.substring(0, list.length() - 1);
        } else {
            list = "";
        }
        return list;
    }

    /**
     * 功  能：弹出拍照/相册菜单
     * 参  数：view：父组件
     * 返回值：无
     */
    private void showPopup(View view) {
        // The menu comes from menu_user_info and items are matched by their title text, so a
        // renamed 拍照 or 相册 title makes the click do nothing. Both actions pass 400 and 400 to the
        // base class helpers, whose result arrives in onReturnImageUri.
        PopupMenuCompat menu = PopupMenuCompat.newInstance(this, view);
        menu.inflate(R.menu.menu_user_info);
        menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().equals("拍照")) {
                    doCamera(true, 400, 400);
                } else if (item.getTitle().equals("相册")) {
                    doGallery(true, 400, 400);
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
        menu.show();
    }

    /**
     * 功  能：添加了图片并显示出来
     * 参  数：imageUri：图片的URL
     */
    @Override
    public void onReturnImageUri(String imageUri) {
        // A null uri adds no row and starts no upload.
        super.onReturnImageUri(imageUri);
        if (imageUri != null) {
            addImgLayout.setVisibility(View.VISIBLE);
            Map<String, String> map = new HashMap<>();
            map.put("imgUri", imageUri);
            // The row key is the current time as MMddHHmmss, kept as text in the row and as an int
            // for imgIds; for example 0305142301 becomes 305142301, and the largest possible
            // value, 1231235959, still fits in an int. The delete handler converts the same text
            // the same way, so both ends match.
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
            String id = sdf.format(date);
            map.put("imageIds", id);
            // The thumbnail is added before the upload starts; upload removes it again if the
            // server rejects the file.
            adapter.arr.add(map);
            adapter.notifyDataSetChanged();
            upload(imageUri, Integer.valueOf(id));
        }
    }

    // 提交作业
    private void send() {
        // checkPara both validates and builds notice; isSend is set only after it passes, so a
        // failed check leaves the button usable.
        if (checkPara()) {
            isSend = true;
            sendHomeWork();
        }
    }

    // 检查参数
    private boolean checkPara() {
        // Returns false with a toast at the first failing rule: blank content, content over 370
        // characters, neither students nor parents chosen, or no class and no student id.
        // Otherwise notice holds one Message with the recipients, the attachment and the subject.
        boolean result = true;
        notice = new NoticeEntity();
        notice.setSms(isSend_homework_sms);
        // Sender id and display name come from preferences; a missing userid becomes 0, and the
        // name gets 老师 appended.
        notice.setUid(Long.valueOf(getCoreApplication().getPreferenceConfig().getString("userid", "0")));
        notice.setSname(getCoreApplication().getPreferenceConfig().getString("user_real_name", "") + "老师");
        notice.setMt("002");
        notice.setTime(new Date().getTime());
        List<Message> msgList = new ArrayList<Message>();
        Message msg = new Message();
        List<User> userlist = new ArrayList<User>();//接收用户和组的列表

        String content = this.content.getText().toString();
        // Content made only of spaces fails the trim test. Length is counted in UTF-16 units, so
        // 370 units is the most accepted.
        if (content == null || (content.length() == 0) || ("".equals(content.trim()))) {
            result = false;
            CustomToast.showToast(SendHomeWorkActivity.this, "作业内容不能为空！");
        } else if (370 < content.length()) {
            result = false;
            CustomToast.showToast(SendHomeWorkActivity.this, "作业内容长度不能超过370！");
        } else {
            // The user type sums the chosen audiences: students only gives 8, parents only 16,
            // both 24. It goes on every class and student recipient but not on the copy-to-self
            // entry.
            short uType = 0;
            if (isSend_homework_student) {
                uType = 8;
            }
            if (isSend_homework_parents) {
                uType = (short) (uType + 16);
            }
            if (!isSend_homework_student && !isSend_homework_parents) {
                result = false;
                CustomToast.showToast(SendHomeWorkActivity.this, "请选择接收对象，家长或者学生！");
            } else if ((receiverIds.get("class_id") == null || "".equals(receiverIds.get("class_id")))
                    && (receiverIds.get("student_id") == null || "".equals(receiverIds.get("student_id")))) {
                result = false;
                CustomToast.showToast(SendHomeWorkActivity.this, "请至少选择一个接收人！");
            } else {
                // A missing key reads as empty, so split below yields one empty element, which the
                // loop skips.
                String studentId;
                if (receiverIds.get("student_id") == null) {
                    studentId = "";
                } else {
                    studentId = receiverIds.get("student_id");
                }
                String classId;
                if (receiverIds.get("class_id") == null) {
                    classId = "";
                } else {
                    classId = receiverIds.get("class_id");
                }
                //解析学生id并设置学生的uid列表
                String[] studentIds = studentId.split(",");
                // Each non-empty comma-separated student id becomes a type 7 recipient, and
                // Long.valueOf throws for an id that is not a number. For example 11,12 gives two
                // recipients with rid 11 and 12 and dno set to the same text.
                for (int i = 0; i < studentIds.length; i++) {
                    if (studentIds[i].length() > 0) {
                        User user = new User();
                        user.setRid(Long.valueOf(studentIds[i]));
                        user.setUtype(uType);
                        user.setType((short) 7);
                        user.setCode(getCoreApplication().getPreferenceConfig().getString("user_code", "0"));//老师账户
                        user.setDno(studentIds[i]);
                        userlist.add(user);
                    }
                }
                //解析班级id并设置班级组的组id列表
                String[] classIds = classId.split(",");
                // Class ids become type 5 recipients built the same way.
                for (int i = 0; i < classIds.length; i++) {
                    if (classIds[i].length() > 0) {
                        User user = new User();
                        user.setRid(Long.valueOf(classIds[i]));
                        user.setUtype(uType);
                        user.setType((short) 5);
                        user.setCode(getCoreApplication().getPreferenceConfig().getString("user_code", "0"));//老师账户
                        user.setDno(classIds[i]);
                        userlist.add(user);
                    }
                }
                // Joins the server file ids of all uploaded images in HashMap iteration order, so
                // the order need not match the thumbnails; the trailing comma is then stripped.
                StringBuffer imageIds = new StringBuffer();
                for (Map.Entry<Integer, String> entry : imgIds.entrySet()) {
                    if (entry != null) {
                        imageIds.append(entry.getValue()).append(",");
                    }
                }
                // 类型：1为图片，2为语音
                if (imageIds.length() > 0) {
                    // Type 1 with the joined ids when images exist. The voice branch after it
                    // overwrites type and media whenever a voice id is set, so voice wins if both
                    // are present.
                    msg.setType(1);
                    msg.setMedia(dropTrailingSeparator(imageIds.toString()));
                }
                if (voiceMediaId.length() > 0) {
                    msg.setType(2);
                    msg.setMedia(JSON.toJSONString(voiceMap));
                }
                msg.setC(content);
                // 判断是否同时发送至自己
                if (isIncludeSelfChecked == true) {
                    // The copy-to-self recipient is the teacher's own id as a type 7 entry,
                    // without a user type.
                    User user = new User();
                    user.setRid(Long.valueOf(
                            getCoreApplication().getPreferenceConfig().getString("userid", "0")));
                    user.setType((short) 7);
                    user.setCode(getCoreApplication().getPreferenceConfig().getString("user_code", "0"));
                    user.setDno(getCoreApplication().getPreferenceConfig().getString("userid", "0"));
                    userlist.add(user);
                }

                // d carries the subject as a one-element JSON list, for example [{"c":"English"}]
                // for the subject English; an empty subject still sends the list.
                List<Map<String, Object>> topList = new ArrayList<Map<String, Object>>();
                Map<String, Object> buttonMap = new HashMap<String, Object>();
                buttonMap.put("c", subjectName);
                topList.add(buttonMap);
                msg.setD(JSON.toJSONString(topList));
                msg.setUsers(userlist);
                //选择的时间
                String dateText = inputDate_text.getText().toString();

                // An empty date means send time 0. Text that does not parse is only logged, and
                // smstime is left unset on the new notice.
                if ("".equals(dateText)) {
                    notice.setSmstime(0L);
                } else {
                    Date date;
                    try {
                        date = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(dateText);
                        notice.setSmstime(date.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // On success the notice carries this one message holding everything built above.
                msgList.add(msg);
                notice.setMsgs(msgList);
            }
        }
        return result;
    }

    // 发送作业
    private void sendHomeWork() {
        // notice is null only before the first checkPara call, and send calls this only after a
        // passing check.
        if (notice != null) {
            showProgress();
            try {
                // The whole NoticeEntity is serialized with Gson, while the nested d and media
                // strings were already made with fastjson in checkPara.
                StringEntity entity = new StringEntity(new Gson().toJson(notice), "UTF-8");
                entity.setContentType("application/json");
                entity.setContentEncoding("UTF-8");

                String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                // Success shows a toast and finishes the activity without resetting isSend;
                // failure resets it so the user can retry.
                MyHttpClient.post(this, url + "/Msg/Send", entity, "application/json",
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] responseBody) {
                                hideProgress();
                                CustomToast.showToast(SendHomeWorkActivity.this, "发送成功！");
                                finish();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  byte[] responseBody, Throwable error) {
                                isSend = false;
                                hideProgress();
                                CustomToast.showToast(SendHomeWorkActivity.this, "发送失败！");
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 上传图片
    private void upload(String imageUri, final int id) {
        // Progress is shown per upload and hidden in both callbacks.
        showProgress();
        RequestParams params = new RequestParams();
        try {
            params.put("file",
                    new FileInputStream(imageUri.substring(7, imageUri.length())),
                    UUID.randomUUID().toString() + ".jpg",
                    "image/png");
            // Images go under bizKey RTAlbums with the owner id and the access token, while the
            // voice upload uses RTFiles and file_token.
            params.add("bizKey", "RTAlbums");
            params.add("owner",
                    getCoreApplication().getPreferenceConfig().getString("userid", "0"));
            params.add("token",
                    getCoreApplication().getPreferenceConfig().getString("access_token", ""));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
        MyHttpClient.post(this, url + "/fs/api/upload", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        hideProgress();
                        try {
                            refreshToken(statusCode);
                            LogUtil.getLogger().d(response.toString());
                            // refreshToken gets the status code first. The server's id becomes
                            // this row's entry in imgIds, keyed by the row key passed in; a null
                            // id falls back to a fixed string.
                            String fileId = response.isNull("id") ? "1234" : response.getString("id");
                            imgIds.put(id, fileId);
                            CustomToast.showToast(SendHomeWorkActivity.this, "图片上传成功！");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        hideProgress();
                        // The image is not attached: its thumbnail goes and the user is told.
                        for (Map<String, String> row : adapter.arr) {
                            // Rows are matched by uri rather than by position, since rows may be
                            // added or removed during the upload. The loop stops right after the
                            // first removal, so the list is not iterated again after the change.
                            if (row != null && imageUri.equals(row.get("imgUri"))) {
                                adapter.arr.remove(row);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        CustomToast.showToast(SendHomeWorkActivity.this, "图片上传失败！");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // A failure whose body is not JSON is handled as the one above.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }
                });
    }

    // 从服务器删除图片
    private void removeImg(String imgId) {
        // Asks the file server to delete a file by id. Both callbacks only defer to the library,
        // so the result is not checked, and the local row is already gone when this runs.
        RequestParams params = new RequestParams();
        params.add("id", imgId);
        String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
        MyHttpClient.get(this, url + "/fs/api/file/remove", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    // 上传语音
    private void uploadVoice(String voiceUri) {
        // The voice clip goes under bizKey RTFiles, with no content type given for the file part.
        showProgress();
        RequestParams params = new RequestParams();
        params.put("bizKey", "RTFiles");
        // Removes the first and last characters of the stored token, e.g. a quoted "\"abc\""
        // becomes abc. A token not fetched yet is empty and sent as it is.
        String fileToken = getCoreApplication().getPreferenceConfig().getString("file_token", "");
        params.put("token", fileToken.length() < 2 ? fileToken : fileToken.substring(1, fileToken.length() - 1));
        try {
            params.put("file", new FileInputStream(voiceUri),
                    UUID.randomUUID().toString() + ".amr", "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.getLogger().d(getCoreApplication().getPreferenceConfig().getString("userid", ""));
        String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
        // Posted to the same upload endpoint as images.
        MyHttpClient.post(this, url + "/fs/api/upload", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The response body is parsed with fastjson into PhotoEntity, and only its
                        // id is used. On success voiceMediaId and voiceMap become non-empty, which
                        // makes checkPara send a type 2 message.
                        refreshToken(statusCode);
                        hideProgress();
                        try {
                            String s = new String(responseBody);
                            LogUtil.getLogger().d(s);
                            PhotoEntity entity = JSON.parseObject(s,
                                    PhotoEntity.class);
                            if (entity != null) {
                                voiceMediaId = entity.getId();
                                voiceMap = new HashMap<String, String>();
                                voiceMap.put("id", voiceMediaId);
                                // voiceLength is read when the response arrives; it was set before
                                // this upload started.
                                voiceMap.put("voiceLength", Integer.toString(voiceLength));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        hideProgress();
                        // On failure voiceMediaId keeps whatever value it had, and the voice tile
                        // stays on screen.
                        CustomToast.showToast(getCoreApplication(), "语音发送失败");
                    }
                });
    }

    @Override
    public void onPause() {
        // Stopping playback on pause keeps audio from continuing behind another screen; the player
        // itself is not released here.
        if (myPlayer.isPlaying()) {
            myPlayer.stop();
        }
        super.onPause();
    }

    /**
     * Adapter over arr, which the activity also replaces or edits directly, together with picType,
     * before calling notifyDataSetChanged. In image mode each row is a map with imgUri and
     * imageIds; in voice mode arr holds one null row and the tile reads the activity's voiceLength
     * and voiceMediaId.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        public ArrayList<Map<String, String>> arr;
        /**
         * 0 selects image rows and 1 the voice tile. It is null until an upload button sets it,
         * and getView treats that as image mode.
         */
        public String picType;
        /**
         * True while the clip plays; getView then shows the animated icon instead of the still
         * one.
         */
        public boolean playing = false;

        public MyAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.arr = new ArrayList<Map<String, String>>();
        }

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, not the row map; callers that need the row read arr.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            // A view is reused only in the mode (image or voice) whose layout it was inflated with.
            if (convertView == null || "1".equals(picType) != (convertView.findViewById(R.id.vioce_length) != null)) {
                // Voice mode uses send_info_animation and image mode activity_send_notice_add_img;
                // the existing comment above explains when a view is reused.
                if ("1".equals(picType)) {
                    convertView = inflater.inflate(
                            R.layout.send_info_animation, null);
                } else {
                    convertView = inflater.inflate(
                            R.layout.activity_send_notice_add_img, null);
                }
            }

            try {
                ImageView img = (ImageView) convertView
                        .findViewById(R.id.send_notice_addimg);
                if ("1".equals(picType)) {
                    TextView vioce_length = (TextView) convertView
                            .findViewById(R.id.vioce_length);
                    // voiceLength is split into minutes and seconds: 42 shows as 42'' and 75 as 1
                    // '15''.
                    String voiceLengthText = String.valueOf(voiceLength);
                    if (!StringUtils.isBlank(voiceLengthText)) {
                        int totalSeconds = Integer.parseInt(voiceLengthText);
                        String minutes = Integer.toString(totalSeconds / 60);
                        String seconds = Integer.toString(totalSeconds % 60);
                        vioce_length.setText(minutes.equals("0") ? seconds + "''" : minutes + " '" + seconds
                                + "''");
                    }
                    // The animation restarts on every rebind while playing; otherwise the still
                    // icon is drawn as a bitmap.
                    if (playing) {
                        img.setBackgroundResource(R.drawable.play_voice_left);
                        AnimationDrawable animationDrawable = (AnimationDrawable) img
                                .getBackground();
                        animationDrawable.start();
                    } else {
                        Bitmap pngBM = BitmapUtil.drawableToBitmap(getResources()
                                .getDrawable(R.drawable.leftall));
                        img.setImageBitmap(pngBM);
                    }
                    // The click listener is attached again on every bind of the voice tile,
                    // replacing the previous one.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // playing is set before the player state is checked; each branch below
                            // that stops or fails to start sets it back.
                            adapter.playing = true;
                            adapter.notifyDataSetChanged();
                            // The clip is fetched from the file server's rtfiles path with
                            // convertType=mp3.
                            String url = getCoreApplication().getPreferenceConfig()
                                    .getString("server_file_address", "") + "/fs/rtfiles/" + voiceMediaId + "?convertType=mp3";
                            // A tap during playback stops it. Otherwise the old player is released
                            // and a new one streams the clip from the file server as mp3; a clip it
                            // cannot open leaves an idle player and the still icon.
                            if (myPlayer.isPlaying()) {
                                myPlayer.stop();
                                adapter.playing = false;
                                adapter.notifyDataSetChanged();
                            } else {
                                myPlayer.release();
                                myPlayer = MediaPlayer.create(SendHomeWorkActivity.this, Uri.parse(url));
                                if (myPlayer != null) {
                                    myPlayer.start();
                                } else {
                                    myPlayer = new MediaPlayer();
                                    adapter.playing = false;
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            // The completion listener is set on whichever player is current after
                            // the branch, and returns the tile to its still icon when the clip
                            // ends.
                            myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    adapter.playing = false;
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                } else {
                    // Null rows, such as a leftover voice placeholder, draw no image. Otherwise
                    // the thumbnail is decoded from a stream opened on the row's imgUri, and any
                    // failure is only logged.
                    if (arr.get(position) != null) {
                        URL picUrl = new URL(arr.get(position).get("imgUri"));
                        Bitmap pngBM = BitmapFactory.decodeStream(picUrl
                                .openStream());
                        img.setImageBitmap(pngBM);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A long press vibrates for 100 ms and opens a dialog whose only action deletes this
            // row; returning false leaves the press unconsumed.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                    LayoutInflater factory = LayoutInflater.from(getBaseContext());
                    View textEntryView = factory.inflate(
                            R.layout.alert_op_pic, null);
                    LinearLayout delete_praise = (LinearLayout) textEntryView
                            .findViewById(R.id.delete_praise);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SendHomeWorkActivity.this)
                            .setView(textEntryView);

                    // builder.show returns the dialog, which the delete handler needs in order to
                    // dismiss it.
                    final AlertDialog dialog = builder.show();
                    delete_praise.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 判断删除语音还是删除图片
                            if (!"1".equals(picType)) {
                                // Finds the imgIds entry whose key equals this row's key, takes
                                // its server file id as imgid and removes the entry.
                                String imgid = arr.get(position).get("imageIds");
                                int rowKey = Integer.valueOf(imgid);
                                Iterator<Map.Entry<Integer, String>> it = imgIds
                                        .entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry<Integer, String> entry = it.next();
                                    int key = entry.getKey();
                                    if (rowKey == key) {
                                        imgid = entry.getValue();
                                        it.remove();
                                    }
                                }
                                // position was captured when the view was bound. The row is
                                // removed from arr before the server delete request, which is not
                                // awaited.
                                arr.remove(position);
                                adapter.notifyDataSetChanged();
                                removeImg(imgid);
                                dialog.dismiss();
                                // The list hides once no uploaded image remains.
                                if (imgIds == null || imgIds.size() == 0) {
                                    addImgLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // Deleting the voice tile drops the voice id, returns to image
                                // mode with no placeholder row and hides the list.
                                voiceMediaId = "";
                                adapter.picType = "0";
                                adapter.notifyDataSetChanged();
                                if (adapter.arr != null && adapter.arr.size() > 0) {
                                    Iterator<Map<String, String>> iterator = adapter.arr.iterator();
                                    while (iterator.hasNext()) {
                                        if (iterator.next() == null) {
                                            iterator.remove();
                                        }
                                    }
                                }
                                dialog.dismiss();
                                addImgLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                    return false;
                }
            });
            return convertView;
        }
    }
}
