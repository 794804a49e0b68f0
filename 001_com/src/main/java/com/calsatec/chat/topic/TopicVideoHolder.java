/*
 * Binds a video item of a topic being composed. While downloading it shows a progress ring; once
 * done, it shows a thumbnail from the local file with a play icon. A progress-only bind refreshes
 * just the progress. A full bind also sets the delete listener and a click handler that opens the
 * video in a preview viewer anchored to the tapped view's screen bounds. One display config, built
 * in the constructor, is reused for every image load.
 */
package com.calsatec.chat.topic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.email.t.message.R;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.imageloader.ToonImageLoader;
import com.syvero.toon.imageloader.ToonImageScaleType;
import com.syvero.toon.imageloader.base.core.download.ImageDownloader;
import com.calsatec.chat.customviews.MessageLoadProgressView;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.view.ChatPhotoPreviewViewer;
import com.calsatec.module.utils.OnClickListenerThrottle;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TNMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicVideoHolder extends TopicHolder<TopicBody.TopicContentBody> {

    private ImageView mImageView;
    private ImageView mVideoPlayIconView;
    private MessageLoadProgressView mLoadProgressView;
    private ImageView mDelImageView;
    private OnTopicItemDeleteClick mDelClickListener;
    private View mVideoLayout;
    /**
     * Caches in memory and on disk, and uses one placeholder colour for loading, empty URI and
     * failure. build() is called on each load.
     */
    private ToonDisplayImageConfig.Builder mBuilder;

    public TopicVideoHolder(View itemView) {
        super(itemView);
        mImageView = (ImageView) itemView.findViewById(R.id.item_topic_image);
        mVideoPlayIconView = (ImageView) itemView.findViewById(R.id.iv_input_video_status);
        mLoadProgressView = (MessageLoadProgressView) itemView.findViewById(R.id.holder_topic_video_load);
        mDelImageView = (ImageView) itemView.findViewById(R.id.topic_text_item_cut);
        mVideoLayout = itemView.findViewById(R.id.topic_video_layout);

        mBuilder = new ToonDisplayImageConfig.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.color.c36).showImageForEmptyUri(R.color.c36).showImageOnFail(R.color.c36)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ToonImageScaleType.EXACTLY).considerExifParams(true);
    }

    public void setTopicItemDelListener(OnTopicItemDeleteClick listener){
        mDelClickListener = listener;
    }

    /**
     * The third argument is compared with PROCESS_PAYLOAD rather than used as a position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, TopicBody.TopicContentBody messageBody, int payloadType) {
        // body type 10: video
        if (messageBody == null || messageBody.getBodyType() != 10){
            return;
        }
        CommonBody.VideoBody videoBody = (CommonBody.VideoBody) messageBody.getBody();
        // Both branches refresh the progress. Only a full bind reattaches the listeners, and those
        // read the live adapter position when clicked.
        if (payloadType == PROCESS_PAYLOAD){ //自定义通知，更新进度
            showProcess(videoBody);
        } else {
            showProcess(videoBody);
            mDelImageView.setOnClickListener(new OnClickListenerThrottle() {
                @Override
                public void onClickBack(View v) {
                    if (mDelClickListener != null){
                        mDelClickListener.onDeleteClick(v, holder.getAdapterPosition() - 1);
                    }
                }
            });
            mVideoLayout.setOnClickListener(new OnClickListenerThrottle() {
                @Override
                public void onClickBack(View v) {
                    // If the view has no activity or the viewer cannot be added, the click does
                    // nothing.
                    Activity activity = ChatUtils.getActivity(v);
                    if (activity != null){
                        ChatPhotoPreviewViewer mPhotoViewer = ChatPhotoPreviewViewer.addToWindow(activity);
                        if (mPhotoViewer != null){
                            int[] locations = new int[2];
                            v.getLocationOnScreen(locations);

                            // A one-item message wraps the same video body for the viewer, and the
                            // fixed id "preview" keys the anchor map.
                            TNMessage.Builder msgBuilder = new TNMessage.Builder(10, "", "", "");
                            msgBuilder.content(videoBody);
                            CTNMessage msg = msgBuilder.build();
                            msg.setMsgId("preview");
                            msg.setContentType(10);
                            List<CTNMessage> result = Collections.singletonList(msg);

                            Map<String, int[]> anchors = new HashMap<>();
                            // The anchor is x, y, width and height in screen pixels. For example,
                            // a 300x200 view at (40, 500) gives {40, 500, 300, 200}.
                            anchors.put(msg.getMsgId(), new int[]{locations[0], locations[1], v.getWidth(), v.getHeight()});
                            mPhotoViewer.setAnchors(anchors);
                            // Index 0 selects the only entry.
                            mPhotoViewer.setDataList(result, 0);
                        }
                    }
                }
            });
        }
    }

    private void showLoadProcess(int process){
        mLoadProgressView.setVisibility(View.VISIBLE);
        mLoadProgressView.setCurrent(process);
        mVideoPlayIconView.setVisibility(View.GONE);
        ChatUtils.getInstance().showPic("", mImageView, mBuilder, null);//清空图片
    }

    private void showProcess(CommonBody.VideoBody videoBody){
        // The load icon is reset on every call, whatever the state.
        mLoadProgressView.setLoadIcon(R.drawable.item_chat_video_load_icon);
        String process = videoBody.getDownloadInfo();
        // Needs a digit-only string. Example: "37" shows the ring at 37, and "100" or more shows
        // the thumbnail. Null, "abc" or "-1" go to showLoadProcess(0).
        if (process != null && TextUtils.isDigitsOnly(process)){
            int currentProcess = Integer.parseInt(process);
            if (currentProcess < 100){
                showLoadProcess(currentProcess);
            } else {
                // Reaching 100 counts as complete, so the thumbnail is loaded from the local video
                // path wrapped as a file URI.
                ToonImageLoader.getInstance().displayImage(
                        ImageDownloader.Scheme.FILE.wrap(videoBody.getVideoLocalPath()), mImageView, mBuilder.build());
                mVideoPlayIconView.setVisibility(View.VISIBLE);
                mLoadProgressView.setVisibility(View.GONE);
            }
        } else {
            showLoadProcess(0);
        }
    }

}
