/*
 * Manages storage for the one temail passed in as "myTmail". onCreateContentView binds this
 * fragment as the Promise for MyTmailAction results, loads the temail's sessions from
 * BusinessNoticeModel and dispatches a space query. resolve and reject then write the header text.
 * Tapping a session asks for confirmation, and clear then wipes its messages on a background task
 * and posts a new space query back to the main thread. onDestroyView unbinds and nulls the views,
 * and resolve and reject check the header for null, so results that arrive late are dropped.
 */
package com.calsatec.payspace;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.email.t.message.R;
import com.calsatec.chat.model.ChatBaseModel;
import com.calsatec.chat.temailsetting.MyTmailAction;
import com.calsatec.chat.temailsetting.MyTmailViewState;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.adapter.RecyclerViewHolder;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.model.BusinessNoticeModel;
import com.calsatec.sdk.message.CTNSession;
import com.solbeto.router.Resolve;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tdispatcher.TaskDispatcher;
import com.syvero.tutils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个 temail（参数 "myTmail"）的空间管理：显示剩余空间（MyTmailAction 的 action_get_user_space_info），
 * 列出它的会话，点一个会话确认后清空其聊天记录以释放空间，再重新读取剩余空间。
 */
public class UserSpaceManagerFragment extends BaseTitleFragment implements Promise {

    /**
     * Null or empty when the argument is missing. In that case no sessions are listed and no space
     * query is sent, so the header keeps its unknown text.
     */
    private String mTmail;
    private TextView mSpaceView;
    private RecyclerView mListView;
    /**
     * Adapter data, refilled only by loadSessions, which runs once per view creation. Clearing a
     * session's messages therefore leaves that session in the list.
     */
    private final List<CTNSession> mSessions = new ArrayList<>();

    @Override
    public void initDataFromFront() {
        Bundle args = getArguments();
        if (args != null) {
            mTmail = args.getString("myTmail");
        }
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        return FragmentBackListener.backTitle(builder, getString(R.string.user_space_manager), this);
    }

    @Override
    public View onCreateContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.notice_fragment_list, null);
        mSpaceView = (TextView) view.findViewById(R.id.notice_list_header);
        // The header shows the unknown text until resolve or reject arrives.
        mSpaceView.setVisibility(View.VISIBLE);
        mSpaceView.setText(R.string.notice_user_space_unknown);
        // The empty-text view is reused as a permanent hint, so it stays visible whatever the
        // number of sessions.
        TextView hint = (TextView) view.findViewById(R.id.notice_list_empty);
        hint.setText(R.string.notice_user_space_clear);
        hint.setVisibility(View.VISIBLE);
        mListView = (RecyclerView) view.findViewById(R.id.notice_list_recycler);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.setAdapter(new SessionAdapter());
        // Bound before refreshSpace dispatches, so this fragment is already registered when the
        // result comes back.
        ActionDispatcher.getInstance().bind(MyTmailAction.class, MyTmailViewState.class, this);
        loadSessions();
        refreshSpace();
        return view;
    }

    /**
     * Sends the query only for a non-empty temail. The answer comes back through resolve or
     * reject, not as a return value.
     */
    private void refreshSpace() {
        if (!TextUtils.isEmpty(mTmail)) {
            ActionDispatcher.getInstance().dispatch(MyTmailAction.getUserSpaceInfoAction(mTmail));
        }
    }

    private void loadSessions() {
        mSessions.clear();
        if (!TextUtils.isEmpty(mTmail)) {
            mSessions.addAll(new BusinessNoticeModel().getSessionByTmail(mTmail));
        }
        // Guarded because the list view is null once the view has been destroyed.
        if (mListView != null) {
            mListView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Falls back to the talker's temail when the session has no title. Both the row and the
     * confirmation text use it.
     */
    private static String titleOf(CTNSession session) {
        return TextUtils.isEmpty(session.getTitle()) ? session.getTalkerTmail() : session.getTitle();
    }

    private void confirmClear(final CTNSession session) {
        // getActivity is null when the fragment is detached, and then no dialog is shown.
        Context context = getActivity();
        if (context == null) {
            return;
        }
        MessageModel.getInstance().showDialogWithTitleAndButtons(context, "",
                getString(R.string.notice_user_space_clear_confirm, titleOf(session)),
                getString(R.string.delete), context.getResources().getColor(R.color.c1),
                getString(R.string.cancel), context.getResources().getColor(R.color.c8),
                new Resolve<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // Only a result of 1 triggers clearing. Null or any other value does
                        // nothing.
                        if (result != null && result == 1) {
                            clear(session);
                        }
                    }
                });
    }

    /**
     * Runs clearChatMessage off the main thread through TaskDispatcher. It then posts refreshSpace
     * to the main handler, so the header is updated from the UI thread once the deletion call
     * returns.
     */
    void clear(final CTNSession session) {
        TaskDispatcher.exec(new Runnable() {
            @Override
            public void run() {
                new ChatBaseModel().clearChatMessage(session.getSessionId(), session.getTalkerTmail(),
                        session.getMyTmail(), session.getType());
                ThreadPool.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshSpace();
                    }
                });
            }
        });
    }

    @Override
    public void resolve(String action, LightBundle args) {
        // Results for other actions of MyTmailAction are ignored, as are results that arrive after
        // the header view is gone.
        if (MyTmailAction.ACTION_GET_USER_SPACE_INFO.equals(action) && mSpaceView != null) {
            String space = args.getValue("k_user_space_info");
            // A missing k_user_space_info value leaves the previous header text in place. A
            // present value is inserted into the free-space string as given.
            if (space != null) {
                mSpaceView.setText(getString(R.string.notice_user_space_free, space));
            }
        }
    }

    @Override
    public void reject(String action, int code, String message) {
        // A failed query puts the header back to the unknown text instead of leaving an older
        // figure on screen.
        if (MyTmailAction.ACTION_GET_USER_SPACE_INFO.equals(action) && mSpaceView != null) {
            mSpaceView.setText(R.string.notice_user_space_unknown);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the bind in onCreateContentView, so each created view registers once and
        // unregisters once.
        ActionDispatcher.getInstance().unBind(MyTmailAction.class, this);
        mSpaceView = null;
        mListView = null;
        super.onDestroyView();
    }

    private class SessionAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_tmail_card, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            final CTNSession session = mSessions.get(position);
            TextView name = holder.getViewHolder().get(R.id.tv_item_tmail_card_name);
            name.setText(titleOf(session));
            // The click goes on the card container, not on itemView. It is set again on every bind
            // because holders are recycled.
            holder.getViewHolder().get(R.id.rl_tmail_card_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmClear(session);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mSessions.size();
        }
    }
}
