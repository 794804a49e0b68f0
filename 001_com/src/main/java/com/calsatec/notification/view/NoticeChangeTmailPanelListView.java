/*
 * Builds the panel rows once, in the constructor: the given temails, or TmailInitManager's list
 * when the argument is null, go through buildItems before reaching ListPanel.
 */
package com.calsatec.notification.view;

import android.app.Activity;
import android.text.TextUtils;

import com.calsatec.common.view.panel.ListPanel;
import com.calsatec.common.view.panel.PanelItem;
import com.calsatec.module.TmailInitManager;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换 temail 的弹出列表：每行一个我的 temail（标题为其昵称 display_name，没有时为地址），
 * 行的 argId 为 temail 地址；点选后由 setOnClickListener 的回调收到该行。
 */
public class NoticeChangeTmailPanelListView extends ListPanel {

    /**
     * @param temails 要列出的 temail；为 null 时列出本机全部 temail
     */
    public NoticeChangeTmailPanelListView(Activity activity, List<String> temails) {
        super(activity, buildItems(temails != null ? temails : new TmailInitManager().getTemails()));
    }

    /**
     * Keeps the input order and skips null or empty entries, and each remaining temail costs one
     * getPrivateSetting lookup. Example: an address with no display_name gets the address itself
     * as its title.
     */
    static List<PanelItem> buildItems(List<String> temails) {
        List<PanelItem> items = new ArrayList<>();
        for (String temail : temails) {
            if (TextUtils.isEmpty(temail)) {
                continue;
            }
            PanelItem item = new PanelItem();
            item.setArgId(temail);
            String nickName = NativeApiServices.ContactServer.getPrivateSetting(temail, "display_name");
            item.setTitle(TextUtils.isEmpty(nickName) ? temail : nickName);
            items.add(item);
        }
        return items;
    }
}
