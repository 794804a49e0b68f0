/*
 * Backs a RecyclerView of CTNSession rows with one in-memory list, choosing a custom-cell holder
 * when a row is a TNNoticeCustomCell and a conversation holder otherwise. Callers fill the list
 * with replaceList and then edit it with replace, adjustTopStatus, replaceItem and the delete
 * methods, each of which sends the matching RecyclerView notify call. Pinned sessions (isTop) are
 * kept ahead of unpinned ones, both by the sort in replace and by the insert point in
 * adjustTopStatus. The same listener is handed to every holder, so clicks and bubble events go
 * back to whoever built the adapter.
 */
package com.calsatec.notification.business;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.email.t.message.R;
import com.calsatec.notification.bean.TNNoticeCustomCell;
import com.calsatec.notification.business.holder.ConversationSessionHolder;
import com.calsatec.notification.business.holder.CustomSessionHolder;
import com.calsatec.notification.business.holder.SessionViewHolder;
import com.calsatec.sdk.message.CTNSession;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 会话展示列表适配器
 *
 */
public class BusinessNoticeAdapter extends RecyclerView.Adapter<SessionViewHolder> {

    private static final int BASE_CONVERSATION_ITEM_TYPE = 1;

    private static final int CUSTOM_SESSION_ITEM_TYPE = 2;

    private List<CTNSession> mDataList = new LinkedList<>();

    private OnSessionAdapterListener mListener;

    private Context mContext;

    public BusinessNoticeAdapter(Context context, OnSessionAdapterListener listener) {
        mContext = context;
        mListener = listener;
    }

    public interface OnSessionAdapterListener {
        void onItemClick(View itemView, CTNSession bean);

        void onItemLongClick(View itemView, CTNSession bean);

        void onBubbleDisappear(CTNSession bean);
    }

    /**
     * Linear scan that returns the first index whose session id equals sessionId, or -1 when the
     * id is empty or not found; the delete and notify methods rely on this -1.
     */
    public int getSessionIndex(String sessionId) {
        if (!TextUtils.isEmpty(sessionId) && mDataList != null) {
            int index = -1;
            int size = mDataList.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(sessionId, mDataList.get(i).getSessionId())) {
                    index = i;
                    break;
                }
            }
            return index;
        }
        return -1;
    }

    /**
     * Moves an existing session to its pinned or unpinned slot without re-sorting. The loop counts
     * every pinned entry, including the old copy of this session. That is why the count drops by
     * one when the removed copy was pinned. Example: [T,T,N,N] with the session at index 1 now
     * unpinned gives topIndex 2, the removal leaves [T,N,N], topIndex becomes 1, and the result is
     * [T,S,N,N]. A session that is not in the list is ignored.
     */
    public void adjustTopStatus(CTNSession session) {
        if (session != null && mDataList != null && !mDataList.isEmpty()) {
            int size = mDataList.size();

            int topIndex = 0;

            int deleteIndex = -1;

            for (int i = 0; i < size; i++) {
                CTNSession temp = mDataList.get(i);
                if (temp.isTop()) {
                    topIndex++;
                }

                if (deleteIndex < 0 && TextUtils.equals(session.getSessionId(),
                        temp.getSessionId())) {
                    deleteIndex = i;
                }
            }

            if (deleteIndex >= 0) {
                boolean wasTop = mDataList.remove(deleteIndex).isTop();

                // A pinned session goes to the very top, not behind the other pinned rows.
                if (session.isTop()) {
                    mDataList.add(0, session);
                } else {
                    if (wasTop) {
                        topIndex -= 1;
                    }
                    if (topIndex < 0) {
                        topIndex = 0;
                    }
                    mDataList.add(topIndex, session);
                }

                notifyDataSetChanged();
            }
        }
    }

    public List<CTNSession> getData() {
        return mDataList;
    }

    @NonNull
    @Override
    public SessionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SessionViewHolder holder;

        View view = null;
        // Any view type other than the custom one falls to the conversation layout.
        switch (viewType) {
            case CUSTOM_SESSION_ITEM_TYPE:
                view = LayoutInflater.from(mContext).inflate(R.layout
                        .custom_session_view_item, parent, false);
                holder = new CustomSessionHolder(mContext, view, mListener);
                break;
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.chat_list_view_item2,
                        parent, false);
                holder = new ConversationSessionHolder(mContext, view, mListener);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(SessionViewHolder holder, int position) {
        CTNSession bean = getItem(position);

        holder.onBindViewHolder(holder, bean);
    }

    @Override
    public int getItemViewType(int position) {
        CTNSession bean = getItem(position);

        // Only the custom-cell subtype gets its own view type; every other session, and a null
        // item, uses the conversation type.
        if (bean instanceof TNNoticeCustomCell) {
            return CUSTOM_SESSION_ITEM_TYPE;
        }

        return BASE_CONVERSATION_ITEM_TYPE;
    }

    /**
     * Returns null instead of throwing for an empty list or an out-of-range position.
     */
    public CTNSession getItem(int position) {
        if (getItemCount() == 0 || position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public void replaceItem(CTNSession bean, int position) {
        if (getItemCount() == 0 || position < 0 || position >= mDataList.size()) {
            return;
        }
        mDataList.set(position, bean);

        notifyItemChanged(position);
    }

    /**
     * Out-of-range positions, including -1 from a failed lookup, are ignored.
     */
    public void deleteItem(int position) {
        if (getItemCount() == 0 || position < 0 || position >= getItemCount()) {
            return;
        }
        mDataList.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one are rebound so their holders see new positions; removing
        // index 1 from 5 items rebinds positions 1 to 3.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public void deleteItem(String sessionId) {
        if (getItemCount() == 0) {
            return;
        }

        int pos = getSessionIndex(sessionId);

        deleteItem(pos);
    }

    /**
     * Removes only the first session whose talker matches.
     */
    public void deleteItemByTalkerTemail(String talkerTemail) {
        if (getItemCount() == 0) {
            return;
        }
        for (CTNSession session : mDataList) {

            if (session != null) {

                String talker = session.getTalkerTmail();

                if (TextUtils.equals(talker, talkerTemail)) {

                    String sessionId = session.getSessionId();

                    int position = getSessionIndex(sessionId);

                    mDataList.remove(position);

                    notifyItemRemoved(position);

                    // Leaving the loop right after the remove keeps the for-each iterator from
                    // running over a list it has just changed.
                    break;
                }
            }
        }
    }

    /**
     * Only redraws the row with the same session id; the list keeps its own object, and the passed
     * session serves only to find the row.
     */
    public void notifySessionChange(CTNSession session) {
        if (session != null) {

            boolean isContain = false;

            for (CTNSession temp : mDataList) {
                if (TextUtils.equals(temp.getSessionId(), session.getSessionId())) {
                    isContain = true;
                    session = temp;
                    break;
                }
            }

            if (isContain) {
                int position = getSessionIndex(session.getSessionId());

                notifyItemChanged(position);
            }
        }
    }

    /**
     * 替换会话
     *
     * @param session 会话
     */
    public void replace(CTNSession session) {
        // Drops the old entry with the same id, so the list holds at most one copy of it, then
        // appends the new one before sorting.
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getSessionId().compareTo(session.getSessionId()) == 0) {
                mDataList.remove(i);
                break;
            }
        }
        mDataList.add(session);
        // Order: pinned before unpinned, then larger getLastTime first; pairs with a null side
        // count as equal. Example: lhs pinned and rhs not gives -1; both unpinned with times 5 and
        // 9 gives 1, so the later one comes first.
        Collections.sort(mDataList, new Comparator<CTNSession>() {
            @Override
            public int compare(CTNSession lhs, CTNSession rhs) {
                int i = 0;
                if (lhs != null && rhs != null) {
                    if (!lhs.isTop() || rhs.isTop()) {
                        if (lhs.isTop() || !rhs.isTop()) {
                            i = lhs.getLastTime() <= rhs.getLastTime() ? (lhs.getLastTime()
                                    < rhs.getLastTime() ? 1 : 0) : -1;
                        } else {
                            i = 1;
                        }
                    } else {
                        i = -1;
                    }
                } else {
                    i = 0;
                }
                return i;
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not show up here; null or empty just clears the rows.
     */
    public void replaceList(List<CTNSession> list) {
        mDataList.clear();
        if (list != null && !list.isEmpty()) {
            mDataList.addAll(list);
        }
        notifyDataSetChanged();
    }

}
