/*
 * Supplies the notice fragment as a tab window and reacts to tab events and the back key. An event
 * of type 1 records the current tab position and, when no temail account exists, opens the
 * add-temail screen. A later event reporting a different tab closes the drawer after 300 ms. The
 * back key closes the drawer instead of going back while isDrawerOpen is set; otherwise the base
 * plugin decides. Drawer closing is sent as an action through the action dispatcher rather than
 * calling the fragment.
 */
package com.calsatec.lego;

import android.content.Context;
import android.view.KeyEvent;

import com.prinoren.framework.UITemplateEvent;
import com.prinoren.framework.WindowPlugin;
import com.syvero.tdispatcher.TaskDispatcher;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.common.util.IMContextUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailInitManager;
import com.calsatec.notification.business.BusinessNoticeAction;
import com.calsatec.notification.business.BusinessNoticeFragment;
import com.calsatec.register.AddNewTemailFragment;

import java.util.List;

public class TemailTabPlugin extends WindowPlugin {
    /**
     * -1 means no type-1 event has arrived yet; while it stays -1, no tab switch closes the
     * drawer.
     */
    private int tabPosition = -1; // 之前打开的tab位置
    public static boolean isDrawerOpen = false;
    @Override
    public Object getWindow(Context context) {
        return new BusinessNoticeFragment();
    }

    @Override
    public int getWindowType() {
        return 1;
    }

    @Override
    public void onWindowEvent(UITemplateEvent msgEvent) {
        if (1 == msgEvent.getEventType()) {
            tabPosition = msgEvent.getCurrentTabPosition();
            // 没有Temail时打开添加Temail界面
            TmailInitManager manager = new TmailInitManager();
            List<String> temails = manager.getTemails();
            // Both a null list and an empty list count as having no account.
            if (temails == null || temails.isEmpty()) {
                MessageModel.getInstance().openSingleFragment(IMContextUtils.getAppContext(), null, null, null, AddNewTemailFragment.class, SingleFragmentActivity.FLAG_PUSH, false);
            }
        } else if (tabPosition != -1 && msgEvent.getCurrentTabPosition() != tabPosition) {
            // 切换到其他tab,要关闭抽屉至最初状态
            TaskDispatcher.postMainDelayed(new Runnable() {
                @Override
                public void run() {
                    closeDrawer();
                }
            }, 300);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When the drawer is open, the back press is consumed and the base handler never
                // sees it.
                if (isDrawerOpen) {
                    closeDrawer();
                    consumed = true;
                } else {
                    consumed = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    private void closeDrawer() {
        ActionDispatcher.getInstance()
                .dispatch(BusinessNoticeAction.closeDrawer());
    }
}
