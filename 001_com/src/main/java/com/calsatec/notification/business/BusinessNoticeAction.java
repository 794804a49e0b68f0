/*
 * Factory for the named actions the session-list screen sends to its view state. Each static
 * method packs its arguments into a LightBundle under fixed string keys and pairs it with an
 * action name; of takes alternating key and value arguments. Every session-load variant ends in
 * loadSessionAction(LightBundle). That method stamps a_session_update_time from a shared, strictly
 * increasing counter, so receivers can tell newer loads from stale ones. Names and keys are
 * matched only as strings, so renaming one silently breaks the pairing.
 */
package com.calsatec.notification.business;

import android.content.Context;

import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.view.panel.PanelItem;
import com.calsatec.sdk.message.CTNSession;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 会话列表页（BusinessNoticeFragment / BusinessNoticeViewState）的动作：名字与参数键即
 * ViewState 的 {@code @Action} 和界面的 {@code @ActionResolve} 读取的名字。
 * 每个加载动作都带上请求时间 a_session_update_time，界面只接受比上次更新的结果。
 */
public class BusinessNoticeAction extends AbstractAction {

    public static final String CLOSE_DRAWER = "CLOSE_DRAWER";
    public static final String LOAD_SESSION = "load_session_action";
    public static final String CLICK_MENU = "click_menu_action";
    public static final String CLICK_MENU_ITEM = "click_menu_item_action";
    public static final String CLICK_SESSION_ITEM = "click_session_item";
    public static final String CONNECTIVITY = "connectivity_action";
    public static final String IMPORT_MOBILE_CONTACT = "import_mobile_contact";
    public static final String GET_SESSION_HEADER = "get_session_header";
    public static final String TRY_LOGIN = "try_login";
    public static final String NET_STATUS_CHANGE = "net_status_change";
    public static final String CONNECTION_STATUS_CHANGE = "connection_status_change";
    public static final String SESSION_ARCHIVE = "business_notice_archive_action";
    public static final String DELETE_BY_TALKER = "delete_session_by_talker_temail";
    public static final String FILL_TITLE_AVATAR = "fill_title_avatar";

    /**
     * 最近一次发出的请求时间。请求时间取发出时刻之后的 1 毫秒，并且严格递增：
     * 与界面创建同一毫秒、或彼此同一毫秒发出的加载，都仍比之前的更新。
     */
    private static final AtomicLong sLastUpdateTime = new AtomicLong();

    public BusinessNoticeAction(String name, LightBundle bundle) {
        // A null bundle is replaced, so every action carries a non-null bundle.
        super(name, bundle != null ? bundle : new LightBundle());
    }

    private static BusinessNoticeAction of(String name, Object... keyValues) {
        LightBundle bundle = new LightBundle();
        // Arguments are read as (key, value) pairs, and the i + 1 bound drops a trailing unpaired
        // key, e.g. ("a", 1, "b") stores only a=1. A key that is not a String makes the cast throw
        // ClassCastException.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            bundle.putValue((String) keyValues[i], keyValues[i + 1]);
        }
        return new BusinessNoticeAction(name, bundle);
    }

    private static long nextUpdateTime() {
        // Lock-free retry: if another thread changes the stored value between get and
        // compareAndSet, the swap fails and the time is computed again.
        while (true) {
            long last = sLastUpdateTime.get();
            // Example: with last = 1000 and the clock at 1000, next is 1001. A second call in the
            // same millisecond gets max(1001, 1002) = 1002. If the clock moves back to 900, next
            // is still last + 1.
            long next = Math.max(System.currentTimeMillis() + 1, last + 1);
            if (sLastUpdateTime.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    public static BusinessNoticeAction closeDrawer() {
        return of(CLOSE_DRAWER);
    }

    /**
     * 加载会话：sessionId 为空时按菜单 flag 与 temail（空为全部 temail）加载整个列表，
     * 否则只加载这一条会话。
     */
    public static BusinessNoticeAction loadSessionAction(int flag, String temail, String sessionId,
                                                         boolean fromDB, boolean isArchive) {
        LightBundle bundle = new LightBundle();
        bundle.putValue("a_session_flag", flag);
        bundle.putValue("a_temail", temail);
        bundle.putValue("a_session_id", sessionId);
        bundle.putValue("a_from_db", fromDB);
        bundle.putValue("a_is_archive", isArchive);
        return loadSessionAction(bundle);
    }

    /**
     * 重新加载一条会话（单聊）。
     */
    public static BusinessNoticeAction loadSessionAction(String sessionId) {
        // chatType 0 is stored explicitly in the bundle rather than left out.
        return loadSessionAction(sessionId, 0);
    }

    /**
     * 重新加载一条会话，chatType 为会话类型（0 单聊、1 群聊、2 话题）。
     */
    public static BusinessNoticeAction loadSessionAction(String sessionId, int chatType) {
        LightBundle bundle = new LightBundle();
        bundle.putValue("a_session_id", sessionId);
        bundle.putValue("a_chat_type", chatType);
        return loadSessionAction(bundle);
    }

    /**
     * 重新加载我（myTmail）与 talkerTmail 之间的会话。
     */
    public static BusinessNoticeAction loadSessionAction(String talkerTmail, String myTmail) {
        // The parameter order differs from the call below: talkerTmail comes first here, but
        // makeSession receives myTmail first. The resulting id is reloaded as a single chat.
        return loadSessionAction(ChatUtils.makeSession(myTmail, talkerTmail));
    }

    /**
     * 以给定的参数加载（没有会话 id 时为整个列表）；参数包里补上请求时间。
     */
    public static BusinessNoticeAction loadSessionAction(LightBundle bundle) {
        // The caller's bundle is changed in place, so reusing it for a second action overwrites
        // its update time.
        if (bundle == null) {
            bundle = new LightBundle();
        }
        // The time is taken when the action is created, not when it is handled, so the order of
        // creation decides which result counts as newer.
        bundle.putValue("a_session_update_time", nextUpdateTime());
        return new BusinessNoticeAction(LOAD_SESSION, bundle);
    }

    public static BusinessNoticeAction clickMenuAction(Context context) {
        return of(CLICK_MENU, "a_context", context);
    }

    public static BusinessNoticeAction clickMenuItemAction(PanelItem panelItem) {
        return of(CLICK_MENU_ITEM, "a_panel_item", panelItem);
    }

    /**
     * This key uses the s_ prefix, unlike the a_ keys of the other actions.
     */
    public static BusinessNoticeAction clickSessionItemAction(CTNSession session) {
        return of(CLICK_SESSION_ITEM, "s_session_bean", session);
    }

    public static BusinessNoticeAction connectivityChanged(Context context) {
        return of(CONNECTIVITY, "a_context", context);
    }

    public static BusinessNoticeAction importMobileContact(Context context) {
        return of(IMPORT_MOBILE_CONTACT, "a_context", context);
    }

    public static BusinessNoticeAction getSessionTitle(int sessionFlag, String temail) {
        return of(GET_SESSION_HEADER, "a_session_flag", sessionFlag, "a_temail", temail);
    }

    public static BusinessNoticeAction tryLogin(String temail) {
        return of(TRY_LOGIN, "a_temail", temail);
    }

    /**
     * The NET_STATUS_CHANGE name carries the CDTP connection state, while CONNECTION_STATUS_CHANGE
     * below carries one temail's login state.
     */
    public static BusinessNoticeAction onCDTPConnectStatusChange(boolean connected) {
        return of(NET_STATUS_CHANGE, "a_net_status_change", connected);
    }

    public static BusinessNoticeAction onLoginStatusChange(String temail, boolean loggedIn) {
        return of(CONNECTION_STATUS_CHANGE, "a_temail", temail, "a_connection_status", loggedIn);
    }

    public static BusinessNoticeAction sessionArchive(String sessionId, boolean archive) {
        return of(SESSION_ARCHIVE, "a_session_id", sessionId, "a_is_archive", archive);
    }

    public static BusinessNoticeAction deleteSessionByTalkerTemail(String talkerTemail) {
        return of(DELETE_BY_TALKER, "a_talker_temail", talkerTemail);
    }

    public static BusinessNoticeAction fillTitleAvatar() {
        return of(FILL_TITLE_AVATAR);
    }
}
