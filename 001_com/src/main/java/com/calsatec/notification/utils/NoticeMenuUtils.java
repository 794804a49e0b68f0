/*
 * Builds the item lists for two notification menus from string-array resources and runtime data.
 * buildFunMenuData joins three parts in order: a default inbox entry, one entry per TEmail
 * address, and category entries read from resources. In the category part, an empty title becomes
 * a 10dp divider view. updateMenuData rebuilds that list and carries over the divider-hidden
 * marker from the old items. getDefaultMenuDataList separately pairs the right-menu titles and
 * icons with fixed flags. Each item carries its behaviour as string parameters (view type, session
 * flag, show-title and no-jump markers), and set markers hold the YES string.
 */
package com.calsatec.notification.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.email.t.message.R;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.view.panel.PanelItem;
import com.calsatec.module.TmailInitManager;
import com.calsatec.notification.business.BusinessNoticeHelper;
import com.calsatec.notification.noticemore.NoticeMoreBean;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 数据工具类
 */
public class NoticeMenuUtils {
    private static final String TAG = NoticeMenuUtils.class.getSimpleName();

    public static HashMap<String, Boolean> temailStatus = new HashMap<>();
    public static final String NO_JUMP_ACTIVITY_KEY = "no_jump";//本地消息，不跳转页面
    public static final String SHOW_TITLE_KEY = "show_title";//是否显示标题
    public static final String VIEW_TYPE_KEY = "viewType";//viewType
    public static final String IS_TEMAIL_KEY = "is_temail";//是否为TEmail收件箱

    /**
     * Parameter key whose value YES marks an item's divider as hidden; updateMenuData keeps this
     * marker across rebuilds.
     */
    public static final String DIVIDER_GONE = "gone";//分割线
    public static final String YES = "yes";
    public static final String NO = "no";


    /**
     * 获取右侧菜单数据
     */
    public static List<NoticeMoreBean> getDefaultMenuDataList(Context mContext) {
        // Titles, icons and flags are read by the same index, so the icon array and the flags
        // array must hold at least as many entries as the titles array. For example, the third
        // title gets flag 2.
        String[] titles = mContext.getResources().getStringArray(R.array.notice_right_menu);
        String[] icons = mContext.getResources().getStringArray(R.array.notice_right_menu_icon);
        int[] flags = new int[]{
                3,
                5,
                2,
                4,
                1
        };
        // The loop count comes from the titles array alone.
        int length = titles.length;

        List<NoticeMoreBean> dataList = new ArrayList<NoticeMoreBean>();
        for (int i = 0; i < length; i++) {
            NoticeMoreBean bean = new NoticeMoreBean();
            bean.setTitle(titles[i]);
            bean.setIcon(icons[i]);
            bean.setFlag(flags[i]);
            dataList.add(bean);
        }
        return dataList;
    }

    /**
     * 获取功能列表数据 （收件箱及其他功能项）
     */
    public static List<PanelItem> buildFunMenuData(Context context) {
        List<PanelItem> items = new ArrayList<>();
        List<PanelItem> inboxList = buildInboxMenu(context);
        if (inboxList != null && inboxList.size() > 0) items.addAll(inboxList);
        List<PanelItem> otherList = buildOtherFunMenu(context);
        if (otherList != null && otherList.size() > 0) items.addAll(otherList);
        return items;
    }

    /**
     * 重新设置数据，保留原有的分割线隐藏状态
     */
    public static List<PanelItem> updateMenuData(Context context, List<PanelItem> panelItems) {
        // Only the old items whose divider was hidden are collected, because only their state
        // needs to be carried over.
        List<PanelItem> dividers = new ArrayList<>();
        for (int i = 0; i < panelItems.size(); i++) {
            PanelItem item = panelItems.get(i);
            String gone = item.getParamValue(DIVIDER_GONE);
            if (TextUtils.equals(gone, YES)) {
                dividers.add(item);
            }
        }
        List<PanelItem> panelItemList = buildFunMenuData(context);
        // A new item inherits the hidden divider only when both its title and argId match an old
        // one. Because the match uses the title, a TEmail entry whose display name has changed
        // loses its hidden state. The nested loop costs new item count times hidden item count.
        for (PanelItem item : panelItemList)
            for (PanelItem dividerItem : dividers)
                if (TextUtils.equals(item.getTitle(), dividerItem.getTitle()) &&
                        TextUtils.equals(item.getArgId(), dividerItem.getArgId()))
                    item.putParamValue(DIVIDER_GONE, YES);
        return panelItemList;
    }

    /**
     * 构造收件箱数据
     */
    private static List<PanelItem> buildInboxMenu(Context context) {
        List<PanelItem> items = new ArrayList<>();
        //默认收件箱的所有未读角标
        PanelItem inboxItem = new PanelItem();
        // The default inbox uses an empty argId, which sets it apart from TEmail entries, whose
        // argId is the address itself.
        inboxItem.setArgId("");
        inboxItem.setTitle(context.getString(R.string.tmail_left_inbox_title));
        // The badge holds the total unread count read at build time; the item is not updated
        // afterwards.
        inboxItem.setUnread(NativeApiServices.ChatServer.getTotalUnreadCount());
        // Both the view type and the session flag of the default inbox are set to 4096.
        inboxItem.putParamValue(VIEW_TYPE_KEY, String.valueOf(4096));
        inboxItem.putParamValue(SHOW_TITLE_KEY, YES);
        inboxItem.putParamValue(NO_JUMP_ACTIVITY_KEY, YES);
        inboxItem.putParamValue("session_flag", String.valueOf(4096));
        items.add(inboxItem);
        //TEmail收件箱
        List<String> details = new TmailInitManager().getTemails();//tmail集合
        // The address list is reversed before use, and a null list is skipped both here and in the
        // size check below.
        if (details != null) Collections.reverse(details);
        if (details != null && details.size() > 0) {
            int size = details.size();
            for (int i = 0; i < size; i++) {
                String detail = details.get(i);
                // Empty addresses produce no entry.
                if (!TextUtils.isEmpty(detail)) {
                    PanelItem tempItem = new PanelItem();
                    tempItem.setArgId(detail);
                    //获取本地昵称
                    String nickName = NativeApiServices.ContactServer.getPrivateSetting(detail, "display_name");
                    if (!TextUtils.isEmpty(nickName)) {
                        tempItem.setTitle(nickName);
                    } else {
                        tempItem.setTitle(detail);
                    }
                    // TEmail entries use 4112 for both view type and session flag and are also
                    // marked with is_temail.
                    tempItem.putParamValue(VIEW_TYPE_KEY, String.valueOf(4112));
                    tempItem.putParamValue(NO_JUMP_ACTIVITY_KEY, YES);
                    tempItem.putParamValue(SHOW_TITLE_KEY, YES);
                    tempItem.putParamValue(IS_TEMAIL_KEY, YES);
                    tempItem.putParamValue("session_flag", String.valueOf(4112));
                    items.add(tempItem);
                }
            }
        }
        return items;
    }

    /**
     * 构建消息类别
     */
    private static List<PanelItem> buildOtherFunMenu(Context context) {
        // Titles, icons and sessionFlags are indexed together. An empty title yields a
        // placeholder, and the flag at that index is never read.
        String[] titles = context.getResources().getStringArray(R.array.notice_left_menu);
        String[] icons = context.getResources().getStringArray(R.array.notice_left_menu_icon);

        int[] sessionFlags = new int[]{
                4097,
                4116,
                4098,
                4115,
                4100,
                -1,
                4101
        };

        int length = titles.length;

        List<PanelItem> dataList = new ArrayList<>();

        for (int i = 0; i < length; i++) {
            // An empty title becomes a divider placeholder, which is null only when the context is
            // null.
            if (TextUtils.isEmpty(titles[i])) {
                PanelItem item = buildPlaceHolder(context);
                if (item != null)
                    dataList.add(item);
            } else {
                PanelItem item = new PanelItem();
                item.setArgId("");
                item.setTitle(titles[i]);
                item.setAvatar(icons[i]);
                // The show-title and no-jump markers are set only when BusinessNoticeHelper
                // reports data for this session flag; otherwise neither parameter is present.
                boolean isShowDataCurrent = showFunctionTitle(context, sessionFlags[i]);
                if (isShowDataCurrent) {
                    item.putParamValue(SHOW_TITLE_KEY, YES);
                    item.putParamValue(NO_JUMP_ACTIVITY_KEY, YES);
                }
                item.putParamValue("session_flag", String.valueOf(sessionFlags[i]));
                // The view type is 4102 only when the session flag is 4102; every other flag gets
                // 4113.
                if (sessionFlags[i] == 4102) {
                    item.putParamValue(VIEW_TYPE_KEY, String.valueOf(4102));
                } else {
                    item.putParamValue(VIEW_TYPE_KEY, String.valueOf(4113));
                }

                dataList.add(item);
            }
        }
        return dataList;
    }

    /**
     * A null context returns false without asking the helper; the context itself is not passed on.
     */
    private static boolean showFunctionTitle(Context context, int sessionFlag) {
        if (context != null) {
            //当前页面是否有数据显示
            return BusinessNoticeHelper.isShowDataCurrent(sessionFlag);
        }
        return false;
    }

    /**
     * Creates a full-width view 10dp high with a -0.5dp top margin and the skin colour
     * backgroundColor_dark as background. It returns null for a null context, and the caller skips
     * such items.
     */
    private static PanelItem buildPlaceHolder(Context mContext) {
        if (mContext != null) {
            PanelItem item = new PanelItem();
            View divide = new View(mContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(10f));
            params.setMargins(0, ScreenUtil.dp2px(-0.5f), 0, 0);
            IMSkinUtils.setViewBgColor(divide, "backgroundColor_dark");
            divide.setLayoutParams(params);
            item.setCustomView(divide);
            return item;
        } else {
            return null;
        }
    }

}
