/*
 * Fills rows of a content list, each row showing a type icon, a title, an operator name and a
 * creation time. The icon comes from the item's files: several files give a group icon, and a
 * single file is matched by its extension. The creation time arrives as a UTC timestamp text, is
 * parsed, and is shown reformatted. Rows are recycled through a ViewHolder whose fields are bound
 * by ButterKnife.
 */
package com.dortatia.ren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Stream;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.GetContentListPageData;
import com.dortatia.ren.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MingShiYueDuListAdapter extends BaseAdapter {

    private List<GetContentListPageData> datas;
    private Context context;

    public MingShiYueDuListAdapter(Context context, List<GetContentListPageData> datas) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_mingshi_yuedu_list, null);
            holder = new ViewHolder(convertView);
            holder.ivTitleImg = (ImageView) convertView.findViewById(R.id.iv_title_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GetContentListPageData data = datas.get(position);
        // A one-element array lets the lambda append to the string, because a captured local must
        // be effectively final. All the file extensions end up joined together in exts[0].
        String[] exts = {""};
        Stream.of(data.getFiles()).forEach(v->exts[0] +=v.getFileExt());
        // More than one file gives the group icon whatever the extensions are. With exactly one
        // file, exts[0] is that file's extension, and the tests below run in order with the first
        // match winning. Matching is by case-sensitive substring, so "docx" picks doc, "pptx"
        // picks ppt and "xlsx" picks xls. An extension that matches nothing leaves the background
        // unchanged.
        if (data.getFiles().size() > 1) {
            holder.ivTitleImg.setBackground(context.getResources().getDrawable(R.drawable.group));
        } else {
            if (Stream.of(exts).anyMatch(v->v.contains("doc"))) {
                holder.ivTitleImg.setBackground(context.getResources().getDrawable(R.drawable.doc));
            } else if (Stream.of(exts).anyMatch(v->v.contains("html"))) {
                holder.ivTitleImg.setBackground(context.getResources().getDrawable(R.drawable.html));
            } else if (Stream.of(exts).anyMatch(v->v.contains("jpg"))
                    ||Stream.of(exts).anyMatch(v->v.contains("jpeg"))
                    ||Stream.of(exts).anyMatch(v->v.contains("png"))) {
                holder.ivTitleImg.setBackground(context.getResources().getDrawable(R.drawable.jpg));
            } else if (Stream.of(exts).anyMatch(v->v.contains("mp3"))) {
                holder.ivTitleImg.setBackground(context.getResources().getDrawable(R.drawable.mp3));
            } else if (Stream.of(exts).anyMatch(v->v.contains("mp4"))) {
                holder.ivTitleImg.setBackground(context.getResources().getDrawable(R.drawable.mp4));
            } else if (Stream.of(exts).anyMatch(v->v.contains("pdf"))) {
                holder.ivTitleImg.setBackground(context.getResources().getDrawable(R.drawable.pdf));
            } else if (Stream.of(exts).anyMatch(v->v.contains("ppt"))) {
                holder.ivTitleImg.setBackground(context.getResources().getDrawable(R.drawable.ppt));
            } else if (Stream.of(exts).anyMatch(v->v.contains("txt"))) {
                holder.ivTitleImg.setBackground(context.getResources().getDrawable(R.drawable.txt));
            } else if (Stream.of(exts).anyMatch(v->v.contains("xls"))) {
                holder.ivTitleImg.setBackground(context.getResources().getDrawable(R.drawable.xls));
            } else if (Stream.of(exts).anyMatch(v->v.contains("zip"))) {
                holder.ivTitleImg.setBackground(context.getResources().getDrawable(R.drawable.zip));
            }
        }
        holder.tvVideoTitle.setText(data.getTitle());
        // Concatenating with "" turns a null operator name into the text "null" instead of passing
        // null to setText.
        holder.tvZhujiang.setText("" + data.getOperatorName());
        final String STANDARD_DATE_FORMAT_UTC = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";


        Calendar c = Calendar.getInstance();
        // Setting the zone to GMT makes the parsed instant UTC. The quoted Z in the pattern is
        // only a literal and is not read as a zone.
        SimpleDateFormat df = new SimpleDateFormat(STANDARD_DATE_FORMAT_UTC);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = null;
        try {
            // A null createTime skips parsing. Text that does not fit the pattern is logged by the
            // catch block below and leaves date null.
            date = data.getCreateTime() == null ? null : df.parse(data.getCreateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A missing or unreadable time leaves the time line empty.
        if (date != null) {
            c.setTime(date);
        }

        // The Calendar round trip returns the same instant that was parsed. DateUtils then renders
        // it with the given pattern.
        holder.tvKbShijian.setText(date == null ? "" : DateUtils.ConvertToString(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
        return convertView;
    }

    /**
     * Holds the four row views. The constructor binds all of them from the row view through
     * ButterKnife.
     */
    static class ViewHolder {
        @BindView(R.id.iv_title_img)
        ImageView ivTitleImg;
        @BindView(R.id.tv_video_title)
        TextView tvVideoTitle;
        @BindView(R.id.tv_zhujiang)
        TextView tvZhujiang;
        @BindView(R.id.tv_kb_shijian)
        TextView tvKbShijian;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
