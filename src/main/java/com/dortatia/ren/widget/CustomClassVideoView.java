/*
 * Compound view for a video list item that inflates layout_class_video into itself. ButterKnife
 * then fills the five annotated fields from that inflated layout, and the public setters push a
 * cover image URL and four text values into those views. Every constructor runs the same sequence,
 * and inflation must come before binding because binding looks the views up among this view's
 * children.
 */
package com.dortatia.ren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.dortatia.ren.R;
import com.youth.banner.loader.ImageLoader;

public class CustomClassVideoView extends LinearLayout {

    private Context mContext;
    @BindView(R.id.iv_title_img)
    ImageView ivTitleImg;
    @BindView(R.id.tv_video_title)
    TextView tvVideoTitle;
    @BindView(R.id.tv_video_user)
    TextView tvVideoUser;
    @BindView(R.id.tv_bofang_num)
    TextView tvBofangNum;
    @BindView(R.id.tv_xihuan_num)
    TextView tvXihuanNum;

    public void setCoverUrl(String imgUrl){
        // The cover is loaded with Picasso through the inner loader, which casts the URL to
        // String.
        new PicassoImageLoader().displayImage(mContext,imgUrl,ivTitleImg);
    }
   public void setTitle(String title){
        tvVideoTitle.setText(title);
    }
    public void setTvVideoUser(String str){
        tvVideoUser.setText(str);
    }
    public void setTvBofangNum(String str){
        tvBofangNum.setText(str);
    }
    public void setTvXihuanNum(String str){
        tvXihuanNum.setText(str);
    }

    public CustomClassVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initAttrs(context, attrs);
        init();
        // This must follow init(), because the bound ids only exist once the layout has been
        // inflated.
        ButterKnife.bind(this);
    }

    public CustomClassVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initAttrs(context, attrs);
        init();
        ButterKnife.bind(this);
    }

    public CustomClassVideoView(Context context) {
        super(context);
        this.mContext = context;
        initAttrs(context, null);
        init();
        ButterKnife.bind(this);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        this.mContext = context;

    }

    private void init() {
        // attachToRoot is true, so the layout's views become direct children of this LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_class_video, this, true);
    }
    class PicassoImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // path must be a String URL; any other type fails the cast with a ClassCastException.
            Picasso.with(context).load((String) path).into(imageView);
        }
    }
}
