/*
 * Binds an image entry of a topic's content list. While the image body's progress is below 100 it
 * shows a load indicator with the current percentage, and once complete it loads the local file
 * through ToonImageLoader. A full bind also wires the delete button to an OnTopicItemDeleteClick
 * listener. It also makes a tap on the image open ChatPhotoPreviewViewer in the current window,
 * anchored on the thumbnail's screen rectangle. A PROCESS_PAYLOAD bind only reruns the progress
 * display.
 */
package com.calsatec.chat.topic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.email.t.message.R;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.imageloader.ToonImageLoader;
import com.syvero.toon.imageloader.ToonImageScaleType;
import com.syvero.toon.imageloader.base.core.download.ImageDownloader;
import com.syvero.toon.view.ShapeImageView;
import com.calsatec.chat.customviews.ChatPicImageView;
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

public class TopicImageHolder extends TopicHolder<TopicBody.TopicContentBody> {

    private OnTopicItemDeleteClick mDelClickListener;
    /**
     * Replaced on each image tap by the viewer attached for that tap.
     */
    private ChatPhotoPreviewViewer mPhotoViewer;
    private ShapeImageView mImageView;
    private ChatPicImageView mFailImageView;
    private MessageLoadProgressView mLoadImageView;
    private ImageView mDelImageView;
    /**
     * Built once per holder and reused for every load, so RGB_565 and EXACTLY scaling apply to
     * every image this holder shows.
     */
    private ToonDisplayImageConfig.Builder mBuilder;

    public TopicImageHolder(View itemView) {
        super(itemView);
        mImageView = itemView.findViewById(R.id.item_topic_image);
        mFailImageView = itemView.findViewById(R.id.topic_item_image_fail);
        mLoadImageView = itemView.findViewById(R.id.topic_item_image_load);
        mDelImageView = itemView.findViewById(R.id.topic_text_item_cut);
        mBuilder = new ToonDisplayImageConfig.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.chat_img_default)
                .showImageForEmptyUri(R.color.c36)
                .showImageOnFail(R.color.c36)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ToonImageScaleType.EXACTLY)
                .considerExifParams(true);
    }

    public void setTopicItemDelListener(OnTopicItemDeleteClick onTopicItemDeleteClick) {
        this.mDelClickListener = onTopicItemDeleteClick;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, TopicBody.TopicContentBody messageBody, int payloadType) {
        // Only body type 3, the type TopicBuilder gives images, is bound; other items are skipped
        // so the ImageBody cast cannot fail on them.
        if (messageBody == null || messageBody.getBodyType() != 3) {
            return;
        }

        final CommonBody.ImageBody imageBody = (CommonBody.ImageBody) messageBody.getBody();
        if (payloadType == PROCESS_PAYLOAD) {
            showProcess(imageBody);
        } else {
            // A full bind runs the same progress display as a progress-only bind, then adds the
            // click handlers.
            showProcess(imageBody);
            mDelImageView.setOnClickListener(new OnClickListenerThrottle() {
                @Override
                public void onClickBack(View view) {
                    if (mDelClickListener != null) {
                        // Reports one less than the adapter position, e.g. adapter position 2
                        // reaches the listener as 1.
                        mDelClickListener.onDeleteClick(view, holder.getAdapterPosition() - 1);
                    }
                }
            });
            mImageView.setOnClickListener(new OnClickListenerThrottle() {
                @Override
                public void onClickBack(View view) {
                    // Nothing happens when no Activity is found for the view or the viewer cannot
                    // be attached.
                    final Activity activity = ChatUtils.getActivity(view);
                    if (activity != null) {
                        mPhotoViewer = ChatPhotoPreviewViewer.addToWindow(activity);
                        if (mPhotoViewer != null) {
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);

                            // The preview gets a one-message list built around this image body,
                            // with the fixed id "preview" and content type 3, matching the image
                            // type used here.
                            TNMessage.Builder builder = new TNMessage.Builder(3, "", "", "");
                            builder.content(imageBody);
                            CTNMessage ctnMessage = builder.build();
                            ctnMessage.setMsgId("preview");
                            ctnMessage.setContentType(3);
                            List<CTNMessage> list = Collections.singletonList(ctnMessage);
                            Map<String, int[]> anchors = new HashMap<>();
                            // The anchor is keyed by the same message id and holds screen x, y,
                            // width and height; a thumbnail at (40, 300) sized 200x200 gives {40,
                            // 300, 200, 200}.
                            anchors.put(ctnMessage.getMsgId(), new int[]{location[0], location[1], view.getWidth(), view.getHeight()});
                            mPhotoViewer.setAnchors(anchors);
                            mPhotoViewer.setDataList(list, 0);
                        }
                    }
                }
            });
        }
    }

    private void showProcess(CommonBody.ImageBody imageBody) {
        if (imageBody == null) {
            return;
        }

        // Shape and load icon are set on every call, so a reused holder does not keep settings
        // from an earlier item.
        mImageView.changeShapeType(ShapeImageView.SHAPE_RECT);
        mLoadImageView.setLoadIcon(R.drawable.item_chat_img_load_icon);
        int progress = imageBody.getProgress();

        if (progress < 100) {
            mLoadImageView.setVisibility(View.VISIBLE);
            mLoadImageView.setCurrent(imageBody.getProgress());
            // While progress is below 100, showPic gets an empty path with the shared builder
            // instead of the real file.
            ChatUtils.getInstance().showPic("", mImageView, mBuilder, null);
        } else {
            // The image path is wrapped in the file scheme so the loader reads it from local
            // storage.
            String imgPath = ImageDownloader.Scheme.FILE.wrap(imageBody.getImagePath());
            ToonImageLoader.getInstance().displayImage(imgPath, mImageView, mBuilder.build());
            mLoadImageView.setVisibility(View.GONE);
        }
    }

}
