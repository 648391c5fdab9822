/*
 * Composes a notice and posts it to the message server. The user types text, picks class or
 * student receivers through two picker activities, sets recipient toggles, and may attach either
 * images or one voice clip. Each attachment is uploaded to the file server as soon as it is
 * captured. Upload callbacks, the thumbnail adapter and the delete dialog share imgIds,
 * receiverIds, voiceMediaId and voiceMap. The adapter's picType switches the strip between image
 * rows and a single voice row, and starting one kind of attachment clears the other. On send,
 * checkPara validates and builds a NoticeEntity from that state, then sendNotice posts it as JSON.
 */
package com.dortatia.ren.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SendNoticeActivity extends CommonActivity {
	
	private ImageButton back;
	private TextView go,title;
	private EditText content;
	private ImageView upload_pic,upload_voice;
	private LinearLayout addImgLayout;
	private HorizontalListView addImgListView;
	private Button includeStudent,includeParents,includeSMS,includeSelf;
	private RelativeLayout gradeReceViewLayout,personReceViewLayout,startDateTime; 
	private TextView gradeReceView,personReceView;
	private MyAdapter adapter;
	private Media media;
	
	/**
	 * Request codes that onActivityResult uses to tell the class picker's result from the student
	 * picker's result.
	 */
	private final int REQUEST_CLASS = 200;
	private final int REQUEST_STUDENT = 300;
	
	/**
	 * Recipient toggles. initButton sets student, parents and SMS on and self off. Each toggle's
	 * click listener flips its flag and repaints its button. checkPara turns the flags into user
	 * types and the SMS setting.
	 */
	private boolean isIncludeStudentChecked = true;
	private boolean isIncludeParentsChecked = true;
	private boolean isIncludeSMSChecked = true;
	private boolean isIncludeSelfChecked = false;
	
	/**
	 * Maps the key an image row got in onReturnImageUri (its MMddHHmmss timestamp as an int) to
	 * the id the file server returned. Only finished uploads are in it, so its size is what the
	 * ten-image limit counts, and its values become the message media.
	 */
	private Map<Integer, String> imgIds = new HashMap<>();
	/**
	 * Holds at most the keys "class_id" and "student_id", each a comma-joined id list from a
	 * picker. The two layout listeners keep the keys exclusive.
	 */
	private Map<String, String> receiverIds = new HashMap<>();
	private NoticeEntity notice;
	
	/**
	 * Empty while no voice clip is attached; uploadVoice's success sets it to the server id.
	 * checkPara, the voice row's play URL and every reset path test or clear it.
	 */
	String voiceMediaId = "";
	/**
	 * Clip length in whole seconds, set when recording is confirmed. It is shown by the voice row
	 * and sent inside voiceMap.
	 */
	private int voiceLength=0;
	/**
	 * Released and replaced by a new player each time playback starts from the voice row; onPause
	 * stops it.
	 */
	MediaPlayer myPlayer = new MediaPlayer();
	/**
	 * Built by uploadVoice as an id and a voiceLength entry; checkPara serializes it with fastjson
	 * as the voice message media.
	 */
	private Map<String, String> voiceMap;
	
	private  TextView inputDate_text;
	/**
	 * Formatted with the same pattern checkPara parses back, so a date shown in inputDate_text
	 * round-trips into smstime. It is passed to the date-time picker dialog.
	 */
	private String initStartDateTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date());
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the layout. The record dialog uses it to start and stop recording and to
		// measure the clip.
		media = new Media(getApplicationContext());
		setContentView(R.layout.activity_send_notice);
		
		initView();
		addListener();
		// Called once at start with the same biz key, RTFiles, that uploadVoice sends with voice
		// uploads.
		getFileToken("RTFiles");
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("发通知");
		back = (ImageButton) findViewById(R.id.back);
		
		go = (TextView) findViewById(R.id.go);
		go.setText("发送");
		
		content = (EditText) findViewById(R.id.send_notice_content);
		
		addImgLayout = (LinearLayout) findViewById(R.id.send_notice_add_img_layout);
		
		addImgListView = (HorizontalListView) findViewById(R.id.send_notice_add_img_list);
		adapter = new MyAdapter(SendNoticeActivity.this);
		addImgListView.setAdapter(adapter);
		
		includeStudent = (Button) findViewById(R.id.send_notice_student);
		includeParents = (Button) findViewById(R.id.send_notice_parents);
		includeSMS = (Button) findViewById(R.id.send_notice_sms);
		includeSelf = (Button) findViewById(R.id.send_notice_sync);
		
		// Must run after the four toggle buttons are found, because it casts their backgrounds to
		// GradientDrawable and colours them.
		initButton();
		
		gradeReceView = (TextView) findViewById(R.id.send_notice_grade);
		gradeReceView.setMaxWidth(300);
		gradeReceViewLayout = (RelativeLayout) findViewById(R.id.send_notice_grade_layout);
		
		personReceView = (TextView) findViewById(R.id.send_notice_person);
		personReceView.setMaxWidth(300);
		personReceViewLayout = (RelativeLayout) findViewById(R.id.send_notice_person_layout);
		
		startDateTime = (RelativeLayout) findViewById(R.id.inputDate);
		inputDate_text = (TextView) findViewById(R.id.inputDate_text);
		
		upload_pic=(ImageView) findViewById(R.id.upload_pic);
		upload_voice=(ImageView) findViewById(R.id.upload_voice);
	}
	
	/**
	 * Default toggle state: student, parents and SMS are selected (filled button_bg_color, white
	 * text), and self is unselected but clickable. Flags and colours must stay in step, because
	 * each click listener decides what to do from the flag alone.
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
	
	private void addListener() {
		//开始时间选择
		startDateTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePickDialog=new DateTimePickDialogUtil(SendNoticeActivity.this,initStartDateTime);
				// inputDate_text is handed to the dialog. checkPara later parses that text into
				// smstime and treats an empty text as no scheduled time.
				dateTimePickDialog.dateTimePickDialog(inputDate_text);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isSend is set when a valid notice goes out and cleared only by a failed post;
				// success finishes the activity. A second tap while a post is pending therefore
				// only shows a toast.
				if(isSend){
					CustomToast.showToast(SendNoticeActivity.this, "让数据再飞一会~");
				}else{
					send();
				}
			}
		});
		
		upload_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			@TargetApi(16)
			public void onClick(View view) {
				//没有图片时隐藏
				if (imgIds ==null || imgIds.size()==0) {
					// Hides the strip only when no image upload has finished yet. onReturnImageUri
					// shows it again when an image comes back.
					addImgLayout.setVisibility(View.GONE);
				}
				//清除录音内容
				voiceMediaId="";
				// Picking images drops any voice clip: the voice id is cleared, the adapter
				// returns to image mode, and the null placeholder row of voice mode is removed
				// from arr.
				adapter.picType="0";
				adapter.notifyDataSetChanged();
				if (adapter.arr != null && adapter.arr.size() > 0) {
					adapter.arr.removeAll(Collections.singleton(null));
				}
				// The limit counts finished uploads in imgIds, so the popup stops opening once ten
				// images are on the server. Thumbnails still uploading are not counted.
				if (10 <= imgIds.size()) {
					CustomToast.showToast(SendNoticeActivity.this, "图片数量达到上限！");
				} else {
					showPopup(view);
				}
			}
		});
		
		upload_voice.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
			@Override
			public void onClick(View arg0) {
				addImgLayout.setVisibility(View.VISIBLE);
				// Shared by the three dialog callbacks. It stays true until the confirm button
				// handles the clip, so the dismiss that follows confirmation keeps the clip, while
				// cancel and outside-tap dismissals discard it. It is an array because the
				// anonymous listeners can capture only final locals.
				final boolean[] recordingPending = { true };
				//清空录音图片
				imgIds = new HashMap<>();
				adapter.picType="1";
				adapter.arr=new ArrayList<Map<String,String>>();
				adapter.arr.add(null);
				adapter.notifyDataSetChanged();
				View textEntryView = LayoutInflater.from(getBaseContext())
						.inflate(R.layout.alert_praise_voice, null);
				final Chronometer chronometer = (Chronometer) textEntryView
						.findViewById(R.id.chronometer);
				final AlertDialog.Builder builder = new AlertDialog.Builder(SendNoticeActivity.this)
						.setView(textEntryView);
				// 对话框前的信息
				builder.setTitle("请说话");

				///sdcard/yuyin.amr 表示录音后默认的录音的文件路径和名称
				File f = new File("/sdcard/yuyin.amr");
				// The confirm handler measures and uploads the clip from this same fixed path. Any
				// file left there from an earlier recording is deleted first.
				if (f.exists()) {
					f.delete();
				}

				// 开始录音
				try {
					// Recording and the chronometer start as soon as the dialog is built, before
					// it is shown. A failure to start is only logged.
					chronometer.setBase(SystemClock.elapsedRealtime());
					chronometer.start();
					media.startRecord();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 确定录音 创建者按钮
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The flag is cleared first so the dismiss that follows leaves the
								// clip alone. A failing stopRecord is reported as too short, but
								// the handler still goes on to measure the file.
								if (recordingPending[0]) {
									recordingPending[0] = false;
									chronometer.setBase(SystemClock
											.elapsedRealtime());
									chronometer.stop();
									try {
										media.stopRecord();
									} catch (Exception e) {
										CustomToast.showToast(getCoreApplication(), "说话时间太短");
									}
                                    try {
										// Integer division by 1000 floors the value: 4500 gives 4,
										// and 999 gives 0, which the next branch treats as too
										// short.
										voiceLength = media.getVoiceLength("/sdcard/yuyin.amr")/1000;
									} catch (IOException e) {
										CustomToast.showToast(getCoreApplication(), "语音启用失败！请检查相关权限或重新进入本页！");
										e.printStackTrace();
										return;
									}
									// A zero-second clip is reset the same way the cancel path
									// resets it, and nothing is uploaded.
									if (voiceLength==0) {
										//清除录音内容
										voiceMediaId="";
										adapter.picType="0";
										adapter.notifyDataSetChanged();
										if (adapter.arr != null && adapter.arr.size() > 0) {
											adapter.arr.removeAll(Collections.singleton(null));
										}
										CustomToast.showToast(getCoreApplication(), "说话时间太短");
									}else {
										try {
											adapter.notifyDataSetChanged();
											addImgLayout.setVisibility(View.VISIBLE);
											// The upload runs in the background, and voiceMediaId
											// stays empty until it succeeds. A notice sent before
											// then carries no voice.
											uploadVoice("/sdcard/yuyin.amr");
										} catch (Exception e) {
											e.printStackTrace();
											CustomToast.showToast(getCoreApplication(),"发送失败请重试");
										}
									}
								}
							}
						});

				// 取消录音 创建《取消》 按钮的事件监听
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Cancel hides the strip. The dismiss that follows sees
								// recordingPending still true, stops the recording and resets
								// voice state.
								addImgLayout.setVisibility(View.GONE);
								recordingPending[0] = true;
							}
						});

				//设置当用户点击对话框以外，取消录音操作
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							public void onDismiss(DialogInterface dialog) {
								// Runs however the dialog closes. If confirm already handled the
								// clip the flag is false and nothing happens. Otherwise the
								// recording stops, and the finally block resets voice state even
								// when stopRecord throws and the catch returns.
								if (recordingPending[0]) {
									try {
										media.stopRecord();
									} catch (Exception e) {
										return;
									}finally{
										//清除录音内容
										voiceMediaId="";
										adapter.picType="0";
										adapter.notifyDataSetChanged();
										if (adapter.arr != null && adapter.arr.size() > 0) {
											adapter.arr.removeAll(Collections.singleton(null));
										}
									}
								}
							}
						});
				//显示对话框
				builder.show();
			}
		});
		
		// Each toggle flips its flag and repaints its button. Selected is filled button_bg_color
		// with white text; unselected is button_bg_color2 with a button_text_color border and
		// text.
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
					// Turning SMS off also deselects self and makes it unclickable. Turning SMS
					// back on only makes self clickable again and leaves it deselected.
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
		
		gradeReceViewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Class and individual receivers are exclusive: choosing one clears the other
				// before the picker opens, so no empty entry counts as a receiver.
				receiverIds.remove("student_id");
				personReceView.setText("");
				Intent intent = new Intent(SendNoticeActivity.this, ContactClasseActivity.class);
				intent.putExtra("receiver_id", receiverIds.get("class_id"));
				intent.putExtra("receiver_name", gradeReceView.getText());
				startActivityForResult(intent, REQUEST_CLASS);
			}
		});
		
		personReceViewLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Mirrors the class listener: the class selection and its text are dropped before
				// the student picker opens.
				receiverIds.remove("class_id");
				gradeReceView.setText("");
				Intent intent = new Intent(SendNoticeActivity.this, ChoseProse2Activity.class);
				intent.putExtra("receiver_id", receiverIds.get("student_id"));
				intent.putExtra("receiver_name", personReceView.getText());
				startActivityForResult(intent, REQUEST_STUDENT);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch needs RESULT_OK; any other result leaves receivers and texts unchanged. When
		// btn_ok is true, every receiver is cleared before the new list is stored, so the picked
		// kind replaces all others.
		if (requestCode == REQUEST_CLASS && resultCode == Activity.RESULT_OK) {
			boolean btn_ok = data.getBooleanExtra("btn_ok", false);
			if (btn_ok) {
				receiverIds.clear();
			}
			// dropTrailingSeparator cuts the last character, so "12,15," becomes "12,15". An empty
			// list stores no key, but the text view is still overwritten.
			String classIds = data.getStringExtra("class_id");
			String classNames = data.getStringExtra("class_name");
			classIds = dropTrailingSeparator(classIds);
			classNames = dropTrailingSeparator(classNames);
			if (classIds !=null && !"".equals(classIds)) {
				receiverIds.put("class_id", classIds);
			}
			gradeReceView.setText(classNames);
		}
		if (requestCode == REQUEST_STUDENT && resultCode == Activity.RESULT_OK) {
			boolean btn_ok = data.getBooleanExtra("btn_ok", false);
			if (btn_ok) {
				receiverIds.clear();
			}
			String studentIds = data.getStringExtra("student_id");
			String studentNames = data.getStringExtra("student_name");
			studentIds = dropTrailingSeparator(studentIds);
			studentNames = dropTrailingSeparator(studentNames);
			if (studentIds !=null && !"".equals(studentIds)) {
				receiverIds.put("student_id", studentIds);
			}
			personReceView.setText(studentNames);
		}
	}

	@NonNull
	private String dropTrailingSeparator(String list) {
		// Removes the last character without checking what it is: "12,15," gives "12,15", and null
		// or "" gives "". Input must end in exactly one separator, or a real character is lost.
		return list != null && !"".equals(list) ? list.substring(0, list.length() - 1) : "";
	}
	
	@TargetApi(16)
    private void showPopup(View view){
    	// The chosen item is matched by its title text, so the titles in menu_user_info must equal
    	// these two strings exactly. Both paths call the base class with true, 400 and 400.
    	PopupMenuCompat menu = PopupMenuCompat.newInstance(this, view);
    	menu.inflate(R.menu.menu_user_info);
    	menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(item.getTitle().equals("拍照")){
					doCamera(true, 400, 400);
				}
				else if(item.getTitle().equals("相册")){
					doGallery(true, 400, 400);
				}
				return false;
			}
		});
    	menu.show();
    }
	
	/**
	 * Each returned image gets a thumbnail row at once and starts its upload. The row key is the
	 * current time as MMddHHmmss: 0315142530 parses to 315142530, and the largest value,
	 * 1231235959, still fits an int. Keys are unique only to the second, so two images in the same
	 * second share one imgIds entry.
	 */
	@Override
	public void onReturnImageUri(final String imageUri) {
		super.onReturnImageUri(imageUri);
		if (imageUri != null) {
			addImgLayout.setVisibility(View.VISIBLE);
			
			Map<String, String> map = new HashMap<>();
			map.put("imgUri", imageUri);
			Date date=new Date();
			SimpleDateFormat sdf=new SimpleDateFormat("MMddHHmmss");
			String id=sdf.format(date);
			map.put("imageIds", id);
			adapter.arr.add(map);
			adapter.notifyDataSetChanged();
			
			// The same key goes to upload, so its success can map this row to the server file id.
			upload(imageUri,Integer.valueOf(id));
		}
	}
	
	private boolean isSend=false;
	/**
	 * checkPara both validates and builds notice. Only when it passes is sending locked with
	 * isSend and the post started.
	 */
	private void send() {
		if(checkPara()) {
			isSend=true;
			sendNotice();
		}
	}
	
	@SuppressLint("UseValueOf")
	private boolean checkPara() {
		// A new NoticeEntity is built on every call, even when validation later fails; sendNotice
		// posts only one built by a passing call. uid falls back to 0 when no user id is stored,
		// and the sender name is the stored real name plus a fixed suffix.
		notice = new NoticeEntity();
		notice.setSms(isIncludeSMSChecked);
		notice.setUid(Long.valueOf(getCoreApplication().getPreferenceConfig().getString("userid", "0")));
		notice.setSname(getCoreApplication().getPreferenceConfig().getString("user_real_name", "") + "老师");
		notice.setMt("001");
		notice.setTime(new Date().getTime());
		List<Message> msgList = new ArrayList<Message>();
		Message msg = new Message();
		List<User> userlist = new ArrayList<User>();
		boolean result = true;
		
		// Whitespace-only text counts as empty. Receivers are checked only after the text passes
		// both checks.
		String content = this.content.getText().toString();
		if (content ==null || content.length() == 0 || "".equals(content.trim())){
			result = false;
			CustomToast.showToast(SendNoticeActivity.this, "通知内容不能为空！");
		}else if (300+70 < content.length()) {
			result = false;
			CustomToast.showToast(SendNoticeActivity.this, "通知内容长度不能超过300！");
		}else {
			// uType adds a value per toggle: students 8, parents 16, both 24. It is copied to
			// every student and class user; the self user gets 4 instead.
			short uType = 0;
			if (isIncludeStudentChecked) {
				uType =8;
			}
			if (isIncludeParentsChecked) {
				uType +=16;
			}
			if (!isIncludeStudentChecked && !isIncludeParentsChecked) {
				result = false;
				CustomToast.showToast(SendNoticeActivity.this,"请选择接收对象，家长或者学生！");
			}else{
				// onActivityResult never stores an empty list, so an empty map means no receiver
				// was picked.
				if (receiverIds == null ||receiverIds.size() == 0) {
					result = false;
					CustomToast.showToast(SendNoticeActivity.this, "接收人不能为空！");
				}else {
					
					String studentId;
					if (receiverIds.get("student_id") == null) {
						studentId = "";
					}else {
						studentId = receiverIds.get("student_id");
					}
					String classId;
					if (receiverIds.get("class_id") == null) {
						classId = "";
					}else {
						classId = receiverIds.get("class_id");
					}
					
					// split keeps empty pieces, and the loops skip them: "" gives one empty piece
					// and no user, while "3,,7" gives users 3 and 7. Students become users of type
					// 7 and classes type 5, all carrying the stored user_code.
					String studentIds[] = studentId.split(",");
					for (int i=0; i<studentIds.length; i++) {
						if (studentIds[i].length() > 0) {
							User user = new User();
							user.setUtype(uType);
							short type = 7;
							user.setType(type);
							user.setCode(getCoreApplication().getPreferenceConfig().getString("user_code", "0"));
							user.setDno(studentIds[i]);
							userlist.add(user);
						}
					}
					String classIds[] = classId.split(",");
					for (int i=0; i<classIds.length; i++) {
						if (classIds[i].length() > 0) {
							User user = new User();
							user.setUtype(uType);
							short type = 5;
							user.setType(type);
							user.setCode(getCoreApplication().getPreferenceConfig().getString("user_code", "0"));
							user.setDno(classIds[i]);
							userlist.add(user);
						}
					}
					// With self selected, the sender is added as a type 7 user with uType 4, using
					// their own user id as dno.
					if (isIncludeSelfChecked) {
						User user = new User();
						short type = 7;
						user.setType(type);
						user.setCode(getCoreApplication().getPreferenceConfig().getString("user_code", "0"));
						user.setDno(getCoreApplication().getPreferenceConfig().getString("userid", "0"));
						user.setUtype((short)4);
						userlist.add(user);
					}
					
					// Server ids are joined in the HashMap's iteration order, not the order the
					// images were added. The trailing comma is then removed, so two ids give
					// "a,b".
					StringBuffer imageIds = new StringBuffer();
					for (Map.Entry<Integer, String> entry : imgIds.entrySet()) {
						if (entry != null) {
							imageIds.append(entry.getValue()).append(",");
						}
					}
					if (imageIds.length()>0) {
						msg.setType(1);
						msg.setMedia(dropTrailingSeparator(imageIds.toString()));
					}
					// A voice id takes precedence: it sets type 2 and replaces any image media
					// with the voiceMap JSON. Picking images clears the voice id and recording
					// clears imgIds, so usually only one kind is present.
					if (voiceMediaId.length()>0) {
						msg.setType(2);
						msg.setMedia(JSON.toJSONString(voiceMap));
					}
					
					msg.setC(content);
					msg.setUsers(userlist);
					String dateText=inputDate_text.getText().toString();
					// An empty text sends 0 as the SMS time. Text that fails to parse leaves
					// smstime unset, and the check still passes.
					if ("".equals(dateText)) {
						notice.setSmstime(0L);
					} else {
						try {
							Date date=new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(dateText);
							notice.setSmstime(date.getTime());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					msgList.add(msg);
					notice.setMsgs(msgList);
				}
			}
		}
		return result;
	}
	
	private void sendNotice() {
		// The body is the notice serialized by Gson as UTF-8 JSON. The URL is the
		// server_message_address preference plus "/Msg/Send".
		if (notice != null) {
			showProgress();
			try {
				StringEntity entity = new StringEntity(new Gson().toJson(notice), "UTF-8");
				entity.setContentType("application/json");
				entity.setContentEncoding("UTF-8");
				String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
				MyHttpClient.post(SendNoticeActivity.this, url + "/Msg/Send", entity, "application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						hideProgress();
						CustomToast.showToast(SendNoticeActivity.this,"发送成功！");
						finish();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Only failure clears isSend, which allows another try; success closes the
						// activity.
						isSend=false;
						hideProgress();
						CustomToast.showToast(SendNoticeActivity.this, "发送失败！");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Backs the attachment strip. In image mode (picType not "1"), arr holds one map per thumbnail
	 * with the keys imgUri and imageIds. In voice mode it holds a single null, so one voice row
	 * shows. playing chooses the animated or still voice icon; a tap on the row and the player's
	 * completion flip it.
	 */
	private class MyAdapter extends BaseAdapter {
		public ArrayList<Map<String, String>> arr;
		private Context context;
		private LayoutInflater inflater;
		public  String picType;
		public  boolean playing=false;
		public MyAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			arr = new ArrayList<Map<String, String>>();
		}
		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; getView reads arr directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A row kept from the other mode (image or voice) is not reused.
			if (view == null || "1".equals(picType) != (view.findViewById(R.id.vioce_length) != null)) {
				if ("1".equals(picType)) {
					view = inflater.inflate(R.layout.send_info_animation, null);
				}else {
					view = inflater.inflate(R.layout.activity_send_notice_add_img, null);
				}
			}
			try {
				ImageView img = (ImageView) view.findViewById(R.id.send_notice_addimg);
				if ("1".equals(picType)) {
					TextView vioce_length=(TextView)view.findViewById(R.id.vioce_length);
					// Shows seconds alone under a minute, e.g. 42 gives 42''. From a minute up it
					// shows minutes and seconds, e.g. 75 gives 1 '15''.
					String voiceLengthText=String.valueOf(voiceLength);
					if (!StringUtils.isBlank(voiceLengthText)) {
						int totalSeconds =Integer.parseInt(voiceLengthText);
						String minutes=Integer.toString(totalSeconds / 60);
						String seconds=Integer.toString(totalSeconds % 60);
						vioce_length.setText(minutes.equals("0")?seconds+"''":minutes+" '"+seconds+"''");
					}

					// When playing, the animated drawable is set as the background and started.
					// Otherwise the still drawable is set as the image bitmap.
					if (playing) {
						 img.setBackgroundResource(R.drawable.play_voice_left);
						 AnimationDrawable animationDrawable=(AnimationDrawable)img.getBackground();
						 animationDrawable.start();
					}else {
						 Bitmap pngBM = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.leftall));
						 img.setImageBitmap(pngBM);
					}
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							adapter.playing=true;
							adapter.notifyDataSetChanged();
							String url = getCoreApplication().getPreferenceConfig().getString(
									"server_file_address", "") + "/fs/rtfiles/"+voiceMediaId+"?convertType=mp3";
							// Tapping while playing stops playback. Otherwise the old player is
							// released and a new one streams the uploaded clip, converted to mp3 by
							// the file server; a clip it cannot open (upload running or failed)
							// leaves an idle player and the still icon.
							if (myPlayer.isPlaying()) {
								myPlayer.stop();
								adapter.playing=false;
								adapter.notifyDataSetChanged();
							}else {
								myPlayer.release();
								myPlayer = MediaPlayer.create(
										SendNoticeActivity.this, Uri.parse(url));
								if (myPlayer != null) {
									myPlayer.start();
								} else {
									myPlayer = new MediaPlayer();
									adapter.playing=false;
									adapter.notifyDataSetChanged();
								}
							}
							// The listener is set on whichever player is current after the branch,
							// so the icon returns to still when a started clip ends.
							myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									adapter.playing=false;
									adapter.notifyDataSetChanged();
								}
							});
						}
					});
				}else if (arr.get(position) != null) {
					// Image rows read the picture from imgUri through java.net.URL each time the
					// row is bound, and null rows are skipped. Any failure is logged, and the row
					// is returned without a picture.
					URL picUrl = new URL(arr.get(position).get("imgUri"));
					Bitmap pngBM = BitmapFactory.decodeStream(picUrl.openStream());
					img.setImageBitmap(pngBM);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A long press vibrates and opens a dialog whose one action deletes the row.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					Vibrator vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					 vibrator.vibrate(100);
					 View textEntryView = LayoutInflater.from(getBaseContext())
							 .inflate(R.layout.alert_op_pic,null);
					LinearLayout delete_praise =  (LinearLayout) textEntryView
							.findViewById(R.id.delete_praise);
					final AlertDialog.Builder builder = new AlertDialog.Builder(SendNoticeActivity.this)
							.setView(textEntryView);
			        final AlertDialog dialog=builder.show();
			        delete_praise.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Image deletion matches the row key against imgIds, removes the
							// matching entry and sets imgid to its server file id, which removeImg
							// asks the server to delete. If the upload had not finished, no entry
							// matches and imgid keeps the row's timestamp key.
							if (!"1".equals(picType)) {
								String imgid = arr.get(position).get("imageIds");
								int rowKey=Integer.valueOf(imgid);
								 Iterator<Map.Entry<Integer, String>> it = imgIds
										 .entrySet().iterator();  
				             while (it.hasNext()) {  
				            	 Map.Entry<Integer, String> entry = it.next();
				            	 int key=entry.getKey();
								if (rowKey==key) {
				                	imgid = entry.getValue();
				                	it.remove();
								}
				             } 
				             arr.remove(position);
				             adapter.notifyDataSetChanged();
							 removeImg(imgid);
							 dialog.dismiss();
							 if (imgIds ==null || imgIds.size()==0) {
							 	addImgLayout.setVisibility(View.GONE);
							 }
							}else {
								// Voice deletion clears the voice id, returns the adapter to image
								// mode, removes the null row and hides the strip.
								voiceMediaId="";
								adapter.picType="0";
								adapter.notifyDataSetChanged();
								if (adapter.arr != null && adapter.arr.size() > 0) {
									adapter.arr.removeAll(Collections.singleton(null));
								}
								dialog.dismiss();
								addImgLayout.setVisibility(View.GONE);
							}

						}
					});
					return false;
				}
			});

			return view;
		}
	}
	
	/**
	 * Uploads one image under biz key RTAlbums with the owner's user id and access token. On
	 * success the server id is stored in imgIds under the row key. On failure the row with the
	 * same URI is removed.
	 */
	private void upload(final String imageUri,final int id) {
		showProgress();
		RequestParams params = new RequestParams();
		try {
			params.put("file", new FileInputStream(imageUri.substring(7, imageUri.length())), UUID.randomUUID().toString()+".jpg", "image/png");
			params.add("bizKey", "RTAlbums");
			params.add("owner", getCoreApplication().getPreferenceConfig().getString("userid", "0"));
			params.add("token", getCoreApplication().getPreferenceConfig().getString("access_token", ""));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
		MyHttpClient.post(SendNoticeActivity.this, url +"/fs/api/upload", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				hideProgress();
				try {
					// refreshToken receives the status code before the id is read. A response
					// whose id is null stores an empty string for this row.
					refreshToken(statusCode);
					LogUtil.getLogger().d(response.toString());
					String fileId = response.isNull("id") ? "" : response.getString("id");
					imgIds.put(id,fileId);
					CustomToast.showToast(SendNoticeActivity.this,"图片上传成功！");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				hideProgress();
				// The image is not attached: its thumbnail goes and the user is told.
				for (Map<String, String> row : adapter.arr) {
					if (row != null && imageUri.equals(row.get("imgUri"))) {
						adapter.arr.remove(row);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				CustomToast.showToast(SendNoticeActivity.this,"图片上传失败！");
			}
			// Casting null to JSONObject selects the JSONObject overload above, so this call does
			// not invoke itself.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A failure whose body is not JSON is handled as the one above.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}
	
	//删除上传的图片
	private void removeImg(String imgId) {
		// Asks the file server to delete a file by id with a GET request. Both handlers only call
		// super, so the result is not checked.
		RequestParams params = new RequestParams();
		params.add("id", imgId);
		String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");

		MyHttpClient.get(SendNoticeActivity.this, url + "/fs/api/file/remove", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	private void uploadVoice(final String voiceUri) {
		showProgress();
		RequestParams params = new RequestParams();
		params.put("bizKey", "RTFiles");
		// Drops the first and last characters (the quotes) of the stored file token. A token not
		// fetched yet is empty and sent as it is.
		String fileToken = getCoreApplication().getPreferenceConfig().getString("file_token", "");
		params.put("token", fileToken.length() < 2 ? fileToken : fileToken.substring(1, fileToken.length() - 1));
		try {
			// The file part is sent with an empty content type. A missing file is only logged, and
			// the request is still posted.
			params.put("file", new FileInputStream(voiceUri), UUID.randomUUID().toString()+".amr", "");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		LogUtil.getLogger().d(getCoreApplication().getPreferenceConfig().getString("userid", ""));
		String url = getCoreApplication().getPreferenceConfig().getString(
				"server_file_address", "");
		MyHttpClient.post(SendNoticeActivity.this, url + "/fs/api/upload",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						// The body is parsed as a PhotoEntity with fastjson. Its id becomes
						// voiceMediaId, and voiceMap records that id and voiceLength as text,
						// which checkPara sends as media.
						refreshToken(statusCode);
						hideProgress();
						try {
							LogUtil.getLogger().d(new String(responseBody));
							PhotoEntity entity=JSON.parseObject(new String(responseBody), PhotoEntity.class);
							 if (entity!=null) {
								voiceMediaId=entity.getId();
								 voiceMap=new HashMap<String,String>();
								voiceMap.put("id", voiceMediaId);
								voiceMap.put("voiceLength", Integer.toString(voiceLength));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// Failure leaves voiceMediaId empty. The voice row still shows, but the
						// clip is not attached to the notice.
						hideProgress();
						CustomToast.showToast(getCoreApplication(), "语音发送失败");
					}
				});
	}

	@Override
	public void onPause() {
		// Stops playback when the activity leaves the foreground; the player itself is kept, not
		// released.
		if (myPlayer.isPlaying()) {
			myPlayer.stop();
		}	
		super.onPause();
	}
}
