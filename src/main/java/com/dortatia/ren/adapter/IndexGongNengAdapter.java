/*
 * Binds a list of maps to a grid of feature tiles, where each map's numeric "id" chooses both the
 * icon and the label. Rows are recycled through a ViewHolder kept in the view's tag. A tap on a
 * tile's icon is passed to the ClickGnButton listener given at construction, along with the tile's
 * list position.
 */
package com.dortatia.ren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortatia.ren.R;
import com.dortatia.ren.widget.ThumbnailView;

import java.util.List;
import java.util.Map;

public class IndexGongNengAdapter extends BaseAdapter {
    /**
     * Each map must hold an "id" whose text is a whole number, such as "3". That value is used
     * both as the item id and to pick the tile.
     */
    private List<Map<String, String>> datas;
    private Context context;
    private ClickGnButton listener;

    public IndexGongNengAdapter(Context context, List<Map<String, String>> data, ClickGnButton listener) {
        this.datas = data;
        this.context = context;
        this.listener = listener;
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
        // Long.valueOf throws NumberFormatException when "id" is missing or not numeric. For
        // example, "3" gives 3.
        return Long.valueOf(datas.get(i).get("id"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its two views looked up once and stored in the tag. A recycled row reads
        // them back from the tag instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_index_gong_neng_item, null);
            holder = new ViewHolder();
            holder.ib_gongneng = (ThumbnailView) convertView.findViewById(R.id.ib_gongneng);
            holder.tv_gongneng = (TextView) convertView.findViewById(R.id.tv_gongneng);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Ids 1 through 6 each set an icon and a label. Any other id matches no case, so a
        // recycled view keeps the icon and text it showed before.
        int type = Integer.valueOf(datas.get(position).get("id"));
        switch (type) {
            case 1:
                holder.ib_gongneng.setBackground(context.getResources().getDrawable(R.drawable.weike));
                holder.tv_gongneng.setText(R.string.gn_weike);
                break;
            case 2:
                holder.ib_gongneng.setBackground(context.getResources().getDrawable(R.drawable.mingshi));
                holder.tv_gongneng.setText(R.string.gn_mingshi);
                break;
            case 3:
                holder.ib_gongneng.setBackground(context.getResources().getDrawable(R.drawable.xianshangzuoye));
                holder.tv_gongneng.setText(R.string.gn_xianshangzuoye);
                break;
            case 4:
                holder.ib_gongneng.setBackground(context.getResources().getDrawable(R.drawable.hudong));
                holder.tv_gongneng.setText(R.string.gn_hudong);
                break;
            case 5:
                holder.ib_gongneng.setBackground(context.getResources().getDrawable(R.drawable.yuedu));
                holder.tv_gongneng.setText(R.string.gn_yuedu);
                break;
            case 6:
                holder.ib_gongneng.setBackground(context.getResources().getDrawable(R.drawable.rrtkongjian));
                holder.tv_gongneng.setText(R.string.gn_rrtkongjian);
                break;
        }
        // The listener receives the list position, not the id. The lambda is set again on every
        // bind, so a recycled view reports its current position.
        holder.ib_gongneng.setOnClickListener(v -> listener.clickGnButton(position));
        return convertView;
    }

    class ViewHolder {
        ThumbnailView ib_gongneng;
        TextView tv_gongneng;
    }

    /**
     * Implemented by the owner of the grid to react when a tile is tapped. The index it receives
     * is the adapter position.
     */
    public interface ClickGnButton {
        void clickGnButton(int index);
    }
}
