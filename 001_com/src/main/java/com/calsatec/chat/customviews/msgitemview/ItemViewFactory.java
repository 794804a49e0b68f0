/*
 * Creates the content view for a chat message. It maps the view type to an item view, builds that
 * view and binds the body to it.
 */
package com.calsatec.chat.customviews.msgitemview;

import android.content.Context;
import android.view.View;

import com.calsatec.sdk.body.MessageBody;

public class ItemViewFactory implements IItemViewFactory<MessageBody> {

    private final Context mContext;
    public ItemViewFactory(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View obtainItemView(int viewType, MessageBody body) {
        View contentView = null;
        IItemView itemView = null;
        // Type codes: 14 file, 10 video, 3 image, 4 card, 1 text. Any other value returns null
        // with nothing bound.
        switch (viewType) {
            // file
            case 14:
                itemView = new ItemFileView(mContext);
                break;
            // video
            case 10:
                itemView = new ItemVideoView(mContext);
                break;
            // image
            case 3:
                itemView = new ItemImageView(mContext);
                break;
            // card
            case 4:
                itemView = new ItemCardView(mContext);
                break;
            // text
            case 1:
                itemView = new ItemTextView(mContext);
                break;
            default:
                break;
        }
        if (itemView != null) {
            // The view is obtained before binding, because the shown bindData methods use child
            // views that buildItemView creates. The body must be the type the chosen item binds.
            contentView = itemView.obtainView();
            itemView.bindData(body);
        }
        return contentView;
    }
}
