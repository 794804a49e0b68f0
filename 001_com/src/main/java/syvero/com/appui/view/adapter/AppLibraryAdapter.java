/*
 * Supplies a list widget with WebAppInfo rows showing a title, a remark line, a rounded icon and a
 * divider. getView reuses the row it is given when there is one and finds the child views through
 * ViewHolder.get. It reapplies theme colours, scaled sizes and content on every call, so a
 * recycled row never keeps settings from another entry. The list is held by reference, and
 * refreshData only swaps that reference, so the widget redraws only after notifyDataSetChanged is
 * called on this adapter.
 */
package syvero.com.appui.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import syvero.com.appui.model.bean.WebAppInfo;
import com.syvero.tutils.ui.ViewHolder;

public class AppLibraryAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected Context mContext;
    protected List<WebAppInfo> mTNPBizApp;
    protected DisplayImageOptions options;

    private final float DEFAULT_ROOTVIEW_HIGHT = 73f;
    private final float DEFAULT_IV_AVATAR_WIDTH = 50f;
    private final int DEFAULT_TITLE_SIZE = 17;
    public AppLibraryAdapter(Context context, List<WebAppInfo> tnpBizApps) {
        // Icons get corners rounded by 2, with appui_default_app_image shown while loading and for
        // an empty URI, and are cached in memory and on disk as RGB_565.
        this.options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(2))
                .showImageOnLoading(R.drawable.appui_default_app_image)
                .showImageForEmptyUri(R.drawable.appui_default_app_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        this.mContext = context;
        this.mTNPBizApp = tnpBizApps;
        mInflater =  LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the widget has no position to request from getItem or
        // getView.
        return mTNPBizApp!=null ? mTNPBizApp.size():0 ;
    }

    @Override
    public WebAppInfo getItem(int i) {
        return mTNPBizApp.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position, so ids are not stable across data changes.
        return i;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup viewGroup) {

        WebAppInfo tnpBizApp = mTNPBizApp.get(i);
        // A recycled row is reused as is; the code below resets every themed and sized property on
        // it.
        if(contentView == null) {
            contentView = mInflater.inflate(R.layout.item_web_app, null);
        }
        LinearLayout background = ViewHolder.get(contentView,R.id.item_app_backgound);
        background.setBackgroundColor(ThemeConfigUtil.getColor("list_background_color"));

        LinearLayout rootView = ViewHolder.get(contentView,R.id.app_list_root);
        LinearLayout.LayoutParams lpRootView = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        // 73 dp is converted to pixels, scaled for the "DX1" setting and rounded, the same as the
        // icon width below.
        lpRootView.height = Math.round(FontConvertUtil.getRealFloatValue("DX1",ScreenUtil.dp2px(DEFAULT_ROOTVIEW_HIGHT)));
        lpRootView.weight = ViewGroup.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(lpRootView);
        TextView title = ViewHolder.get(contentView, R.id.tv_icon_double_text_arrow_title);
        TextView subTitle = ViewHolder.get(contentView,R.id.tv_icon_double_text_arrow_subTitle);
        ImageView icon = ViewHolder.get(contentView,R.id.iv_icon_double_text_arrow_icon);
        LinearLayout.LayoutParams lpAvatar = (LinearLayout.LayoutParams) icon.getLayoutParams();
        lpAvatar.width = Math.round(FontConvertUtil.getRealFloatValue("DX1",ScreenUtil.dp2px(DEFAULT_IV_AVATAR_WIDTH)));
        lpAvatar.height = lpAvatar.width;
        icon.setLayoutParams(lpAvatar);
        View divider = ViewHolder.get(contentView,R.id.v_item_icon_double_text_divider);
        divider.setBackgroundColor(ThemeConfigUtil.getColor("separator_color"));

        // Null name or remark becomes "" so a recycled row does not show the previous entry's
        // text.
        title.setText(tnpBizApp.getName() != null ? tnpBizApp.getName() : "");
        int textSize = FontConvertUtil.getRealIntValue("DX1",DEFAULT_TITLE_SIZE);
        title.setTextSize(textSize);
        title.setTextColor(ThemeConfigUtil.getColor("text_main_color"));
        subTitle.setText(tnpBizApp.getRemark() != null ? tnpBizApp.getRemark() : "");
        ImageLoader.getInstance().displayImage(tnpBizApp.getIcon(), icon, options);
        // 最后一项不显示分割线
        if (i == mTNPBizApp.size() - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        return contentView;
    }

    /**
     * Only replaces the reference; the row count and rows change on screen after
     * notifyDataSetChanged.
     */
    public void refreshData(List<WebAppInfo> tnpBizApps)
    {
        this.mTNPBizApp = tnpBizApps;
    }
}
