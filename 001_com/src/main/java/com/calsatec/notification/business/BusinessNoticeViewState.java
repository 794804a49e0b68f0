/*
 * Handles the session-list screen's named actions: each @Action method reads inputs from a
 * LightBundle (mostly "a_" keys), does its work through NativeApiServices or helper managers, and
 * answers by resolving or rejecting the ActionPromise, usually with "s_" result keys added. A full
 * session load stores the selected menu flag and temail, and filter then uses them to cut down
 * this load and every single-session reload after it. The panel menu list is built once and then
 * updated in place, and per-temail login state is cached in NoticeMenuUtils.temailStatus, with a
 * status-change action dispatched only when a cached value changes. Several handlers are
 * synchronized on the instance, and tryLogin uses its own lock.
 */
package com.calsatec.notification.business;

import android.content.Context;
import android.text.TextUtils;

import com.syvero.tdispatcher.TaskDispatcher;
import com.syvero.tutils.NetworkUtils;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.view.panel.PanelItem;
import com.calsatec.module.TmailInitManager;
import com.calsatec.notification.model.BusinessNoticeModel;
import com.calsatec.notification.utils.NoticeMenuUtils;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.GroupChatManager;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.push.ConnectivityReceiver;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息会话列表的状态
 *
 * */

public class BusinessNoticeViewState extends AbstractViewState {
    private List<PanelItem> mPanelList;

    /**
     * Menu flag last chosen in a full load; its starting value makes filter keep every
     * non-archived session.
     */
    private int preMenuFlag = 4096;

    /**
     * Temail last chosen in a full load; empty means filter by preMenuFlag instead of by temail.
     */
    private String preTemail = "";

    private final Object checkLoginLock = new Object();

    private BusinessNoticeModel mModel;

    public BusinessNoticeViewState() {
        mModel = new BusinessNoticeModel();
    }

    @Action("CLOSE_DRAWER")
    public void closeDrawer(LightBundle bundle, ActionPromise promise) {
        promise.resolve(bundle);
    }

    /*查询会话*/
    @Action("load_session_action")
    public synchronized void onLoadSession(LightBundle bundle, ActionPromise promise) {
        // Loading comes first, but filtering waits until the new menu state is stored, so a menu
        // change applies to this same load.
        List<CTNSession> sessions = loadSession(bundle);

        String sessionId = bundle.getString("a_session_id", "");

        // Only a full-list load updates the filter state; a single-session reload keeps the last
        // menu and temail.
        if (TextUtils.isEmpty(sessionId)) {
            try {
                int flag = bundle.getInt("a_session_flag", 0);

                // Always overwritten, so a load without a temail goes back to flag-based
                // filtering.
                preTemail = bundle.getString("a_temail", "");

                // A flag of 0 keeps the previous menu flag.
                if (flag != 0) {
                    preMenuFlag = flag;
                }
            } catch (Exception ignore) {
            }
        }


        sessions = filter(sessions, bundle);

        bundle.putValue("s_update_session", sessions);

        promise.resolve("load_session_action", bundle);
    }

    /*添加小助手*/
    @Action("add_assistant_action")
    public void addAssistant(LightBundle bundle, ActionPromise promise) {
        CTNSession bean = (CTNSession) bundle.getValue("s_session_bean");

        // Uses the first of the user's own temails to own the assistant session, builds the
        // session id from that temail and the assistant address, and saves it with
        // ChatDBManager.addSession.
        String temail = NativeApiServices.ContactServer.jGetMyTmailList().get(0).getTemail();
        String assistantTmail = "assistanttalker@notice.example";

        bean.setMyTmail(temail);
        bean.setTalkerTmail(assistantTmail);
        bean.setSessionId(ChatUtils.makeSession(temail, assistantTmail));

        ChatDBManager.addSession(bean);
        promise.resolve("add_assistant_action", bundle);
    }


    /*点击了更多菜单*/
    @Action("click_menu_action")
    public synchronized void clickMenu(LightBundle bundle, ActionPromise promise) {
        Context context = (Context) bundle.getValue("a_context");

        // Built on the first click and refreshed on later clicks, so item parameters set by
        // clickMenuItem stay on the reused items.
        if (mPanelList == null) {
            mPanelList = NoticeMenuUtils.buildFunMenuData(context);
        } else {
            mPanelList = NoticeMenuUtils.updateMenuData(context, mPanelList);
        }

        bundle.putValue("s_panel_menu_data", mPanelList);

        promise.resolve(bundle);

        // Runs after the resolve so the menu shows first; login changes found here arrive later as
        // separate dispatched actions.
        checkAllTemailState();
    }

    /**
     * 点击了功能菜单项
     */
    @Action("click_menu_item_action")
    public synchronized void clickMenuItem(LightBundle payload, ActionPromise promise) {
        PanelItem panelItem = (PanelItem) payload.getValue("a_panel_item");

        if (panelItem == null || mPanelList == null || mPanelList.isEmpty()) {
            promise.reject("click_menu_item_action", -1, "panel data is " +
                    "empty");
            return;
        }

        String currentTemail = panelItem.getArgId();

        // An item with no arg id sets "gone" to "no" on every item.
        if (TextUtils.isEmpty(currentTemail)) {
            String key = "gone";
            for (int i = 0; i < mPanelList.size(); i++) {
                mPanelList.get(i).putParamValue(key, "no");
            }

            payload.putValue("s_panel_menu_data", mPanelList);

            promise.resolve("click_menu_item_action", payload);

        } else {
            String key = "gone";
            // The clicked item and the one just before it get "yes"; every other item gets "no".
            // The earlier item keeps its "yes" because the loop has already passed it. Example:
            // [A,B,C] with B clicked ends as A yes, B yes, C no. A match at index 0 gets "no".
            for (int i = 0; i < mPanelList.size(); i++) {
                PanelItem curTemailItem = mPanelList.get(i);
                if (TextUtils.equals(panelItem.getArgId(), mPanelList.get(i).getArgId()) && i >
                        0) {
                    curTemailItem.putParamValue(key, "yes");
                    mPanelList.get(i - 1).putParamValue(key, "yes");
                } else {
                    curTemailItem.putParamValue(key, "no");
                }
            }

            payload.putValue("s_panel_menu_data", mPanelList);

            promise.resolve("click_menu_item_action", payload);
        }

    }

    /*点击会话*/
    @Action("click_session_item")
    public void clickSessionItem(LightBundle bundle, ActionPromise promise) {
        final CTNSession session = (CTNSession) bundle.getValue("s_session_bean");

        // Clears the unread count on the object at once so the row can redraw, while enterSession
        // runs on the IO thread, off the calling thread.
        session.setUnreadCount(0);

        TaskDispatcher.postIOThread(new Runnable() {
            @Override
            public void run() {
                NativeApiServices.ChatServer.enterSession(session.getSessionId());
            }
        });

        bundle.putValue("s_session_bean", session);
        promise.resolve("click_session_item", bundle);
    }

    @Action("connection_status_change")
    public void onLoginStatusChange(LightBundle payload, ActionPromise promise) {
        promise.resolve(payload);
    }

    @Action("net_status_change")
    public void onCDTPConnectStatusChange(LightBundle payload, ActionPromise promise) {
        promise.resolve("net_status_change", payload);

        checkAllTemailState();
    }


    /**
     * Checks each configured temail's login state, and changeTemailState dispatches only the ones
     * that differ from the cache.
     */
    private void checkAllTemailState() {
        List<String> temails = new TmailInitManager().getTemails();
        if (temails != null && temails.size() > 0) {
            for (String temail : temails) {
                boolean isLogin = NativeApiServices.linkIsLoggedIn(temail);
                changeTemailState(temail, isLogin);
            }
        }
    }


    @Action("try_login")
    public void tryLogin(LightBundle payload, ActionPromise promise) {
        // Separate lock so two login checks cannot run at once, without blocking the handlers that
        // lock the instance.
        synchronized (checkLoginLock) {
            String temail = (String) payload.getValue("a_temail");

            boolean isLoginSuccess = NativeApiServices.linkIsLoggedIn(temail);

            if (isLoginSuccess) {
                changeTemailState(temail, true);
            } else {
                // Records the logged-out state before asking ConnectivityReceiver to log in again.
                changeTemailState(temail, false);
                ConnectivityReceiver.tryLogin(temail);
            }
        }
    }

    private void changeTemailState(String temail, boolean isLogin) {
        Boolean result = NoticeMenuUtils.temailStatus.get(temail);

        // A missing entry or a changed value updates the cache and dispatches onLoginStatusChange;
        // repeating the same status sends nothing.
        if (result == null || result != isLogin) {
            NoticeMenuUtils.temailStatus.put(temail, isLogin);

            ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.onLoginStatusChange
                    (temail, isLogin));
        }
    }


    @Action("get_session_header")
    public void getSessionTitle(LightBundle payload, ActionPromise promise) {
        int sessionFlag = (int) payload.getValue("a_session_flag");

        String currentTemail = (String) payload.getValue("a_temail");

        // A header nickname is only looked up for flag 4112 with a temail given; every other case
        // is rejected with -1.
        if (sessionFlag != 4112) {
            promise.reject(-1, "current session not in temail");

            return;
        }

        if (TextUtils.isEmpty(currentTemail)) {
            promise.reject(-1, "current temail is null");
            return;
        }

        // The nickname comes from the temail's private "display_name" setting; an empty value is
        // rejected.
        String nickName = NativeApiServices.ContactServer.getPrivateSetting(currentTemail, "display_name");

        if (TextUtils.isEmpty(nickName)) {
            promise.reject(-1, "nick name is null");
            return;
        }

        payload.putValue("s_temail_nick_name", nickName);

        promise.resolve("get_session_header", payload);
    }

    @Action("delete_session_by_talker_temail")
    public void deleteSessionByTalkerTemail(LightBundle payload, ActionPromise promise) {
        promise.resolve("delete_session_by_talker_temail", payload);
    }

    @Action("fill_title_avatar")
    public void fillTitleAvatar(LightBundle payload, ActionPromise promise) {
    }

    @Action("connectivity_action")
    public void connectivityAction(LightBundle payload, ActionPromise promise) {
        Context context = (Context) payload.getValue("a_context");

        boolean isConnect = NetworkUtils.isNetworkAvailable(context);

        if (isConnect) {
            payload.putValue("s_connection", true);
        } else {
            payload.putValue("s_connection", false);
        }

        promise.resolve("connectivity_action", payload);
    }

    @Action("refresh_empty_action")
    public void refreshEmptyAction(LightBundle payload, ActionPromise promise) {
        promise.resolve("refresh_empty_action", payload);
    }

    /**
     * Fills in an empty title or avatar and returns true if any session was changed. Type 0 takes
     * them from the first two entries of the getTmailRNT result, and only when it has three
     * entries. Type 1 takes them from the locally stored group info. Other types are left as they
     * are.
     */
    private boolean fixSessionTitleAvatar(List<CTNSession> sessions) {
        boolean status = false;

        if (sessions == null || sessions.isEmpty()) {
            return false;
        }

        for (CTNSession session : sessions) {
            if (session == null) {
                continue;
            }

            String title = session.getTitle();
            String avatar = session.getAvatarId();

            switch (session.getType()) {
                case 0: {
                    String[] arr = ChatUtils.getTmailRNT(session.getMyTmail(), session
                            .getTalkerTmail());

                    if (arr.length == 3) {
                        if (TextUtils.isEmpty(title)) {
                            status = true;
                            session.setTitle(arr[0]);
                        }

                        if (TextUtils.isEmpty(avatar)) {
                            status = true;
                            session.setAvatarId(arr[1]);
                        }

                    }
                    break;
                }
                case 1: {
                    TNPGroupChat groupChat = GroupChatManager.getInstance().getGroupInfoFromLocal
                            (session.getMyTmail(), session.getTalkerTmail());

                    if (TextUtils.isEmpty(title) && groupChat != null) {
                        status = true;

                        session.setTitle(groupChat.getGroupName());
                    }

                    if (TextUtils.isEmpty(avatar) && groupChat != null) {
                        status = true;

                        session.setAvatarId(groupChat.getGroupChatHeadImage());
                    }

                    break;
                }
            }
        }
        return status;
    }

    /**
     * Chooses the source in priority order: a session id loads just that session, else an empty
     * temail loads all of the user's temails, else only the given one. a_from_db picks the local
     * session list over the server call.
     */
    private synchronized List<CTNSession> loadSession(LightBundle bundle) {
        String sessionId = bundle.getString("a_session_id", "");

        List<CTNSession> result = new ArrayList<>();

        if (!TextUtils.isEmpty(sessionId)) {
            int chatType = bundle.getInt("a_chat_type", 0);

            CTNSession session = NativeApiServices.ChatServer.getSession(chatType, sessionId, false, 0);
            if (session != null) {
                result.add(session);
            }
            return result;
        }

        String temail = bundle.getString("a_temail", "");
        boolean isArchived = bundle.getBoolean("a_is_archive", false);

        if (TextUtils.isEmpty(temail)) {
            List<String> tmails = ContactManager.getInstance().getMyTemailList();

            // No own temails means an empty list, not a server call.
            if (tmails == null || tmails.size() == 0) {
                return result;
            }

            if (bundle.getBoolean("a_from_db", false)) {
                result = NativeApiServices.ChatServer.getSessionList(tmails, isArchived);
            } else {

                result = NativeApiServices.ChatServer.getSessionListFromServer(tmails, isArchived);
            }
        } else {
            if (bundle.getBoolean("a_from_db", false)) {
                result = NativeApiServices.ChatServer.getSessionList(temail, isArchived);
            } else {
                List<String> ms = new ArrayList<>();
                ms.add(temail);
                result = NativeApiServices.ChatServer.getSessionListFromServer(ms, isArchived);
            }
        }

        return result;
    }

    /*根据菜单过滤单条会话*/
    private List<CTNSession> filter(List<CTNSession> bean, LightBundle bundle) {
        // Never returns null; null entries are skipped.
        List<CTNSession> result = new ArrayList<>();

        if (bean == null || bean.size() == 0) {
            return result;
        }

        for (CTNSession session : bean) {
            if (session == null) {
                continue;
            }

            boolean isArchive = session.isArchived();

            // With no temail chosen, the menu flag decides: 4096 keeps all non-archived, 4098 VIP
            // non-archived, 4097 type 1 non-archived, 4116 type 2 non-archived, and 4115 only
            // archived. Any other flag, 4112 included, keeps nothing.
            if (TextUtils.isEmpty(preTemail)) {
                switch (preMenuFlag) {
                    case 4096: {
                        if (!isArchive) {
                            result.add(session);
                        }
                        break;
                    }
                    case 4098: {
                        if (session.isVIP() && !isArchive) {
                            result.add(session);
                        }
                        break;
                    }
                    case 4097: {
                        if (session.getType() == 1 &&
                                !isArchive) {
                            result.add(session);
                        }
                        break;
                    }
                    case 4116: {
                        if (session.getType() == 2 && !isArchive) {
                            result.add(session);
                        }
                        break;
                    }
                    case 4115: {
                        if (isArchive) {
                            result.add(session);
                        }
                        break;
                    }
                    default:
                        break;
                }

            } else {
                // With a temail chosen, flag 4115 keeps every session, archived or not; any other
                // flag keeps only non-archived ones.
                if (preMenuFlag == 4115) {
                    result.add(session);
                } else {
                    if (!isArchive) {
                        result.add(session);
                    }
                }
            }
        }

        return result;
    }

    @Action("get_newFriends_num")
    public void getNewFriendsNum(final LightBundle bundle, final ActionPromise promise) {
        AndroidRouter.open("toon", "tcontactProvider",
                "/getNewFriendNum").call(new Resolve<Object>() {
            @Override
            public void call(Object obj) {
                // A null result leaves the promise unresolved.
                if (obj != null) {
                    int newFriendsNum = (int) obj;
                    bundle.putValue("s_newFriends_num", newFriendsNum);

                    promise.resolve(bundle);
                }
            }
        });
    }

    @Action("import_mobile_contact")
    public void importMobileContact(final LightBundle bundle, final ActionPromise promise) {

        Map<String, Object> params = new HashMap<>();

        Object activity = bundle.getValue("a_context");

        // The context is passed to the contact provider under the key "activity".
        params.put("activity", activity);

        AndroidRouter.open("toon", "tcontactProvider",
                "/getMobileContacts", params).call(new Resolve<Object>() {

            @Override
            public void call(Object obj) {
                // Both success and failure resolve the promise; the outcome is only the boolean
                // status, true when the provider returned a non-null result.
                bundle.putValue("a_import_mobile_status", obj != null);
                promise.resolve(bundle);
            }
        }, new Reject() {

            @Override
            public void call(Exception e) {
                bundle.putValue("a_import_mobile_status", false);
                promise.resolve(bundle);
            }
        });
    }


    /**
     * 项 刷新
     */
    @Action("state_partial_refresh")
    public void refreshItem(LightBundle bundle, ActionPromise promise) {
        // Resolved under "ui_refresh_item", not under the action's own name.
        promise.resolve("ui_refresh_item", bundle);
    }

    /**
     *  会话归档或者取消归档
     */
    @Action("business_notice_archive_action")
    public void sessionArchive(LightBundle payload, ActionPromise promise){
        String sessionId = (String) payload.getValue("a_session_id");
        boolean isArchived = (boolean) payload.getValue("a_is_archive");
        CdtpError cdtpError = NativeApiServices.ChatServer.setSessionArchiveStatus(sessionId,isArchived);
        // Resolves only when the error code is ERROR_NO_ERROR. A null error is rejected with code
        // -1 and a null description.
        if ( cdtpError != null && cdtpError.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR){
            promise.resolve("business_notice_archive_action",payload);
        }else{
            promise.reject("business_notice_archive_action", cdtpError != null ? cdtpError.getErrorCode() : -1,
                    cdtpError != null ? cdtpError.getDescription() : null);
        }

    }

}
