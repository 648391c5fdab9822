/*
 * Builds one row per question and uses the question's type code to choose which parts of the row
 * to show. Each call inflates a fresh layout and ignores convertView, then looks up five child
 * views. Types "01" to "03" render the question HTML plus a lettered text line and a lettered
 * button for each option. Types "04" to "07" and "09" show only the HTML. Type "08" shows the
 * check content as the chapter text, and type "10" shows the question content as plain title text.
 * getHtmlData prepares HTML for the web view, and getABCDEF turns an option index into a letter.
 */
package com.dortatia.ren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortatia.ren.R;
import com.dortatia.ren.entity.Questions;
import com.dortatia.ren.utils.WebViewMod;

import java.util.List;

public class ZaiXianZuoYeDaTiAdapter extends BaseAdapter {

    private List<Questions> datas;
    private Context context;

    public ZaiXianZuoYeDaTiAdapter(Context context, List<Questions> datas) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row is inflated anew on every call, so no visibility or child view left by an
        // earlier question can carry over into this one.
        View view = LayoutInflater.from(context).inflate(R.layout.item_zuo_ye_da_ti, null);
        TextView tvZhangjie = (TextView) view.findViewById(R.id.tv_zhangjie);
        TextView tvBiaoti = (TextView) view.findViewById(R.id.tv_biaoti);
        WebViewMod wvContent = (WebViewMod) view.findViewById(R.id.wv_content);
        LinearLayout llShuomingDaan = (LinearLayout) view.findViewById(R.id.ll_shuoming_daan);
        LinearLayout llOptions = (LinearLayout) view.findViewById(R.id.ll_options);


        Questions question = datas.get(position);
        // A switch on a null String throws NullPointerException; a type that matches no case
        // leaves every view as the layout defines it.
        String type = question.getType();

        switch (type) {
            // For example, three options produce the text lines "A.…", "B.…" and "C.…" in the
            // explanation container and buttons A, B and C in the options container.
            case "01":
                tvZhangjie.setVisibility(View.GONE);
                tvBiaoti.setVisibility(View.GONE);
                wvContent.loadData(getHtmlData(question.getQuestionContent()), "text/html; charset=UTF-8", null);

                llShuomingDaan.removeAllViews();
                llOptions.removeAllViews();
                // getOptions() is read again on each pass, so a null options list throws here.
                for (int i = 0; i < question.getOptions().size(); i++) {
                    TextView tv = new TextView(context);
                    tv.setText(getABCDEF(i) + "." + question.getOptions().get(i).getOptionContent());
                    llShuomingDaan.addView(tv);
                }
                for (int i = 0; i < question.getOptions().size(); i++) {
                    Button btn = new Button(context);
                    btn.setText(getABCDEF(i));
                    llOptions.addView(btn);
                }
                break;
            // This case gives the same result as "01"; clearing the containers before loading the
            // HTML makes no visible difference.
            case "02":
                tvZhangjie.setVisibility(View.GONE);
                tvBiaoti.setVisibility(View.GONE);

                llShuomingDaan.removeAllViews();
                llOptions.removeAllViews();
                wvContent.loadData(getHtmlData(question.getQuestionContent()), "text/html; charset=UTF-8", null);

                for (int i = 0; i < question.getOptions().size(); i++) {
                    TextView tv = new TextView(context);
                    tv.setText(getABCDEF(i) + "." + question.getOptions().get(i).getOptionContent());
                    llShuomingDaan.addView(tv);
                }
                for (int i = 0; i < question.getOptions().size(); i++) {
                    Button btn = new Button(context);
                    btn.setText(getABCDEF(i));
                    llOptions.addView(btn);
                }
                break;
            // This case skips removeAllViews, so any children the layout itself declares in the
            // two containers stay ahead of the added options.
            case "03":
                tvZhangjie.setVisibility(View.GONE);
                tvBiaoti.setVisibility(View.GONE);
                wvContent.loadData(getHtmlData(question.getQuestionContent()), "text/html; charset=UTF-8", null);

                for (int i = 0; i < question.getOptions().size(); i++) {
                    TextView tv = new TextView(context);
                    tv.setText(getABCDEF(i) + "." + question.getOptions().get(i).getOptionContent());
                    llShuomingDaan.addView(tv);
                }
                for (int i = 0; i < question.getOptions().size(); i++) {
                    Button btn = new Button(context);
                    btn.setText(getABCDEF(i));
                    llOptions.addView(btn);
                }
                break;
            // Types "04" to "07" show only the rendered question and hide both option containers.
            case "04":
                tvZhangjie.setVisibility(View.GONE);
                tvBiaoti.setVisibility(View.GONE);
                wvContent.loadData(getHtmlData(question.getQuestionContent()), "text/html; charset=UTF-8", null);
                llOptions.setVisibility(View.GONE);
                llShuomingDaan.setVisibility(View.GONE);
                break;
            case "05":
                tvZhangjie.setVisibility(View.GONE);
                tvBiaoti.setVisibility(View.GONE);
                wvContent.loadData(getHtmlData(question.getQuestionContent()), "text/html; charset=UTF-8", null);
                llOptions.setVisibility(View.GONE);
                llShuomingDaan.setVisibility(View.GONE);
                break;
            case "06":
                tvZhangjie.setVisibility(View.GONE);
                tvBiaoti.setVisibility(View.GONE);
                wvContent.loadData(getHtmlData(question.getQuestionContent()), "text/html; charset=UTF-8", null);
                llOptions.setVisibility(View.GONE);
                llShuomingDaan.setVisibility(View.GONE);
                break;
            case "07":
                tvZhangjie.setVisibility(View.GONE);
                tvBiaoti.setVisibility(View.GONE);
                wvContent.loadData(getHtmlData(question.getQuestionContent()), "text/html; charset=UTF-8", null);
                llOptions.setVisibility(View.GONE);
                llShuomingDaan.setVisibility(View.GONE);
                break;
            // Only the chapter text view stays visible, holding the check content; the web view is
            // hidden as well.
            case "08":
                tvZhangjie.setText(question.getCheckContent());
                tvBiaoti.setVisibility(View.GONE);
                wvContent.setVisibility(View.GONE);
                llOptions.setVisibility(View.GONE);
                llShuomingDaan.setVisibility(View.GONE);
                break;
            // Same output as "04" to "07"; setting visibility after loading the HTML has no effect
            // on the result.
            case "09":
                wvContent.loadData(getHtmlData(question.getQuestionContent()), "text/html; charset=UTF-8", null);
                tvZhangjie.setVisibility(View.GONE);
                tvBiaoti.setVisibility(View.GONE);
                llOptions.setVisibility(View.GONE);
                llShuomingDaan.setVisibility(View.GONE);
                break;
            // The question content is shown raw in a TextView here, so any HTML markup in it
            // appears as literal text.
            case "10":
                tvBiaoti.setText(question.getQuestionContent());
                tvZhangjie.setVisibility(View.GONE);
                wvContent.setVisibility(View.GONE);
                llOptions.setVisibility(View.GONE);
                llShuomingDaan.setVisibility(View.GONE);
                break;
        }
        return view;
    }

    /**
     * Wraps a body fragment in a full page whose viewport is the device width and whose images are
     * scaled down to fit that width. loadData reads the page as URL data, so its '%' and '#' are
     * percent-encoded.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        // '%' must be encoded before '#'; in the other order the "%23" just inserted would become
        // "%2523". For example, a body of "50% #1" becomes "50%25 %231".
        return ("<html>" + head + "<body>" + bodyHTML + "</body></html>").replace("%", "%25").replace("#", "%23");
    }

    /**
     * Maps index 0 to A up to index 7 to H; any other index returns "", so a ninth option shows as
     * ".text" with a blank button.
     */
    private String getABCDEF(int i) {
        String s = "";
        switch (i) {
            case 0:
                s = "A";
                break;
            case 1:
                s = "B";
                break;
            case 2:
                s = "C";
                break;
            case 3:
                s = "D";
                break;
            case 4:
                s = "E";
                break;
            case 5:
                s = "F";
                break;
            case 6:
                s = "G";
                break;
            case 7:
                s = "H";
                break;
        }
        return s;
    }
}
