/*
 * Passes selection parameters from a caller to the selection page through a single pending slot in
 * a process-wide singleton. initDataAndListener fills the slot and replaces any request not yet
 * taken; take empties it, so each request is handed over at most once. Both methods synchronize on
 * the instance.
 */
package com.syvero.tcontact.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择联系人的请求：打开选择页（ChatContactFragment）之前，调用方用 {@link #initDataAndListener} 交给本类
 * 参数（my_tmail、title、operateType、item_select_type（1 单选、2 多选）、all_list、selected_list 等）
 * 与监听；选择页打开时取走（{@link #take()}），确定时以选中联系人（TmailDetail 列表）的 JSON 回调监听。
 */
public class SelectContactHelper {

    /**
     * 选择页的回调：确定（选中联系人的 JSON 与选择页所在的 Activity，由调用方决定是否关闭页面）与返回。
     */
    public interface SelectContactActionListener {
        void onRightConfirmButtonAction(String dataJson, Activity activity);

        void onLeftBackButtonAction();
    }

    /**
     * 一次选择请求：参数与监听。
     */
    public static final class Request {
        /**
         * A shallow copy of the caller's map, so entries the caller adds or removes later do not
         * reach the page; it is never null.
         */
        public final Map<String, Object> data;
        public final SelectContactActionListener listener;

        Request(Map<String, Object> data, SelectContactActionListener listener) {
            this.data = data;
            this.listener = listener;
        }
    }

    private static final SelectContactHelper INSTANCE = new SelectContactHelper();
    private Request mPending;

    public static SelectContactHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void initDataAndListener(Map<String, Object> data, SelectContactActionListener listener) {
        // A null map becomes an empty one, and the listener is stored as given, even when it is
        // null.
        mPending = new Request(data == null ? new HashMap<String, Object>() : new HashMap<>(data), listener);
    }

    /**
     * 取走等待中的请求；没有时为 null。
     */
    public synchronized Request take() {
        Request request = mPending;
        mPending = null;
        return request;
    }
}
