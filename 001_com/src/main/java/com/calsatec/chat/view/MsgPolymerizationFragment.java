/*
 * Shows important messages of one kind, chosen by the messagePolymerization argument. They are
 * merged across all of my addresses into one list ordered by time. onCreateContentView loads the
 * newest page at once. Pulling down calls load again, keyed by the earliest shown message, until a
 * short page sets mNoMore. The title bar's right button deletes every message of this kind and
 * empties the list. The empty hint is updated after the first load and after clearing.
 */
package com.calsatec.chat.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calsatec.chat.customviews.ChatRecyclerView;
import com.calsatec.chat.interfaces.ChatRecyclerScrollListener;
import com.calsatec.chat.utils.ChatMessageHelper;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.entitys.CdtpTemail;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.services.NativeApiServices;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ThemeConfigUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息聚合会话（会话类型 2001/2002）打开的页面：参数 messagePolymerization 为重要消息的类别（1 关注、2 微推），
 * 列出我各个地址收到的这类重要消息（按时间，往前翻页），右上角"清空"删除这类全部消息。
 */
public class MsgPolymerizationFragment extends BaseTitleFragment {

    /**
     * Both the query size per address and the most messages one merged page keeps.
     */
    static final int PAGE_SIZE = 20;

    /**
     * Stays 1 when there are no arguments or no messagePolymerization key; any value other than 2
     * is titled as the first kind.
     */
    private int mType = 1;
    private ChatRecyclerView mListView;
    private ChatMessageHelper mHelper;
    private TextView mEmptyView;
    /**
     * Set once any load returns fewer than PAGE_SIZE messages; only the first load in
     * onCreateContentView clears it again.
     */
    private boolean mNoMore;

    @Override
    public void initDataFromFront() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt("messagePolymerization", 1);
        }
    }

    static String titleOf(int type) {
        return type == 2 ? "微推消息" : "关注消息";
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        if (builder == null) {
            builder = new NavigationBuilder();
        }
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT_TEXT).setTitle(titleOf(mType)).setRight("清空")
                .setRightShow(true)
                .setNavigationBarListener(new FragmentBackListener(this) {
                    @Override
                    public void onRightClick() {
                        clearAll();
                    }
                });
        return builder;
    }

    @Override
    public View onCreateContentView() {
        Context context = getActivity();
        if (context == null) {
            return null;
        }
        FrameLayout root = new FrameLayout(context);
        mListView = new ChatRecyclerView(context);
        root.addView(mListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView = new TextView(context);
        mEmptyView.setText("暂无消息");
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setTextColor(ThemeConfigUtil.getColor("text_placeholder_color"));
        root.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mHelper = new ChatMessageHelper(context, null, mListView);
        mListView.setScrollListener(new ChatRecyclerScrollListener((LinearLayoutManager) mListView.getLayoutManager()) {
            @Override
            protected void onLoadPullDown(int offset) {
                loadOlder();
            }
        });
        // Cleared before the first load, because load itself may set it.
        mNoMore = false;
        // First page: everything before now, with no message id to page from.
        List<CTNMessage> first = load(null, System.currentTimeMillis());
        mHelper.initMessages(first);
        refreshEmpty();
        return root;
    }

    /**
     * 我各个地址收到的这类消息中比 lastMsgId 更早的一页（从旧到新）
     */
    List<CTNMessage> load(String lastMsgId, long before) {
        // Each address contributes up to PAGE_SIZE messages, so the merged list can exceed one
        // page; with 3 addresses it may hold 60 before trimming.
        List<CTNMessage> all = new ArrayList<>();
        List<CdtpTemail> mine = NativeApiServices.ContactServer.jGetMyTmailList();
        if (mine != null) {
            for (CdtpTemail temail : mine) {
                List<CTNMessage> page = ChatDBManager.getImportantMessageList(mType, temail.getTemail(), before,
                        lastMsgId, PAGE_SIZE);
                if (page != null) {
                    all.addAll(page);
                }
            }
        }
        // Sorted oldest first by timestamp, so the newest messages are at the end.
        Collections.sort(all, new Comparator<CTNMessage>() {
            @Override
            public int compare(CTNMessage a, CTNMessage b) {
                return Long.compare(a.getTimestamp(), b.getTimestamp());
            }
        });
        // Checked before trimming: if 3 addresses return 5, 5 and 8 messages, the merged 18 is
        // short, so no further pages are requested.
        if (all.size() < PAGE_SIZE) {
            mNoMore = true;
        }
        // Keeps only the newest PAGE_SIZE; from 45 merged messages it keeps indexes 25 to 44,
        // copied out of the merged list.
        return all.size() > PAGE_SIZE ? new ArrayList<>(all.subList(all.size() - PAGE_SIZE, all.size())) : all;
    }

    private void loadOlder() {
        // The earliest shown message is the paging key: its id and timestamp bound the next query.
        CTNMessage first = mHelper.getFirstMessage();
        // Nothing is loaded once a short page was seen or while the list is empty.
        if (mNoMore || first == null) {
            return;
        }
        List<CTNMessage> older = load(first.getMsgId(), first.getTimestamp());
        // The older page is handed over together with its size.
        mHelper.pullDownMessages(older, older.size());
    }

    void clearAll() {
        // Deletes this kind from the database first, then empties the shown list and updates the
        // hint.
        ChatDBManager.deleteAllImportantMessage(mType);
        mHelper.clearMessages();
        refreshEmpty();
    }

    private void refreshEmpty() {
        // The hint is visible exactly when the helper holds no messages.
        mEmptyView.setVisibility(mHelper.getMessages().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
