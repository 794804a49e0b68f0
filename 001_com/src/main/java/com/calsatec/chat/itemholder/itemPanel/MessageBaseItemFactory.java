/*
 * Template for one kind of chat bubble. Subclasses supply buildItemView, setItemViewListener and
 * showChatMessageView, while the base class fixes the order they run in and keeps the bound
 * message. Listeners are attached once at creation and read mChatMessageBean when they fire, so
 * one built view can be rebound to new messages as list rows are recycled.
 */
package com.calsatec.chat.itemholder.itemPanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.email.t.message.R;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.imageloader.ToonImageScaleType;
import com.calsatec.chat.interfaces.ChatActionListener;
import com.calsatec.sdk.message.CTNMessage;

/**
 * 聊天列表中一种消息气泡的基类。listType 为 -1 时是收到的消息（左侧布局），1 是我发出的消息
 * （右侧布局，并跟随上传进度），其他值也用右侧布局。用法：{@link #createView(ViewGroup)} 建出气泡并挂上
 * 点击，{@link #bindMessage(CTNMessage)} 填入一条消息；列表项出现、离开屏幕时调用
 * {@link #onViewAttach()}、{@link #onViewDetach()}。
 */
public abstract class MessageBaseItemFactory {

    /**
     * 视频缩略图的显示参数
     */
    protected static final ToonDisplayImageConfig.Builder VIDEO_OPTIONS = new ToonDisplayImageConfig.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.chat_img_default)
            .showImageForEmptyUri(R.drawable.chat_img_default)
            .showImageOnFail(R.drawable.chat_img_default)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ToonImageScaleType.EXACTLY)
            .considerExifParams(true);

    protected final Context mContext;
    protected final ChatActionListener mChatActionListener;
    protected final int mListType;
    /**
     * The last bound message. It may be null, in which case the listeners do nothing.
     */
    protected CTNMessage mChatMessageBean;
    /**
     * 气泡下方的"回复"栏（由列表行给出，可为 null）
     */
    protected View mReplyView;

    public MessageBaseItemFactory(Context context, ChatActionListener listener, int listType) {
        this.mContext = context;
        this.mChatActionListener = listener;
        this.mListType = listType;
    }

    /**
     * 建出气泡视图（加入 parent）并挂上点击
     */
    public View createView(ViewGroup parent) {
        View view = buildItemView(parent);
        // Runs after buildItemView so listener setup can reach the views just built.
        setItemViewListener();
        return view;
    }

    /**
     * 列表行给出气泡下方的回复栏
     */
    public void setReplyView(View replyView) {
        mReplyView = replyView;
    }

    /**
     * 显示一条消息
     */
    public void bindMessage(CTNMessage message) {
        // Stored before the null check, so binding null also stops the listeners from acting on an
        // older message.
        mChatMessageBean = message;
        if (message == null) {
            return;
        }
        showChatMessageView(message);
        showReplyStatus();
    }

    protected abstract View buildItemView(ViewGroup parent);

    protected abstract void showChatMessageView(CTNMessage bean);

    protected abstract void setItemViewListener();

    /**
     * 回复栏：有回复时显示
     */
    protected void showReplyStatus() {
        if (mReplyView != null) {
            // Shown only when the bound message has at least one reply. Otherwise it is set to
            // GONE, which frees its space.
            mReplyView.setVisibility(mChatMessageBean != null && mChatMessageBean.getReplyCount() > 0
                    ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 长按 view 时把当前消息交给 onMessageLongClick
     */
    protected void setItemViewLongClick(View view) {
        if (view == null) {
            return;
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The message is read at long-press time. Returning false when there is no
                // listener or no message lets the press be handled as usual.
                if (mChatActionListener != null && mChatMessageBean != null) {
                    mChatActionListener.onMessageLongClick(mChatMessageBean);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Empty hooks; subclasses override the ones they need.
     */
    public void onViewAttach() {
    }

    public void onViewDetach() {
    }
}
