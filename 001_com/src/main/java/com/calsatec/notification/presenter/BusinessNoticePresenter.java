package com.calsatec.notification.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.email.t.message.R;
import com.syvero.tdispatcher.TaskDispatcher;
import com.syvero.tlog.TLog;
import com.syvero.toon.scan.utils.RxBus;
import com.syvero.tutils.ThreadPool;
import com.syvero.tutils.ui.ToastUtil;
import com.solbeto.router.Resolve;
import com.calsatec.chat.model.ChatBaseModel;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.view.MsgPolymerizationFragment;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.common.view.panel.PanelItem;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailModel;
import com.calsatec.module.bean.RefreshTabCountEvent;
import com.calsatec.notification.bean.TNNoticeCustomCell;
import com.calsatec.notification.business.BusinessNoticeAction;
import com.calsatec.notification.business.BusinessNoticeAdapter;
import com.calsatec.notification.business.BusinessNoticeHelper;
import com.calsatec.notification.contract.BusinessNoticeContract;
import com.calsatec.notification.model.BusinessNoticeModel;
import com.calsatec.notification.setting.TmailSettingFragment;
import com.calsatec.notification.utils.CustomSessionUtils;
import com.calsatec.notification.view.TNNoticeCustomView;
import com.calsatec.recyclebin.RecycleBinFragment;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.listener.IChatListener;
import com.calsatec.sdk.listener.IGroupListener;
import com.calsatec.sdk.listener.ITopicListener;
import com.calsatec.sdk.listener.TopicListener;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * notice session列表页Presenter类
 */
public class BusinessNoticePresenter implements BusinessNoticeContract.Presenter, BusinessNoticeAdapter.OnSessionAdapterListener {
    private static final String TAG = BusinessNoticePresenter.class.getSimpleName();
    private BusinessNoticeContract.View mView;
    private BusinessNoticeContract.Model mModel;
    private BusinessNoticeAdapter mDataAdapter;
    private CompositeSubscription mSubscriptions;
    /**
     * 当前是哪个Tab下的数据
     */
    private String mCurTmail = "";
    private int mCurMenuFlag = 4096;

    public BusinessNoticePresenter(BusinessNoticeContract.View view) {
        mView = view;
        mModel = new BusinessNoticeModel();
        initCustomSessionList();

        //注册监听
        NativeApiServices.GroupServer.addListener(mGroupListener);
        NativeApiServices.ChatServer.addListener(mChatListener);
        TopicListener.addCallback(mTopicListener);
    }

    /**
     * 初始化自定义notice会话列表数据源
     */
    private void initCustomSessionList() {
        CustomSessionUtils.putCustomSessionData(null, true);
        CustomSessionUtils.buildCustomSessionList();
    }

    @Override
    public BusinessNoticeAdapter getAdapter(Context context) {
        if (mDataAdapter == null) {
            mDataAdapter = new BusinessNoticeAdapter(context, this);
        }
        return mDataAdapter;
    }

    /**
     * 加载session数据
     */
    public void loadSessions(String sessionId) {
        loadSessions(sessionId, true, mCurMenuFlag == 4115);
    }

    @Override
    public void loadSessions(String sessionId, boolean fromDB, boolean isArchive) {
        if (mView != null && mDataAdapter != null) {
            if (!TextUtils.isEmpty(sessionId) && !sessionId.contains(mCurTmail)) {
                return;
            }
            ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.loadSessionAction(mCurMenuFlag, mCurTmail, sessionId, fromDB, isArchive));
        } else {
            IMLog.log_i(TAG, "load session not deal!");
        }
    }

    private void refreshCorner(int totalUnreadCount) {
        int result = totalUnreadCount == 0 ? mModel.getSessionUnReadCount(null) : totalUnreadCount;
        RefreshTabCountEvent refreshTabCountEvent = new RefreshTabCountEvent(result);
        RxBus.getInstance().send(refreshTabCountEvent);
    }

    /**
     * Tab不流转
     * 双击tab，从最顶部到最底部的顺序为：数字未读->红点未读->无未读数据
     */
    @Override
    public void doubleClickTab(int firstVisiblePos, int lastVisiblePos) {
        if (mDataAdapter != null) {
            List<CTNSession> dataList = mDataAdapter.getData();
            if (dataList == null || dataList.size() == 0) {
                return;
            }

            boolean hasNumber = false;
            int beforeNumberPos = -1;
            int afterNumberPos = -1;

            boolean hasDot = false;
            int beforeDotPos = -1;
            int afterDotPos = -1;

            int size = dataList.size();
            if (lastVisiblePos == size) {
                firstVisiblePos = lastVisiblePos;
            }
            for (int i = 0; i < size; i++) {
                CTNSession bean = dataList.get(i);
                if (bean.getUnreadCount() > 0 && !bean.isNoDisturb()) {
                    //有未读数数据
                    hasNumber = true;
                    if (beforeNumberPos < 0 && i <= firstVisiblePos) {
                        //当前屏上未读数数据项
                        beforeNumberPos = i;
                    } else if (i > firstVisiblePos && afterNumberPos < 0) {
                        //当前屏下未读数数据项
                        afterNumberPos = i;
                    }
                } else if (!hasNumber && bean.isNoDisturb() && bean.getUnreadCount() > 0) {
                    hasDot = true;
                    //有红点数据
                    if (beforeDotPos < 0 && i <= firstVisiblePos) {
                        //当前屏上红点数据项
                        beforeDotPos = i;
                    } else if (i > firstVisiblePos && afterDotPos < 0) {
                        //当前屏下红点数据项
                        afterDotPos = i;
                    }
                }
            }

            if (hasNumber) {
                if (afterNumberPos < 0) {
                    mView.scrollToPosition(beforeNumberPos < 0 ? 0 : beforeNumberPos);
                } else {
                    mView.scrollToPosition(afterNumberPos);
                }
            } else if (hasDot) {
                if (afterDotPos < 0) {
                    mView.scrollToPosition(beforeDotPos < 0 ? 0 : beforeDotPos);
                } else {
                    mView.scrollToPosition(afterDotPos);
                }
            } else {
                mView.scrollToPosition(0);
            }
        } else {
            mView.scrollToPosition(0);
        }
    }

    @Override
    public void onDestroyPresenter() {
        if (mDataAdapter != null) {
            mDataAdapter.replaceList(null);
        }
        //取消SDK监听
        NativeApiServices.GroupServer.removeListener(mGroupListener);
        NativeApiServices.ChatServer.removeListener(mChatListener);
        TopicListener.removeCallback(mTopicListener);

        //取消所有正在进行的任务
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
        }
    }

    @Override
    public void changeMyTmail(String feedId) {
        mCurTmail = feedId;
    }

    private CompositeSubscription getSubscriptions() {
        if (mSubscriptions == null) {
            mSubscriptions = new CompositeSubscription();
        }
        return mSubscriptions;
    }

    @Override
    public void updateTopChatStatus(final CTNSession bean) {
        if (bean != null) {
            Subscription subscription = TmailModel.getInstance()
                    .setTopStatus(bean.getSessionId(), !bean.isTop())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Boolean success) {
                            if (mView != null && mModel != null && mDataAdapter != null) {
                                CTNSession session = mModel.getSession(bean.getSessionId());
                                mDataAdapter.adjustTopStatus(session);
                            }
                        }
                    });

            getSubscriptions().add(subscription);
        }
    }

    @Override
    public void updateUnReadStatus(final CTNSession bean, boolean isRead) {
        if (mView == null) {
            IMLog.log_i(TAG, "updateUnReadStatus.error: mView is null");
            return;
        }

        String sessionId = bean.getSessionId();
        if (isRead) {
            TaskDispatcher.exec(new Runnable() {
                @Override
                public void run() {
                    NativeApiServices.ChatServer.quitSession(sessionId);
                }
            });
        } else {
            ChatDBManager.setSessionReadStatus(sessionId, false);
        }
        bean.setUnreadCount(isRead ? 0 : 1);
        if (mDataAdapter != null) {
            mDataAdapter.replaceItem(bean, mDataAdapter.getSessionIndex(sessionId));
        }
        refreshCorner(0);
    }

    @Override
    public void deleteItem(final CTNSession bean) {
        MessageModel.getInstance().showDialogWithTitleAndButtons(mView.getContext(), "",
                getString(R.string.message_notice_delete_session_confirm),
                getString(R.string.delete), mView.getContext().getResources().getColor(R.color.c1),
                getString(R.string.cancel), mView.getContext().getResources().getColor(R.color.c8),
                new Resolve<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result != 1 || bean == null || mDataAdapter == null || mModel == null) {
                            return;
                        }
                        //清除未读记录
                        updateUnReadStatus(bean, true);
                        dealDeleteSession(bean);
                    }
                });
    }

    private void dealDeleteSession(final CTNSession bean) {
        if (bean != null) {
            final String sessionId = bean.getSessionId();
            TaskDispatcher.exec(new Runnable() {
                @Override
                public void run() {
                    final CdtpError cdtpError = mModel.deleteSession(sessionId);
                    ChatBaseModel chatBaseModel = new ChatBaseModel();
                    chatBaseModel.clearChatMessage(sessionId, bean.getTalkerTmail(), bean.getMyTmail(), bean.getType());
                    ThreadPool.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDataAdapter != null && cdtpError != null && cdtpError.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
                                mDataAdapter.deleteItem(mDataAdapter.getSessionIndex(sessionId));
                                if (mDataAdapter.getData() != null && mDataAdapter.getData().isEmpty()) {
                                    mView.showViewType(2);
                                }
                            } else {
                                ToastUtil.showErrorToast(mView.getContext().getString(R.string.delete_fail));
                            }
                        }
                    });
                }
            });
        }
    }

    private String getString(int id) {
        return mView != null ? mView.getContext().getString(id) : "";
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onShow() {
        loadSessions("");
    }

    private void showCustomSessionItemLongDialog(final TNNoticeCustomView customView) {
        List<String> dialogList = new ArrayList<>();
        dialogList.add(mView.getContext().getString(R.string.delete));
        MessageModel.getInstance().showOperateDialog(mView.getContext(), dialogList, null, 0, false, new Resolve<Integer>() {
            @Override
            public void call(final Integer result) {
                if (result != null && result == 0) {
                    TNNoticeCustomCell tempCell = (TNNoticeCustomCell) customView.getTag();
                    if (tempCell != null) {
                        customView.deleteCustomClick(tempCell.getContent());
                        CustomSessionUtils.removeCustomSession(tempCell);
                        mDataAdapter.deleteItem(mDataAdapter.getSessionIndex(tempCell.getSessionId()));
                    }
                }
            }
        });
    }

    @Override
    public void onBubbleDisappear(final CTNSession bean) {
        updateUnReadStatus(bean, true);
    }

    @Override
    public void onItemClick(View itemView, final CTNSession bean) {
        if (itemView != null && itemView.getTag() != null && itemView.getTag() instanceof TNNoticeCustomView) {
            TNNoticeCustomView temp = (TNNoticeCustomView) itemView.getTag();
            if (temp.getTag() != null && temp.getTag() instanceof TNNoticeCustomCell) {
                temp.didSelectCustomClick(((TNNoticeCustomCell) temp.getTag()).getContent());
            }
        } else {
            ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.clickSessionItemAction(bean));
        }
    }

    @Override
    public void clickToSessionDetail(final CTNSession bean) {
        if (bean == null) {
            return;
        }
        int typeToSessionDetail = bean.getType();
        switch (typeToSessionDetail) {
            case 51:
                MessageModel.getInstance().clickAssistant(mView.getContext());
                break;
            case 2001:
            case 2002:
                Bundle bundle = new Bundle();
                bundle.putInt("messagePolymerization", typeToSessionDetail == 2001 ? 2 : 1);
                MessageModel.getInstance().openSingleFragment(mView.getContext(), "", bundle,
                        MsgPolymerizationFragment.class);
                break;
            case 2:
                CTNMessage topic = bean.getTopicMessage();
                if (topic != null) {
                    MessageModel.getInstance().openChatReplyFragment(mView.getContext(),
                            bean.getMyTmail(),
                            bean.getTalkerTmail(),
                            bean.getType(),
                            topic.getSessionId(),
                            topic.getMsgId(),
                            1);
                }
                break;
            default:
                if (TextUtils.isEmpty(bean.getMyTmail()) && TextUtils.isEmpty(bean.getTalkerTmail())) {
                    return;
                }
                MessageModel.getInstance().openChatFragment(mView.getContext(),
                        bean.getTitle(), bean.getMyTmail(),
                        bean.getTalkerTmail(), bean.getType(),
                        1);
        }
    }

    @Override
    public void onItemLongClick(View itemView, final CTNSession bean) {
        if (itemView.getTag() instanceof TNNoticeCustomView) {
            showCustomSessionItemLongDialog((TNNoticeCustomView) itemView.getTag());
        } else {
            mView.showItemLongDialog(bean);
        }
    }

    /**
     * 首页点击库存中的菜单
     */
    @Override
    public void handleCardSelected(final Activity activity, PanelItem item) {
        if (item == null || TextUtils.isEmpty(item.getTitle())) {
            IMLog.log_i(TAG, "handleCardSelected item is null or illegal, return...");
            return;
        }

        String menuFlag = item.getParamValue("session_flag");
        if (menuFlag == null || !TextUtils.isDigitsOnly(menuFlag)) {
            IMLog.log_i(TAG, "session flag is null or illegal, return...");
            return;
        }
        int flag = Integer.parseInt(menuFlag);
        if (BusinessNoticeHelper.isShowDataCurrent(flag)) {
            mCurMenuFlag = flag;
            mCurTmail = item.getArgId();

            mView.changeCurTmail(item);
            changeMyTmail(mCurTmail);
        }
        switch (flag) {
            case 4096:
            case 4097:
            case 4098:
            case 4112:
            case 4116:
                loadSessions("", true, false);
                break;
            case 4115:
                loadSessions("", true, true);
                break;
            case 4099:
                MessageModel.getInstance().openSingleFragment(activity, null, RecycleBinFragment.class);
                break;
            case 4100: {
                Bundle contactBundle = new Bundle();

                MessageModel.getInstance().openContactFragment(activity, mView.getContext().getString(R.string.tmail_left_contact_title), contactBundle);
            }
            break;
            case 4101:
                MessageModel.getInstance().openSingleFragment(activity, getString(R.string.setting),
                        new Bundle(), TmailSettingFragment.class);
                break;
            case 4102:
                MessageModel.getInstance().openBackupManager(activity, 1002);
                break;
            case 4103:
                MessageModel.getInstance().openAccountManager(activity,null);
                break;
            case 4104:
                MessageModel.getInstance().openAppHome(activity);
                break;
            default:
                break;
        }

    }

    IGroupListener mGroupListener = new IGroupListener() {
        @Override
        public void onRecvInvitation(String invitee, String inviteePubKey, String groupId) {
            TLog.logD(TAG, "onRecvInvitation");
        }

        @Override
        public void onRecvAcception(String sessionId, String groupId, String invitee) {
            TLog.logD(TAG, "onRecvAcception");
        }

        @Override
        public void onRecvDeclination(String sessionId, String groupId, String invitee) {
            TLog.logD(TAG, "onRecvDeclination");
        }

        @Override
        public void onRecvJoinApplication(String sessionId, String groupId, String from, String auditor) {
            TLog.logD(TAG, "onRecvJoinApplication");
        }

        @Override
        public void onRecvJoinRejection(String sessionId, String groupId, String message) {
            TLog.logD(TAG, "onRecvJoinRejection");
        }

        @Override
        public void onRecvJoinApproval(String sessionId, String groupId, String who) {
            TLog.logD(TAG, "onRecvJoinApproval");
        }

        @Override
        public void onGroupDisbanded(final String sessionId, String groupId, String whoDisbands) {
            ThreadPool.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(sessionId) && mDataAdapter != null) {
                        mDataAdapter.deleteItem(sessionId);
                    }
                }
            });
        }

        @Override
        public void onCreateGroup(String groupId, String who) {
            TLog.logD(TAG, "onCreateGroup");
        }

        @Override
        public void onNewMemberJoinGroup(String sessionId, String groupTmail, String ownerTmail, CTNMessage ctnMessage) {
            dealMessage(ctnMessage);
        }

        @Override
        public void onLeaveGroup(String groupTmail, String requestTmail, String ownerTmail, CTNMessage ctnMessage) {
            dealSessionId(ChatUtils.makeSession(ownerTmail, groupTmail));
        }

        @Override
        public void onKickedOutOfGroup(final String groupTmail, final String tmail, final String ownerTmail, final CTNMessage sysMsg) {
            ThreadPool.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (sysMsg != null) {
                        String sessionId = sysMsg.getSessionId();
                        if (!TextUtils.isEmpty(sessionId)) {
                            //被踢出群组,群组自己删除会话
                            if (sessionId.startsWith(tmail)) {
                                mDataAdapter.deleteItem(sessionId);
                            } else {
                                //非群主，加载新消息
                                loadSessions(sessionId);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onReceiveGroupCardUpdated(String sessionId, String groupId, String who, CTNMessage msg) {
            dealMessage(msg);
        }


    };

    private IChatListener mChatListener = new IChatListener() {
        @Override
        public void onSyncSessionList(ArrayList<CTNSession> sessionList, String token) {
            ThreadPool.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    loadSessions("");
                }
            });
        }

        @Override
        public void onSyncUnreadCount(ArrayList<CTNSession> arrayList) {

        }

        @Override
        public void onRecvOfflineMsgs(ArrayList<CTNMessage> messages) {
            dealMessages(messages);
        }

        @Override
        public void onRecvMsg(final ArrayList<CTNMessage> messages) {
            dealMessages(messages);
        }

        @Override
        public void onMsgRevoked(String sessionId, String msgId) {

        }

        @Override
        public void onMsgBurned(String sessionId, String msgId) {

        }

        @Override
        public void onRecvMsgAck(CTNMessage message, int ackType) {

        }

        @Override
        public void onMsgDeleted(String sessionId, String msgId) {

        }

        @Override
        public void onSessionArchived(String sessionId, boolean isArchived) {

        }

        @Override
        public void onMsgSticked(CTNMessage msg, boolean isSticked) {

        }
    };

    private ITopicListener mTopicListener = new ITopicListener() {
        @Override
        public void onSyncTopicMessageList(List<CTNMessage> list) {

        }

        @Override
        public void onRecvNewTopicMessage(CTNMessage ctnMessage) {
            dealMessage(ctnMessage);
        }

        @Override
        public void onRecvTopicReply(CTNMessage ctnMessage, CTNMessage reply) {
            dealMessage(ctnMessage);
        }

        @Override
        public void onTopicDelete(final String topicId) {
            ThreadPool.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(topicId)) {
                        mDataAdapter.deleteItem(topicId);
                    }
                }
            });
        }

        @Override
        public void onTopicReplyDeleted(String sessionId, String msgIdList) {

        }

        @Override
        public void onTopicReplyRevoked(String sessionId, String msgIdList) {

        }

    };

    private void dealMessages(final ArrayList<CTNMessage> messages) {
        ThreadPool.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (messages != null && !messages.isEmpty()) {
                    CTNMessage ctnMessage = messages.get(0);
                    if (ctnMessage != null) {
                        String sessionId = ctnMessage.getSessionId();
                        BusinessNoticePresenter.this.loadSessions(sessionId);
                    }
                }
            }
        });
    }

    private void dealMessage(final CTNMessage message) {
        ThreadPool.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (message != null) {
                    String sessionId = message.getSessionId();
                    BusinessNoticePresenter.this.loadSessions(sessionId);
                }
            }
        });
    }

    private void dealSessionId(final String sessionId) {
        ThreadPool.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(sessionId)) {
                    BusinessNoticePresenter.this.loadSessions(sessionId);
                }
            }
        });
    }
}
