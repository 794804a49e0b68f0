/*
 * Debug screen that prints, as plain text, the local session between myTmail and talkerTmail
 * followed by up to PAGE_SIZE of its messages. onCreate reads the three intent extras and passes
 * them to dump, then shows the result in a selectable, padded TextView inside a ScrollView. dump
 * searches myTmail's session list for a matching talker and serialises the session and its
 * messages with pretty-printing Gson. It returns early with a note when no session matches.
 * chatType is only printed and plays no part in the lookup.
 */
package com.calsatec.module.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * 调试用：显示本地库中与对方（extras myTmail、talkerTmail、chatType）的会话及其最近的消息（JSON）。
 */
public class TmailDBDataActivity extends Activity {

    /** 最多显示的消息条数 */
    private static final int PAGE_SIZE = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String myTmail = getIntent().getStringExtra("myTmail");
        String talkerTmail = getIntent().getStringExtra("talkerTmail");
        int chatType = getIntent().getIntExtra("chatType", 0);

        TextView text = new TextView(this);
        text.setTextIsSelectable(true);
        // 12 dp converted to pixels, e.g. a density of 3.0 gives 36 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(dump(myTmail, talkerTmail, chatType));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    /**
     * 会话与其消息（由旧到新）的文本；找不到会话时说明原因。
     */
    static String dump(String myTmail, String talkerTmail, int chatType) {
        StringBuilder sb = new StringBuilder();
        sb.append("myTmail=").append(myTmail).append("\ntalkerTmail=").append(talkerTmail)
                .append("\nchatType=").append(chatType).append('\n');
        CTNSession session = null;
        // An empty or null myTmail skips the database query, so the lookup falls through to the
        // "no session" text.
        List<CTNSession> sessions = TextUtils.isEmpty(myTmail) ? null : ChatDBManager.getSessionList(myTmail, true);
        if (sessions != null) {
            for (CTNSession s : sessions) {
                // The first matching session wins. TextUtils.equals treats two nulls as equal, so
                // a null talkerTmail matches a session whose talker is also null.
                if (s != null && TextUtils.equals(s.getTalkerTmail(), talkerTmail)) {
                    session = s;
                    break;
                }
            }
        }
        if (session == null) {
            return sb.append("\n本地没有该会话").toString();
        }
        GsonBuilder gson = new GsonBuilder().setPrettyPrinting();
        sb.append("\n[session]\n").append(gson.create().toJson(session)).append('\n');
        List<CTNMessage> messages = ChatDBManager.getMessages(session.getSessionId(), null, PAGE_SIZE, false);
        // A null list is reported as a count of 0, and no messages follow.
        sb.append("\n[messages] ").append(messages == null ? 0 : messages.size()).append('\n');
        if (messages != null) {
            for (CTNMessage m : messages) {
                sb.append(gson.create().toJson(m)).append('\n');
            }
        }
        return sb.toString();
    }
}
