/*
 * Lets the user pick school subjects from a server list and returns the picks to the caller as
 * comma-terminated id and name strings. initIntent seeds subjectIds and subjectNames from the
 * intent, and initView clears the table and starts the fetch. The response handler passes the
 * parsed SubjectEntity list to fillView, which lays out CheckButtons three per row and pre-checks
 * those already in subjectIds. Click handlers keep the two strings in step with the checked
 * buttons, and checking one button makes traversalView uncheck all the others. The confirm button
 * puts both strings in the result with btn_ok set, while the back controls finish without setting
 * a result.
 */
package com.dortatia.ren.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.basecore.util.core.ListUtils;
import com.dortatia.ren.utils.LogUtil;
import com.basecore.widget.CheckButton;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.SubjectEntity;
import com.dortatia.ren.http.MyHttpClient;

import java.util.List;

import org.apache.http.Header;

public class ChoseSubjectActivity extends CommonActivity {

    private TextView title;
    private ImageButton back;
    private TextView backText;
    private TextView go;
    private TableLayout tableLayout;
    /**
     * Empty when nothing is chosen, otherwise every id is followed by a comma, e.g. "3,13,"; the
     * add, remove and contains steps below all depend on this shape, and subjectNames keeps the
     * same form.
     */
    private String subjectIds;    //已选科目id，以逗号结尾
    private String subjectNames;  //已选科目名字，以逗号结尾

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_homework_chose_subject);

        // Must run before initView, because initView starts the fetch whose result is pre-checked
        // against subjectIds.
        initIntent();

        initView();

        addListener();

    }

    /**
     * Only a non-empty value gets the trailing comma: null becomes "", "" stays "", and "3,13"
     * becomes "3,13,", so an empty selection stays "".
     */
    private void initIntent() {
        subjectIds = getIntent().getStringExtra("subject_id");
        subjectNames = getIntent().getStringExtra("subject_name");

        if (subjectIds == null) {
            subjectIds = "";
        } else {
            if (!"".equals(subjectIds)) {
                subjectIds = subjectIds + ",";
            }
        }

        if (subjectNames == null) {
            subjectNames = "";
        } else {
            if (!"".equals(subjectNames)) {
                subjectNames = subjectNames + ",";
            }
        }
    }


    private void initView() {
        title = (TextView) findViewById(R.id.title);
        title.setText("选择科目");
        back = (ImageButton) findViewById(R.id.back);
        go = (TextView) findViewById(R.id.go);
        go.setText("确定");
        backText = (TextView) findViewById(R.id.backText);
        backText.setText("");

        tableLayout = (TableLayout) findViewById(R.id.contact_homework_tablayout);
        // Cleared before the fetch so the table is empty until fillView adds rows, and it stays
        // empty if the request fails or returns no subjects.
        tableLayout.removeAllViews();

        initData();
    }

    private void addListener() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns both strings with their trailing commas, e.g. subject_id "3,13,", plus
                // btn_ok true; the back and backText paths finish without calling setResult.
                Intent intent = new Intent();
                intent.putExtra("subject_id", subjectIds);
                intent.putExtra("subject_name", subjectNames);
                intent.putExtra("btn_ok", true);
                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

    /**
     * 获取科目
     */
    private void initData() {
        showProgress();

        // The base address comes from the saved preference server_message_address; with no value
        // saved the URL is just "/user/subjects".
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(ChoseSubjectActivity.this, url + "/user/subjects", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgress();

                LogUtil.getLogger().d(new String(responseBody));

                // The body is decoded with the platform default charset and parsed as a JSON array
                // of SubjectEntity.
                List<SubjectEntity> lists = JSON.parseArray(new String(responseBody), SubjectEntity.class);
                fillView(lists);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // On failure only the spinner is hidden; the table stays empty and no message is
                // shown.
                hideProgress();
            }
        });
    }

    /**
     * 填充布局
     *
     * @param lists
     */
    private void fillView(List<SubjectEntity> lists) {

        // When ListUtils.isEmpty reports the list empty nothing is drawn, leaving the table as
        // initView cleared it.
        if (!ListUtils.isEmpty(lists)) {
            tableLayout.removeAllViews();

            int recSize = lists.size();
            // i advances inside the inner loop, so each pass of the outer loop builds one row of
            // up to three buttons; 7 subjects give rows of 3, 3 and 1.
            for (int i = 0; i < recSize; ) {
                TableRow row = new TableRow(this);
                for (int j = 0; j < 3 && i < recSize; j++, i++) {
                    RelativeLayout buttonView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_send_homework_contact_subject_button, null);
                    // The inflated layout's first child must be a CheckButton; the RelativeLayout
                    // wrapper is what goes into the row.
                    CheckButton button = (CheckButton) buttonView.getChildAt(0);
                    final String subjectName = lists.get(i).getSname();
                    final String subjectId = lists.get(i).getScode();
                    // i and j advance together, so ids run 0, 2, 4 in the first row and 3, 5, 7 in
                    // the second; no id repeats, but ids are not consecutive.
                    button.setId(i + j);
                    button.setText(subjectName);
                    // The value holds the subject code, which is what the id string stores and
                    // matches on; the displayed text is what the name string stores.
                    button.setValue(subjectId);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            CheckButton but = (CheckButton) view;
                            // Clicking a checked button unchecks it and removes only its own code
                            // and name; other checked buttons keep their state.
                            if (but.isChecked()) {
                                but.setIsChecked(false);
                                GradientDrawable mGrad = (GradientDrawable) but.getBackground();
                                mGrad.setColor(getResources().getColor(R.color.button_bg_color2));
                                mGrad.setStroke(1, getResources().getColor(R.color.button_text_color));
                                but.setTextColor(getResources().getColor(R.color.button_text_color));

                                // Whole entries are removed: with a leading comma added, ",3,"
                                // does not match inside ",13,", and the added comma is cut off.
                                subjectIds = ("," + subjectIds).replace("," + but.getValue() + ",", ",").substring(1);

                                subjectNames = ("," + subjectNames).replace("," + but.getText() + ",", ",").substring(1);

                            } else {
                                but.setIsChecked(true);
                                GradientDrawable mGrad = (GradientDrawable) but.getBackground();
                                mGrad.setColor(getResources().getColor(R.color.button_bg_color));
                                mGrad.setStroke(1, getResources().getColor(R.color.button_bg_color));
                                but.setTextColor(getResources().getColor(R.color.white));

                                // Appending keeps the trailing comma, e.g. "3," plus code 13 gives
                                // "3,13,".
                                subjectIds = subjectIds + but.getValue() + ",";
                                subjectNames = subjectNames + but.getText() + ",";

                                // Every other button in the table is then unchecked and its code
                                // and name dropped, so after checking, only the clicked subject
                                // stays selected, even if several were pre-checked from the
                                // intent.
                                traversalView(tableLayout, view);
                            }
                        }
                    });


                    // Buttons are pre-checked from the ids passed in through the intent. Whole ids
                    // are matched, so ",3," does not match inside ",13,".
                    if (("," + subjectIds).contains("," + subjectId + ",")) {
                        button.setIsChecked(true);
                        GradientDrawable mGrad = (GradientDrawable) button.getBackground();
                        mGrad.setColor(getResources().getColor(R.color.button_bg_color));
                        mGrad.setStroke(1, getResources().getColor(R.color.button_bg_color));
                        button.setTextColor(getResources().getColor(R.color.white));

                    } else {
                        button.setIsChecked(false);
                        GradientDrawable mGrad = (GradientDrawable) button.getBackground();
                        mGrad.setColor(getResources().getColor(R.color.button_bg_color2));
                        mGrad.setStroke(1, getResources().getColor(R.color.button_text_color));
                        button.setTextColor(getResources().getColor(R.color.button_text_color));
                    }

                    row.addView(buttonView);
                }
                tableLayout.addView(row);
            }

        }
    }


    /*
    * 遍历ViewGroup(view) 除了你要剔出的部分
    */
    public void traversalView(ViewGroup viewGroup, View view) {
        // Walks the tree depth first: nested ViewGroups such as rows and button wrappers are
        // descended into, and each leaf is handed to uncheckOther along with the view to skip.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                traversalView((ViewGroup) child, view);
            } else {
                uncheckOther(child, view);
            }
        }
    }

    /**
     * Every leaf reached must be a CheckButton because of the cast. For all but the clicked view
     * it resets the look to unchecked and removes the button's code and name with the same
     * comma-wrapped replace as the click handler; a code not in the string leaves it unchanged.
     */
    private void uncheckOther(View child, View view) {
        CheckButton checkButton = (CheckButton) child;
        if (view != child) {
            checkButton.setIsChecked(false);
            GradientDrawable mGrad = (GradientDrawable) checkButton.getBackground();
            mGrad.setColor(getResources().getColor(R.color.button_bg_color2));
            mGrad.setStroke(1, getResources().getColor(R.color.button_text_color));
            checkButton.setTextColor(getResources().getColor(R.color.button_text_color));

            subjectIds = ("," + subjectIds).replace("," + checkButton.getValue() + ",", ",").substring(1);

            subjectNames = ("," + subjectNames).replace("," + checkButton.getText() + ",", ",").substring(1);

        }

    }
}
