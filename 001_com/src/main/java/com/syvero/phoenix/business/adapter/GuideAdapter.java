/*
 * Binds guide pages into a recycler, loading each page's title and center images from URLs and
 * placing them with margins computed from the screen size. onBindViewHolder sets the margins
 * through layoutView, starts both image loads with shared options, and shows the enter button only
 * on the final page. The button uses the listener given to setOnBtnListener. That listener is read
 * at bind time, so it must be set before the last page binds.
 */
package com.syvero.phoenix.business.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.phoenix.business.bean.GuideBean;
import com.syvero.toon.imageloader.base.core.DisplayImageOptions;
import com.syvero.toon.imageloader.base.core.ImageLoader;
import com.syvero.toon.imageloader.base.core.assist.ImageScaleType;
import com.calsatec.common.adapter.BaseRecyclerAdapter;
import com.calsatec.common.adapter.BaseViewHolder;
import com.syvero.tsplash.R;
import com.syvero.tutils.ui.ScreenUtil;

import java.util.List;

public class GuideAdapter extends BaseRecyclerAdapter<GuideBean> {
    private Context mContext ;
    private DisplayImageOptions imageConfig;
    private View.OnClickListener onBtnClickListener;

    public GuideAdapter(Context context, List<GuideBean> guideList) {
        super(context, guideList);
        mContext = context;
        // RGB_565 stores 2 bytes per pixel instead of 4, which halves bitmap memory for these
        // full-screen images, and ImageScaleType.NONE keeps the decoded images unscaled.
        imageConfig = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.tsplash_item_guide;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ImageView ivTitle = (ImageView) holder.get(R.id.iv_tsplash_guide_title);
        ImageView ivCenter = (ImageView) holder.get(R.id.iv_tsplash_guide_center_bg);
        TextView tvBtn = (TextView) holder.get(R.id.tv_tsplash_guide_btn);
        GuideBean guideBean = mList.get(position);
        // Margins are fixed before the images load, so the layout does not depend on when each
        // image arrives.
        layoutView(ivTitle, ivCenter);
        ImageLoader.getInstance().displayImage(guideBean.getTitleUrl(), ivTitle,imageConfig);
        ImageLoader.getInstance().displayImage(guideBean.getCenterUrl(), ivCenter,imageConfig);
        // Only the last position shows the button: with 3 pages, only position 2 gets it.
        if (position == mList.size() - 1) {
            tvBtn.setText(R.string.tsplash_guide_enter_hint);
            tvBtn.setOnClickListener(onBtnClickListener);
            // 动态调整按钮位置  底部边距 12%
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvBtn.getLayoutParams();
            // The bottom margin is 12% of the screen height: on a 1920 px screen, 1920 * 0.12 =
            // 230.4, which is truncated to 230.
            layoutParams.setMargins(0,0,0, (int) (ScreenUtil.heightPixels * 0.12));
            tvBtn.setLayoutParams(layoutParams);
            tvBtn.setVisibility(View.VISIBLE);
        }else{
            // Holders are recycled, so a holder that last showed the final page must be hidden
            // again here.
            tvBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 动态修改边距
     */
    private void layoutView(ImageView ivTitle, ImageView ivCenter) {
        // 动态调整标题位置  9% -> 9%/5%/5%
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivTitle.getLayoutParams();
        // The side margins are 5% of the width and the top margin is 9% of the height: on
        // 1080x1920 that gives 54 px left and right and 172 px on top (172.8 truncated).
        layoutParams.setMargins((int) (ScreenUtil.widthPixels * 0.05),(int) (ScreenUtil.heightPixels * 0.09), (int) (ScreenUtil.widthPixels * 0.05), 0);
        ivTitle.setLayoutParams(layoutParams);

        // 动态调整图标位置  31% -> 31%
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) ivCenter.getLayoutParams();
        // The top margin is 31% of the height: 1920 * 0.31 = 595.2, giving 595 px.
        layoutParams1.setMargins(0,(int) (ScreenUtil.heightPixels * 0.31),0, 0);
        ivCenter.setLayoutParams(layoutParams1);

    }

    @Override
    public long getItemId(int position) {
        // Each item's id is its position.
        return position;
    }

    public void setSelectIndex(int position) {
        // The position argument is ignored; every item is rebound.
        notifyDataSetChanged();
    }

    public void setOnBtnListener(View.OnClickListener listener) {
        // The new listener takes effect only when the last item is bound next.
        onBtnClickListener = listener;
    }
}
