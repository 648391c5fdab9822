/*
 * Shows one chat conversation and lets the user send text, pictures and voice clips into it.
 * History arrives in pages of 20 from the message server's /Chat/List endpoint. Each page is
 * reversed and either replaces msgsList or is put in front of it. Incoming messages from the
 * "get_new_message" local broadcast, and local echoes of sent messages, are appended to msgsList,
 * and fillAdapter then hands the list to MyAdapter. Pictures and voice clips are first posted to
 * the file server, and the returned id becomes the media of a message sent through the hub's
 * "Send" method. MyAdapter draws each row as a notice or as a left or right chat bubble, and plays
 * voice clips through the shared Media object, whose myHolder field tracks the row whose clip is
 * playing.
 */
package com.dortatia.ren.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.basecore.util.bitmap.Options;
import com.basecore.util.core.AndroidVersionCheckUtils;
import com.basecore.util.core.ListUtils;
import com.basecore.util.core.StringUtils;
import com.basecore.util.core.TimeUtil;
import com.basecore.widget.CustomToast;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.dortatia.ren.R;
import com.dortatia.ren.adapter.MyGridViewAdapter;
import com.dortatia.ren.application.MyApplication;
import com.dortatia.ren.base.CTakePhotoActivity;
import com.dortatia.ren.connection.HubConnectionFactory;
import com.dortatia.ren.entity.AttachMentEntity;
import com.dortatia.ren.entity.MessageEntity;
import com.dortatia.ren.entity.MessageListEntity;
import com.dortatia.ren.entity.MessageSend;
import com.dortatia.ren.entity.MsgEntity;
import com.dortatia.ren.entity.PhotoEntity;
import com.dortatia.ren.entity.SubjectListEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.LogUtil;
import com.dortatia.ren.utils.Media;
import com.dortatia.ren.widget.NoScrollGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class MessageListActivity extends CommonActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    Bitmap bitmap;
    /**
     * The emoji and plus icons toggle the emoji panel and the picture panel. Their click handlers
     * reset both icons each time they run.
     */
    private ImageView messageEmoji, pictureAdd;
    private EmojiconEditText messageInput;
    private Button messageSend, takePhoto, choicePicture;
    /**
     * Copy button inside the popup's content view. goCopy gives it a new click handler on every
     * long press, so it always copies the text of the bubble pressed most recently.
     */
    private LinearLayout copy_layout;
    /**
     * Container that setEmojiconFragment fills with the emoji grid. The emoji icon shows and hides
     * it.
     */
    private FrameLayout emojLayout;
    /**
     * Panel holding the take-photo and choose-picture buttons. Opening the emoji panel closes it,
     * and opening it closes the emoji panel and the voice panel.
     */
    private LinearLayout bottomLayout;
    /**
     * Pull-down refreshing is limited to the top edge in assignViews, so each pull asks for the
     * next page of older messages.
     */
    private PullToRefreshListView listView;
    /**
     * Row with the text input and buttons. assignViews hides it for certain "F" conversations,
     * which leaves the user unable to send.
     */
    private LinearLayout messageInputLayout;


    //自定义键盘开始
    private boolean isRecorder;
    private LinearLayout bottom_luyin_layout;
    private Button luyin_button;
    private Button voiceFs, voiceQx;
    /**
     * Holds the recorder and the single MediaPlayer shared by all rows. Its myHolder and isComing
     * fields describe the row whose clip is playing, and every play, stop and completion handler
     * resets that row's icon.
     */
    private Media media;
    /**
     * Shows the elapsed recording time and, while idle, the hold-to-talk label. Its tick listener
     * ends a recording once the display reaches "10:00".
     */
    private Chronometer chronometer;

    private ClipboardManager cm;

    /**
     * Popup layout, inflated once in initPopuView and reused as the content of every copy popup.
     */
    private View contentView;
    /**
     * The copy popup shown most recently. Its copy handler dismisses it.
     */
    PopupWindow popupWindow;
    private ClipboardManager cmb;

    /**
     * An "F" prefix together with ":<own id>:" hides the input row. For groups, the recipient id
     * sent with each message is this value with every "G" removed.
     */
    private String sid = "";//会话ID
    private String msgType = "";//消息类型
    private String userId = "";//关联ID
    private String userName = "";//关联名字
    private TextView subTitle;//副标题

    /**
     * Starts from the intent extra. The two-argument fillAdapter replaces it with the status the
     * server reports for the other user.
     */
    private boolean isOnline = false;//个人在线状态

    /**
     * Random six-digit number. Math.random() lies in [0,1), so the factor lies in [1,10), and
     * after the cast the value lies in [100000, 999999]. For example, 0.5 gives 5.5 * 100000 =
     * 550000. Every message sent from this screen carries it as its cid, and getTime hides the
     * time of any row whose cid equals it.
     */
    private int cid = (int) ((Math.random() * 9 + 1) * 100000);//消息ID
    private MyAdapter myAdapter;
    /**
     * Counts the pages that returned messages. Paging itself uses the adapter's row count as the
     * offset, not this counter.
     */
    private int currentPage = 0;
    /**
     * Counts the sends that completed. Together with cid it decides the cid stored in each local
     * echo.
     */
    private int firstSend = 0;//最初发送的次数
    private boolean isGroup = false;//是否为群组
    /**
     * Rows in display order, oldest first. The adapter keeps this same list, so additions show up
     * after notifyDataSetChanged.
     */
    private List<MsgEntity> msgsList = new ArrayList<>();//消息列表
    /**
     * Holds an older page while it is reversed and the current rows are added after it. The
     * combined list then becomes msgsList.
     */
    private List<MsgEntity> msgsListMore = new ArrayList<>();

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only changes msgsList while the
     * activity exists.
     */
    private GetNewMessageReceiver newMessageReceiver = new GetNewMessageReceiver();

    /**
     * Values returned by getItemViewType. They must stay 0 and 1 because getViewTypeCount returns
     * 2 and BaseAdapter requires types below that count.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0; // 收到对方的消息
        int IMVT_TO_MSG = 1; // 自己发送出去的消息
    }

    /**
     * Whole seconds of the last recording. sendVoiceKeyUp sets it, and sendMessageVoice sends it
     * with the voice id.
     */
    private int voiceLength = 0;//录音长度
    private InputMethodManager imm;

    /**
     * Raw screen position of the latest touch on a bubble. makePopupWindow places the copy popup
     * relative to it.
     */
    private int[] xy = new int[2];//记录复制popuwindow的显示位置


    /**
     * Reads the conversation from the intent, builds the views, wires the listeners, loads the
     * first page and starts listening for new messages. assignViews must run before addListener
     * and getMessageList, because both use the views it looks up. initPopuView must run before any
     * long press reaches goCopy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // On Honeycomb and later the platform returns android.content.ClipboardManager, a subclass
        // of android.text.ClipboardManager, so either branch fits the field's type.
        if (AndroidVersionCheckUtils.hasHoneycomb()) {
            cm = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        } else {
            cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        }
        /**
         * sid:会话ID
         * msgType:消息类型 单聊:000
         * userId:用户ID
         * userName:用户名称
         */
        sid = getIntent().getStringExtra("sid") == null ? "" : getIntent().getStringExtra("sid");
        msgType = getIntent().getStringExtra("msgType") == null ? "000" : getIntent().getStringExtra("msgType");
        userId = getIntent().getStringExtra("userId") == null ? "" : getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName") == null ? "" : getIntent().getStringExtra("userName");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        isOnline = getIntent().getBooleanExtra("isOnline", false);

        LogUtil.getLogger().d("sid---->" + sid);
        LogUtil.getLogger().d("msgType---->" + msgType);
        LogUtil.getLogger().d("userId---->" + userId);
        LogUtil.getLogger().d("userName---->" + userName);

        assignViews();
        //请求文件服务器token
        getFileToken("RTFiles");

        addListener();
        // false means a first load. It shows the progress dialog, replaces msgsList and scrolls to
        // the newest message.
        getMessageList(false);//获取消息列表
        setEmojiconFragment();//表情
        media = new Media(getApplicationContext());
        initPopuView();
        //注册广播 (once, as onDestroy unregisters it once); a local one, which no other app reaches
        LocalBroadcastManager.getInstance(this).registerReceiver(newMessageReceiver, new IntentFilter("get_new_message"));


    }

    /**
     * Inflates the popup content once. makePopupWindow wraps this same view in a new PopupWindow
     * on each long press.
     */
    private void initPopuView() {
        contentView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.activity_message_list_popu, null);
        copy_layout = (LinearLayout) contentView.findViewById(R.id.copy_layout);
        // The object behind CLIPBOARD_SERVICE is an android.text.ClipboardManager on every
        // version, so this cast holds on both old and new platforms.
        cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessageReceiver);
    }

    /**
     * Looks up the views, sets the header and subtitle, and decides whether the input row is
     * shown. title, go and back are inherited fields used here and in addListener.
     */
    private void assignViews() {
        findTitle();
        subTitle = (TextView) findViewById(R.id.sub_title);
        listView = (PullToRefreshListView) findViewById(R.id.main_pull_refresh_view);
        messageInput = (EmojiconEditText) findViewById(R.id.message_input);
        messageSend = (Button) findViewById(R.id.message_send);
        pictureAdd = (ImageView) findViewById(R.id.message_add);
        messageEmoji = (ImageView) findViewById(R.id.message_emoj);
        emojLayout = (FrameLayout) findViewById(R.id.emojicons);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        messageInputLayout = (LinearLayout) findViewById(R.id.input_layout);
        takePhoto = (Button) findViewById(R.id.take_photo);
        choicePicture = (Button) findViewById(R.id.choice_picture);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //自定义键盘
        bottom_luyin_layout = (LinearLayout) findViewById(R.id.bottom_luyin_layout);
        luyin_button = (Button) findViewById(R.id.luyin_button);
        voiceQx = (Button) findViewById(R.id.voice_qx_btn);
        voiceFs = (Button) findViewById(R.id.voice_fs_btn);
        chronometer = (Chronometer) findViewById(R.id.chronometer);

        chronometer.setText("按住说话");
        // The header's person button opens a profile in the click handler from addListener. It is
        // hidden for groups.
        if (isGroup) {
            go.setVisibility(View.INVISIBLE);
        } else {
            go.setImageResource(R.drawable.icon_user);
            go.setVisibility(View.VISIBLE);
        }

        // Example: with own id "7", the sid "F:7:9" starts with "F" and contains ":7:", so the
        // input row is hidden. "F7:9" does not contain ":7:", so the row stays.
        String id = getCoreApplication().getPreferenceConfig().getString("userid", "");
        if (sid.startsWith("F") && sid.contains(":" + id + ":")) {
            messageInputLayout.setVisibility(View.GONE);
        } else {
            messageInputLayout.setVisibility(View.VISIBLE);
        }
        // The online or offline subtitle only applies to one-to-one chats of type "000". In every
        // other case the subtitle stays hidden, even though fillAdapter later writes text into it.
        SpannableString msp = null;
        if (!isGroup && "000".equals(msgType)) {
            if (isOnline) {
                msp = new SpannableString("在线");
            } else {
                msp = new SpannableString("离线");
            }
        }

        title.setText(userName);
        if (msp == null) {
            subTitle.setVisibility(View.GONE);
        } else {
            subTitle.setText(msp);
        }
    }


    /**
     * Updates the subtitle and gives the list to the adapter. The first call creates the adapter
     * and attaches it to the list view, and later calls refresh it in place.
     */
    private void fillAdapter(List<MsgEntity> msgList) {
        if (isOnline) {
            subTitle.setText("在线");
        } else {
            subTitle.setText("离线");
        }
        if (myAdapter != null) {
            myAdapter.refreshAdapter(msgList);
        } else {
            myAdapter = new MyAdapter(MessageListActivity.this, msgList);
            listView.setAdapter(myAdapter);
        }
    }

    /**
     * Same as the one-argument form, but first stores the online status the server reported. The
     * subtitle then shows that status.
     */
    private void fillAdapter(List<MsgEntity> msgList, boolean isOnline) {
        this.isOnline = isOnline;
        if (this.isOnline) {
            subTitle.setText("在线");
        } else {
            subTitle.setText("离线");
        }
        if (myAdapter != null) {
            myAdapter.refreshAdapter(msgList);
        } else {
            myAdapter = new MyAdapter(MessageListActivity.this, msgList);
            listView.setAdapter(myAdapter);
        }
    }

    /**
     * Puts the emoji grid into the emojicons container. onEmojiconClicked and
     * onEmojiconBackspaceClicked below apply its key presses to messageInput.
     */
    private void setEmojiconFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons, new EmojiconsFragment())
                .commit();
    }

    /**
     * Inserts the chosen emoji into messageInput through the library helper. The text watcher then
     * switches the send button into send mode.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(messageInput, emojicon);
    }

    /**
     * Deletes one character from messageInput through the library helper, as a keyboard backspace
     * would.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(messageInput);
    }

    /**
     * Wires every handler on the screen. The emoji, picture, keyboard and voice panels work as a
     * set: opening one through these handlers hides the others, and several handlers restore the
     * voice icon on the send button.
     */
    private void addListener() {
        messageInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Runs only while the input method is active. It closes every panel and clears the
                // send label, which puts the send button into voice mode until afterTextChanged
                // runs again. Returning false lets the EditText still handle the touch.
                if (imm.isActive()) {
                    bottomLayout.setVisibility(View.GONE);
                    emojLayout.setVisibility(View.GONE);
                    messageEmoji.setImageResource(R.drawable.emoj);
                    pictureAdd.setImageResource(R.drawable.open);
                    messageSend.setText("");
                    bottom_luyin_layout.setVisibility(View.GONE);
                    messageSend.setBackgroundResource(R.drawable.luyin);

                }
                return false;
            }

        });

        // Toggles the emoji panel. Opening it hides the picture panel and the soft keyboard.
        // Either way the voice panel closes and the send button shows the voice icon.
        messageEmoji.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (emojLayout.getVisibility() == View.GONE) {
                    bottomLayout.setVisibility(View.GONE);
                    emojLayout.setVisibility(View.VISIBLE);
                    messageEmoji.setImageResource(R.drawable.emoj);
                    pictureAdd.setImageResource(R.drawable.open);

                    imm.hideSoftInputFromWindow(messageInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else if (emojLayout.getVisibility() == View.VISIBLE) {
                    messageEmoji.setImageResource(R.drawable.emoj);
                    pictureAdd.setImageResource(R.drawable.open);

                    emojLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                }
                bottom_luyin_layout.setVisibility(View.GONE);
                messageSend.setBackgroundResource(R.drawable.luyin);

            }
        });

        // Toggles the picture panel, swapping the plus icon for the close icon while it is open.
        // Opening it hides the emoji panel and the soft keyboard.
        pictureAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bottomLayout.getVisibility() == View.GONE) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    emojLayout.setVisibility(View.GONE);
                    messageEmoji.setImageResource(R.drawable.emoj);
                    pictureAdd.setImageResource(R.drawable.close);

                    //隐藏输入法
                    imm.hideSoftInputFromWindow(messageInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else if (bottomLayout.getVisibility() == View.VISIBLE) {
                    pictureAdd.setImageResource(R.drawable.open);
                    messageEmoji.setImageResource(R.drawable.emoj);
                    bottomLayout.setVisibility(View.GONE);
                    emojLayout.setVisibility(View.GONE);
                }
                bottom_luyin_layout.setVisibility(View.GONE);
                messageSend.setBackgroundResource(R.drawable.luyin);

            }
        });

        // Tapping the input only closes the picture panel. The emoji and voice panels keep their
        // state.
        messageInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                messageInput.setFocusable(true);
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    pictureAdd.setImageResource(R.drawable.open);
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });

        // The label of the send button carries its mode. It reads "发送" (send) while the trimmed
        // text is non-empty, and is empty, with the voice icon, otherwise. For example, "  " trims
        // to length 0 and keeps voice mode.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString().trim().length() > 0) {
                    messageSend.setBackgroundResource(R.drawable.message_send_button_bg);
                    messageSend.setText("发送");
                    messageSend.setTextColor(getResources().getColor(R.color.message_send_abled_color));
                    messageSend.setEnabled(true);
                } else {
                    messageSend.setText("");
                    messageSend.setBackgroundResource(R.drawable.luyin);
                }
            }
        });

        // Opens the camera activity with request code 1024. onActivityResult picks up the image it
        // returns.
        takePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), CTakePhotoActivity.class);
                startActivityForResult(intent, 1024);
            }
        });

        // Both modes close the emoji and picture panels first. In send mode the button is disabled
        // until sendMessageText completes or fails. In voice mode each tap switches between the
        // voice panel and the soft keyboard.
        messageSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //发送消息
                bottomLayout.setVisibility(View.GONE);
                emojLayout.setVisibility(View.GONE);
                emojLayout.setVisibility(View.GONE);
                pictureAdd.setImageResource(R.drawable.open);
                String sendType = messageSend.getText().toString();
                if ("发送".equals(sendType)) {
                    if (messageInput.getText().toString().trim().length() > 0) {
                        messageSend.setEnabled(false);
                        sendMessageText();
                    }
                }
                //语音
                else {
                    if (bottom_luyin_layout.getVisibility() == View.VISIBLE) {
                        bottom_luyin_layout.setVisibility(View.GONE);
                        messageSend.setBackgroundResource(R.drawable.luyin);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);

                    } else {
                        messageSend.setBackgroundResource(R.drawable.wenben);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        bottom_luyin_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Starting a recording first stops any clip that is playing and resets that row's icon,
        // then deletes the previous recording. Returning false leaves the long press unconsumed,
        // so the finger's later ACTION_UP still reaches the touch listener below.
        luyin_button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                media.stopPlay();
                if (media.myHolder != null && media.myHolder.animationDrawable != null) {
                    media.myHolder.animationDrawable.stop();
                    if (media.isComing) {
                        if (media.myHolder.play_voice_dh != null)
                            media.myHolder.play_voice_dh.setBackgroundResource(R.drawable.leftall);
                        media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.leftall);
                    } else {
                        if (media.myHolder.play_voice_dh != null)
                            media.myHolder.play_voice_dh.setBackgroundResource(R.drawable.rightall);
                        media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.rightall);
                    }
                }
                isRecorder = true;
                // The same fixed path that sendVoiceKeyUp measures and that the voice send button
                // uploads.
                File f = new File("/sdcard/yuyin.amr");
                if (f.exists()) {
                    f.delete();
                }
                try {
                    media.startRecord();
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                } catch (Exception e) {
                    CustomToast.showToast(getCoreApplication(), "语音启用失败！请检查相关权限或重新进入本页！");
                    // Here v is the record button, never the Chronometer, so this always resets
                    // the base before the label is restored.
                    if (!(v instanceof Chronometer)) {
                        chronometer.setBase(SystemClock.elapsedRealtime());
                    }
                    chronometer.stop();
                    chronometer.setText("按住说话");
                    e.printStackTrace();
                }
                return false;
            }
        });
        // ACTION_UP ends a recording through sendVoiceKeyUp. ACTION_DOWN hides the send and cancel
        // buttons of an earlier clip. Returning false keeps long-press detection working.
        luyin_button.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sendVoiceKeyUp(v);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    voiceQx.setVisibility(View.GONE);
                    voiceFs.setVisibility(View.GONE);
                }

                return false;
            }
        });

        // With the Chronometer's default MM:SS format the text reads "10:00" after 600 seconds, so
        // recordings stop at ten minutes. Passing the Chronometer keeps sendVoiceKeyUp from
        // resetting its base.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer c) {
                if ("10:00".equals(c.getText().toString())) {
                    sendVoiceKeyUp(c);
                }
            }
        });

        choicePicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doGallery(false, 480, 800);
            }
        });

        // A pull from the top runs HeaderRefreshTask, which waits and then asks getMessageList for
        // an older page.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new HeaderRefreshTask().execute();
            }
        });
        // Opens the user's own profile when the conversation's userId equals the stored userid.
        // Otherwise it opens the contact's details, with CLEAR_TOP so that an existing copy of
        // that screen is reused.
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userNo = getCoreApplication().getPreferenceConfig().getString("userid", "");
                if (userNo.equals(userId)) {
                    Intent intent = new Intent(MessageListActivity.this, UserInfoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MessageListActivity.this, ContactDetailActivity.class);
                    intent.putExtra("userId", userId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // With more than one activity tracked, it sends the global "read_message_finsh" broadcast
        // with the first row's sid, or "" for an empty list, and then finishes. Otherwise it
        // starts HomePageActivity and leaves this screen on the stack.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 < getCoreApplication().getAppManager().getActivities()) {
                    Intent intent = new Intent("read_message_finsh");
                    intent.putExtra("sid", msgsList != null && msgsList.size() != 0 ? msgsList.get(0).getSid() : "");
                    sendBroadcast(intent);
                    finish();
                } else {
                    Intent intent = new Intent(MessageListActivity.this, HomePageActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Cancelling only hides the buttons. The recording file stays until the next long press
        // deletes it.
        voiceQx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                voiceFs.setVisibility(View.GONE);
                voiceQx.setVisibility(View.GONE);
            }
        });
        // Any exception thrown while the request is being built is caught here, including the
        // token substring in uploadVoice. The progress dialog is hidden and a failure toast is
        // shown. The send and cancel buttons hide in every case.
        voiceFs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    uploadVoice("/sdcard/yuyin.amr");
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgress();
                    CustomToast.showToast(getCoreApplication(), "发送失败请重试");
                } finally {
                    voiceFs.setVisibility(View.GONE);
                    voiceQx.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called when the finger lifts and when the ten-minute tick fires. It stops the recorder and
     * measures the clip. The send and cancel buttons appear only when the clip lasts at least one
     * whole second. Without an active recording it only restores the label.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void sendVoiceKeyUp(View v) {
        voiceLength = 0;
        if (isRecorder) {
            // The base is reset only when a finger release ends the recording. The label is
            // replaced just after either way.
            if (!(v instanceof Chronometer)) {
                chronometer.setBase(SystemClock.elapsedRealtime());
            }
            chronometer.stop();
            chronometer.setText("按住说话");
            try {
                media.stopRecord();
            } catch (Exception e) {
                CustomToast.showToast(getCoreApplication(), "说话时间太短");
            }
            try {
                // The measured length is divided by 1000 and truncated, so 2500 gives 2 and 900
                // gives 0, which leads to the too-short toast.
                voiceLength = media.getVoiceLength("/sdcard/yuyin.amr") / 1000;
            } catch (IOException e) {
                CustomToast.showToast(getCoreApplication(), "语音启用失败！请检查相关权限或重新进入本页！");
                e.printStackTrace();
                // Returns before isRecorder is cleared, so no send buttons are shown.
                return;
            }
            if (voiceLength == 0) {
                CustomToast.showToast(getCoreApplication(), "说话时间太短");
            } else {
                voiceFs.setVisibility(View.VISIBLE);
                voiceQx.setVisibility(View.VISIBLE);
            }
            isRecorder = false;
        } else {
            chronometer.setText("按住说话");
        }
    }

    /**
     * Posting delays the scroll until the list has handled the new data. The value passed to
     * setSelection is the list view's bottom edge in pixels, used as a row position.
     */
    private void listViewToBottom() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Scroll to bottom
                listView.getRefreshableView().setSelection(listView.getBottom());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1024:
                if (null != data) {
                    String url = data.getStringExtra("image_uri");
                    if (!TextUtils.isEmpty(url)) {
                        LogUtil.getLogger().d(url);
                        //上传图片
                        uploadImage(url);
                    }
                }
                break;
        }
    }

    /**
     * Override of the base activity's image hook. Any non-empty uri is uploaded the same way as a
     * camera result, so it needs the same 7-character prefix.
     */
    @Override
    public void onReturnImageUri(String imageUri) {
        super.onReturnImageUri(imageUri);
        if (!TextUtils.isEmpty(imageUri)) {
            LogUtil.getLogger().d(imageUri);
            //上传图片
            uploadImage(imageUri);
        }
    }

    /**
     * Asks for 20 messages, skipping as many as the adapter already shows (0 before the adapter
     * exists). A first load replaces msgsList and scrolls to the bottom. A load for more puts the
     * older page in front of the current rows and keeps the view on the row that was previously
     * first.
     */
    private void getMessageList(final boolean isMore) {
        if (!isMore) {
            showProgress();
        }
        RequestParams params = new RequestParams();
        params.put("sid", sid);
        params.put("msgType", msgType);
        params.put("offset", (myAdapter == null ? 0 : myAdapter.getCount()));
        params.put("count", "20");

        // The server base comes from preferences, so an empty preference leaves only the path
        // "/Chat/List".
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");

        MyHttpClient.get(this, url + "/Chat/List", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The pull-to-refresh spinner and the progress dialog are ended before parsing, so
                // a parse error that the catch below swallows leaves no spinner running.
                listView.onRefreshComplete();
                hideProgress();
                refreshToken(statusCode);
                try {
                    LogUtil.getLogger().d(response.toString());
                    MessageListEntity entity = JSONArray.parseObject(response.toString(), MessageListEntity.class);
                    // Example: 20 rows are shown and the server returns 20 older ones. After they
                    // are reversed and the current rows are added after them, msgsList holds 40
                    // rows. Selecting position count, which is 20, keeps the first row that was
                    // already visible at the top.
                    if (isMore) {
                        if (!ListUtils.isEmpty(entity.getMsgs())) {
                            currentPage++;
                            msgsListMore = entity.getMsgs();
                            final int count = msgsListMore.size();
                            Collections.reverse(msgsListMore);
                            msgsListMore.addAll(msgsList);
                            msgsList = msgsListMore;
                            if (entity.getSuser() == null) {
                                fillAdapter(msgsList);
                            } else {
                                fillAdapter(msgsList, entity.getSuser().isOnline());
                            }
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.getRefreshableView().setSelection(count);
                                }
                            });
                        }
                    } else {
                        // An empty first page leaves msgsList as it was. If msgsList is also
                        // empty, nothing is drawn and the adapter stays null.
                        if (!ListUtils.isEmpty(entity.getMsgs())) {
                            currentPage++;
                            msgsList = entity.getMsgs();
                            Collections.reverse(msgsList);
                        }
                        if (!ListUtils.isEmpty(msgsList)) {
                            if (entity.getSuser() == null) {
                                fillAdapter(msgsList);
                            } else {
                                fillAdapter(msgsList, entity.getSuser().isOnline());
                            }
                            listViewToBottom();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both failure overloads end the spinner and the dialog without a message, so the list
            // keeps its current rows.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listView.onRefreshComplete();
                hideProgress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                listView.onRefreshComplete();
                hideProgress();
            }
        });
    }

    /**
     * Adds a handler for raw frames on the application's hub connection. Each frame's "M" holds
     * the method name in JSON quotes, which are stripped, and "A" holds the arguments. Only
     * "sr_Receive" frames are handled. UI updates are posted with runOnUiThread because the
     * handler is called by the connection, not from a UI callback.
     */
    private void getNewMessage() {
        ((MyApplication) getCoreApplication()).connection.received((JsonElement json) -> {
            try {
                LogUtil.getLogger().d(json.toString());
                String method = json.getAsJsonObject().get("M").toString().replace("\"", "");
                String result = json.getAsJsonObject().get("A").toString();
                if (method.equals("sr_Receive")) {
                    List<MessageEntity> newMessage = JSONArray.parseArray(result, MessageEntity.class);
                    //取出新消息
                    if (!ListUtils.isEmpty(msgsList)) {
                        int size = msgsList.size();
                        for (int i = 0; i < size; i++) {
                            if (msgsList.get(i).getSid().equals(newMessage.get(0).getSid())) {
                                msgsList.add(newMessage.get(0).getMsg());
                                break;
                            }
                        }
                    } else if (sid.equals(newMessage.get(0).getSid())) {
                        msgsList.add(newMessage.get(0).getMsg());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ListUtils.isEmpty(msgsList)) {
                                fillAdapter(msgsList);
                                listViewToBottom();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sends the text through the hub's "Send" method with type 0, empty media and this screen's
     * cid. The recipient is the group id for groups, so "G123" becomes "123", and userId
     * otherwise. Only after the server confirms is a local copy added to the list and the input
     * cleared.
     */
    private void sendMessageText() {

        try {
            MessageSend message = new MessageSend();
            message.setType(0);
            message.setC(messageInput.getText().toString());
            message.setSid(sid);
            message.setMedia("");
            message.setBid(isGroup ? sid.replace("G", "") : userId);
            message.setGroup(isGroup);
            message.setCid(String.valueOf(cid));

            LogUtil.getLogger().d(message.getBid());

            HubConnectionFactory hcf = HubConnectionFactory.getInstance();
            HubProxy chub = hcf.getChatHub();
            SignalRFuture<Void> sendInvoke = chub.invoke("Send", message);
            // The error callback does not run as a UI callback, so the toast is posted to the UI
            // thread.
            sendInvoke.onError(new ErrorCallback() {
                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    System.out.println("服务器连接失败！");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showToast(MessageListActivity.this, "服务器连接失败！");
                        }
                    });
                }
            });
            sendInvoke.done(new Action<Void>() {
                @Override
                public void run(Void aVoid) {
                    // Everything in this callback except the list update runs where the hub
                    // delivers completion, which is why the list changes below are posted to the
                    // UI thread.
                    MsgEntity msgsEntity = new MsgEntity();
                    msgsEntity.setSid(sid);
                    msgsEntity.setUid(getCoreApplication().getPreferenceConfig().getString("userid", ""));
                    // The text is read again at completion, not when the message was sent.
                    msgsEntity.setC(messageInput.getText().toString());
                    // With cid 550000, the first echo gets 549999 and later echoes get 550000.
                    // getTime hides the time only for rows whose cid equals 550000.
                    msgsEntity.setCid(firstSend > 0 ? String.valueOf(cid) : String.valueOf(cid - 1));
                    msgsEntity.setType("0");
                    msgsEntity.setTime(TimeUtil.compareTime(System.currentTimeMillis()));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            msgsList.add(msgsEntity);
                            fillAdapter(msgsList);
                            listViewToBottom();
                            messageInput.setText("");
                            messageSend.setBackgroundResource(R.drawable.luyin);
                            firstSend++;
                        }
                    });
                    // A second runnable posted to the same UI queue, so it runs after the list
                    // update above.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageSend.setEnabled(true);
                        }
                    });
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
            messageSend.setEnabled(true);
        }

    }

    /**
     * Posts the picture as a multipart upload to the file server under "RTAlbums", with the user
     * id and the stored token. The response's id is then sent as an image message. If the file
     * cannot be opened, the request is still sent without the file part.
     */
    private void uploadImage(final String imageUri) {
        showProgress();
        RequestParams params = new RequestParams();
        params.put("bizKey", "RTAlbums");
        params.put("owner", getCoreApplication().getPreferenceConfig().getString("userid", ""));
        params.put("token", getCoreApplication().getPreferenceConfig().getString("file_token", ""));
        try {
            params.put("file", new FileInputStream(imageUri.substring(7, imageUri.length())), UUID.randomUUID().toString() + ".jpg", "image/jpg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.getLogger().d(getCoreApplication().getPreferenceConfig().getString("userid", ""));

        String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");

        MyHttpClient.post(this, url + "/fs/api/upload", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                refreshToken(statusCode);
                hideProgress();
                try {
                    LogUtil.getLogger().d(new String(responseBody));
                    PhotoEntity entity = JSON.parseObject(new String(responseBody), PhotoEntity.class);
                    // The entity's id is the uploaded file's id. sendMessageImage puts it in the
                    // message's media, where getMedia later builds thumbnail and full-size URLs
                    // from it.
                    if (entity != null) {
                        sendMessageImage(entity.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgress();
                CustomToast.showToast(getCoreApplication(), "图片发送失败");
            }
        });

    }

    /**
     * Sends the uploaded picture's id as a type 1 message. The local echo stores the same id as
     * its media, so the row shows the picture through the file server. No error callback is set,
     * so a failed hub call adds nothing.
     */
    private void sendMessageImage(String imageId) {

        try {
            MessageSend message = new MessageSend();
            message.setType(1);
            message.setSid(sid);
            message.setMedia(imageId);
            message.setBid(isGroup ? sid.replace("G", "") : userId);
            message.setGroup(isGroup);
            message.setCid(String.valueOf(cid));

            LogUtil.getLogger().d(message.getBid());

            HubConnectionFactory hcf = HubConnectionFactory.getInstance();
            SignalRFuture<Void> sendInvoke = hcf.getChatHub().invoke("Send", message);
            sendInvoke.done(new Action<Void>() {
                @Override
                public void run(Void aVoid) {
                    MsgEntity msgsEntity = new MsgEntity();
                    msgsEntity.setSid(sid);
                    msgsEntity.setUid(getCoreApplication().getPreferenceConfig().getString("userid", ""));
                    msgsEntity.setMedia(imageId);
                    msgsEntity.setCid(firstSend > 0 ? String.valueOf(cid) : String.valueOf(cid - 1));
                    msgsEntity.setType("1");
                    msgsEntity.setTime(TimeUtil.compareTime(System.currentTimeMillis()));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            msgsList.add(msgsEntity);
                            fillAdapter(msgsList);
                            listViewToBottom();
                            firstSend++;
                        }
                    });
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the recorded clip under "RTFiles" with a random ".amr" name and an empty content type.
     * No owner field is sent. On success the returned id goes to sendMessageVoice.
     */
    private void uploadVoice(final String voiceUri) {
        showProgress();
        RequestParams params = new RequestParams();
        params.put("bizKey", "RTFiles");
        // The first and last characters of the stored token are cut off, for example surrounding
        // quotes. A token shorter than two characters throws here, and voiceFs's handler hides the
        // progress and turns that into the failure toast.
        params.put("token", getCoreApplication().getPreferenceConfig().getString("file_token", "").substring(1, getCoreApplication().getPreferenceConfig().getString("file_token", "").length() - 1));

        try {
            params.put("file", new FileInputStream(voiceUri), UUID.randomUUID().toString() + ".amr", "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.getLogger().d(getCoreApplication().getPreferenceConfig().getString("userid", ""));

        String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");

        MyHttpClient.post(this, url + "/fs/api/upload", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                refreshToken(statusCode);
                hideProgress();
                try {
                    LogUtil.getLogger().d(new String(responseBody));
                    PhotoEntity entity = JSON.parseObject(new String(responseBody), PhotoEntity.class);
                    if (entity != null) {
                        sendMessageVoice(entity.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgress();
                CustomToast.showToast(getCoreApplication(), "语音发送失败");
            }
        });

    }

    /**
     * Sends a type 2 message whose media is a JSON object with the clip's id and voiceLength as a
     * string. For example, an id "abc" with 7 seconds gives both entries as strings. Because the
     * JSON contains ":", the adapter reads it as the newer voice format.
     */
    private void sendMessageVoice(String voiceId) {

        try {
            MessageSend message = new MessageSend();
            message.setType(2);
            message.setSid(sid);
            Map<String, String> voiceMap = new HashMap<>();
            voiceMap.put("id", voiceId);
            voiceMap.put("voiceLength", Integer.toString(voiceLength));
            message.setMedia(JSON.toJSONString(voiceMap));
            message.setBid(isGroup ? sid.replace("G", "") : userId);
            message.setGroup(isGroup);
            message.setCid(String.valueOf(cid));

            LogUtil.getLogger().d(message.getBid());

            HubConnectionFactory hcf = HubConnectionFactory.getInstance();
            SignalRFuture<Void> sendInvoke = hcf.getChatHub().invoke("Send", message);
            sendInvoke.done(new Action<Void>() {
                @Override
                public void run(Void aVoid) {
                    MsgEntity msgsEntity = new MsgEntity();
                    msgsEntity.setSid(sid);
                    msgsEntity.setUid(getCoreApplication().getPreferenceConfig().getString("userid", ""));
                    msgsEntity.setMedia(JSON.toJSONString(voiceMap));
                    msgsEntity.setCid(firstSend > 0 ? String.valueOf(cid) : String.valueOf(cid - 1));
                    msgsEntity.setType("2");
                    msgsEntity.setTime(TimeUtil.compareTime(System.currentTimeMillis()));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            msgsList.add(msgsEntity);
                            fillAdapter(msgsList);
                            listViewToBottom();
                            firstSend++;

                        }
                    });

                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When the activity pauses during playback, it stops the player and resets the playing row's
     * icon and state. Any exception in this, such as a holder that has no animation yet, is
     * ignored so that super.onPause still runs.
     */
    @Override
    public void onPause() {
        if (media.myPlayer.isPlaying()) {
            try {
                media.myPlayer.stop();
                media.myHolder.playState = false;
                media.myHolder.animationDrawable.stop();
                if (media.isComing) {
                    media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.leftall);
                } else {
                    media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.rightall);
                }
            } catch (Exception e) {
            }
        }
        super.onPause();
    }

    /**
     * The superclass finishes the activity, and then the same read-finished broadcast as the
     * header's back button is sent with the first row's sid.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent("read_message_finsh");
        intent.putExtra("sid", msgsList != null && msgsList.size() != 0 ? msgsList.get(0).getSid() : "");
        sendBroadcast(intent);
    }

    /**
     * Waits two seconds off the UI thread, then asks for the next older page from onPostExecute,
     * which runs on the UI thread. Its result is always null and is not used.
     */
    private class HeaderRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // Ignore
            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            getMessageList(true);
        }
    }

    /**
     * Row holder. playState and animationDrawable track whether this row's clip is playing.
     */
    public static class MyView {
        private RelativeLayout itemChatLayout;
        private RelativeLayout imgLayout;
        private LinearLayout noticeLayout;
        private LinearLayout imgLayout2;
        private LinearLayout playVoice;
        private LinearLayout play_voice_t;

        private ImageView itemIcon;
        private TextView itemTime;
        private EmojiconTextView itemContent;
        private TextView itemName;
        private TextView itemAttachment;
        private NoScrollGridView gridView;
        private ImageView itemContentImg;
        private ImageView itemContentImg2;
        private TextView voiceLength;
        /**
         * The chat row's voice icon. Its background becomes the play animation while the clip
         * plays and goes back to the static left or right image afterwards.
         */
        private ImageView itemContentImgV;
        private TextView voice_length_t;
        /**
         * Found only when a notice row with a voice clip is bound, so it stays null on other rows.
         * The reset code checks for that before using it.
         */
        private ImageView play_voice_dh;
        /**
         * Set once when the row is inflated. View types keep left and right rows apart, so it
         * still holds when the row is recycled.
         */
        public boolean isComing = true;
        public boolean playState;
        /**
         * The running play animation. The row-reset code stops it when another clip starts, when
         * the clip is stopped and when it completes.
         */
        private AnimationDrawable animationDrawable;

        //通知
        private EmojiconTextView itemNoticeContent;
        private TextView itemNoticeAttachment;
        private NoScrollGridView noticeGridView;
        private ImageView itemNoticeContentImg;

    }

    /**
     * Draws msgList rows through two view types, incoming on the left and own on the right. Its
     * getters read one row each and turn null fields into defaults, mostly "". getView depends on
     * these defaults.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private List<MsgEntity> msgList;

        public MyAdapter(Context context, List<MsgEntity> msgList) {
            mInflater = LayoutInflater.from(context);
            this.msgList = msgList;
        }

        /**
         * Usually receives msgsList itself. The call to notifyDataSetChanged is what makes the
         * list redraw.
         */
        public void refreshAdapter(List<MsgEntity> msgList) {
            this.msgList = msgList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Object getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The type matches the layout getView inflates, so a recycled convertView always has the
         * layout for the same side.
         */
        @Override
        public int getItemViewType(int position) {
            return isComing(position) ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
        }

        /**
         * A row counts as incoming unless its uid equals the userid stored in preferences.
         */
        public boolean isComing(int position) {
            return msgList.get(position).getUid().equals(getCoreApplication().getPreferenceConfig().getString("userid", "")) ? false : true;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * In getView, "1" means pictures, "2" a voice clip and "4" a file attachment. A null type
         * becomes "" and matches none of them.
         */
        public String getType(int position) {
            return msgList.get(position).getType() != null ? msgList.get(position).getType() : "";
        }

        /**
         * media
         *
         * @param position
         * @param isSmall
         * @return
         */
        public List<String> getMedia(int position, boolean isSmall) {
            String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
            String medias = msgList.get(position).getMedia() == null ? "" : msgList.get(position).getMedia();
            List<String> mediaList = new ArrayList<>();
            if (medias.contains(",")) {
                // Each step splits the string again. Only the resulting list is used.
                for (int i = 0; i < medias.split(",").length; i++) {
                    if (isSmall) {
                        mediaList.add(url + "/fs/rtalbums/z1/" + medias.split(",")[i]);
                    } else {
                        mediaList.add(url + "/fs/rtalbums/" + medias.split(",")[i]);
                    }
                }
            } else {
                if (isSmall) {
                    mediaList.add(url + "/fs/rtalbums/z1/" + medias);
                } else {
                    mediaList.add(url + "/fs/rtalbums/" + medias);
                }
            }
            LogUtil.getLogger().d(mediaList.toString());
            return mediaList;
        }

        /**
         * 头像地址
         *
         * @param position
         * @return
         */
        public String getUserUrl(int position) {
            String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
            return isComing(position) ? url + "/fs/PlatformAvatar/ao-z2-d" + getSex(position) + "/" + getUserId(position) + "?r=" + getPhotoId(position) :
                    getCoreApplication().getPreferenceConfig().getString("user_photo", "");
        }

        /**
         * 用户id
         *
         * @param position
         * @return
         */
        public String getUserId(int position) {
            return msgList.get(position).getUid() == null ? "" : msgList.get(position).getUid();
        }

        /**
         * 性别
         *
         * @param position
         * @return
         */
        public String getSex(int position) {
            // Reads the row's user object, which getUserUrl only requests for incoming rows.
            return msgList.get(position).getUser().getGender() == null ? "" : msgList.get(position).getUser().getGender();
        }

        /**
         * 头像id
         *
         * @param position
         * @return
         */
        public String getPhotoId(int position) {
            return msgList.get(position).getUser().getAvatar() == null ? "" : msgList.get(position).getUser().getAvatar();
        }

        /**
         * 消息类型
         *
         * @param position
         * @return
         */
        public String getMsgType(int position) {
            return msgList.get(position).getMt() == null ? "" : msgList.get(position).getMt();
        }

        /**
         * 内容
         *
         * @param position
         * @return
         */
        public String getContent(int position) {
            // Only message types "002" and "005" get their marks substituted: "002" through
            // getC002 ("◎…◎" form), "005" through getC005 ("〼…◎" form). All other types show the raw content.
            return getMsgType(position).equals("002") ? getC002(position) : getMsgType(position).equals("005") ? getC005(position) : getC(position);
        }

        /**
         * Collects every name between a pair of ◎ marks, growing the array by one for each match.
         * For example, "a◎x◎b◎y◎" gives ["x","y"]. Empty content gives null, and content without a
         * match gives an empty array.
         */
        private String[] getJsonObjectName002(int position) {
            String content = getC(position);
            if (StringUtils.isEmpty(content)) {
                return null;
            }
            String regex = "◎([^◎]*)◎";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(content);
            String[] names = new String[0];
            while (matcher.find()) {
                String[] tmp = new String[names.length + 1];
                System.arraycopy(names, 0, tmp, 0, names.length);
                tmp[tmp.length - 1] = matcher.group(1);
                names = tmp;
            }
            LogUtil.getLogger().d(Arrays.toString(names));
            return names;
        }

        /**
         * Swaps each ◎name◎ for its subject's c when the subject's t is "0", and removes it
         * otherwise. For example, "Q: ◎s1◎" with d [{"s1":{"t":"0","c":"Red"}}] becomes "Q: Red".
         * The index i pairs names with subjects, which holds because getSubjectList returns one
         * entry per name in the same order.
         */
        private String getC002(int position) {
            String content = getC(position);
            String[] names = getJsonObjectName002(position);
            List<SubjectListEntity> subjectList = getSubjectList(position, names);
            // Without names or subjects, the raw content is shown unchanged.
            if (names == null || names.length <= 0 || ListUtils.isEmpty(subjectList)) {
                return content;
            }
            for (int i = 0, length = names.length; i < length; i++) {
                if (subjectList.get(i).getSubject().getT().equals("0")) {
                    content = content.replace("◎" + names[i] + "◎", subjectList.get(i).getSubject().getC());
                } else {
                    content = content.replace("◎" + names[i] + "◎", "");
                }
            }
            LogUtil.getLogger().d(content);
            return content;
        }

        /**
         * Same collection as the "002" form, but a name opens with 〼 and closes with ◎. For
         * example, "〼k◎ and 〼m◎" gives ["k","m"].
         */
        private String[] getJsonObjectName005(int position) {

            String content = getC(position);
            if (StringUtils.isEmpty(content)) {
                return null;
            }
            String regex = "〼([^〼]*)◎";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(content);
            String[] names = new String[0];
            while (matcher.find()) {
                String[] tmp = new String[names.length + 1];
                System.arraycopy(names, 0, tmp, 0, names.length);
                tmp[tmp.length - 1] = matcher.group(1);
                names = tmp;
            }
            LogUtil.getLogger().d(Arrays.toString(names));
            return names;
        }

        /**
         * Same substitution as getC002 for the 〼name◎ marks. A subject with t "0" supplies its c,
         * and any other subject removes the mark.
         */
        private String getC005(int position) {
            String content = getC(position);
            String[] names = getJsonObjectName005(position);
            List<SubjectListEntity> subjectList = getSubjectList(position, names);
            if (names == null || names.length <= 0 || ListUtils.isEmpty(subjectList)) {
                return content;
            }
            for (int i = 0, length = names.length; i < length; i++) {
                if (subjectList.get(i).getSubject().getT().equals("0")) {
                    content = content.replace("〼" + names[i] + "◎", subjectList.get(i).getSubject().getC());
                } else {
                    content = content.replace("〼" + names[i] + "◎", "");
                }
            }
            LogUtil.getLogger().d(content);
            return content;
        }

        /**
         * 内容没有转化
         *
         * @param position
         * @return
         */
        public String getC(int position) {
            return msgList.get(position).getC() == null ? "" : msgList.get(position).getC();
        }

        /**
         * 选题
         *
         * @param position
         * @return
         */
        public String getSubject(int position) {
            // Raw "d" field, a JSON array of objects keyed by subject name, which getSubjectList
            // parses.
            return msgList.get(position).getD() == null ? "" : msgList.get(position).getD();
        }

        /**
         * 选题
         *
         * @param position
         * @return
         */
        public List<SubjectListEntity> getSubjectList(int position, String[] jsonObjectName) {
            List<SubjectListEntity> subjectList = new ArrayList<>();
            try {
                // One entry per name, in the names' order, from the object in the "d" array that
                // holds that name as a key; a name no object holds gets an empty entry. Returns an
                // empty list when "d" is empty and null when it does not parse.
                if (!"".equals(getSubject(position))) {
                    org.json.JSONArray jsonArray = new org.json.JSONArray(getSubject(position));
                    for (int j = 0, length = jsonObjectName.length; j < length; j++) {
                        // Starts each name with an empty object. A name found in no element
                        // therefore yields empty strings and f = false. When several elements hold
                        // the name, the last one wins.
                        JSONObject object = new JSONObject();
                        for (int i = 0, size = jsonArray.length(); i < size; i++) {
                            if (!jsonArray.getJSONObject(i).isNull(jsonObjectName[j])) {
                                object = jsonArray.getJSONObject(i).getJSONObject(jsonObjectName[j]);
                            }
                        }
                        SubjectListEntity subjectListEntity = new SubjectListEntity();
                        SubjectListEntity.SubjectEntity subject = subjectListEntity.new SubjectEntity();
                        subject.setC(object.isNull("c") ? "" : object.getString("c"));
                        subject.setT(object.isNull("t") ? "" : object.getString("t"));
                        subject.setF(object.isNull("f") ? false : object.getBoolean("f"));
                        subject.setK(object.isNull("k") ? "" : object.getString("k"));
                        subject.setN(object.isNull("n") ? "" : object.getString("n"));
                        subjectListEntity.setSubject(subject);
                        subjectList.add(subjectListEntity);
                    }
                }
                return subjectList;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 附件
         *
         * @param position
         * @return
         */
        public String getAttachment(int position) {
            return msgList.get(position).getMedia() == null ? "" : msgList.get(position).getMedia();
        }

        /**
         * 时间
         *
         * @param position
         * @return
         */
        public String getTime(int position) {
            // Rows carrying this screen's cid show no time label. With cid 550000, echoes stamped
            // 550000 lose their time, while the first echo, stamped 549999, keeps it.
            return String.valueOf(cid).equals(getCid(position)) ? "" : (msgList.get(position).getTime() == null ? "" : msgList.get(position).getTime());
        }

        /**
         * 消息ID
         *
         * @param position
         * @return
         */
        public String getCid(int position) {
            return msgList.get(position).getCid() == null ? "" : msgList.get(position).getCid();
        }

        /**
         * 是否为通知
         * 1：通知，0：消息
         *
         * @param position
         * @return
         */
        public String getMf(int position) {
            // "1" selects the notice layout in getView, and any other value, including a null mf
            // (read as "0"), the chat bubble.
            return msgList.get(position).getMf() == null ? "0" : msgList.get(position).getMf();
        }

        /**
         * 解析附件列表
         *
         * @param position
         * @return
         */
        public List<AttachMentEntity> getAttachmentList(int position) {
            // Type "4" rows store their attachments as a JSON array in media. Only the first
            // entry's name and id are used.
            return JSONArray.parseArray(getAttachment(position), AttachMentEntity.class);
        }

        /**
         * 附件地址
         *
         * @param position
         * @return
         */
        public String getAttachmentUrl(int position) {
            String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
            // Adds "?dl=true" to the first attachment's id. The click handler then opens this URL
            // with ACTION_VIEW.
            return url + "/fs/rtfiles/" + getAttachmentList(position).get(0).getId() + "?dl=true";
        }

        /**
         * Inflates the left or right layout the first time and caches a MyView in the tag. It then
         * fills in the time and either the notice or the chat part. Recycled rows keep the
         * visibility left by earlier data, so each branch sets visibility for both outcomes.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            boolean isComing = isComing(position);
            MyView holder;
            if (convertView == null) {
                if (isComing) {
                    convertView = mInflater.inflate(R.layout.activity_message_notice_list_item_left, parent, false);
                } else {
                    convertView = mInflater.inflate(R.layout.activity_message_notice_list_item_right, parent, false);
                }

                holder = new MyView();

                holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.itemTime = (TextView) convertView.findViewById(R.id.item_time);
                holder.itemContent = (EmojiconTextView) convertView.findViewById(R.id.item_content);
                holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
                holder.itemAttachment = (TextView) convertView.findViewById(R.id.item_attachment);
                holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
                holder.itemContentImg = (ImageView) convertView.findViewById(R.id.item_content_img);
                holder.itemContentImg2 = (ImageView) convertView.findViewById(R.id.item_content_img2);
                holder.itemContentImgV = (ImageView) convertView.findViewById(R.id.item_content_img_v);
                holder.noticeLayout = (LinearLayout) convertView.findViewById(R.id.notice_layout);
                holder.itemChatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_layout);

                holder.itemNoticeContent = (EmojiconTextView) convertView.findViewById(R.id.item_notice_content);
                holder.itemNoticeAttachment = (TextView) convertView.findViewById(R.id.item_notice_attachment);
                holder.noticeGridView = (NoScrollGridView) convertView.findViewById(R.id.notice_gridView);
                holder.itemNoticeContentImg = (ImageView) convertView.findViewById(R.id.item_notice_content_img);
                holder.voiceLength = (TextView) convertView.findViewById(R.id.voice_length);
                holder.playVoice = (LinearLayout) convertView.findViewById(R.id.play_voice);
                holder.imgLayout2 = (LinearLayout) convertView.findViewById(R.id.item_content_img_line2);
                holder.imgLayout = (RelativeLayout) convertView.findViewById(R.id.item_content_img_line);
                holder.play_voice_t = (LinearLayout) convertView.findViewById(R.id.play_voice_t);
                holder.isComing = isComing;
                holder.playState = false;

                convertView.setTag(holder);
            } else {
                holder = (MyView) convertView.getTag();
            }

            //如果时间不为空
            if (getTime(position).length() > 0) {
                holder.itemTime.setText(getTime(position));
                holder.itemTime.setVisibility(View.VISIBLE);
            } else {
                holder.itemTime.setVisibility(View.GONE);
            }

            //是否为通知
            if (getMf(position).equals("1")) {
                holder.itemChatLayout.setVisibility(View.GONE);
                holder.noticeLayout.setVisibility(View.VISIBLE);
                //显示内容
                if (getContent(position).length() > 0) {
                    holder.itemNoticeContent.setText(getContent(position));
                    holder.itemNoticeContent.setVisibility(View.VISIBLE);
                    // A long press anywhere on the notice layout copies this notice's text.
                    goCopy(holder.itemNoticeContent, holder.noticeLayout, isComing);
                } else {
                    holder.itemNoticeContent.setVisibility(View.GONE);
                }

                //显示文字附件
                if (getType(position).equals("4") && getAttachment(position).length() > 0) {
                    holder.itemNoticeAttachment.setVisibility(View.VISIBLE);
                    holder.itemNoticeAttachment.setText("附件: " + getAttachmentList(position).get(0).getT());
                } else {
                    holder.itemNoticeAttachment.setVisibility(View.GONE);
                }

                //显示图片附件 (a recycled row may still show a voice control)
                holder.play_voice_t.setVisibility(View.GONE);
                if (getType(position).equals("1") && msgList.get(position).getMedia() != null && msgList.get(position).getMedia().length() > 0) {
                    // The grid gets both the thumbnail and the full-size URLs for the picture ids,
                    // in the same order.
                    holder.noticeGridView.setAdapter(new MyGridViewAdapter(MessageListActivity.this, getMedia(position, true), getMedia(position, false)));
                    holder.noticeGridView.setVisibility(View.VISIBLE);

                } else if ("2".equals(getType(position)) && msgList.get(position).getMedia() != null && msgList.get(position).getMedia().length() > 0) {
                    holder.play_voice_dh = (ImageView) convertView.findViewById(R.id.play_voice_dh);
                    holder.voice_length_t = (TextView) convertView.findViewById(R.id.voice_length_t);
                    holder.play_voice_t.setVisibility(View.VISIBLE);
                    holder.noticeGridView.setVisibility(View.GONE);
                    Map<String, String> mediaMap = JSON.parseObject(msgList.get(position).getMedia(), HashMap.class);
                    if (mediaMap != null && mediaMap.size() != 0) {
                        String voiceLength = mediaMap.get("voiceLength");
                        if (!StringUtils.isBlank(voiceLength)) {
                            int totalSeconds = Integer.parseInt(voiceLength);
                            String f = Integer.toString(totalSeconds / 60);
                            String m = Integer.toString(totalSeconds % 60);

                            holder.voice_length_t.setText(f.equals("0") ? (m + "''") : f + " '" + m + "''");
                        }
                    }
                    final MyView noticeHolder = holder;
                    holder.play_voice_t.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Starting playback first resets the row that was playing, then
                            // streams the clip as mp3 from the file server and starts this row's
                            // animation. Tapping a row that is playing stops the player and resets
                            // the row media tracks.
                            if (!noticeHolder.playState) {

                                if (media.myHolder != null) {
                                    media.myHolder.playState = false;
                                    media.myHolder.animationDrawable.stop();
                                    if (media.isComing) {
                                        if (media.myHolder.itemContentImgV != null)
                                            media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.leftall);
                                    } else {
                                        if (media.myHolder.itemContentImgV != null)
                                            media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.rightall);
                                    }
                                }

                                Map<String, String> mediaMap = JSON.parseObject(msgList.get(position).getMedia(), HashMap.class);

                                String mp3path = getCoreApplication().getPreferenceConfig().getString("server_file_address", "") + "/fs/rtfiles/" + mediaMap.get("id") + "?convertType=mp3";

                                media.startPlay(mp3path, noticeHolder, isComing);
                                if (isComing)
                                    noticeHolder.play_voice_dh.setBackgroundResource(R.drawable.play_voice_left);
                                else
                                    noticeHolder.play_voice_dh.setBackgroundResource(R.drawable.play_voice_right);
                                // The play_voice backgrounds must be animation-list drawables for
                                // this cast and start() to work.
                                noticeHolder.animationDrawable = (AnimationDrawable) noticeHolder.play_voice_dh.getBackground();
                                noticeHolder.animationDrawable.start();
                            } else {
                                media.stopPlay();
                                if (media.myHolder.animationDrawable != null) {
                                    media.myHolder.animationDrawable.stop();
                                    if (media.isComing) {
                                        if (media.myHolder.itemContentImgV != null)
                                            media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.leftall);
                                        media.myHolder.play_voice_dh.setBackgroundResource(R.drawable.leftall);
                                    } else {
                                        if (media.myHolder.itemContentImgV != null)
                                            media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.rightall);
                                        media.myHolder.play_voice_dh.setBackgroundResource(R.drawable.rightall);
                                    }
                                }
                            }


                        }
                    });

                    // The player is shared by all rows, so each bind replaces its completion
                    // listener. It always resets whichever holder media.myHolder points to at that
                    // moment, not the row that set it.
                    media.myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                media.myHolder.animationDrawable.stop();
                                media.myHolder.playState = false;
                                if (media.isComing) {
                                    if (media.myHolder.itemContentImgV != null)
                                        media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.leftall);
                                    media.myHolder.play_voice_dh.setBackgroundResource(R.drawable.leftall);
                                } else {
                                    if (media.myHolder.itemContentImgV != null)
                                        media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.rightall);
                                    media.myHolder.play_voice_dh.setBackgroundResource(R.drawable.rightall);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    holder.noticeGridView.setVisibility(View.GONE);
                }

                //文件下载
                holder.itemNoticeAttachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.getLogger().d("attachment url-->" + getAttachmentUrl(position));
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(getAttachmentUrl(position));
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });
            } else {
                // Chat rows first make every bubble part visible, then hide what this message does
                // not use. The notice layout is set visible and then hidden in the same pass.
                holder.noticeLayout.setVisibility(View.VISIBLE);

                holder.itemName.setVisibility(View.VISIBLE);
                holder.itemContent.setVisibility(View.VISIBLE);
                holder.itemAttachment.setVisibility(View.VISIBLE);
                holder.itemContentImg.setVisibility(View.VISIBLE);
                holder.imgLayout.setVisibility(View.VISIBLE);
                holder.gridView.setVisibility(View.VISIBLE);

                holder.playVoice.setVisibility(View.VISIBLE);
                holder.imgLayout.setVisibility(View.VISIBLE);
                holder.itemContentImgV.setVisibility(View.VISIBLE);
                holder.voiceLength.setVisibility(View.VISIBLE);
                holder.itemChatLayout.setVisibility(View.VISIBLE);

                holder.noticeLayout.setVisibility(View.GONE);
                //加载头像
                mImageLoader.displayImage(getUserUrl(position), holder.itemIcon, Options.roundOptions);

                // Only incoming bubbles show the sender's name, which is read from the row's user
                // object.
                if (isComing) {
                    holder.itemName.setText(msgList.get(position).getUser().getName());
                    holder.itemName.setVisibility(View.VISIBLE);
                } else {
                    holder.itemName.setVisibility(View.GONE);
                }

                //显示内容
                if (getContent(position).length() > 0 && !getType(position).equals("2")) {
                    holder.itemContent.setText(getContent(position));
                    holder.itemContent.setVisibility(View.VISIBLE);
                    goCopy(holder.itemContent, holder.playVoice, isComing);
                } else {
                    holder.itemContent.setVisibility(View.GONE);
                }

                //显示文字附件
                if (getType(position).equals("4") && getAttachment(position).length() > 0) {
                    holder.itemAttachment.setVisibility(View.VISIBLE);
                    holder.itemAttachment.setText("附件: " + getAttachmentList(position).get(0).getT());
                } else {
                    holder.itemAttachment.setVisibility(View.GONE);
                }

                //显示图片附件
                if (getType(position).equals("1") && msgList.get(position).getMedia() != null && msgList.get(position).getMedia().length() > 0) {
                    if (getMedia(position, true).size() > 1) {
                        holder.gridView.setNumColumns(getMedia(position, true).size() > 3 ? 3 : getMedia(position, true).size());
                        holder.gridView.setAdapter(new MyGridViewAdapter(MessageListActivity.this, getMedia(position, true), getMedia(position, false)));
                        holder.gridView.setVisibility(View.VISIBLE);
                        holder.itemContentImg.setVisibility(View.GONE);
                        holder.imgLayout.setVisibility(View.GONE);
                        holder.playVoice.setVisibility(View.GONE);

                    } else {
                        ImageAware imageAware = new ImageViewAware(holder.itemContentImg);
                        mImageLoader.displayImage(getMedia(position, true).get(0), imageAware, Options.options);
                        holder.itemContentImg.setVisibility(View.VISIBLE);
                        final MyView imageHolder = holder;
                        mImageLoader.loadImage(getMedia(position, true).get(0), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                                // The copy stays INVISIBLE, which still takes up layout space, so
                                // the loaded bitmap counts toward the size of its layout while
                                // itemContentImg shows it.
                                imageHolder.itemContentImg2.setImageBitmap(loadedImage);
                                imageHolder.itemContentImg2.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                        holder.imgLayout.setVisibility(View.VISIBLE);
                        holder.gridView.setVisibility(View.GONE);
                        holder.playVoice.setVisibility(View.GONE);

                    }
                } else {
                    holder.gridView.setVisibility(View.GONE);
                    holder.itemContentImg.setVisibility(View.GONE);
                    holder.imgLayout.setVisibility(View.GONE);
                    holder.itemContentImgV.setVisibility(View.GONE);

                }

                //显示音频
                if (getType(position).equals("2")) {

                    ImageAware imageAware = new ImageViewAware(holder.itemContentImgV);
                    mImageLoader.displayImage("", imageAware, Options.options);

                    if (isComing)
                        holder.itemContentImgV.setBackgroundResource(R.drawable.leftall);
                    else
                        holder.itemContentImgV.setBackgroundResource(R.drawable.rightall);

                    String mediaStr = msgList.get(position).getMedia();

                    // Voice media has two formats. The older one is "id,seconds", such as
                    // "abc,12", which shows "12''". The newer one is JSON, told apart by its ":",
                    // which sendMessageVoice produces.
                    boolean isOld = true;

                    if (mediaStr.contains(":")) {
                        isOld = false;
                    }

                    if (isOld) {
                        if (!StringUtils.isBlank(msgList.get(position).getMedia()) && msgList.get(position).getMedia().indexOf(",") != -1) {
                            String voiceLength = msgList.get(position).getMedia().split(",")[1];
                            if (!StringUtils.isBlank(voiceLength)) {
                                int totalSeconds = Integer.parseInt(voiceLength);
                                String f = Integer.toString(totalSeconds / 60);
                                String m = Integer.toString(totalSeconds % 60);

                                holder.voiceLength.setText(f.equals("0") ? (m + "''") : f + " '" + m + "''");
                            }
                        }
                    } else {
                        Map<String, String> mediaMap = JSON.parseObject(msgList.get(position).getMedia(), HashMap.class);
                        if (mediaMap != null && mediaMap.size() != 0) {
                            String voiceLength = mediaMap.get("voiceLength");
                            if (!StringUtils.isBlank(voiceLength)) {
                                int totalSeconds = Integer.parseInt(voiceLength);
                                String f = Integer.toString(totalSeconds / 60);
                                String m = Integer.toString(totalSeconds % 60);

                                holder.voiceLength.setText(f.equals("0") ? (m + "''") : f + " '" + m + "''");
                            }
                        }
                    }
                    holder.itemContentImgV.setVisibility(View.VISIBLE);
                    holder.voiceLength.setVisibility(View.VISIBLE);
                } else {
                    holder.voiceLength.setVisibility(View.GONE);
                }

                //文件下载
                holder.itemAttachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.getLogger().d("attachment url-->" + getAttachmentUrl(position));
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(getAttachmentUrl(position));
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });

                holder.itemContentImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Voice rows ignore picture taps. Other rows open the full-size list,
                        // passing the adapter row position as the "position" extra.
                        if (!getType(position).equals("2")) {
                            Intent intent = new Intent(MessageListActivity.this, PhotoShowActivity.class);
                            intent.putExtra("imageList", (Serializable) getMedia(position, false));
                            intent.putExtra("position", position);
                            startActivity(intent);
                        }
                    }
                });

                holder.imgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!getType(position).equals("2")) {
                            Intent intent = new Intent(MessageListActivity.this, PhotoShowActivity.class);
                            intent.putExtra("imageList", (Serializable) getMedia(position, false));
                            intent.putExtra("position", position);
                            startActivity(intent);
                        }
                    }
                });

                final MyView chatHolder = holder;
                // Finds the clip id in either voice format, then starts or stops playback the same
                // way as the notice voice control.
                holder.playVoice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (getType(position).equals("2")) {

                            String voiceId;

                            String mediaStr = msgList.get(position).getMedia();

                            boolean isOld = true;

                            if (mediaStr.contains(":")) {
                                isOld = false;
                            }

                            if (isOld) {
                                voiceId = msgList.get(position).getMedia().split(",")[0];
                            } else {
                                Map<String, String> mediaMap = JSON.parseObject(msgList.get(position).getMedia(), HashMap.class);
                                voiceId = mediaMap.get("id");
                            }

                            if (!chatHolder.playState) {

                                if (media.myHolder != null) {
                                    media.myHolder.playState = false;
                                    media.myHolder.animationDrawable.stop();
                                    if (media.isComing) {
                                        if (media.myHolder.play_voice_dh != null)
                                            media.myHolder.play_voice_dh.setBackgroundResource(R.drawable.leftall);
                                        media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.leftall);
                                    } else {
                                        if (media.myHolder.play_voice_dh != null)
                                            media.myHolder.play_voice_dh.setBackgroundResource(R.drawable.rightall);
                                        media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.rightall);
                                    }
                                }

                                media.startPlay(getCoreApplication().getPreferenceConfig().getString("server_file_address", "") + "/fs/rtfiles/" + voiceId + "?convertType=mp3", chatHolder, isComing);

                                if (isComing)
                                    chatHolder.itemContentImgV.setBackgroundResource(R.drawable.play_voice_left);
                                else
                                    chatHolder.itemContentImgV.setBackgroundResource(R.drawable.play_voice_right);
                                chatHolder.animationDrawable = (AnimationDrawable) chatHolder.itemContentImgV.getBackground();
                                chatHolder.animationDrawable.start();
                            } else {
                                media.stopPlay();
                                if (media.myHolder.animationDrawable != null) {
                                    media.myHolder.animationDrawable.stop();
                                    if (media.isComing) {
                                        if (media.myHolder.play_voice_dh != null)
                                            media.myHolder.play_voice_dh.setBackgroundResource(R.drawable.leftall);
                                        media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.leftall);
                                    } else {
                                        if (media.myHolder.play_voice_dh != null)
                                            media.myHolder.play_voice_dh.setBackgroundResource(R.drawable.rightall);
                                        media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.rightall);
                                    }
                                }
                            }
                        }


                    }
                });

                // The shared player has only one completion listener, so binding any chat row
                // replaces the one an earlier bind set. It resets whichever row media.myHolder
                // points to when playback ends. Exceptions are ignored.
                media.myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            media.myHolder.animationDrawable.stop();
                            media.myHolder.playState = false;
                            if (media.isComing) {
                                if (media.myHolder.play_voice_dh != null)
                                    media.myHolder.play_voice_dh.setBackgroundResource(R.drawable.leftall);
                                media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.leftall);
                            } else {
                                if (media.myHolder.play_voice_dh != null)
                                    media.myHolder.play_voice_dh.setBackgroundResource(R.drawable.rightall);
                                media.myHolder.itemContentImgV.setBackgroundResource(R.drawable.rightall);
                            }
                        } catch (Exception e) {
                        }

                    }
                });
            }
            return convertView;
        }

    }

    /**
     * Gives a bubble a pressed background while it is touched, and records each touch's raw
     * position for the popup. A long press shows the copy popup, whose button copies the trimmed
     * text of textView. The touch listener returns false so that long presses are still detected.
     */
    public void goCopy(final EmojiconTextView textView, final LinearLayout
            txView, final boolean left) {
        txView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                xy[0] = (int) event.getRawX();
                xy[1] = (int) event.getRawY();
                // The left or right pressed background is chosen by the left flag, and ACTION_UP
                // or ACTION_CANCEL restores the normal one.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (left) {
                        txView.setBackground(getResources().getDrawable(R.drawable.chat_bg_2));
                    } else {
                        txView.setBackground(getResources().getDrawable(R.drawable.chat_bg2_2));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    if (left) {
                        txView.setBackground(getResources().getDrawable(R.drawable.chat_bg));
                    } else {
                        txView.setBackground(getResources().getDrawable(R.drawable.chat_bg2));
                    }
                }
                return false;
            }
        });
        txView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // popupWindow keeps the new window so that the copy handler below dismisses the
                // one just shown.
                popupWindow = makePopupWindow(getApplicationContext(), txView);
                copy_layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        cmb.setText(textView.getText().toString().trim());
                        popupWindow.dismiss();

                    }
                });
                return false;
            }
        });
    }

    /**
     * Builds a popup around the shared content view and shows it at once. With a background
     * drawable set and outside touches enabled, a tap outside closes it. It appears 60 px left of
     * and 130 px above the last touch, so a touch at (300, 900) places it at (240, 770).
     */
    private PopupWindow makePopupWindow(Context cx, LinearLayout locationView) {
        PopupWindow window = new PopupWindow(cx);
        window.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        window.setContentView(contentView);
        // 设置大小
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置其他属性
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        window.showAtLocation(locationView, Gravity.NO_GRAVITY, xy[0] - 60, xy[1] - 130);
        return window;
    }

    /**
     * Handles the local "get_new_message" broadcast, whose "newMessage" extra is a serializable
     * list of MessageEntity. Only the first element is used, with the same sid rules as
     * getNewMessage. LocalBroadcastManager delivers on the main thread, so the runOnUiThread work
     * runs immediately.
     */
    public class GetNewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (null != intent) {
                    LogUtil.getLogger().d("newMessageReceiver");
                    List<MessageEntity> newMessage = (List<MessageEntity>) intent.getSerializableExtra("newMessage");
                    //取出新消息
                    if (!ListUtils.isEmpty(msgsList)) {
                        int size = msgsList.size();
                        for (int i = 0; i < size; i++) {
                            if (msgsList.get(i).getSid().equals(newMessage.get(0).getSid())) {
                                msgsList.add(newMessage.get(0).getMsg());
                                break;
                            }
                        }
                    } else if (sid.equals(newMessage.get(0).getSid())) {
                        msgsList.add(newMessage.get(0).getMsg());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ListUtils.isEmpty(msgsList)) {
                                fillAdapter(msgsList);
                                listViewToBottom();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
