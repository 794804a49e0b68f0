/*
 * Compares an old and a new session list for RecyclerView's DiffUtil so that only changed rows are
 * redrawn. Two rows are the same item when their session ids match. They keep the same content
 * when id, avatar id, title, unread count and last time all match. Null lists count as empty, and
 * null entries or out-of-range positions never match.
 */
package com.calsatec.notification.business;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.calsatec.sdk.message.CTNSession;

import java.util.List;

public class SessionDiffUtilCallback extends DiffUtil.Callback {

    private List<CTNSession> mOldList;
    private List<CTNSession> mNewList;

    public SessionDiffUtilCallback(List<CTNSession> oldList, List<CTNSession> newList) {
        mOldList = oldList;
        mNewList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list reports size 0, so the position checks below reject every index into it.
        return mOldList != null ? mOldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return mNewList != null ? mNewList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        boolean isSame = false;
        // Bounds are rechecked so that a bad position yields false rather than an
        // IndexOutOfBoundsException.
        if (oldItemPosition >= 0 && oldItemPosition < getOldListSize()
                && newItemPosition >= 0 && newItemPosition < getNewListSize()) {
            CTNSession oldSession = mOldList.get(oldItemPosition);
            CTNSession newSession = mNewList.get(newItemPosition);
            // TextUtils.equals treats two nulls as equal, so two sessions whose ids are both null
            // still count as the same item.
            if (oldSession != null && newSession != null
                    && TextUtils.equals(oldSession.getSessionId(), newSession.getSessionId())) {
                isSame = true;
            }
        }
        return isSame;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        boolean isSame = false;
        if (oldItemPosition >= 0 && oldItemPosition < getOldListSize()
                && newItemPosition >= 0 && newItemPosition < getNewListSize()) {
            CTNSession oldSession = mOldList.get(oldItemPosition);
            CTNSession newSession = mNewList.get(newItemPosition);
            // A difference in any of these five fields makes DiffUtil treat the row as changed.
            if (oldSession != null && newSession != null
                    && TextUtils.equals(oldSession.getSessionId(), newSession.getSessionId())
                    && TextUtils.equals(oldSession.getAvatarId(), newSession.getAvatarId())
                    && TextUtils.equals(oldSession.getTitle(), newSession.getTitle())
                    && oldSession.getUnreadCount() == newSession.getUnreadCount()
                    && oldSession.getLastTime() == newSession.getLastTime()) {
                isSame = true;
            }
        }
        return isSame;
    }
}
