package com.dortatia.ren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.basecore.util.bitmap.Options;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortatia.ren.R;
import com.dortatia.ren.adapter.DataAdapter;

import java.util.List;

/**
 * Photo grid cells: each loads its picture from the url at its position. The caller's list is
 * kept, so growing it and calling notifyDataSetChanged shows the new photos.
 */
public class PhotoWallAdapter extends DataAdapter<String> {

    public PhotoWallAdapter(Context context, int resource, List<String> datas, GridView grid) {
        super(context, datas);
    }

    /**
     * The given list itself is kept, not a copy.
     */
    public void resDatas(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_wall_adapter, parent, false);
        }
        // The inflated layout's root has to be an ImageView for this cast.
        ImageLoader.getInstance().displayImage(datas.get(position), (ImageView) convertView, Options.options);
        return convertView;
    }
}
