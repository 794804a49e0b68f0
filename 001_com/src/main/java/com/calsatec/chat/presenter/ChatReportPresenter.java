/*
 * Backs the report page. It loads the session's newest page of messages, then older pages before
 * the first shown id, and tracks up to MAX_CHOSEN chosen messages, matched by message id. Every
 * toggle rewrites the activity result, so the chosen list is ready whenever the page closes. An
 * empty selection yields RESULT_CANCELED. After onDestroyPresenter clears the view, every
 * view-facing method returns early.
 */
package com.calsatec.chat.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsatec.chat.contract.ChatReportContract;
import com.calsatec.chat.model.ChatSetBackgroundModel;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.view.ChatReportActivity;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.message.CTNMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报页的 presenter：会话的消息（最新一页起，可往前翻），在其中选出要举报的消息（最多 {@link #MAX_CHOSEN} 条）；
 * 选中的消息随时作为页面结果（{@link ChatReportActivity#REPORT_BEAN}，消息列表）交回打开者。
 */
public class ChatReportPresenter implements ChatReportContract.Presenter {

    /**
     * The 20th message can still be chosen; a 21st is refused with a toast.
     */
    public static final int MAX_CHOSEN = 20;
    static final int PAGE_SIZE = 20;

    private ChatReportContract.View mView;
    /**
     * Kept in the order of choosing; both identity and toggling use the message id.
     */
    private final ArrayList<CTNMessage> mChosen = new ArrayList<>();

    public ChatReportPresenter(ChatReportContract.View view) {
        mView = view;
    }

    @Override
    public void initHeader(String talkerTmail, int chatType) {
        if (mView != null) {
            mView.showHeaderTitle("举报" + ChatUtils.getTmailRemark(null, talkerTmail));
        }
    }

    @Override
    public void getChatBackground(String myTmail, String talkerTmail, int chatType) {
        if (mView != null) {
            // The session is derived from chat type and both addresses; with no session, the
            // background is set to null.
            String sessionId = ChatUtils.getSession(chatType, myTmail, talkerTmail);
            mView.setChatBackground(sessionId == null ? null : new ChatSetBackgroundModel().getChatBackground(sessionId));
        }
    }

    @Override
    public void getChatMessages(String myTmail, String talkerTmail, int chatType) {
        if (mView == null) {
            return;
        }
        List<CTNMessage> messages = page(ChatUtils.getSession(chatType, myTmail, talkerTmail), null);
        // List mode is switched on only when at least one message exists.
        mView.setChatListMode(!messages.isEmpty());
        mView.showChatMessages(messages);
    }

    @Override
    public void getPullDownChatMessages(String myTmail, String talkerTmail, int chatType, String firstMsgId, int offset) {
        // Without a first shown id there is nothing to page from.
        if (mView == null || TextUtils.isEmpty(firstMsgId)) {
            return;
        }
        List<CTNMessage> older = page(ChatUtils.getSession(chatType, myTmail, talkerTmail), firstMsgId);
        if (!older.isEmpty()) {
            mView.showPullDownMessages(older, older.size());
        }
    }

    /**
     * An empty session skips the database call and returns an empty list. The anchor message is
     * filtered out because the query can return it again.
     */
    private static List<CTNMessage> page(String sessionId, String anchor) {
        List<CTNMessage> result = new ArrayList<>();
        List<CTNMessage> list = TextUtils.isEmpty(sessionId) ? null : ChatDBManager.getMessages(sessionId, anchor, PAGE_SIZE, true);
        if (list != null) {
            for (CTNMessage message : list) {
                if (message != null && !TextUtils.equals(message.getMsgId(), anchor)) {
                    result.add(message);
                }
            }
        }
        return result;
    }

    /**
     * 选中或取消一条；已选满时不再选入并提示
     */
    @Override
    public void onChooseMessage(CTNMessage message) {
        if (message == null || mView == null) {
            return;
        }
        // Choosing an already chosen message removes it, which works even when the limit is
        // reached, so a full selection can always shrink.
        int index = indexOf(message);
        if (index >= 0) {
            mChosen.remove(index);
        } else if (mChosen.size() >= MAX_CHOSEN) {
            mView.showChooseToast("最多选择" + MAX_CHOSEN + "条消息");
            return;
        } else {
            mChosen.add(message);
        }
        Context context = mView.getContext();
        if (context instanceof Activity) {
            Intent data = new Intent();
            // A fresh copy is put in the extra, so later toggles do not alter the list held by
            // this intent.
            data.putExtra(ChatReportActivity.REPORT_BEAN, new ArrayList<>(mChosen));
            ((Activity) context).setResult(mChosen.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        }
        mView.refreshAdapter();
    }

    @Override
    public boolean isChosen(CTNMessage message) {
        return indexOf(message) >= 0;
    }

    private int indexOf(CTNMessage message) {
        // A null message never enters the loop, so it gets -1 and isChosen(null) is false.
        for (int i = 0; message != null && i < mChosen.size(); i++) {
            if (TextUtils.equals(mChosen.get(i).getMsgId(), message.getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroyPresenter() {
        mView = null;
    }
}
