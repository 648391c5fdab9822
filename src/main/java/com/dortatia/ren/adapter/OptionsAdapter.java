/*
 * Lists a set of strings, treated as user names, for a popup. Each row has a text and a delete
 * icon. A tap on either posts a Message to the supplied Handler carrying the name and the
 * position: what is 1 for the text and 2 for the delete icon. The Handler's owner acts on these
 * messages.
 */
package com.dortatia.ren.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortatia.ren.R;

import java.util.ArrayList;
import java.util.List;

public class OptionsAdapter extends BaseAdapter {

    List<String> datas = new ArrayList<String>();
    private Context context;
    private Handler handler;

    public OptionsAdapter(List<String> datas, Handler handler, Context c) {
        super();
        this.datas = datas;
        this.context = c;
        this.handler = handler;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so rows are never
        // recycled.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_loging, null);
        TextView textView = (TextView) view.findViewById(R.id.item_text);
        textView.setText(datas.get(position));
        final ImageView delImage = (ImageView) view.findViewById(R.id.delImage);

        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                Bundle data = new Bundle();
                // The name is read from datas when the tap happens, so it reflects the list as it
                // is at that moment at this position.
                data.putString("userName", datas.get(position));
                data.putInt("index", position);
                msg.setData(data);
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });

        delImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("userName", datas.get(position));
                data.putInt("index", position);
                msg.setData(data);
                // Delete sends the same payload as a text tap. Only what (2 instead of 1) tells
                // the two actions apart.
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
