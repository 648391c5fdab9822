/*
 * Shows a grid of thumbnail images loaded from URLs. Tapping one opens PhotoShowActivity with the
 * full-size URL list and the tapped position. The thumbnail list and the full-size list are paired
 * by index. Row views are recycled through a MyView holder kept in the tag.
 */
package com.dortatia.ren.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.basecore.util.bitmap.Options;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.PhotoShowActivity;
import com.dortatia.ren.utils.LogUtil;

import java.io.Serializable;
import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> imageBigList;//原图地址集合
    private LayoutInflater mInflater;
    private List<String> imageSmallList;//缩略图地址集合

    public MyGridViewAdapter(Context context, List<String> imageSmallList, List<String> imageBigList) {
        this.context = context;
        this.imageBigList = imageBigList;
        this.imageSmallList = imageSmallList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position) {
        // Items are never returned, so callers get null here and use the position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // The grid size follows the thumbnail list alone.
        return imageSmallList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyView holder;
        if (convertView == null) {
            holder = new MyView();
            convertView = mInflater.inflate(R.layout.activity_message_notice_grid_item, null);
            holder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
            convertView.setTag(holder);
        } else {
            holder = (MyView) convertView.getTag();
        }
        // The view is wrapped so the image loader can target it. A new wrapper is made on every
        // bind.
        ImageAware imageAware = new ImageViewAware(holder.itemImage);
        LogUtil.getLogger().d(imageSmallList.get(position));
        ImageLoader.getInstance().displayImage(imageSmallList.get(position), imageAware, Options.options);
        holder.itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            //点击事件
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoShowActivity.class);
                // The cast succeeds only if the list's class implements Serializable, as ArrayList
                // does.
                intent.putExtra("imageList", (Serializable) imageBigList);
                // The position is captured at bind time, which tells the viewer which full-size
                // image to start from.
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class MyView {
        private ImageView itemImage;//图片
    }
}
