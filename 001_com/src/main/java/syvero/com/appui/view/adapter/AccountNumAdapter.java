/*
 * Shows a list of AppResource entries in a RecyclerView, one row per entry with a name and a
 * rounded icon, and reports row taps to a listener by position. The constructor builds the image
 * display options once and keeps the caller's list, which getItemCount and onBindViewHolder then
 * read directly. Each MyHolder sizes and colours its row from theme and font-scale settings when
 * it is created, so binding only sets text, the icon and the click handler. The click handler
 * reads the listener field at tap time, so a listener set after binding still receives later taps.
 */
package syvero.com.appui.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appui.systoon.com.appui_project.R;

import com.syvero.toon.imageloader.base.core.DisplayImageOptions;
import com.syvero.toon.imageloader.base.core.ImageLoader;
import com.syvero.toon.imageloader.base.core.display.RoundedBitmapDisplayer;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.font.FontConvertUtil;
import com.syvero.tutils.ui.ScreenUtil;

import java.util.List;

import syvero.com.appui.model.bean.AppResource;

public class AccountNumAdapter extends RecyclerView.Adapter<AccountNumAdapter.MyHolder> {

    protected LayoutInflater mInflater;
    protected Context mContext;
    /**
     * The caller's list object itself is kept, so later changes to it appear only once the caller
     * notifies the adapter.
     */
    protected List<AppResource> mTNPBizApp;
    private OnItemClickListener mOnItemClickListener;
    protected DisplayImageOptions options;

    public AccountNumAdapter(Context context, List<AppResource> tnpBizApps) {
        // Icons get corners rounded by 2, with corbut_bg shown both while loading and for an empty
        // URI, and are cached in memory and on disk as RGB_565 bitmaps.
        this.options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(2))

                .showImageOnLoading(R.drawable.corbut_bg)
                .showImageForEmptyUri(R.drawable.corbut_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        this.mContext = context;
        this.mTNPBizApp = tnpBizApps;
        mInflater =  LayoutInflater.from(mContext);
    }
    @Override
    public AccountNumAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each new holder inflates a fresh row, and the sizing and theme colours are applied once
        // in MyHolder rather than on every bind.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_account_num, null);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountNumAdapter.MyHolder holder, final int position) {
        // When the entry at this position is null, nothing below runs, so a recycled row keeps
        // whatever text, icon and click handler it had before.
        final AppResource urlBean = mTNPBizApp.get(position);
        if (urlBean!=null) {
            // A null or empty name writes "" so a recycled row does not keep the previous entry's
            // title.
            if (!TextUtils.isEmpty(urlBean.getName())) {
                holder.textView.setText(urlBean.getName());
            }else {
                holder.textView.setText("");
            }
            // A null or empty icon URI shows the corbut_bg placeholder, as set through
            // showImageForEmptyUri.
            ImageLoader.getInstance().displayImage(urlBean.getIcon(), holder.imageView, this.options);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener!=null){
                        // Reports the position captured at bind time; for example, a row bound at
                        // position 4 reports 4 until it is bound again.
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mTNPBizApp.size();
    }


    class MyHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView textView;
        private View line;
        /**
         * Base row height and icon width in dp and title size in sp, scaled by FontConvertUtil
         * under the "DX1" key before use.
         */
        private final float DEFAULT_ROOTVIEW_HIGHT = 73f;
        private final float DEFAULT_IV_AVATAR_WIDTH = 50f;
        private final int DEFAULT_TITLE_SIZE = 17;
        public MyHolder(View view) {
            super(view);
            LinearLayout rootView = (LinearLayout) view.findViewById(R.id.item_account_rootView);
            rootView.setBackgroundColor(ThemeConfigUtil.getColor("list_background_color"));
            LinearLayout.LayoutParams lpRootView = (LinearLayout.LayoutParams) rootView.getLayoutParams();
            // The 73 dp height is turned into pixels, adjusted for the "DX1" setting, then rounded
            // to whole pixels.
            lpRootView.height = Math.round(FontConvertUtil.getRealFloatValue("DX1", ScreenUtil.dp2px(DEFAULT_ROOTVIEW_HIGHT)));
            lpRootView.weight = ViewGroup.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(lpRootView);

            imageView = (ImageView) view.findViewById(R.id.img_account);
            LinearLayout.LayoutParams lpAvatar = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            lpAvatar.width = Math.round(FontConvertUtil.getRealFloatValue("DX1", ScreenUtil.dp2px(DEFAULT_IV_AVATAR_WIDTH)));
            // Height copies the computed width so the icon is square.
            lpAvatar.height = lpAvatar.width;
            imageView.setLayoutParams(lpAvatar);

            textView = (TextView) view.findViewById(R.id.tv_account);
            int textSize = FontConvertUtil.getRealIntValue("DX1",DEFAULT_TITLE_SIZE);
            // setTextSize takes the value in sp, so the scaled integer from FontConvertUtil is
            // used as sp.
            textView.setTextSize(textSize);
            textView.setTextColor(ThemeConfigUtil.getColor("text_main_color"));

            line = view.findViewById(R.id.item_account_line);
            line.setBackgroundColor(ThemeConfigUtil.getColor("separator_color"));
        }
    }
    /**
     * Stored without a null check; a null listener makes taps do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
