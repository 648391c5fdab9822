/*
 * Runs a screen where a teacher picks one award, chooses receivers and delivery options, types a
 * message and posts it as a praise notice. onCreate binds the views, then initView fetches the
 * award types and builds two horizontal rows (pstyle "0" and pstyle "1"), whose taps write the
 * chosen award into keyMap. addListener wires the toggles, the receiver picker and the send
 * button, and initButton sets the toggle defaults. A send runs through send, then for pstyle "1" a
 * check that no receiver was already awarded, then checkPara, which builds notice, then
 * sendNotice, which posts it. isSend is shared by these steps so that a second tap is refused
 * while a send is in flight.
 */
package com.dortatia.ren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.dortatia.ren.widget.HorizontalListView;
import com.dortatia.ren.widget.HorizontalListViewAdapter;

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
 * getCoreApplication, showProgress and hideProgress are not defined here and come from
 * CommonActivity.
 */
public class SendPraiseActivity extends CommonActivity {


    private TextView title;// 顶部标题
    /**
     * Top-bar text that initView labels 发送; a tap on it starts a send.
     */
    private TextView go;

    private ImageButton back;// 返回


    private Button includeStudent;//收件人
    private Button includeParents;//收件人
    private Button includeSMS;//是否短信通知
    private Button includeSelf;//是否同时发给自己
    private TextView personReceView;//接收人展示
    private RelativeLayout personReceViewLayout;//通知对象
    private EditText send_praise_content; //表扬内容
    private HorizontalListView horizon_listview_rcby; //表扬
    private HorizontalListView horizon_listview_xqpy; //学期评优
    /**
     * Clickable row that opens the date-time picker, which writes its result into inputDate_text.
     */
    private RelativeLayout startDateTime;
    private TextView inputDate_text;//群发短信时间

    /**
     * The four flags mirror the toggle buttons. initButton sets their starting values, the click
     * listeners flip them, and send and checkPara read them when building the notice.
     */
    private boolean isIncludeStudentChecked;//标识学生是否
    private boolean isIncludeParentsChecked;//标识家长是否
    private boolean isIncludeSMSChecked;//标识是否发送短信
    private boolean isIncludeSelfChecked;//标识是否发自己


    /**
     * Built by checkPara and read by sendNotice; it stays null until checkPara has run at least
     * once.
     */
    private NoticeEntity notice;//消息实体
    /**
     * Each adapter stays null until initView gets at least one item of its style, so the click
     * listeners check for null before clearing the other row.
     */
    HorizontalListViewAdapter hListViewAdapter_rc;
    HorizontalListViewAdapter hListViewAdapter_xq;

    /**
     * Request code used to match the receiver picker's result in onActivityResult.
     */
    private final int REQUEST_STUDENT = 300;
    /**
     * Raw parsed response of the last praise-type fetch; each initView call overwrites it.
     */
    List<Map<String, Object>> jsonList = null;
    /**
     * Holds the selected award as "pstyle" and "name". The two keys are always put together, so a
     * non-empty map always has "pstyle" for send to read. It is empty until a row item is tapped,
     * and later taps overwrite it.
     */
    Map<String, Object> keyMap = new HashMap<String, Object>();

    /**
     * The same five names that initView matches to dedicated medal icons.
     */
    String mrPraise = "进步之星,学习之星,文明之星,三好学生,优秀学生";

    /**
     * Keys "student_id" and "student_name", each holding a comma-separated list in matching order,
     * filled by onActivityResult.
     */
    private Map<String, String> receiverIds = new HashMap<String, String>();//收件人存放

    /**
     * The time the activity was created, in the same pattern that checkPara parses, used as the
     * picker's starting value.
     */
    private String initStartDateTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date());

    /**
     * Set at the start of send and reset when a check or a request fails; after a successful post
     * it stays true while the activity finishes.
     */
    private boolean isSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be bound before initView, addListener and initButton run, because all
        // three dereference these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_praise);
        title = (TextView) findViewById(R.id.title);
        go = (TextView) findViewById(R.id.go);
        back = (ImageButton) findViewById(R.id.new_back);
        includeStudent = (Button) findViewById(R.id.send_notice_student);
        includeParents = (Button) findViewById(R.id.send_notice_parents);
        includeSMS = (Button) findViewById(R.id.send_notice_sms);
        includeSelf = (Button) findViewById(R.id.send_notice_sync);
        personReceView = (TextView) findViewById(R.id.send_notice_person);
        // The maximum width is given in pixels, so the shown receiver names are cut to a fixed
        // width on every screen density.
        personReceView.setMaxWidth(200);
        personReceViewLayout = (RelativeLayout) findViewById(R.id.send_notice_person_layout);
        send_praise_content = (EditText) findViewById(R.id.send_praise_content);
        startDateTime = (RelativeLayout) findViewById(R.id.inputDate);
        inputDate_text = (TextView) findViewById(R.id.inputDate_text);//群发短信时间
        // initView only starts an asynchronous fetch, so the award rows appear later, when the
        // response arrives.
        initView();
        addListener();
        initButton();
    }

    /**
     * Fetches the award types and rebuilds both rows from scratch. Each call creates new lists,
     * adapters and listeners, and the add, update and delete callbacks call it again to refresh
     * the rows.
     */
    private void initView() {
        title.setText("发表扬");
        go.setText("发送");
        // The base address comes from the preference "server_message_address", with an empty
        // string as the default.
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(this, url + "/Praise/GetPraiseTypes", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The bytes are decoded with the platform default charset.
                String resp = new String(responseBody);
                // Line breaks are stripped before parsing, so the whole response is handed to
                // fastjson as one line.
                resp = resp.replaceAll("\n", "");
                resp = resp.replaceAll("\r", "");
                // Expected to be a JSON array of objects, each with pname, pid, uid and pstyle.
                jsonList = JSON.parseObject(resp, List.class);
                final List<Map<String, Object>> rc_list = new ArrayList<Map<String, Object>>();
                final List<Map<String, Object>> xq_list = new ArrayList<Map<String, Object>>();
                if (jsonList != null && jsonList.size() > 0) {
                    for (int i = 0; i < jsonList.size(); i++) {
                        // Only pname, pid and uid are copied, plus an iconId that the adapter
                        // reads as a string.
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("pname", jsonList.get(i).get("pname"));
                        item.put("pid", jsonList.get(i).get("pid"));
                        item.put("uid", jsonList.get(i).get("uid"));
                        // pstyle "0" goes to the first row and "1" to the second, and any other
                        // value is dropped. Every item must carry pstyle, because toString on a
                        // missing value throws.
                        if ("0".equals(jsonList.get(i).get("pstyle").toString())) {
                            if ("进步之星".equals(jsonList.get(i).get("pname"))) {
                                // Icon choice is an exact name match; any other name of the same
                                // style gets the generic icon for its row.
                                item.put("iconId", Integer.toString(R.drawable.medal_01));
                            } else if ("学习之星".equals(jsonList.get(i).get("pname"))) {
                                item.put("iconId", Integer.toString(R.drawable.medal_02));
                            } else if ("文明之星".equals(jsonList.get(i).get("pname"))) {
                                item.put("iconId", Integer.toString(R.drawable.medal_03));
                            } else {
                                item.put("iconId", Integer.toString(R.drawable.medal_rc));
                            }
                            rc_list.add(item);
                        } else if ("1".equals(jsonList.get(i).get("pstyle").toString())) {
                            if ("三好学生".equals(jsonList.get(i).get("pname"))) {
                                item.put("iconId", Integer.toString(R.drawable.medal_04));
                            } else if ("优秀学生".equals(jsonList.get(i).get("pname"))) {
                                item.put("iconId", Integer.toString(R.drawable.medal_05));
                            } else {
                                item.put("iconId", Integer.toString(R.drawable.medal_xq));
                            }
                            xq_list.add(item);
                        }
                    }
                    // A row is built only when it has at least one server item, and it then gets a
                    // trailing 自定义 entry with uid "-1". An empty style therefore shows no row and
                    // no way to add to it.
                    if (rc_list != null && rc_list.size() > 0) {
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("pname", "自定义");
                        item.put("uid", "-1");
                        item.put("iconId", Integer.toString(R.drawable.medal_rc_zdy));
                        rc_list.add(item);
                        horizon_listview_rcby = (HorizontalListView) findViewById(R.id.horizon_listview_rcby);
                        // The adapter gets the application context, not the activity.
                        hListViewAdapter_rc = new HorizontalListViewAdapter(getApplicationContext(), rc_list);
                        horizon_listview_rcby.setAdapter(hListViewAdapter_rc);
                        horizon_listview_rcby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override

                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // These logs print the list size and the tapped position on every
                                // tap.
                                Log.i("size", Integer.toString(rc_list.size()));
                                Log.i("ps", Integer.toString(position));
                                // The appended entry is recognised by uid "-1" and opens the add
                                // dialog for style "0" instead of selecting anything.
                                if ("-1".equals(rc_list.get(position).get("uid").toString())) {
                                    addPraise("0");
                                } else {
                                    // Selection replaces both keys, so keyMap always names exactly
                                    // one award and its style.
                                    keyMap.put("pstyle", "0");
                                    keyMap.put("name", rc_list.get(position).get("pname"));
                                    // The highlight is kept in the adapter and is lost when
                                    // initView builds a new adapter, while keyMap keeps the old
                                    // choice.
                                    hListViewAdapter_rc.setSelectIndex(position);
                                    hListViewAdapter_rc.notifyDataSetChanged();
                                    // Selecting in one row clears the other row, so keyMap
                                    // reflects exactly one award. If the server returned no
                                    // style-"1" items, there is no semester row to clear.
                                    if (hListViewAdapter_xq != null) {
                                        hListViewAdapter_xq.setSelectIndex(-1);
                                        hListViewAdapter_xq.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                        horizon_listview_rcby.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                                // Items with uid "0", and the appended "-1" entry, get no menu;
                                // every other item opens an update-or-delete dialog.
                                if ("0".equals(rc_list.get(position).get("uid").toString()) || "-1".equals(rc_list.get(position).get("uid").toString())) {
                                } else {
                                    View textEntryView = LayoutInflater.from(getBaseContext()).inflate(
                                            R.layout.alert_op_praise, null);
                                    final LinearLayout update_praise = (LinearLayout) textEntryView.findViewById(R.id.update_praise);
                                    final LinearLayout delete_praise = (LinearLayout) textEntryView.findViewById(R.id.delete_praise);
                                    AlertDialog.Builder builder =
                                            new AlertDialog.Builder(SendPraiseActivity.this).setView(textEntryView);
                                    // builder.show returns the dialog, so both option handlers can
                                    // close it.
                                    final AlertDialog dialog = builder.show();
                                    delete_praise.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // delPraise closes this dialog itself, only after its
                                            // request finishes, so the dialog stays up during the
                                            // call.
                                            delPraise(rc_list.get(position).get("pid").toString(), dialog);
                                        }
                                    });
                                    update_praise.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // updatePraise opens a second dialog, so this menu is
                                            // closed at once.
                                            updatePraise(rc_list.get(position).get("pid").toString(), rc_list.get(position).get("pname").toString());
                                            dialog.dismiss();
                                        }
                                    });
                                }
                                // Returns false, so the long press is reported as not consumed.
                                return false;
                            }
                        });
                    }
                    // Mirrors the first-row setup for pstyle "1" items, with its own icon set and
                    // an add call for type "1".
                    if (xq_list != null && xq_list.size() > 0) {
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("pname", "自定义");
                        item.put("uid", "-1");
                        item.put("iconId", Integer.toString(R.drawable.medal_xq_zdy));
                        xq_list.add(item);
                        horizon_listview_xqpy = (HorizontalListView) findViewById(R.id.horizon_listview_xqpy);
                        hListViewAdapter_xq = new HorizontalListViewAdapter(getApplicationContext(), xq_list);
                        horizon_listview_xqpy.setAdapter(hListViewAdapter_xq);
                        horizon_listview_xqpy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Tapping the appended entry opens the add dialog for style "1".
                                if ("-1".equals(xq_list.get(position).get("uid").toString())) {
                                    addPraise("1");
                                } else {
                                    // A pstyle of "1" here is what makes send run the
                                    // already-awarded check before posting.
                                    keyMap.put("pstyle", "1");
                                    keyMap.put("name", xq_list.get(position).get("pname"));
                                    hListViewAdapter_xq.setSelectIndex(position);
                                    hListViewAdapter_xq.notifyDataSetChanged();
                                    // Same cross-clearing as the daily row, when there is one.
                                    if (hListViewAdapter_rc != null) {
                                        hListViewAdapter_rc.setSelectIndex(-1);
                                        hListViewAdapter_rc.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                        horizon_listview_xqpy.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                                // Same menu rule as the first row: items with uid "0" or "-1" get
                                // no dialog.
                                if ("0".equals(xq_list.get(position).get("uid").toString()) || "-1".equals(xq_list.get(position).get("uid").toString())) {
                                } else {
                                    View textEntryView = LayoutInflater.from(getBaseContext()).inflate(
                                            R.layout.alert_op_praise, null);
                                    final LinearLayout update_praise = (LinearLayout) textEntryView.findViewById(R.id.update_praise);
                                    final LinearLayout delete_praise = (LinearLayout) textEntryView.findViewById(R.id.delete_praise);
                                    AlertDialog.Builder builder =
                                            new AlertDialog.Builder(SendPraiseActivity.this).setView(textEntryView);
                                    final AlertDialog dialog = builder.show();
                                    delete_praise.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // delPraise closes this menu when its request
                                            // completes.
                                            delPraise(xq_list.get(position).get("pid").toString(), dialog);
                                        }
                                    });
                                    update_praise.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The menu is closed right away and updatePraise shows
                                            // its own edit dialog.
                                            updatePraise(xq_list.get(position).get("pid").toString(), xq_list.get(position).get("pname").toString());
                                            dialog.dismiss();
                                        }
                                    });
                                }
                                return false;
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the progress indicator is hidden, and the rows keep whatever
                // they showed before.
                hideProgress();
            }
        });
    }

    private void addListener() {
        startDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always starts at the activity's creation time, not at the last chosen
                // value, and writes its result into inputDate_text, which checkPara later parses.
                DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(
                        SendPraiseActivity.this, initStartDateTime);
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
                // A tap while a send is in flight only shows a toast, so the notice cannot be
                // posted twice.
                if (isSend) {
                    CustomToast.showToast(SendPraiseActivity.this, "让数据再飞一会~");
                } else
                    send();
            }
        });

        personReceViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current ids and shown names are passed so the picker can start from the
                // present selection; receiver_id is null when nothing has been picked yet.
                Intent intent = new Intent(SendPraiseActivity.this, ChoseProse2Activity.class);
                intent.putExtra("receiver_id", receiverIds.get("student_id"));
                intent.putExtra("receiver_name", personReceView.getText());
                startActivityForResult(intent, REQUEST_STUDENT);
            }
        });
        // Every toggle flips its flag and repaints by casting the button's background to
        // GradientDrawable, so each of these buttons needs a shape drawable as its background, or
        // the cast throws.
        includeStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isIncludeStudentChecked) {
                    isIncludeStudentChecked = true;
                    GradientDrawable mGrad = (GradientDrawable) includeStudent.getBackground();
                    mGrad.setColor(getResources().getColor(R.color.button_bg_color));
                    mGrad.setStroke(1, getResources().getColor(R.color.button_bg_color));
                    includeStudent.setTextColor(getResources().getColor(R.color.white));
                } else {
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
                if (!isIncludeParentsChecked) {
                    isIncludeParentsChecked = true;
                    GradientDrawable mGrad = (GradientDrawable) includeParents.getBackground();
                    mGrad.setColor(getResources().getColor(R.color.button_bg_color));
                    mGrad.setStroke(1, getResources().getColor(R.color.button_bg_color));
                    includeParents.setTextColor(getResources().getColor(R.color.white));
                } else {
                    isIncludeParentsChecked = false;
                    GradientDrawable mGrad = (GradientDrawable) includeParents.getBackground();
                    mGrad.setColor(getResources().getColor(R.color.button_bg_color2));
                    mGrad.setStroke(1, getResources().getColor(R.color.button_text_color));
                    includeParents.setTextColor(getResources().getColor(R.color.button_text_color));
                }
            }
        });
        // Turning SMS off also unchecks, repaints and disables the send-to-self toggle. Turning
        // SMS back on only makes that toggle clickable again and leaves it unchecked, so sending
        // to self is possible only with SMS on.
        includeSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isIncludeSMSChecked) {
                    isIncludeSMSChecked = true;
                    GradientDrawable mGrad = (GradientDrawable) includeSMS.getBackground();
                    mGrad.setColor(getResources().getColor(R.color.button_bg_color));
                    mGrad.setStroke(1, getResources().getColor(R.color.button_bg_color));
                    includeSMS.setTextColor(getResources().getColor(R.color.white));
                    includeSelf.setClickable(true);
                } else {
                    isIncludeSMSChecked = false;
                    GradientDrawable mGrad = (GradientDrawable) includeSMS.getBackground();
                    mGrad.setColor(getResources().getColor(R.color.button_bg_color2));
                    mGrad.setStroke(1, getResources().getColor(R.color.button_text_color));
                    includeSMS.setTextColor(getResources().getColor(R.color.button_text_color));

                    isIncludeSelfChecked = false;
                    GradientDrawable mGrad2 = (GradientDrawable) includeSelf.getBackground();
                    mGrad2.setColor(getResources().getColor(R.color.button_bg_color2));
                    mGrad2.setStroke(1, getResources().getColor(R.color.button_text_color));
                    includeSelf.setTextColor(getResources().getColor(R.color.button_text_color));
                    includeSelf.setClickable(false);
                }
            }
        });
        // The flag can only change while the button is clickable, which the SMS toggle and
        // initButton control.
        includeSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isIncludeSelfChecked) {
                    isIncludeSelfChecked = true;
                    GradientDrawable mGrad = (GradientDrawable) includeSelf.getBackground();
                    mGrad.setColor(getResources().getColor(R.color.button_bg_color));
                    mGrad.setStroke(1, getResources().getColor(R.color.button_bg_color));
                    includeSelf.setTextColor(getResources().getColor(R.color.white));
                } else {
                    isIncludeSelfChecked = false;
                    GradientDrawable mGrad = (GradientDrawable) includeSelf.getBackground();
                    mGrad.setColor(getResources().getColor(R.color.button_bg_color2));
                    mGrad.setStroke(1, getResources().getColor(R.color.button_text_color));
                    includeSelf.setTextColor(getResources().getColor(R.color.button_text_color));
                }
            }
        });
    }

    /**
     * Sets the starting state: students, parents and SMS checked, send-to-self unchecked but
     * clickable. The colours match those the click listeners use, so the first tap toggles
     * cleanly.
     */
    private void initButton() {


        isIncludeStudentChecked = true;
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
        includeSelf.setClickable(true);

        isIncludeSelfChecked = false;
        GradientDrawable mGrad3 = (GradientDrawable) includeSelf.getBackground();
        mGrad3.setColor(getResources().getColor(R.color.button_bg_color2));
        mGrad3.setStroke(1, getResources().getColor(R.color.button_text_color));
        includeSelf.setTextColor(getResources().getColor(R.color.button_text_color));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_STUDENT && resultCode == RESULT_OK) {
            // When btn_ok is true the old receivers are cleared first. When it is false, old
            // entries stay unless the new ids are non-empty, in which case put replaces them.
            boolean btn_ok = data.getBooleanExtra("btn_ok", false);
            if (btn_ok) {
                receiverIds.clear();
            }
            // Both lists come back ending in a separator, which dropTrailingSeparator removes, so
            // "12,15," becomes "12,15".
            String studentIds = data.getStringExtra("student_id");
            String studentNames = data.getStringExtra("student_name");
            studentIds = dropTrailingSeparator(studentIds);
            studentNames = dropTrailingSeparator(studentNames);
            // Only a non-empty id list is stored. After a clearing reply with no ids, receiverIds
            // is empty, so send and checkPara refuse to post.
            if (!(studentIds == null || "".equals(studentIds))) {
                receiverIds.put("student_id", studentIds);
                receiverIds.put("student_name", studentNames);
            }
            // The label is updated even when the names are empty, which blanks it.
            personReceView.setText(studentNames);
        }
    }

    /**
     * 去掉最后的分隔符
     */
    @NonNull
    private String dropTrailingSeparator(String list) {
        // Removes the last character whatever it is, so "A," becomes "A" and a lone "A" becomes
        // "". Null and empty input both return "", which keeps the NonNull promise.
        return list != null && !"".equals(list) ? list.substring(0, list.length() - 1) : "";
    }

    /**
     * 发送：校验后发送表扬
     */
    private void send() {
        // Set before any check so that a tap during the asynchronous check below is refused.
        isSend = true;
        if (keyMap == null || keyMap.size() == 0) {
            isSend = false;
            CustomToast.showToast(this, "请至少选择一个奖项");
            return;
        }
        // Awards of pstyle "1" first fetch the ids already awarded and block a repeat; every other
        // style goes straight to checkPara.
        if ("1".equals(keyMap.get("pstyle").toString())) {
            String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
            MyHttpClient.get(this, url + "/user/praised", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // noneAwarded turns false once a receiver is found already awarded. The field
                    // isSend is reached through SendPraiseActivity.this.isSend.
                    boolean noneAwarded = true;
                    // The response is read as a JSON array of numbers; String.valueOf writes each
                    // one in decimal.
                    List<Long> ids = JSON.parseObject(responseBody, ArrayList.class);
                    // Builds a comma-terminated list, so ids [7, 12] give "7,12,".
                    String allPraises = "";
                    for (int i = 0; i < ids.size(); i++) {
                        allPraises += String.valueOf(ids.get(i)) + ",";
                    }
                    String awardedNames = "";
                    // These receiver checks repeat the ones in checkPara so that the duplicate
                    // scan below has receivers to scan.
                    if (!(isIncludeStudentChecked || isIncludeParentsChecked)) {
                        SendPraiseActivity.this.isSend = false;
                        CustomToast.showToast(SendPraiseActivity.this, "请选择接收对象，家长或者学生！");
                    } else if (receiverIds == null || receiverIds.size() == 0) {
                        SendPraiseActivity.this.isSend = false;
                        CustomToast.showToast(SendPraiseActivity.this, "接收人不能为空！");
                    } else {
                        // Both lists are expected to hold the same number of comma-separated
                        // entries in the same order. studentNames[i] throws if the names list is
                        // shorter.
                        String[] studentIds = receiverIds.get("student_id").split(",");
                        String[] studentNames = receiverIds.get("student_name").split(",");
                        for (int i = 0; i < studentIds.length; i++) {
                            // Whole ids are matched against the comma-joined list, so id "12"
                            // is not found inside "112,".
                            if (("," + allPraises).indexOf("," + studentIds[i] + ",") != -1) {
                                noneAwarded = false;
                                // Names of the already-awarded receivers are joined with "&", so
                                // "A&B&" becomes "A&B" after the trim below.
                                awardedNames += studentNames[i] + "&";
                            }
                        }
                        if (awardedNames.length() > 0)
                            awardedNames = awardedNames.substring(0, awardedNames.length() - 1);
                        else
                            awardedNames = "";
                        // A single already-awarded receiver blocks the whole send, and the toast
                        // names all of them.
                        if (!noneAwarded) {
                            SendPraiseActivity.this.isSend = false;
                            CustomToast.showToast(SendPraiseActivity.this, awardedNames + " 同学已经获得过本学期评优。");
                        } else if (checkPara()) {
                            sendNotice();
                        } else {
                            SendPraiseActivity.this.isSend = false;
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed check leaves nothing sent and re-enables the send button.
                    isSend = false;
                    CustomToast.showToast(SendPraiseActivity.this, "获取学生学期评优情况失败，请稍后重试！");
                }
            });
        } else if (checkPara()) {
            sendNotice();
        } else {
            isSend = false;
        }
    }

    /**
     * Builds a new NoticeEntity on every call, then returns false with a toast at the first failed
     * rule. notice is replaced even when the result is false, but sendNotice is only called after
     * a true result.
     */
    private boolean checkPara() {
        boolean result = true;
        notice = new NoticeEntity();
        notice.setSms(isIncludeSMSChecked);//是否发送短信
        // Long.valueOf throws NumberFormatException if the stored userid is not numeric.
        notice.setUid(Long.valueOf(getCoreApplication().getPreferenceConfig().getString("userid", "0")));//设置当前用户ID
        notice.setSname(getCoreApplication().getPreferenceConfig().getString("user_real_name", "") + "老师");//设置教师姓名
        notice.setMt("005");
        // The send time is the current time in milliseconds since the epoch.
        notice.setTime(new Date().getTime());

        List<Message> msgList = new ArrayList<>();
        Message msg = new Message();
        List<User> userlist = new ArrayList<>();

        if (keyMap == null || keyMap.size() == 0) {
            result = false;
            CustomToast.showToast(this, "请至少选择一个奖项");
        } else {
            String content = send_praise_content.getText().toString();
            // Content longer than 370 characters is rejected, and empty content is accepted.
            if (370 < content.length()) {
                result = false;
                CustomToast.showToast(this, "表扬内容长度不能超过300！");
            } else {
                // The receiver kind is a sum of flags: students alone give 8, parents alone 16,
                // and both 24.
                short uType = 0;
                if (isIncludeStudentChecked) {
                    uType = 8;
                }
                if (isIncludeParentsChecked) {
                    uType = (short) (uType + 16);
                }
                if (!isIncludeStudentChecked && !isIncludeParentsChecked) {
                    result = false;
                    CustomToast.showToast(this, "请选择接收对象，家长或者学生！");
                } else if (receiverIds == null || receiverIds.size() == 0) {
                    result = false;
                    CustomToast.showToast(this, "请至少选择一个接收人");
                } else {
                    // Empty pieces are skipped, so "3,,5" yields receivers 3 and 5. A non-numeric
                    // piece makes Long.valueOf throw.
                    String studentId = receiverIds.get("student_id") == null ? "" : receiverIds.get("student_id");
                    String[] studentIds = studentId.split(",");
                    for (int i = 0; i < studentIds.length; i++) {
                        if (studentIds[i].length() > 0) {
                            User user = new User();//设置接收人
                            user.setRid(Long.valueOf(studentIds[i]));
                            user.setUtype(uType); //家长或学生或者都是
                            user.setType((short) 7);
                            user.setCode(getCoreApplication().getPreferenceConfig().getString("user_code", "0"));
                            user.setDno(studentIds[i]);
                            userlist.add(user);
                        }
                    }
                    //同时发给自己
                    if (isIncludeSelfChecked) {
                        User user = new User();//设置接收人
                        user.setRid(Long.valueOf(getCoreApplication().getPreferenceConfig().getString("userid", "0")));
                        user.setUtype(uType); //家长或学生或者都是
                        user.setType((short) 7);
                        user.setCode(getCoreApplication().getPreferenceConfig().getString("user_code", "0"));
                        user.setDno(getCoreApplication().getPreferenceConfig().getString("userid", "0"));
                        userlist.add(user);
                    }

                    // The award name is wrapped as a one-element JSON array, for example
                    // [{"c":"学习之星"}], and stored as the message's d field.
                    List<Map<String, Object>> topList = new ArrayList<>();
                    Map<String, Object> buttonMap = new HashMap<String, Object>();
                    buttonMap.put("c", keyMap.get("name"));
                    topList.add(buttonMap);
                    msg.setD(JSON.toJSONString(topList));
                    msg.setC(content);
                    msg.setUsers(userlist);

                    // An empty date gives smstime 0. Text that fails to parse leaves smstime unset
                    // and only prints the stack trace, and the result stays true.
                    String dateText = inputDate_text.getText().toString();
                    if ("".equals(dateText)) {
                        notice.setSmstime(0L);
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                        try {
                            Date date = sdf.parse(dateText);
                            notice.setSmstime(date.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Every receiver goes into the one Message, so the notice always carries
                    // exactly one message.
                    msgList.add(msg);
                    notice.setMsgs(msgList);
                }
            }
        }
        return result;
    }

    /**
     * 发送通知信息
     */
    private void sendNotice() {
        // notice is null only if checkPara has never run.
        if (notice != null) {
            // The progress indicator is hidden in both callbacks below.
            showProgress();

            try {
                // The notice is serialised with Gson and sent as a UTF-8 JSON body.
                StringEntity entity = new StringEntity(new Gson().toJson(notice), "UTF-8");
                entity.setContentType("application/json");
                entity.setContentEncoding("UTF-8");
                String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                MyHttpClient.post(this, url + "/Msg/Send", entity, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        hideProgress();
                        CustomToast.showToast(SendPraiseActivity.this, "发送成功！");
                        // On success the activity closes, so isSend is never reset.
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Resetting isSend lets the user retry after a failed post.
                        isSend = false;
                        hideProgress();
                        CustomToast.showToast(SendPraiseActivity.this, "发送失败！");
                    }
                });
            } catch (Exception e) {
                // An exception here is only printed, and the progress indicator and isSend keep
                // their current state.
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a dialog to create a new award name of the given type; the row is refreshed through
     * initView once the server accepts it.
     */
    public void addPraise(final String type) {
        View textEntryView = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.alert_praise, null);
        final EditText praise_cont = (EditText) textEntryView.findViewById(R.id.praise_content);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(SendPraiseActivity.this).setView(textEntryView);
        builder.setTitle("自定义表扬");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Spaces are removed only for validation, so "  ab " passes the checks as "ab"
                // while the unstripped text is what gets sent.
                String content = praise_cont.getText().toString().replaceAll(" ", "");
                if ("".equals(content)) {
                    CustomToast.showToast(
                            SendPraiseActivity.this.getCoreApplication(),
                            "请输入内容");
                } else if (content.length() > 5) {
                    CustomToast.showToast(
                            SendPraiseActivity.this.getCoreApplication(),
                            "奖项应在5个字符以内");
                } else {
                    // The new name and type travel as query parameters of a GET request, built by
                    // plain string concatenation.
                    String url = SendPraiseActivity.this.getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                    MyHttpClient.get(getBaseContext(), url + "/Praise/AddPraiseType?name=" + praise_cont.getText().toString() + "&type=" + type,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // initView rebuilds both rows with new adapters, which drops
                                    // the shown highlight while keyMap keeps the last selection.
                                    initView();
                                    CustomToast.showToast(
                                            SendPraiseActivity.this.getCoreApplication(),
                                            "添加成功");
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    CustomToast.showToast(
                                            SendPraiseActivity.this.getCoreApplication(),
                                            "添加失败");
                                }
                            });
                }
            }
        });

        builder.show();
    }

    /**
     * Opens the same dialog pre-filled with the current name and sends the edited text as-is,
     * without the empty or length checks that addPraise applies.
     */
    public void updatePraise(final String pid, String name) {
        View textEntryView = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.alert_praise, null);
        final EditText praise_cont = (EditText) textEntryView.findViewById(R.id.praise_content);
        praise_cont.setText(name);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(SendPraiseActivity.this).setView(textEntryView);
        builder.setTitle("自定义表扬");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String url = SendPraiseActivity.this.getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                // The edited name and pid are passed as query parameters of a GET request.
                MyHttpClient.get(getBaseContext(), url + "/Praise/ModPraiseType?name=" + praise_cont.getText().toString() + "&pid=" + pid,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // A successful rename reloads both rows through initView.
                                initView();
                                CustomToast.showToast(
                                        SendPraiseActivity.this.getCoreApplication(),
                                        "修改成功");
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                CustomToast.showToast(
                                        SendPraiseActivity.this.getCoreApplication(),
                                        "修改失败");
                            }
                        });
            }
        });
        builder.show();
    }

    /**
     * Deletes the award type with the given pid, then closes the long-press menu passed in as
     * dialog once the request has finished.
     */
    public void delPraise(String pid, final AlertDialog dialog) {
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(getBaseContext(), url + "/Praise/DelPraiseType?pid=" + pid,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // A successful delete reloads the rows; keyMap can still name the deleted
                        // award until another item is tapped.
                        initView();
                        CustomToast.showToast(
                                SendPraiseActivity.this.getCoreApplication(),
                                "删除成功");
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        CustomToast.showToast(
                                SendPraiseActivity.this.getCoreApplication(),
                                "删除失败");
                        // The menu is closed on failure as well, so it never stays open after the
                        // request ends.
                        dialog.dismiss();
                    }
                });
    }
}
