package com.dortatia.ren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dortatia.ren.entity.MoreMicroVideoPage;
import com.dortatia.ren.widget.CustomClassVideoView;

import java.util.List;

/**
 * Micro class list: each row is a video card (cover, title, uploader, plays, likes).
 */
public class MicroClassNewMoreListAdapter extends DataAdapter<MoreMicroVideoPage.Result> {

    public MicroClassNewMoreListAdapter(Context context, List<MoreMicroVideoPage.Result> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are cast back to CustomClassVideoView, which is the only view type this
        // getView returns.
        CustomClassVideoView card = convertView != null ? (CustomClassVideoView) convertView : new CustomClassVideoView(context);
        MoreMicroVideoPage.Result data = datas.get(position);
        // Relative cover paths are on the video server, as in ClassVideoDetailActivity.
        card.setCoverUrl(String.valueOf(data.getCoverUrl()).startsWith("http") ? data.getCoverUrl() : "http://edu-api.example/" + data.getCoverUrl());
        card.setTitle(data.getName());
        card.setTvVideoUser(data.getUploaderName());
        // The count is joined as is; for example, 1234 shows as "1234次播放".
        card.setTvBofangNum(data.getPlayCount() + "次播放");
        // Joining "" turns the int into text; for example, 5 becomes "5".
        card.setTvXihuanNum(data.getLikeCount() + "");
        return card;
    }
}
