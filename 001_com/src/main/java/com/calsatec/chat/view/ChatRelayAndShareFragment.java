/*
 * Builds the relay/share picker as a vertical layout: two action rows, a "recent chats" label, and
 * a ListView over mSessions. initDataFromFront must run before the bar and content are built,
 * because the title depends on mSendType and the list depends on mMyTmail. Every way of choosing a
 * target ends in ChatModel.showSendMessageDialog. On confirm, send passes mMessage to
 * ChatModel.sendMessage for each target and toasts the outcome, then the hosting activity
 * finishes. Choosing a group hands off to ChatGroutListFragment, with the message in its
 * arguments.
 */
package com.calsatec.chat.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatec.chat.adapter.ArrayListAdapter;
import com.calsatec.chat.model.ChatModel;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.dialog.ChatDialogListener;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TmailDetail;
import com.email.t.message.R;
import com.syvero.tcontact.utils.SelectContactHelper;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发 / 分享一条消息：列出"选择联系人""选择群聊"和最近的单聊、群聊会话；选中后确认，再以我的地址发出
 * （内容不变的新消息），发完关闭本页。参数：myTmail、chatMsg（CTNMessage）、sendType（{@link SendType} 的名字）。
 */
public class ChatRelayAndShareFragment extends BaseTitleFragment {

    public static final String KEY_MY_TMAIL = "myTmail";
    public static final String KEY_MESSAGE = "chatMsg";
    public static final String KEY_SEND_TYPE = "sendType";

    /**
     * 转发（聊天中的消息）或分享（外面带进来的内容）
     */
    public enum SendType {
        RELAY, SHARE
    }

    private String mMyTmail;
    private CTNMessage mMessage;
    private SendType mSendType = SendType.RELAY;
    private final List<CTNSession> mSessions = new ArrayList<>();

    @Override
    public void initDataFromFront() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMyTmail = bundle.getString(KEY_MY_TMAIL);
            Object message = bundle.getSerializable(KEY_MESSAGE);
            // Anything that is not a CTNMessage leaves mMessage null, and confirmAndSend then
            // returns without doing anything.
            mMessage = message instanceof CTNMessage ? (CTNMessage) message : null;
            String type = bundle.getString(KEY_SEND_TYPE);
            // Only the exact string "SHARE" switches the mode; a missing or unknown value keeps
            // RELAY.
            if (SendType.SHARE.name().equals(type)) {
                mSendType = SendType.SHARE;
            }
        }
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        // The title follows the mode, so the arguments must already be read when the bar is built.
        return FragmentBackListener.backTitle(builder, mSendType == SendType.SHARE ? "分享给" : "转发给", this);
    }

    @Override
    public View onCreateContentView() {
        Context context = getActivity();
        if (context == null) {
            return null;
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(row(context, "选择联系人", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseContact();
            }
        }));
        root.addView(row(context, "选择群聊", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseGroup();
            }
        }));
        TextView label = row(context, "最近聊天", null);
        label.setTextColor(ThemeConfigUtil.getColor("text_subtitle_color"));
        root.addView(label);
        ListView list = new ListView(context);
        // Refilled each time the content view is built, so the list reflects the database at that
        // moment.
        mSessions.clear();
        mSessions.addAll(recentSessions(mMyTmail));
        list.setAdapter(new SessionAdapter());
        // Height 0 with weight 1 gives the list all the space left below the fixed rows.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    private static TextView row(Context context, String text, View.OnClickListener listener) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        row.setTextColor(ThemeConfigUtil.getColor("text_main_color"));
        int pad = ScreenUtil.dp2px(14f);
        row.setPadding(pad, pad, pad, pad);
        if (listener != null) {
            row.setOnClickListener(listener);
        }
        return row;
    }

    /**
     * 最近的单聊与群聊会话（话题、通知等不能转发进去）
     */
    static List<CTNSession> recentSessions(String myTmail) {
        List<CTNSession> result = new ArrayList<>();
        // An empty myTmail skips the database query and gives an empty list.
        List<CTNSession> sessions = TextUtils.isEmpty(myTmail) ? null : ChatDBManager.getSessionListWithoutNotice(myTmail);
        if (sessions != null) {
            for (CTNSession session : sessions) {
                // Keeps only non-null sessions of type 0 or 1 that have a talker address. That
                // type is later passed to confirmAndSend as the chat type.
                if (session != null && (session.getType() == 0 || session.getType() == 1)
                        && !TextUtils.isEmpty(session.getTalkerTmail())) {
                    result.add(session);
                }
            }
        }
        return result;
    }

    List<CTNSession> getSessions() {
        // Returns a new list, so callers cannot change the adapter's backing list.
        return new ArrayList<>(mSessions);
    }

    /**
     * 确认后发给一个会话
     */
    void confirmAndSend(final int chatType, final String talkerTmail) {
        final Activity activity = getActivity();
        // Returns silently when the fragment is detached or no message was passed in.
        if (activity == null || mMessage == null) {
            return;
        }
        final ChatModel model = new ChatModel();
        String name = ChatUtils.getTmailRemark(mMyTmail, talkerTmail);
        model.showSendMessageDialog(activity, getString(R.string.chat_relay_give, name), chatType, mMyTmail, talkerTmail,
                mMessage, new ChatDialogListener() {
                    @Override
                    public void onConfirmListener() {
                        // Sends first, then closes the hosting activity.
                        send(model, chatType, talkerTmail);
                        activity.finish();
                    }

                    @Override
                    public void onCancelListener() {
                    }
                });
    }

    boolean send(ChatModel model, int chatType, String talkerTmail) {
        List<CTNMessage> sent = model.sendMessage(chatType, mMyTmail, talkerTmail, mMessage);
        // Success means sendMessage returned a non-null, non-empty list; the toast reports which
        // case occurred.
        boolean ok = sent != null && !sent.isEmpty();
        ToastUtil.showTextViewPrompt(ok ? "已发送" : "发送失败");
        return ok;
    }

    private void chooseContact() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        MessageModel.getInstance().openChooseContact(activity, mMyTmail, "选择联系人", 0, 2, null, mMessage,
                new SelectContactHelper.SelectContactActionListener() {
                    @Override
                    public void onRightConfirmButtonAction(String dataJson, final Activity pickActivity) {
                        // The picker returns its selection as a JSON list of TmailDetail. A null
                        // or empty result ends here without any dialog.
                        final List<TmailDetail> contacts = JsonConversionUtil.fromJsonList(dataJson, TmailDetail.class);
                        if (contacts == null || contacts.isEmpty()) {
                            return;
                        }
                        final ChatModel model = new ChatModel();
                        // The dialog names the first contact and the count, for example "<first
                        // remark>等3人" for three picks; a single pick shows just the remark. The
                        // dialog is built with the first contact's address, but confirming sends
                        // to every contact.
                        model.showSendMessageDialog(pickActivity, getString(R.string.chat_relay_give,
                                ChatUtils.getTmailRemark(mMyTmail, contacts.get(0).getTmail())
                                        + (contacts.size() > 1 ? "等" + contacts.size() + "人" : "")),
                                0, mMyTmail, contacts.get(0).getTmail(), mMessage, new ChatDialogListener() {
                                    @Override
                                    public void onConfirmListener() {
                                        // Sends to each contact with chat type 0, one toast per
                                        // send, then closes both the picker and this page.
                                        for (TmailDetail contact : contacts) {
                                            send(model, 0, contact.getTmail());
                                        }
                                        pickActivity.finish();
                                        activity.finish();
                                    }

                                    @Override
                                    public void onCancelListener() {
                                    }
                                });
                    }

                    @Override
                    public void onLeftBackButtonAction() {
                    }
                });
    }

    private void chooseGroup() {
        // The group list fragment receives my address, selectType 1 and the message, and sending
        // to a group continues there.
        Bundle bundle = new Bundle();
        bundle.putString("mTmail", mMyTmail);
        bundle.putInt("selectType", 1);
        bundle.putSerializable("CTNMessage", mMessage);
        MessageModel.getInstance().openSingleFragment(getActivity(), "", bundle, ChatGroutListFragment.class);
    }

    private class SessionAdapter extends ArrayListAdapter<CTNSession> {

        SessionAdapter() {
            super(getActivity(), mSessions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CTNSession session = mSessions.get(position);
            // Reuses convertView when it is a TextView from an earlier row; otherwise a new row is
            // built.
            TextView row = convertView instanceof TextView ? (TextView) convertView : row(parent.getContext(), "", null);
            // The session title is preferred; without one, the remark for the talker's address is
            // shown.
            String title = !TextUtils.isEmpty(session.getTitle()) ? session.getTitle()
                    : ChatUtils.getTmailRemark(mMyTmail, session.getTalkerTmail());
            row.setText(title);
            // The listener is set again on every bind, so a recycled row sends to its current
            // session and not to the one it showed before.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmAndSend(session.getType(), session.getTalkerTmail());
                }
            });
            return row;
        }
    }
}
