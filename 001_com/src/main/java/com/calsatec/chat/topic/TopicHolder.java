/*
 * Base holder for the topic lists that turns RecyclerView payloads into a single int payload type
 * before calling the subclass bind.
 */
package com.calsatec.chat.topic;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public abstract class TopicHolder<T> extends RecyclerView.ViewHolder {

    /**
     * 进度回调的证标
     */
    public static final int PROCESS_PAYLOAD = 1001;

    public TopicHolder(View itemView) {
        super(itemView);
    }


    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, T messageBody, @NonNull List<Object> payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            // Only the first payload is read, and it must be an Integer such as PROCESS_PAYLOAD; a
            // null or empty list binds with type 0, which is a full bind.
            int type = (int) payloads.get(0);
            onBindViewHolder(holder, messageBody, type);
        } else {
            onBindViewHolder(holder, messageBody, 0);
        }
    }

    public abstract void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, T messageBody, int payloadType);

}
