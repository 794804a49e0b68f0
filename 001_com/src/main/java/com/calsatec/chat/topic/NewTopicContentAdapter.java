/*
 * Shows the content items of a new topic draft in a RecyclerView and keeps them in one list that
 * callers can read and edit. Each item's body type is its view type and picks the holder: 1 text,
 * 3 image, 14 file, 10 video, 4 card, anything else text. Adding, deleting, cutting and dragging
 * change the list in place, send specific RecyclerView notifications, and, except for drag, hand
 * the whole list to OnContentChange. As the upload notifier it finds a changed item by indexOf and
 * rebinds only that row with a payload.
 */
package com.calsatec.chat.topic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.email.t.message.R;
import com.calsatec.sdk.body.TopicBody;

import java.util.ArrayList;
import java.util.List;

public class NewTopicContentAdapter extends RecyclerView.Adapter<TopicHolder>
        implements RecyclerViewTouchCallback.OnItemTouchListener, OnTopicItemDeleteClick, OnTopicItemCutClick, MediaUploadManager.UploadUiNotify {

    /**
     * It may stay null, and every use checks for that first.
     */
    private OnContentChange mContentChangeListener;
    private List<TopicBody.TopicContentBody> mMessages = new ArrayList<>();
    private Context mContext;

    public NewTopicContentAdapter(Context context) {
        mContext = context;
    }

    public void updateMessages(List<TopicBody.TopicContentBody> msgs) {
        // Keeps the caller's list itself, not a copy, so edits here and in the caller's list
        // affect each other. A null list counts as zero items and leaves an empty list to add to.
        mMessages = msgs != null ? msgs : new ArrayList<TopicBody.TopicContentBody>();
        notifyDataSetChanged();
    }

    public void setContentChangelistener(OnContentChange changelistener) {
        mContentChangeListener = changelistener;
    }

    public void addMessage(TopicBody.TopicContentBody topicContentBody) {
        mMessages.add(topicContentBody);
        // After the add, the new item sits at size - 1; with 3 items it becomes the fourth and is
        // announced at position 3.
        notifyItemInserted(mMessages.size() - 1);
        if (mContentChangeListener != null) {
            mContentChangeListener.onContentChange(mMessages);
        }
    }

    public List<TopicBody.TopicContentBody> getMessages() {
        return mMessages;
    }

    public TopicBody.TopicContentBody getMessage(int pos) {
        // Out-of-range positions return null instead of throwing.
        if (pos >= 0 && pos < getItemCount()) {
            return mMessages.get(pos);
        }
        return null;
    }

    @Override
    public void notifyItemChanged(TopicBody.TopicContentBody body, int payload) {
        if (body == null) {
            return;
        }
        // indexOf returns the first element equal to body. An item deleted while its upload runs
        // gives -1 and is skipped.
        int indexOfBody = mMessages.indexOf(body);
        if (indexOfBody >= 0 && indexOfBody < getItemCount()) {
            notifyItemChanged(indexOfBody, payload);
        }
    }

    public void addMessages(List<TopicBody.TopicContentBody> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Nulls in the input are skipped and not counted. Adding [a, null, b] to 2 items inserts a
        // and b and announces range (2, 2).
        int originalSize = getItemCount();
        int resultSize = 0;
        for (TopicBody.TopicContentBody body : list) {
            if (body == null) {
                continue;
            }
            mMessages.add(body);
            resultSize += 1;
        }
        // A list of only nulls still sends a zero-length insert and calls the listener.
        notifyItemRangeInserted(originalSize, resultSize);
        if (mContentChangeListener != null) {
            mContentChangeListener.onContentChange(mMessages);
        }
    }

    @NonNull
    @Override
    public TopicHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        TopicHolder topicItemHolder;
        // viewType is the body type returned by getItemViewType, so an unknown type falls back to
        // the text layout.
        switch (viewType) {
            case 1:
                View textView = View.inflate(mContext, R.layout.item_new_topic_text, null);
                TopicTextHolder textHolder = new TopicTextHolder(textView);
                textHolder.setOnTopicCutListener(this);
                topicItemHolder = textHolder;
                break;
            case 3:
                View imageView = View.inflate(mContext, R.layout.item_new_topic_image, null);
                TopicImageHolder imageHolder = new TopicImageHolder(imageView);
                imageHolder.setTopicItemDelListener(this);
                topicItemHolder = imageHolder;
                break;
            case 14:
                View fileView = View.inflate(mContext, R.layout.item_new_topic_file, null);
                TopicFileHolder fileHolder = new TopicFileHolder(fileView);
                fileHolder.setTopicItemDelListener(this);
                topicItemHolder = fileHolder;
                break;
            case 10:
                View videoView = View.inflate(mContext, R.layout.item_new_topic_video, null);
                TopicVideoHolder videoHolder = new TopicVideoHolder(videoView);
                videoHolder.setTopicItemDelListener(this);
                topicItemHolder = videoHolder;
                break;
            case 4:
                View cardView = View.inflate(mContext, R.layout.item_new_topic_vcard, null);
                TopicVCardHolder cardHolder = new TopicVCardHolder(cardView);
                cardHolder.setTopicItemDelListener(this);
                topicItemHolder = cardHolder;
                break;
            default:
                View defaultTextView = View.inflate(mContext, R.layout.item_new_topic_text, null);
                TopicTextHolder textDefaultHolder = new TopicTextHolder(defaultTextView);
                textDefaultHolder.setOnTopicCutListener(this);
                topicItemHolder = textDefaultHolder;
                break;
        }
        return topicItemHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // There is no bounds check here, so positions must come from RecyclerView while the list
        // and its notifications agree.
        TopicBody.TopicContentBody contentBody = mMessages.get(position);
        return contentBody.getBodyType();
    }

    @Override
    public void onBindViewHolder(@NonNull TopicHolder holder, int position) {
        // A null payload list asks the holder for a full bind, while the overload below passes the
        // payloads so a PROCESS_PAYLOAD refresh can update progress alone.
        holder.onBindViewHolder(holder, mMessages.get(position), null);
    }

    @Override
    public void onBindViewHolder(@NonNull TopicHolder itemHolder, int position, @NonNull List<Object> payloads) {
        itemHolder.onBindViewHolder(itemHolder, mMessages.get(position), payloads);
    }

    @Override
    public int getItemCount() {
        return mMessages == null ? 0 : mMessages.size();
    }

    @Override
    public void onMove(int from, int to) {
        if (mMessages == null) {
            return;
        }
        // Both indices must be valid or the move is ignored. Moving 0 to 2 in [a, b, c, d] removes
        // a and inserts it at index 2, giving [b, c, a, d].
        if (from < 0 || from >= mMessages.size()) {
            return;
        }
        if (to < 0 || to >= mMessages.size()) {
            return;
        }
        TopicBody.TopicContentBody msg = mMessages.remove(from);
        mMessages.add(to, msg);
        // Only the move is announced, so the dragged holder stays valid for the next drag step.
        // Holders read their position at click time.
        notifyItemMoved(from, to);
    }

    @Override
    public void onSwiped(int position) {

    }

    @Override
    public void onCutClick(View view, CharSequence text, int position) {
        // Cut copies the text to the clipboard with the label "Label" and then deletes the item
        // through the same path as delete.
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", text);
        cm.setPrimaryClip(mClipData);
        deleteItem(position);
    }

    @Override
    public void onTextClick(View view, CharSequence text, int position) {
        if (mContentChangeListener != null) {
            mContentChangeListener.onTextClick(view, text, position);
        }
    }

    @Override
    public void onDeleteClick(View view, int pos) {
        deleteItem(pos);
    }

    public void deleteItem(int pos) {
        if (mMessages != null) {
            if (pos >= 0 && pos < mMessages.size()) {
                mMessages.remove(pos);
                notifyItemRemoved(pos);
                // Rebinds every row from pos to the end so holders there see their new positions.
                // Deleting index 1 of 5 leaves 4 and refreshes range (1, 3).
                notifyItemRangeChanged(pos, getItemCount() - pos);
            }
            // The listener is called even when pos was out of range and nothing was removed.
            if (mContentChangeListener != null) {
                mContentChangeListener.onContentChange(mMessages);
            }
        }
    }

    public interface OnContentChange {
        /**
         * Receives the adapter's live list, not a snapshot.
         */
        void onContentChange(List<TopicBody.TopicContentBody> contentBodies);

        void onTextClick(View view, CharSequence text, int position);
    }
}
