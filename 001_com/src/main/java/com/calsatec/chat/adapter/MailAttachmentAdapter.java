/*
 * Shows a mail message's attachments in a RecyclerView as icon-and-filename cells and opens one
 * when it is tapped. The adapter is its own click listener: onBindViewHolder tags each item view
 * with its position, and onClick reads that tag back to pick the attachment. Image attachments
 * with a local path open in a photo preview overlay. Other attachments go to OpenFileUtils
 * together with the message found from the ids given to setMessage, so setMessage must be called
 * before such clicks. In ONE_LINE style at most four cells show, and with more than four
 * attachments the fourth becomes a "more" cell.
 */
package com.calsatec.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.email.t.message.R;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.view.ChatPhotoPreviewViewer;
import com.calsatec.notification.utils.OpenFileUtils;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MailBody;
import com.calsatec.sdk.chat.DataProvider;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TNMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailAttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Overlay opened by openPreview; onBackPress closes it and clears this reference.
     */
    private ChatPhotoPreviewViewer viewer;
    private STYLE mStyle;
    private boolean mBigIcon = true;
    protected Context mContext;
    private MailBody.AttachmentAttribute[] attachmentList;
    private final LayoutInflater mInflater;
    private String mSessionId;
    private String mMessageId;
    private RecyclerView recyclerView;

    public MailAttachmentAdapter(RecyclerView rcView, Context context, MailBody.AttachmentAttribute[] list, boolean isBigIcon, STYLE style) {
        this.mContext = context;
        recyclerView = rcView;
        // The context is cast to Activity here and again in onClick, so a non-Activity context
        // throws ClassCastException at construction.
        mInflater = ((Activity) mContext).getLayoutInflater();
        this.mContext = context;
        attachmentList = list;
        mBigIcon = isBigIcon;
        mStyle = style;
    }

    @Override
    public void onClick(View view) {
        // The tag is the adapter position stored by onBindViewHolder on the last bind of this
        // view.
        int position = (int) view.getTag();
        // Skips the "more" cell. Example: ONE_LINE with 6 attachments makes position 3 inert,
        // while with exactly 4 attachments position 3 is a real file and opens.
        if (mStyle != STYLE.ONE_LINE || attachmentList.length <= 4 || position != 3) {
            MailBody.AttachmentAttribute attachment = attachmentList[position];
            // Looked up from the ids set by setMessage; only the non-image branch uses it.
            CTNMessage msg = DataProvider.getMessage(mSessionId, mMessageId);
            // Previews in place only when the MIME type is an image and a local file path exists;
            // anything else, including images not yet stored locally, goes to OpenFileUtils.
            if(attachment.type.startsWith("image/") && !TextUtils.isEmpty(attachment.localPath)) {
                openPreview((Activity) mContext, view, attachment);
            } else {
                OpenFileUtils.openMailAttachment(mContext, msg, attachment);
            }
        }

    }

    public void setMessage(String seesionId, String messageId) {
        mSessionId = seesionId;
        mMessageId = messageId;
    }

    /**
     * A null array is allowed; getItemCount then reports zero rows.
     */
    public void updateData(MailBody.AttachmentAttribute[] list) {
        this.attachmentList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // viewType is ignored, so every cell uses the one layout picked by mBigIcon at
        // construction.
        int layout = R.layout.item_mail_attachment;
        if (mBigIcon) {
            layout = R.layout.item_mail_attachment_big;
        }
        View view = mInflater.inflate(layout, viewGroup, false);
        return new MailAttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int pos) {
        MailAttachmentViewHolder holder = (MailAttachmentViewHolder) viewHolder;
        // Listener and tag are set on every bind because recycled views move between positions.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(pos);
        ImageView iv_icon = holder.itemView.findViewById(R.id.iv_mail_attachment_icon);
        TextView tv_name = holder.itemView.findViewById(R.id.tv_mail_attachment_name);
        // Same condition as onClick, so the cell drawn as "more" is the one whose clicks are
        // ignored.
        if (mStyle == STYLE.ONE_LINE && pos == 3 && attachmentList.length > 4) {
            iv_icon.setImageResource(R.drawable.chat_group_operate_add);
            tv_name.setText(R.string.msg_latest_more);
        } else {
            MailBody.AttachmentAttribute attr = attachmentList[pos];
            if(attr.type.startsWith("image/") && !TextUtils.isEmpty(attr.localPath)) {
                iv_icon.setImageURI(Uri.fromFile(new File(attr.localPath)));
            } else {
                int resId = ChatUtils.getInstance().getIconResFromMime(attr.type);
                iv_icon.setImageResource(resId);
            }
            tv_name.setText(attr.filename);
        }
    }

    @Override
    public int getItemCount() {
        if (attachmentList == null) {
            return 0;
        } else if (mStyle == STYLE.ONE_LINE) {
            // Caps ONE_LINE at four cells, e.g. 7 attachments give 4 cells, the last drawn as
            // "more".
            return attachmentList.length <= 4 ? attachmentList.length : 4;
        } else {
            return attachmentList.length;
        }
    }

    public enum STYLE {
        ONE_LINE, TWO_LINE
    }

    public class MailAttachmentViewHolder extends RecyclerView.ViewHolder {

        MailAttachmentViewHolder(View v) {
            super(v);
        }

    }

    /**
     * Wraps the local image path in a single TNMessage with id "preview" and content type 3, and
     * registers the tapped view's screen x, y, width and height as the anchor under that id before
     * handing the one-item list to the viewer.
     */
    private void openPreview(final Activity activity, View view, MailBody.AttachmentAttribute attachmentAttribute) {
        viewer = ChatPhotoPreviewViewer.addToWindow(activity);
        // addToWindow may give null, in which case no preview opens.
        if (viewer == null) {
            return;
        }
        Map<String, int[]> mAnchors = new HashMap<>();
        int[] loc = new int[2];
        List<CTNMessage> messages = new ArrayList<>();
        CommonBody.ImageBody imageBody = new CommonBody.ImageBody();
        imageBody.setBigImagePath(attachmentAttribute.localPath);
        TNMessage.Builder builder = new TNMessage.Builder(0, "", "", "");
        builder.content(imageBody);
        TNMessage message = builder.build();
        message.setMsgId("preview");
        message.setContentType(3);
        messages.add(message);
        view.getLocationOnScreen(loc);
        mAnchors.put(message.getMsgId(), new int[]{loc[0], loc[1], view.getWidth(), view.getHeight()});
        viewer.setAnchors(mAnchors);
        viewer.setDataList(messages, 0);
    }

    /**
     * Lets the host route the back key here first: true means an open preview was closed and the
     * press is consumed.
     */
    public boolean onBackPress() {
        if (viewer != null && viewer.isShown()) {
            viewer.close();
            viewer = null;
            return true; //已经被消费了
        }
        return false; //未被消费
    }
}
