/*
 * Lets the user pick school classes as notice recipients. It loads the user's classes from the
 * message server, shows each one as a toggle button, three to a table row, and returns the chosen
 * codes and names to the caller. The selection is kept in two strings where each entry ends with a
 * comma; they are seeded from the incoming extras and updated on every toggle. On confirm they go
 * back as class_id and class_name, together with btn_ok. initIntent runs before initView so that
 * receiverIds is already set when buttons are pre-checked.
 */
package com.dortatia.ren.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.basecore.widget.CheckButton;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.http.MyHttpClient;

import org.apache.http.Header;

public class ContactClasseActivity extends CommonActivity{

	/**
	 * These title bar fields are this screen's own and hide the public ones in CommonActivity;
	 * here back is an ImageButton and go is a TextView.
	 */
	private TextView title;
	private ImageButton back;
	private TextView backText;
	private TextView go;
	private TableLayout tableLayout;
	/**
	 * Selected class codes, each followed by a comma, for example "3,7,". An empty string means
	 * nothing is selected.
	 */
	private String receiverIds;
	private String receiverNames;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_notice_contact_class);
		initIntent();
		initView();
		addListener();
	}

	/**
	 * Null extras become empty strings. A non-empty incoming list gets a trailing comma so its
	 * last entry also ends in one: "3,7" becomes "3,7,", the form that the toggle and preselect
	 * matching depend on.
	 */
	private void initIntent(){
		receiverIds = getIntent().getStringExtra("receiver_id");
		receiverNames = getIntent().getStringExtra("receiver_name");
		if(receiverIds==null) {
			receiverIds = "";
		}
		else {
			if("".equals(receiverIds)) {
			}
			else receiverIds+=",";
		}

		if(receiverNames==null) {
			receiverNames = "";
		}
		else {
			if("".equals(receiverNames)) {
			}
			else receiverNames+=",";
		}
	}
	private void initView(){

		title = (TextView)findViewById(R.id.title);
		title.setText("选择班级");
		back = (ImageButton)findViewById(R.id.back);
		go = (TextView)findViewById(R.id.go);
		go.setText("确定");

		tableLayout = (TableLayout)findViewById(R.id.contact_class_tablayout);

		// Starts from an empty table; fillView clears it again before adding rows.
		tableLayout.removeAllViews();

		initData();

	}
	private void addListener(){

		// Back finishes without setting a result. Confirm returns the current selection strings as
		// RESULT_OK.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		go.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("class_id", receiverIds);
				intent.putExtra("class_name", receiverNames);
				intent.putExtra("btn_ok", true);
				ContactClasseActivity.this.setResult(RESULT_OK, intent);
				finish();

			}
		});

	}

	/**
	 * Shows the spinner and fetches the class list. On success, CR and LF characters are stripped
	 * from the body, which is then parsed as a JSON array and passed to fillView. On failure the
	 * spinner is hidden and the table stays empty.
	 */
	private void initData(){
		showProgress();
		String url = getCoreApplication().getPreferenceConfig().getString("server_message_address","");
		MyHttpClient.get(this,url + "/user/classes",new AsyncHttpResponseHandler() {
			public void onSuccess(int i, Header[] headers, byte[] data) {
				hideProgress();
				JSONArray entity = JSON.parseArray(new String(data)
						.replaceAll("\n", "").replaceAll("\r", ""));
				fillView(entity);
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				hideProgress();
			}
		});

	}

	/**
	 * Does nothing for a null or empty array, so an earlier table is left untouched.
	 */
	private void fillView(JSONArray entity){

		if(entity!=null&& entity.size()>0){
			tableLayout.removeAllViews();
			// i has no step here; the inner loop advances it along with k and stops at the end, so
			// 7 classes give rows of 3, 3 and 1.
			for(int i=0,j=entity.size();i<j;){
				TableRow row = new TableRow(this);
				row.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT));


				for (int k=0;k<3;k++,i++) {
					if(i>=j)
						break;


					RelativeLayout v = (RelativeLayout) LayoutInflater.from(ContactClasseActivity.this)
							.inflate(R.layout.activity_send_notice_contact_class_button,null);


					// The toggle is the first child of the inflated cell. cname is its label, and
					// ccode is the value stored in receiverIds.
					final CheckButton button = (CheckButton) v.getChildAt(0);

					String name = entity.getJSONObject(i).getString("cname");
					String value = entity.getJSONObject(i).getString("ccode");

					button.setText(name);
					button.setValue(value);

					// Each click flips the checked state and its colors, then removes the entry
					// from both selection strings or appends it to both.
					button.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){

							CheckButton v_but=(CheckButton)v;
							if(v_but.isChecked()){
								// When unchecking 7 from "3,7,", the padded string ",3,7," becomes
								// ",3," and then "3,".
								v_but.setIsChecked(false);
								GradientDrawable mGrad = (GradientDrawable)v_but.getBackground();
								mGrad.setColor(getResources().getColor(R.color.button_bg_color2));
								mGrad.setStroke(1, getResources().getColor(R.color.button_text_color));
								v_but.setTextColor(getResources().getColor(R.color.button_text_color));
								// Whole entries are removed: with a leading comma added, ",1,"
								// does not match inside ",11,", and the added comma is cut off.
								receiverIds = ("," + receiverIds).replace("," + v_but.getValue() + ",",",").substring(1);
								receiverNames = ("," + receiverNames).replace(","+v_but.getText()+",",",").substring(1);
							}else{
								v_but.setIsChecked(true);
								GradientDrawable mGrad = (GradientDrawable)v_but.getBackground();
								mGrad.setColor(getResources().getColor(R.color.button_bg_color));
								mGrad.setStroke(1, getResources().getColor(R.color.button_bg_color));
								v_but.setTextColor(getResources().getColor(R.color.white));
								// Appending keeps the trailing-comma form: "3," plus 7 gives
								// "3,7,".
								receiverIds = receiverIds + v_but.getValue() + ",";
								receiverNames = receiverNames + v_but.getText()  + ",";
							}
						}
					});

					// Preselection matches whole codes the same way, so incoming ids pre-check
					// their buttons.
					if((","+receiverIds).contains(","+value+",")){
						// Checked style: fill and border use the selected color, and the text is
						// white.
						button.setIsChecked(true);
						GradientDrawable mGrad = (GradientDrawable)button.getBackground();
						mGrad.setColor(getResources().getColor(R.color.button_bg_color));
						mGrad.setStroke(1, getResources().getColor(R.color.button_bg_color));
						button.setTextColor(getResources().getColor(R.color.white));
					}else{
						// Unchecked style matches the one applied after a click unchecks a button.
						button.setIsChecked(false);
						GradientDrawable mGrad = (GradientDrawable)button.getBackground();
						mGrad.setColor(getResources().getColor(R.color.button_bg_color2));
						mGrad.setStroke(1, getResources().getColor(R.color.button_text_color));
						button.setTextColor(getResources().getColor(R.color.button_text_color));
					}
					row.addView(v);
				}

				// Each row is added once its up to three cells are in place.
				tableLayout.addView(row);
				tableLayout.invalidate();

			}
		}

	}
}
