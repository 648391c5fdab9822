/*
 * Builds live lesson rows from a recycled row layout. The cover goes through the shared
 * ImageLoader with the common Options, and the name and lecturer texts are set as given. The start
 * time is printed as yyyy-MM-dd HH:mm. Nothing is cached between calls; each bind reads the entry
 * again.
 */
package com.dortatia.ren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.basecore.util.bitmap.Options;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.GetTraListEntity;
import com.dortatia.ren.utils.DateUtils;

import java.util.List;

/**
 * Live lesson list: cover, lesson name, lecturer with school, start time.
 */
public class MingShiOnlineListAdapter extends DataAdapter<GetTraListEntity.PageData> {

    public MingShiOnlineListAdapter(Context context, List<GetTraListEntity.PageData> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated; a recycled one already has every view, so its old texts
        // are simply overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mingshi_yuedu_list, parent, false);
        }
        GetTraListEntity.PageData data = datas.get(position);
        // The cover id is passed as the image uri unchanged, with no server prefix added.
        ImageLoader.getInstance().displayImage(data.getCoverAnyId(), (ImageView) convertView.findViewById(R.id.iv_title_img), Options.options);
        ((TextView) convertView.findViewById(R.id.tv_video_title)).setText(data.getLiveName());
        ((TextView) convertView.findViewById(R.id.tv_zhujiang)).setText(data.getInstructorName() + " " + data.getInstructorSchool());
        ((TextView) convertView.findViewById(R.id.tv_kb_shijian)).setText(DateUtils.ConvertToString(data.getLiveBegin(), "yyyy-MM-dd HH:mm"));
        return convertView;
    }
}
