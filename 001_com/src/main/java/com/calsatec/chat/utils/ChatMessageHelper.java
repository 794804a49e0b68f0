/*
 * Keeps an ordered list of CTNMessage and shows it in a ChatRecyclerView through an inner adapter.
 * The data methods change mMessages, replacing entries whose msgId is already in the list, and
 * then notify the adapter. Most of them also go through updateListView, which tells the list
 * whether it has data. The adapter encodes the bubble kind and the sender side in the view type.
 * It builds TextHolder rows itself and FactoryHolder rows from itemPanel factories, and routes
 * taps through onItemClick. The choose state is read from the list view on every bind and tap, so
 * calling updateListView after it changes refreshes the checkboxes and click targets.
 */
package com.calsatec.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatec.chat.contract.ChatBaseContract;
import com.calsatec.chat.contract.ChatReplyContract;
import com.calsatec.chat.contract.ChatReportContract;
import com.calsatec.chat.customviews.ChatRecyclerView;
import com.calsatec.chat.interfaces.ChatActionListener;
import com.calsatec.chat.itemholder.itemPanel.MessageBaseItemFactory;
import com.calsatec.chat.itemholder.itemPanel.MessageMailItem;
import com.calsatec.chat.itemholder.itemPanel.MessageTopicItem;
import com.calsatec.chat.itemholder.itemPanel.MessageVideoItem;
import com.calsatec.sdk.body.BizBody;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.message.CTNMessage;
import com.email.t.message.R;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.imageloader.ToonImageScaleType;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天消息列表：持有列表中的消息（从旧到新）并把它们显示在 {@link ChatRecyclerView} 中。邮件、话题、视频消息用
 * 各自的气泡（itemPanel），其他消息为一行文字气泡（图片、表情显示缩略图）；我发的在右边并带发送状态。
 * 点击、长按交给聊天 presenter；列表处于选择状态（举报）时点击为选中 / 取消选中，交给举报 presenter。
 * 同一 msgId 的消息只留一条（后到的替换先到的）。
 */
public class ChatMessageHelper {

    /**
     * Bubble kinds returned by viewTypeOf. getItemViewType stores kind * 2, plus 1 for own
     * messages, so these values must stay small non-negative ints.
     */
    static final int TYPE_TEXT = 0;
    static final int TYPE_MAIL = 1;
    static final int TYPE_TOPIC = 2;
    static final int TYPE_VIDEO = 3;

    private final Context mContext;
    private ChatBaseContract.Presenter mPresenter;
    private final ChatRecyclerView mListView;
    /**
     * The adapter's only data; every change must notify mAdapter, or the list shows stale rows.
     */
    private final List<CTNMessage> mMessages = new ArrayList<>();
    private final MessageAdapter mAdapter = new MessageAdapter();
    private ChatReportContract.Presenter mReportPresenter;
    /**
     * Compared with each voice message's msgId when a text row is bound.
     */
    private String mPlayingMsgId;

    /**
     * listView may be null: the helper still holds messages, but every list call is skipped.
     */
    public ChatMessageHelper(Context context, ChatBaseContract.Presenter presenter, ChatRecyclerView listView) {
        mContext = context;
        mPresenter = presenter;
        mListView = listView;
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * 换成另一个聊天 presenter（列表先于 presenter 建出时）
     */
    public void setChatPresenter(ChatBaseContract.Presenter presenter) {
        mPresenter = presenter;
        // Full refresh. Rows created after this get the new presenter as their factory listener in
        // onCreateViewHolder; rows already built keep the listener they were created with.
        mAdapter.notifyDataSetChanged();
    }

    public void setReportPresenter(ChatReportContract.Presenter reportPresenter) {
        mReportPresenter = reportPresenter;
    }

    // ---------------------------------------------------------------- 数据

    /**
     * 换成这些消息并滚到最新一条
     */
    public void initMessages(List<CTNMessage> messages) {
        // Clearing first means merge finds no existing ids, so every non-null message is appended
        // in order.
        mMessages.clear();
        merge(mMessages.size(), messages);
        updateListView();
        scrollToBottom();
    }

    /**
     * 在前面加上更早的一页，列表停在 pullDownIndex 处（通常为新加的条数，即原来的第一条）
     */
    public void pullDownMessages(List<CTNMessage> messages, int pullDownIndex) {
        // Older messages go to the front. Ones already present are replaced in place and are not
        // counted in added.
        int added = merge(0, messages);
        updateListView();
        if (added > 0 && mListView != null) {
            // Example: with 30 messages after adding 10, a pullDownIndex of 10 scrolls to row 10,
            // the message that used to be first. An index of 50 is clamped to 29, and a negative
            // index to 0.
            int position = Math.max(0, Math.min(pullDownIndex, mMessages.size() - 1));
            mListView.scrollToPosition(position);
        }
    }

    /**
     * 在后面加上消息（已有的同 id 消息被替换）
     */
    public void addMessages(List<CTNMessage> messages) {
        merge(mMessages.size(), messages);
        updateListView();
    }

    /**
     * 在 position 处插入消息
     */
    public void addMessages(int position, List<CTNMessage> messages) {
        // Example: with 5 messages, position 99 inserts at 5 (the end) and -3 inserts at 0.
        merge(Math.max(0, Math.min(position, mMessages.size())), messages);
        updateListView();
    }

    public void addMessage(CTNMessage message) {
        if (message != null) {
            // Goes through the append path, so a message whose id is already listed replaces that
            // entry instead of being added twice.
            addMessages(Collections.singletonList(message));
        }
    }

    /**
     * 替换同 id 的消息；列表中没有时返回 false
     */
    public boolean updateMessage(CTNMessage message) {
        // A null message or an unknown id returns false without touching the list. Otherwise only
        // that row is redrawn.
        int index = message == null ? -1 : indexOf(message.getMsgId());
        if (index < 0) {
            return false;
        }
        mMessages.set(index, message);
        mAdapter.notifyItemChanged(index);
        return true;
    }

    /**
     * 改一条消息的发送状态（1 成功、2 失败、3 发送中）
     */
    public boolean changeSendStatus(String msgId, int sendStatus) {
        int index = indexOf(msgId);
        if (index < 0) {
            return false;
        }
        // Changes the status on the held object itself; text rows show it through sendStatusText.
        mMessages.get(index).setSendStatus(sendStatus);
        mAdapter.notifyItemChanged(index);
        return true;
    }

    public boolean deleteMessage(String msgId) {
        int index = indexOf(msgId);
        if (index < 0) {
            return false;
        }
        mMessages.remove(index);
        // A full refresh rather than notifyItemRemoved, so there is no removal animation. Unlike
        // updateListView, this does not update setHasData.
        mAdapter.notifyDataSetChanged();
        return true;
    }

    public void removeMessages(List<CTNMessage> messages) {
        if (messages != null) {
            // Looks up each message by id, one at a time; ids not in the list are skipped.
            for (CTNMessage message : messages) {
                if (message != null) {
                    deleteMessage(message.getMsgId());
                }
            }
        }
    }

    public void clearMessages() {
        mMessages.clear();
        updateListView();
    }

    /**
     * 列表中的消息（从旧到新，副本）
     */
    public List<CTNMessage> getMessages() {
        // Callers can change the returned list without affecting the adapter, but the message
        // objects themselves are shared.
        return new ArrayList<>(mMessages);
    }

    public CTNMessage getFirstMessage() {
        return mMessages.isEmpty() ? null : mMessages.get(0);
    }

    public String getFirstMsgId() {
        CTNMessage first = getFirstMessage();
        return first == null ? null : first.getMsgId();
    }

    /**
     * Linear scan where the first match wins; an empty or null id never matches.
     */
    public int indexOf(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return -1;
        }
        for (int i = 0; i < mMessages.size(); i++) {
            if (msgId.equals(mMessages.get(i).getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 正在播放的语音消息（显示为"播放中"）；null 为没有
     */
    public void setPlayingMsgId(String msgId) {
        mPlayingMsgId = msgId;
        // Redraws every row, so the row that was playing before also loses its suffix.
        updateListView();
    }

    /**
     * 合并进列表：已有的同 id 消息原地替换，其余按原顺序插在 position 处；返回新插入的条数
     */
    private int merge(int position, List<CTNMessage> messages) {
        // Example: with the list [A, B], merging [B', C, D] at 0 replaces B with B' and gives [C,
        // D, A, B'], returning 2.
        if (messages == null) {
            return 0;
        }
        List<CTNMessage> fresh = new ArrayList<>();
        for (CTNMessage message : messages) {
            if (message == null) {
                continue;
            }
            int index = indexOf(message.getMsgId());
            if (index >= 0) {
                mMessages.set(index, message);
            } else {
                fresh.add(message);
            }
        }
        // Clamped, so a position past the end appends.
        mMessages.addAll(Math.min(position, mMessages.size()), fresh);
        return fresh.size();
    }

    // ---------------------------------------------------------------- 列表

    public void updateListView() {
        mAdapter.notifyDataSetChanged();
        if (mListView != null) {
            // Passes whether any message is held to the list view.
            mListView.setHasData(!mMessages.isEmpty());
        }
    }

    public void scrollToBottom() {
        if (mListView != null && !mMessages.isEmpty()) {
            // An empty list has no last row, so nothing scrolls.
            mListView.scrollToPosition(mMessages.size() - 1);
        }
    }

    public void scrollToMessage(String msgId) {
        int index = indexOf(msgId);
        if (mListView != null && index >= 0) {
            mListView.scrollToPosition(index);
        }
    }

    /**
     * 列表中最后一条可见消息的位置；没有时为 -1
     */
    public int getLastVisiblePosition() {
        if (mListView != null && mListView.getLayoutManager() instanceof LinearLayoutManager) {
            // Works only with a LinearLayoutManager; any other manager gives -1. The result is an
            // index into mMessages.
            return ((LinearLayoutManager) mListView.getLayoutManager()).findLastVisibleItemPosition();
        }
        return -1;
    }

    /**
     * 当前显示在屏幕上的消息行，按 msgId
     */
    public Map<String, View> getVisibleItemViews() {
        Map<String, View> views = new HashMap<>();
        if (mListView == null) {
            return views;
        }
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            int position = mListView.getChildAdapterPosition(child);
            // Only attached children are visited. Positions outside mMessages, including
            // RecyclerView.NO_POSITION (-1), are skipped.
            if (position >= 0 && position < mMessages.size()) {
                views.put(mMessages.get(position).getMsgId(), child);
            }
        }
        return views;
    }

    private boolean isChooseStatus() {
        // Read from the list each time, so no separate flag has to be kept in sync.
        return mListView != null && mListView.isChooseStatus();
    }

    static int viewTypeOf(CTNMessage message) {
        MessageBody body = message.getMsgBody();
        // Order matters. Content type 22 wins over any body; next comes a TopicBody, then content
        // type 10 with a VideoBody. Everything else is a text row, including a VideoBody with a
        // different content type.
        if (message.getContentType() == 22) {
            return TYPE_MAIL;
        } else if (body instanceof TopicBody) {
            return TYPE_TOPIC;
        } else if (message.getContentType() == 10 && body instanceof CommonBody.VideoBody) {
            return TYPE_VIDEO;
        }
        return TYPE_TEXT;
    }

    /**
     * 一行文字气泡显示的文字
     */
    static String describe(CTNMessage message) {
        MessageBody body = message.getMsgBody();
        // Burn messages from others get a fixed placeholder instead of their content; this is
        // checked before the body type.
        if (message.getMsgType() == 1 && message.isMyMsg() <= 0) {
            return "[阅后即焚] 点击查看";
        }
        if (body instanceof CommonBody.TextBody) {
            return ((CommonBody.TextBody) body).getText();
        } else if (body instanceof CommonBody.VoiceBody) {
            // Example: getTime() 12 gives "[语音] 12''".
            return "[语音] " + ((CommonBody.VoiceBody) body).getTime() + "''";
        } else if (body instanceof CommonBody.ImageBody) {
            return "[图片]";
        } else if (body instanceof CommonBody.GifBody) {
            return "[表情]";
        } else if (body instanceof BizBody.CardBody) {
            return "[名片] " + nz(((BizBody.CardBody) body).getNick());
        } else if (body instanceof CommonBody.LocationBody) {
            return "[位置] " + nz(((CommonBody.LocationBody) body).getTitle());
        } else if (body instanceof CommonBody.FileBody) {
            CommonBody.FileBody file = (CommonBody.FileBody) body;
            // The description and the size formatted by ChatUtils.formatFileSize, joined by a
            // space.
            return "[文件] " + nz(file.getDesc()) + " " + ChatUtils.formatFileSize(file.getSize());
        } else if (body instanceof BizBody.IMNoticeBody) {
            return ((BizBody.IMNoticeBody) body).getText();
        }
        // Fallback for any other body type; a null summary becomes "".
        String text = ChatDBManager.getAbstractText(message);
        return text == null ? "" : text;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String sendStatusText(CTNMessage message) {
        // Only own messages show a status; status 1 and any unlisted value show nothing.
        if (message.isMyMsg() <= 0) {
            return null;
        }
        switch (message.getSendStatus()) {
            case 2:
                return "发送失败，点击重发";
            case 3:
                return "发送中…";
            default:
                return null;
        }
    }

    /**
     * 气泡下方的回复栏：有回复时显示回复数（有未读的一并显示），点开看回复
     */
    private TextView replyBar(Context context) {
        // A plain 12dip text in the placeholder color; bindReplyBar sets its text, visibility and
        // tap action for each message.
        TextView bar = new TextView(context);
        bar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        bar.setTextColor(ThemeConfigUtil.getColor("text_placeholder_color"));
        return bar;
    }

    private void bindReplyBar(TextView bar, final CTNMessage message) {
        int count = message.getReplyCount();
        int unread = message.getUnreadReplyCount();
        // Hidden when there are no replies, though the text is still set.
        bar.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // With unread replies, message_reply_unread_count receives the unread count and then the
        // total; otherwise message_reply_count receives only the total.
        bar.setText(unread > 0 ? mContext.getString(R.string.message_reply_unread_count, String.valueOf(unread), String.valueOf(count))
                : mContext.getString(R.string.message_reply_count, String.valueOf(count)));
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In choose state, tapping the reply bar does nothing.
                if (mPresenter != null && !isChooseStatus()) {
                    mPresenter.onMessageManyClick(message);
                }
            }
        });
    }

    /**
     * 点击时 onItemClick(message) 的监听
     */
    private View.OnClickListener clickOf(final CTNMessage message) {
        // Used by both bubble and row taps, so both follow the same rules.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(message);
            }
        };
    }

    private void onItemClick(CTNMessage message) {
        // In choose state a tap toggles selection through the report presenter and redraws all
        // rows to update the checkboxes. Without a report presenter the tap is dropped.
        if (isChooseStatus()) {
            if (mReportPresenter != null) {
                mReportPresenter.onChooseMessage(message);
                updateListView();
            }
            return;
        }
        if (mPresenter == null) {
            return;
        }
        MessageBody body = message.getMsgBody();
        // The first match wins. A failed own message is resent whatever its type, and a burn
        // message from others opens its viewer before the voice, image and other body checks.
        if (message.isMyMsg() > 0 && message.getSendStatus() == 2) {
            mPresenter.onReSendChatMessage(message);
        } else if (message.getMsgType() == 1 && message.isMyMsg() <= 0) {
            mPresenter.onShowBurnMessage(message);
        } else if (body instanceof CommonBody.VoiceBody) {
            mPresenter.onPlayVoice(message);
        } else if (body instanceof CommonBody.ImageBody || body instanceof CommonBody.GifBody) {
            mPresenter.onGoBigImg(null, message);
        } else if (body instanceof CommonBody.FileBody) {
            mPresenter.onGoFileShow(message);
        } else if (body instanceof CommonBody.LocationBody) {
            mPresenter.onGoLocation(message);
        } else if (body instanceof BizBody.CardBody) {
            BizBody.CardBody card = (BizBody.CardBody) body;
            mPresenter.onGoCardDetail(card.getDesc(), card.getFeedId(), null, false);
        } else if (body instanceof CommonBody.TextBody) {
            // Text taps go to onGoUrl; an IMNoticeBody or any unlisted body does nothing.
            mPresenter.onGoUrl(message);
        }
    }

    // ---------------------------------------------------------------- 适配器

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            CTNMessage message = mMessages.get(position);
            // Example: an own topic message gives 2 * 2 + 1 = 5; someone else's mail gives 1 * 2 +
            // 0 = 2.
            return viewTypeOf(message) * 2 + (message.isMyMsg() > 0 ? 1 : 0);
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reverses the encoding: 5 gives type 2 (topic) with mine true.
            int type = viewType / 2;
            boolean mine = viewType % 2 == 1;
            if (type == TYPE_TEXT) {
                return new TextHolder(mContext, mine);
            }
            // Item factories get the presenter as their listener only if it implements
            // ChatActionListener; otherwise they get null.
            ChatActionListener listener = mPresenter instanceof ChatActionListener ? (ChatActionListener) mPresenter : null;
            // Passed to the factory as listType: 1 for own messages, -1 for others.
            int listType = mine ? 1 : -1;
            MessageBaseItemFactory factory;
            if (type == TYPE_MAIL) {
                factory = new MessageMailItem(mContext, listener, listType);
            } else if (type == TYPE_TOPIC) {
                factory = new MessageTopicItem(mContext, listener, listType);
            } else {
                // Any remaining non-text kind, which viewTypeOf only produces as TYPE_VIDEO.
                factory = new MessageVideoItem(mContext, listener, listType);
            }
            return new FactoryHolder(mContext, factory);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CTNMessage message = mMessages.get(position);
            // This sets the count on the held CTNMessage itself, so the zero stays on that object
            // for later binds.
            if (mPresenter instanceof ChatReplyContract.ChatReplyPresenter) {
                // 回复页：被回复的消息下面就是它的回复，它不显示回复栏
                message.setReplyCount(0);
            }
            if (holder instanceof TextHolder) {
                ((TextHolder) holder).bind(message);
            } else {
                ((FactoryHolder) holder).bind(message);
            }
            // Set on the whole row at every bind; TextHolder also puts its own long press on the
            // bubble. Returning false in choose state leaves the press unhandled.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mPresenter != null && !isChooseStatus()) {
                        mPresenter.onMessageLongClick(message);
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            // Only itemPanel rows forward attach and detach; text rows have nothing to notify.
            if (holder instanceof FactoryHolder) {
                ((FactoryHolder) holder).factory.onViewAttach();
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder instanceof FactoryHolder) {
                ((FactoryHolder) holder).factory.onViewDetach();
            }
        }
    }

    /**
     * 用 itemPanel 气泡显示的消息行
     */
    private class FactoryHolder extends RecyclerView.ViewHolder {
        final MessageBaseItemFactory factory;
        final CheckBox check;
        final TextView reply;

        FactoryHolder(Context context, MessageBaseItemFactory factory) {
            // The row holds a checkbox, then a weighted container with the factory's view followed
            // by the reply bar. The factory also receives the reply bar through setReplyView.
            super(new LinearLayout(context));
            this.factory = factory;
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            check = new CheckBox(context);
            // Not clickable, so taps fall to the row and selection goes through onItemClick.
            check.setClickable(false);
            row.addView(check, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            row.addView(container, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            factory.createView(container);
            reply = replyBar(context);
            container.addView(reply);
            factory.setReplyView(reply);
        }

        void bind(final CTNMessage message) {
            check.setVisibility(isChooseStatus() ? View.VISIBLE : View.GONE);
            check.setChecked(mReportPresenter != null && mReportPresenter.isChosen(message));
            bindReplyBar(reply, message);
            factory.bindMessage(message);
            // The row is clickable only in choose state; outside it, taps are left to the
            // factory's own views.
            itemView.setOnClickListener(isChooseStatus() ? clickOf(message) : null);
        }
    }

    /**
     * 一行文字气泡
     */
    private class TextHolder extends RecyclerView.ViewHolder {
        final boolean mine;
        final CheckBox check;
        final LinearLayout bubble;
        final ImageView image;
        final TextView text;
        final TextView status;
        final TextView reply;

        TextHolder(Context context, boolean mine) {
            super(new LinearLayout(context));
            this.mine = mine;
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Own bubbles align to the end of the row, others to the start.
            row.setGravity(mine ? Gravity.END : Gravity.START);
            int pad = ScreenUtil.dp2px(8f);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            check = new CheckBox(context);
            check.setClickable(false);
            row.addView(check);

            bubble = new LinearLayout(context);
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(ScreenUtil.dp2px(6f));
            bg.setColor(ThemeConfigUtil.getColor(mine ? "msg_bg_owner_color" : "card_background_color"));
            bubble.setBackground(bg);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bubble.addView(image);
            text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            text.setTextColor(ThemeConfigUtil.getColor(mine ? "msg_text_owner_color" : "msg_text_main_color"));
            bubble.addView(text);
            status = new TextView(context);
            status.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            status.setTextColor(ThemeConfigUtil.getColor("text_placeholder_color"));
            bubble.addView(status);
            reply = replyBar(context);
            bubble.addView(reply);
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void bind(final CTNMessage message) {
            check.setVisibility(isChooseStatus() ? View.VISIBLE : View.GONE);
            check.setChecked(mReportPresenter != null && mReportPresenter.isChosen(message));
            MessageBody body = message.getMsgBody();
            String picture = null;
            int w = 0;
            int h = 0;
            // Burn messages from others never show their picture; they take the text branch and
            // show the placeholder.
            boolean burn = message.getMsgType() == 1 && message.isMyMsg() <= 0;
            if (!burn && body instanceof CommonBody.ImageBody) {
                CommonBody.ImageBody imageBody = (CommonBody.ImageBody) body;
                picture = !TextUtils.isEmpty(imageBody.getImagePath()) ? "file://" + imageBody.getImagePath() : imageBody.getUrl();
                w = imageBody.getW();
                h = imageBody.getH();
            } else if (!burn && body instanceof CommonBody.GifBody) {
                CommonBody.GifBody gifBody = (CommonBody.GifBody) body;
                picture = !TextUtils.isEmpty(gifBody.getLocalPath()) ? "file://" + gifBody.getLocalPath() : gifBody.getUrl();
            }
            if (picture != null) {
                // Preview limits are 120dp and 35% of it (42dp).
                double max = ScreenUtil.dp2px(120f);
                int[] size = ChatUtils.getInstance().buildViewSize(w, h, max, max * 0.35);
                image.setLayoutParams(new LinearLayout.LayoutParams(size[0], size[1]));
                image.setVisibility(View.VISIBLE);
                ToonDisplayImageConfig.Builder builder = new ToonDisplayImageConfig.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnLoading(R.drawable.chat_img_default)
                        .showImageOnFail(R.drawable.chat_img_default)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ToonImageScaleType.EXACTLY);
                ChatUtils.getInstance().showPic(picture, image, builder, null);
                // The text is hidden while a picture shows, so image and GIF rows have no caption.
                text.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                String content = describe(message);
                // Only the voice row whose id equals mPlayingMsgId gets the suffix.
                if (body instanceof CommonBody.VoiceBody && TextUtils.equals(mPlayingMsgId, message.getMsgId())) {
                    content += " 播放中";
                }
                text.setText(content);
            }
            String statusText = sendStatusText(message);
            // A null status keeps the status line hidden.
            status.setVisibility(statusText == null ? View.GONE : View.VISIBLE);
            status.setText(statusText);
            bindReplyBar(reply, message);
            // The bubble handles taps both in and out of choose state.
            bubble.setOnClickListener(clickOf(message));
            bubble.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mPresenter != null && !isChooseStatus()) {
                        mPresenter.onMessageLongClick(message);
                        return true;
                    }
                    return false;
                }
            });
            // In choose state the whole row selects as well, so a tap beside the bubble also
            // works.
            itemView.setOnClickListener(isChooseStatus() ? clickOf(message) : null);
        }
    }
}
