/*
 * Binds PanelItem menu rows in the side drawer. Each bind first empties the custom-view slot. A
 * row with a custom view then shows that view alone as a non-clickable separator. Any other row
 * becomes a normal row: its background and title colour depend on whether its title equals mCurId,
 * and its icon is tinted by colour name. Temail rows get a status dot from
 * NoticeMenuUtils.temailStatus. The unread badge is capped at 99+, and the arrow and divider are
 * toggled. updateCurId does not redraw, so the highlight moves only on the next bind.
 */
package com.calsatec.notification.business;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.email.t.message.R;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.adapter.BaseRecyclerAdapter;
import com.calsatec.common.adapter.BaseViewHolder;
import com.calsatec.common.adapter.RecyclerViewHolder;
import com.calsatec.common.view.panel.PanelItem;
import com.calsatec.notification.utils.NoticeMenuUtils;
import com.syvero.tutils.ThemeConfigUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话页侧边栏（抽屉）的菜单列表。每行是一个 PanelItem：有自定义视图的是占位分隔（不可点），
 * 其余显示图标（按名字取图）、标题、未读数，temail 行另有登录状态点（NoticeMenuUtils.temailStatus）。
 * 标题等于当前项（updateCurId）的行高亮；参数 "gone" 为 "yes" 的行不画下分割线。
 */
public class BusinessMenuFunctionAdapter extends BaseRecyclerAdapter<PanelItem> {

    /**
     * Opaque green and grey fills for the status dot, online and offline.
     */
    private static final int COLOR_ONLINE = 0xFF4CD964;
    private static final int COLOR_OFFLINE = 0xFFC7C7CC;

    private String mCurId;
    private final boolean mShowUnread;
    private final boolean mShowArrow;

    /**
     * @param curId      当前选中项的标题
     * @param showUnread 是否显示未读数
     * @param showArrow  是否在行尾显示箭头
     */
    public BusinessMenuFunctionAdapter(Context context, List<PanelItem> list, String curId,
                                       boolean showUnread, boolean showArrow) {
        super(context, list);
        mCurId = curId;
        mShowUnread = showUnread;
        mShowArrow = showArrow;
    }

    public void updateCurId(String curId) {
        mCurId = curId;
    }

    /**
     * 换成新的菜单数据并刷新（保留传入的列表，不复制）。
     */
    public void updateData(List<PanelItem> list) {
        // mList belongs to the base adapter. A null argument is stored as an empty list instead of
        // null.
        mList = list != null ? list : new ArrayList<PanelItem>();
        notifyDataSetChanged();
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.notice_item_menu_function;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // super runs first, so the click removal below overrides whatever it attaches to itemView.
        super.onBindViewHolder(holder, position);
        PanelItem item = getItem(position);
        if (item != null && item.getCustomView() != null) {
            // 占位行只是分隔，不响应点击
            holder.itemView.setOnClickListener(null);
            // Setting a null listener still leaves the view clickable, so clickability is turned
            // off explicitly.
            holder.itemView.setClickable(false);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        PanelItem item = getItem(position);
        FrameLayout custom = holder.get(R.id.notice_menu_item_custom);
        View content = holder.get(R.id.notice_menu_item_content);
        View divider = holder.get(R.id.notice_menu_item_divider);
        // Cleared on every bind because a recycled holder may still hold a previous item's custom
        // view.
        custom.removeAllViews();
        if (item == null) {
            return;
        }
        if (item.getCustomView() != null) {
            View view = item.getCustomView();
            // A view can have only one parent. Detaching it first lets the same custom view move
            // between recycled rows without addView throwing IllegalStateException.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            custom.addView(view);
            custom.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            // The method returns here, so a separator row never gets a divider, title, dot or
            // badge.
            divider.setVisibility(View.GONE);
            return;
        }
        custom.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);

        // An empty mCurId selects nothing, even for an item whose title is also empty.
        boolean selected = !TextUtils.isEmpty(mCurId) && TextUtils.equals(mCurId, item.getTitle());
        int mainColor = ThemeConfigUtil.getColor("mainColor");
        if (selected) {
            // Keeps the theme colour's RGB and sets its alpha to 0x1A (about 10%), e.g. mainColor
            // 0xFF3366FF becomes 0x1A3366FF.
            content.setBackgroundColor((mainColor & 0x00FFFFFF) | 0x1A000000);
        } else {
            content.setBackgroundColor(Color.TRANSPARENT);
        }

        TextView title = holder.get(R.id.notice_menu_item_title);
        title.setText(item.getTitle());
        if (selected) {
            title.setTextColor(mainColor);
        } else {
            IMSkinUtils.setTextColor(title, "text_main_color");
        }

        ImageView icon = holder.get(R.id.notice_menu_item_icon);
        icon.setImageDrawable(getIcon(item, selected ? "mainColor" : "sideMenu_icon_color"));

        View dot = holder.get(R.id.notice_menu_item_dot);
        // The dot appears only for rows whose IS_TEMAIL_KEY param equals YES and whose argId has
        // an entry in temailStatus. Any other row, or a temail with no recorded status, yields
        // null and hides the dot.
        Boolean online = TextUtils.equals(item.getParamValue(NoticeMenuUtils.IS_TEMAIL_KEY), NoticeMenuUtils.YES)
                ? NoticeMenuUtils.temailStatus.get(item.getArgId()) : null;
        if (online == null) {
            dot.setVisibility(View.GONE);
        } else {
            // A new oval is built on each bind and coloured by the status.
            GradientDrawable oval = new GradientDrawable();
            oval.setShape(GradientDrawable.OVAL);
            oval.setColor(online ? COLOR_ONLINE : COLOR_OFFLINE);
            dot.setBackground(oval);
            dot.setVisibility(View.VISIBLE);
        }

        TextView unread = holder.get(R.id.notice_menu_item_unread);
        if (mShowUnread && item.getUnread() > 0) {
            // Counts above 99 show as "99+", e.g. 150 gives "99+" and 42 gives "42". Zero or a
            // negative count hides the badge.
            unread.setText(item.getUnread() > 99 ? "99+" : String.valueOf(item.getUnread()));
            IMSkinUtils.setTextColor(unread, "text_subtitle_color");
            unread.setVisibility(View.VISIBLE);
        } else {
            unread.setVisibility(View.GONE);
        }
        holder.get(R.id.notice_menu_item_arrow).setVisibility(mShowArrow ? View.VISIBLE : View.GONE);

        boolean dividerGone = TextUtils.equals(item.getParamValue(NoticeMenuUtils.DIVIDER_GONE), NoticeMenuUtils.YES);
        // INVISIBLE rather than GONE keeps the divider's space, so the row height stays the same
        // whether or not the line is drawn.
        divider.setVisibility(dividerGone ? View.INVISIBLE : View.VISIBLE);
        IMSkinUtils.setViewBgColor(divider, "separator_color");
    }

    /**
     * 菜单图标：PanelItem 的 avatar 是图片名；收件箱与 temail 行没有图标名，用信封图。
     */
    private Drawable getIcon(PanelItem item, String colorKey) {
        Drawable drawable = null;
        // An icon name that yields no drawable also falls back to the envelope.
        if (!TextUtils.isEmpty(item.getAvatar())) {
            drawable = ThemeConfigUtil.getDrawableWithColor(item.getAvatar(), colorKey);
        }
        if (drawable == null) {
            drawable = ThemeConfigUtil.getDrawableWithColor(mContext.getResources().getDrawable(R.drawable.ph_mail), colorKey);
        }
        return drawable;
    }
}
