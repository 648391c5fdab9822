/*
 * Supplies list rows for assigned homework items; each row shows the subject, the homework name
 * and the finish time, plus three buttons whose clicks go to a ZuoYeClick callback with that row's
 * item. getView reuses a recycled row when one is passed in and reads its ViewHolder back from the
 * row's tag. Otherwise it inflates the item layout and binds a new holder through ButterKnife. The
 * list is kept by reference, so outside changes to it show up on the next getView or getCount.
 */
package com.dortatia.ren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dortatia.ren.R;
import com.dortatia.ren.entity.GetAssignedHomework;
import com.dortatia.ren.utils.DateUtils;

import java.util.List;

public class ZaiXianZuoYeAdapter extends BaseAdapter {

    private List<GetAssignedHomework> datas;
    private Context context;
    private ZuoYeClick zuoYeClick;

    public ZaiXianZuoYeAdapter(Context context, List<GetAssignedHomework> datas, ZuoYeClick zuoYeClick) {
        this.datas = datas;
        this.context = context;
        this.zuoYeClick = zuoYeClick;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    /**
     * Every item reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The tag set on a new row is what the else branch casts back, so any convertView passed
        // in must have been made by this adapter.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zuo_ye_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GetAssignedHomework homework = datas.get(position);

        holder.tvKemu.setText(homework.getSubject());
        holder.tvVideoTitle.setText(homework.getHomework_name());
        // The finish time is shown as, for example, 2020-03-05 14:30 in the pattern yyyy-MM-dd
        // HH:mm.
        holder.tvNianji.setText(DateUtils.ConvertToString(homework.getFinish_time(), "yyyy-MM-dd HH:mm"));

        // The listeners are replaced every time a row is filled, so a recycled row's buttons
        // report the homework at the current position, not the one the row first showed.
        holder.btnDaTi.setOnClickListener(v -> zuoYeClick.DaTiClick(homework));
        holder.btnDingZheng.setOnClickListener(v -> zuoYeClick.DingZhengClick(homework));
        holder.btnPiGaiJieGuo.setOnClickListener(v -> zuoYeClick.PiGaiJieGuoClick(homework));

        return convertView;
    }


    /**
     * ButterKnife.bind fills the annotated fields by id in the constructor; they stay
     * package-visible because private fields cannot be bound.
     */
    class ViewHolder {
        @BindView(R.id.tv_video_title)
        TextView tvVideoTitle;
        @BindView(R.id.tv_kemu)
        TextView tvKemu;
        @BindView(R.id.tv_nianji)
        TextView tvNianji;
        @BindView(R.id.btn_da_ti)
        Button btnDaTi;
        @BindView(R.id.btn_pi_gai_jie_guo)
        Button btnPiGaiJieGuo;
        @BindView(R.id.btn_ding_zheng)
        Button btnDingZheng;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Implemented by the adapter's owner, with one method for each of the three row buttons; each
     * method receives the row's homework item.
     */
    public interface ZuoYeClick {
        public void DaTiClick(GetAssignedHomework homework);

        public void PiGaiJieGuoClick(GetAssignedHomework homework);

        public void DingZhengClick(GetAssignedHomework homework);
    }
}
