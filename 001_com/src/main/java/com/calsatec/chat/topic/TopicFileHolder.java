/*
 * Binds a file entry of a topic's content list: it shows the file name, the formatted size and an
 * icon chosen by MIME type, and toggles a progress bar by upload progress. Delete taps are
 * reported to an OnTopicItemDeleteClick listener. A progress-only payload redraws just the bar,
 * while a full bind also re-applies theme colors and the delete handler.
 */
package com.calsatec.chat.topic;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.tutils.ThemeConfigUtil;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.module.utils.OnClickListenerThrottle;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.TopicBody;

public class TopicFileHolder extends TopicHolder<TopicBody.TopicContentBody> {

    private ImageView mFileIcon;
    private TextView mFileName;
    private TextView mFileSize;
    private View mFileLayout;

    private ProgressBar mProcessView;
    /**
     * Optional; while it is null, delete taps are ignored.
     */
    private OnTopicItemDeleteClick mDelClickListener;
    private ImageView mDelImageView;

    public TopicFileHolder(View itemView) {
        super(itemView);
        mFileIcon = itemView.findViewById(R.id.iv_input_common);
        mProcessView = itemView.findViewById(R.id.holder_topic_progress_bar);
        mFileName = itemView.findViewById(R.id.tv_input_title);
        mFileSize = itemView.findViewById(R.id.tv_input_desc);
        mFileLayout = itemView.findViewById(R.id.input_common_container);
        mDelImageView = itemView.findViewById(R.id.topic_text_item_cut);
    }

    public void setTopicItemDelListener(OnTopicItemDeleteClick onTopicItemDeleteClick) {
        this.mDelClickListener = onTopicItemDeleteClick;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, TopicBody.TopicContentBody messageBody, int payloadType) {
        // Items whose body type is not 14, the type TopicBuilder gives file entries, are left
        // untouched, which keeps the FileBody cast below from failing.
        if (messageBody == null || messageBody.getBodyType() != 14) {
            return;
        }

        final CommonBody.FileBody fileBody = (CommonBody.FileBody) messageBody.getBody();
        // A PROCESS_PAYLOAD bind only refreshes the progress bar and keeps the name, icon and
        // colors from the last full bind.
        if (payloadType == PROCESS_PAYLOAD) {
            showProcess(fileBody);
        } else {
            mFileName.setText(!TextUtils.isEmpty(fileBody.getDesc()) ? fileBody.getDesc() : "");

            String fileSize = ChatUtils.formatFileSize(fileBody.getSize());
            mFileSize.setText(!TextUtils.isEmpty(fileSize) ? fileSize : "");

            // With no dot, lastIndexOf gives -1 and the substring starts at 0, so the whole name
            // is used; "report.pdf" gives "pdf". An explicit format wins over the type guessed
            // from the suffix.
            String ext = TextUtils.isEmpty(fileBody.getDesc()) ? "" : fileBody.getDesc().substring(fileBody.getDesc().lastIndexOf(".") + 1);
            String mime = TextUtils.isEmpty(fileBody.getFormat()) ? ChatUtils.getInstance().getMimeTypeBySuffix(ext) : fileBody.getFormat();
            int fromMime = ChatUtils.getInstance().getIconResFromMime(mime);

            mFileIcon.setImageResource(fromMime);
            showProcess(fileBody);
            // Only a GradientDrawable background is recolored; any other background keeps its own
            // color.
            if (mFileLayout.getBackground() instanceof GradientDrawable) {
                GradientDrawable background = (GradientDrawable) mFileLayout.getBackground();
                background.setColor(ThemeConfigUtil.getColor("card_background_color"));
            }

            IMSkinUtils.setTextColor(mFileName, "msg_text_main_color");
            IMSkinUtils.setTextColor(mFileSize, "msg_text_subtitle_color");

            mDelImageView.setOnClickListener(new OnClickListenerThrottle() {
                @Override
                public void onClickBack(View view) {
                    if (mDelClickListener !=null ){
                        // The reported index is one less than the adapter position, so adapter
                        // position 3 reaches the listener as 2.
                        mDelClickListener.onDeleteClick(view,holder.getAdapterPosition()-1);
                    }
                }
            });
        }
    }

    private void showProcess(CommonBody.FileBody fileBody) {
        if (fileBody == null) {
            return;
        }

        int progress = fileBody.getProgress();
        // Any progress below 100 keeps the bar visible; 100 or more hides it.
        if (progress < 100) {
            mProcessView.setVisibility(View.VISIBLE);
        } else {
            mProcessView.setVisibility(View.GONE);
        }
    }

}
