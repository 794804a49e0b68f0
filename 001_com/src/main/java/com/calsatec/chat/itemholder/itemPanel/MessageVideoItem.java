/*
 * Shows a video chat message as a sized thumbnail with either a play icon or a load-progress ring,
 * and keeps that display in step with file transfers reported by ChatAttachmentManager.
 * showChatMessageView binds the VideoBody and redraws. onViewAttach registers the shared callback
 * under a key made of the message-id hash plus the transfer identifier, and onViewDetach, or a
 * rebind to a different message, removes it. The callback turns byte counts into percents, writes
 * them into the body and into the static PROGRESS_MAP that all instances share, and sets the body
 * status so the next redraw picks the matching view. Statuses set here are 1 while a download
 * reports progress, 2 on finish, which shows the play icon and thumbnail, and 3 on failure.
 */
package com.calsatec.chat.itemholder.itemPanel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.email.t.message.R;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.customviews.ChatPicImageView;
import com.calsatec.chat.customviews.MessageLoadProgressView;
import com.calsatec.chat.interfaces.ChatActionListener;
import com.calsatec.chat.utils.CameraUtils;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.module.utils.OnClickListenerThrottle;
import com.calsatec.module.utils.icloud.ChatAttachmentManager;
import com.calsatec.module.utils.icloud.FileTransferCallback;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.chat.ICloudManager;
import com.calsatec.sdk.message.CTNMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MessageVideoItem extends MessageBaseItemFactory {
    private FrameLayout mVideoLayout;           //视频布局
    private ChatPicImageView mVideoPic;         //视频缩略图
    private ImageView mVideoStatus;             //视频状态显示
    private MessageLoadProgressView mVideoProgress;     //视频加载进度
    private CommonBody.VideoBody mVideoBody;
    /**
     * Keys under which the callback is registered; 0 when nothing is registered for that
     * direction.
     */
    private int mUploadListenerKey;
    private int mDownloadListenerKey;
    /**
     * Hash of the message id bound last, or 0 for an empty id; used to detect a recycled view and
     * to build listener keys.
     */
    private int mMsgCode;
    /**
     * Static, so cached percents outlive a recycled item and are shared by all video items;
     * entries are removed when a transfer finishes or fails.
     */
    private static Map<Integer, Integer> PROGRESS_MAP = new HashMap<>();

    public MessageVideoItem(Context cxt) {
        this(cxt, null, 0);
    }

    public MessageVideoItem(Context cxt, ChatActionListener listener, int position) {
        super(cxt, listener, position);
    }

    @Override
    protected View buildItemView(ViewGroup parent) {
        View videoView;
        if (mListType == -1) {
            videoView = View.inflate(mContext, R.layout.item_chat_video_left, parent);
            mVideoLayout = (FrameLayout) videoView.findViewById(R.id.layout_video_left);
            mVideoStatus = (ImageView) videoView.findViewById(R.id.img_video_status_left);
            mVideoProgress = (MessageLoadProgressView) videoView.findViewById(R.id.view_video_load_left);
            mVideoPic = (ChatPicImageView) videoView.findViewById(R.id.img_video_thumb_left);
            mVideoPic.setPosition(ChatPicImageView.Position.LEFT);
        } else {
            videoView = View.inflate(mContext, R.layout.item_chat_video_right, parent);
            mVideoLayout = (FrameLayout) videoView.findViewById(R.id.layout_video_right);
            mVideoStatus = (ImageView) videoView.findViewById(R.id.img_video_status_right);
            mVideoProgress = (MessageLoadProgressView) videoView.findViewById(R.id.view_video_load_right);
            mVideoPic = (ChatPicImageView) videoView.findViewById(R.id.img_video_thumb_right);
            mVideoPic.setPosition(ChatPicImageView.Position.RIGHT);
        }
        mVideoProgress.setLoadIcon(R.drawable.item_chat_video_load_icon);
        return videoView;
    }

    @Override
    protected void showChatMessageView(CTNMessage bean) {
        // A different hash means this view now shows another message, so the old message's
        // listeners are removed and both keys reset to 0 before the new body is stored.
        int msgCode = TextUtils.isEmpty(bean.getMsgId()) ? 0 : bean.getMsgId().hashCode();
        if (msgCode != mMsgCode) {
            // Must run while mVideoBody still holds the old body, since unRegisterListener does
            // nothing on a null body.
            unRegisterListener(mVideoBody);
            mDownloadListenerKey = 0;
            mUploadListenerKey = 0;
        }
        mVideoBody = (CommonBody.VideoBody) bean.getMsgBody();
        mMsgCode = msgCode;
        fillView();
    }

    @Override
    public void onViewAttach() {
        super.onViewAttach();
        // Listeners are registered only while the view is attached, so off-screen items get no
        // progress callbacks.
        if (mVideoBody != null) {
            registerListener(mVideoBody);
        }
    }

    @Override
    public void onViewDetach() {
        super.onViewDetach();
        if (mVideoBody != null) {
            unRegisterListener(mVideoBody);
        }
    }

    @Override
    protected void setItemViewListener() {
        mVideoLayout.setOnClickListener(new OnClickListenerThrottle() {
            @Override
            public void onClickBack(View v) {
                if (mChatActionListener != null) {
                    mChatActionListener.onVideoDisplay(mChatMessageBean, mVideoPic, false);
                }
            }
        });
    }

    private void registerListener(CommonBody.VideoBody videoBean) {
        if (videoBean != null) {
            int downloadId = -1;
            // Status 2 skips the download lookup; an identifier of -1 means no download for that
            // URL, which leads to the upload branch.
            if (videoBean.getStatus() != 2) {
                downloadId = ICloudManager.getInstance().getDownLoadIdentifier(videoBean.getVideoUrl());
            }
            if (downloadId != -1) {
                // Worked example: message hash 1000 and download identifier 5 give key 1005.
                mDownloadListenerKey = mMsgCode + downloadId;
                ChatAttachmentManager.peekInstance().registerListener(mDownloadListenerKey, callback);
                // downloadFile is requested right after the callback is registered under the
                // download key.
                ChatAttachmentManager.peekInstance().downloadFile(mChatMessageBean);
            } else if (mListType == 1) {
                int uploadId = -1;
                if (mChatMessageBean != null
                        && mChatMessageBean.getSendStatus() != 1) {
                    uploadId = ICloudManager.getInstance().getUploadIdentifier(videoBean.getVideoLocalPath());
                }
                if (uploadId != -1) {
                    mUploadListenerKey = mMsgCode + uploadId;
                    ChatAttachmentManager.peekInstance().registerListener(mUploadListenerKey, callback);
                }
            }
        }
    }

    private void unRegisterListener(CommonBody.VideoBody videoBean) {
        if (videoBean != null) {
            // Both keys are removed each time, including a key still at 0 when that direction was
            // never registered.
            ChatAttachmentManager.peekInstance().unRegisterListener(mUploadListenerKey, callback);
            ChatAttachmentManager.peekInstance().unRegisterListener(mDownloadListenerKey, callback);
        }
    }

    private void removeCacheProgress(int key) {
        if (PROGRESS_MAP != null
                && PROGRESS_MAP.containsKey(key)) {
            PROGRESS_MAP.remove(key);
        }
    }

    private int getCacheProgress(int current, int key) {
        int result;
        if (PROGRESS_MAP == null) {
            result = 0;
        } else {
            // A cached value for the key wins over the body's own percent, and anything of 100 or
            // more is shown as 99, so the ring reaches 100 only through a finish redraw.
            result = PROGRESS_MAP.get(key) != null ? PROGRESS_MAP.get(key) : current;
            if (result >= 100) {
                result = 99;
            }
        }
        return result;
    }

    private void putCacheProgress(int key, int progress) {
        if (PROGRESS_MAP == null) {
            PROGRESS_MAP = new HashMap<>();
        }
        PROGRESS_MAP.put(key, progress);
    }

    private void fillView() {
        setItemViewLongClick(mVideoLayout);
        showVideo();
    }

    private void showVideo() {
        if (mChatMessageBean == null || mVideoBody == null) {
            return;
        }
        // Bounds for the thumbnail box; on a 1080px-wide screen the maximum is 378px and the
        // minimum about 132px, with buildViewSize returning the width and height.
        double maxVideo = ScreenUtil.widthPixels * 0.35;
        double minVideo = ScreenUtil.widthPixels * 0.35 * 0.35;
        int[] viewSize = ChatUtils.getInstance().buildViewSize(
                mVideoBody.getVideoPicWidth(), mVideoBody.getVideoPicHeight(), maxVideo, minVideo);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewSize[0], viewSize[1]);
        mVideoPic.setLayoutParams(params);
        // The cover picture is loaded only when the status view reports the video as ready.
        if (showVideoStatus(mVideoBody)) {
            showVideoThumbnail();
        }
    }

    private boolean showVideoStatus(CommonBody.VideoBody videoInfo) {
        boolean showThumbnail = false;
        if (videoInfo != null) {
            // Status 0 or the left-hand side takes the download display; otherwise only mListType
            // 1 gets the upload display, and any other type returns false.
            if (videoInfo.getStatus() == 0 || mListType == -1) {
                showThumbnail = showDownloadStatus(videoInfo);
            } else if (mListType == 1) {
                showThumbnail = showUploadStatus(videoInfo);
            }
        }
        return showThumbnail;
    }

    private boolean showUploadStatus(CommonBody.VideoBody videoInfo) {
        boolean showThumbnail = false;
        // Any send status other than 3 shows the play icon and allows the thumbnail; 3 shows the
        // progress ring with an empty picture.
        if(mChatMessageBean.getSendStatus() != 3){
            mVideoProgress.setVisibility(View.GONE);
            mVideoStatus.setVisibility(View.VISIBLE);
            mVideoStatus.setBackgroundResource(R.drawable.chat_video_play);
            showThumbnail = true;
        } else {
            mVideoProgress.setVisibility(View.VISIBLE);
            mVideoStatus.setVisibility(View.GONE);
            int current = 0;
            // Integer.valueOf expects the digit string that onProgress stores in the download
            // info.
            if (!TextUtils.isEmpty(videoInfo.getDownloadInfo())) {
                current = getCacheProgress(Integer.valueOf(videoInfo.getDownloadInfo()),
                        mUploadListenerKey);
            }
            mVideoProgress.setCurrent(current);
            ChatUtils.getInstance().showPic("", mVideoPic, VIDEO_OPTIONS,null);
        }
        return showThumbnail;
    }

    private boolean showDownloadStatus(CommonBody.VideoBody videoInfo) {
        boolean showThumbnail = false;
        int status = videoInfo.getStatus();
        switch (status) {
            // Statuses 0 and 3 show the ring without setting a percent, so it keeps its last
            // value, and load an empty path into the picture.
            case 0:
            case 3:
                mVideoStatus.setVisibility(View.GONE);
                mVideoProgress.setVisibility(View.VISIBLE);
                ChatUtils.getInstance().showPic("", mVideoPic, VIDEO_OPTIONS,null);
                break;
            case 1:
                mVideoStatus.setVisibility(View.GONE);
                mVideoProgress.setVisibility(View.VISIBLE);
                int processP = 0;
                if (!TextUtils.isEmpty(videoInfo.getDownloadInfo())) {
                    processP = getCacheProgress(Integer.valueOf(videoInfo.getDownloadInfo()),
                            mDownloadListenerKey);
                }
                mVideoProgress.setCurrent(processP);
                ChatUtils.getInstance().showPic("", mVideoPic, VIDEO_OPTIONS,null);
                break;
            case 2:
                mVideoProgress.setVisibility(View.GONE);
                mVideoStatus.setVisibility(View.VISIBLE);
                mVideoStatus.setBackgroundResource(R.drawable.chat_video_play);
                break;
        }
        // Only status 2 returns true; a status outside 0 to 3 leaves the views as they were.
        if (status == 2) {
            showThumbnail = true;
        }
        return showThumbnail;
    }

    private void showVideoThumbnail() {
        String mCoverPath;
        if (!TextUtils.isEmpty(mVideoBody.getVideoLocalPath())
                && new File(mVideoBody.getVideoLocalPath()).exists()) {
            mCoverPath = "file://" + mVideoBody.getVideoLocalPath();
        } else {
            mCoverPath = null;
        }
        mVideoPic.setVisibility(View.VISIBLE);
        ChatUtils.getInstance().showPic(mCoverPath, mVideoPic, VIDEO_OPTIONS, null);
    }

    /**
     * One callback object per item, registered under both the upload and the download key.
     */
    FileTransferCallback callback = new FileTransferCallback() {
        @Override
        public void onProgress(int referenceId, long progressC, long progressT) {
            if (mVideoBody != null) {
                int current;
                // Percent is bytes done times 100 over total, capped at 100; e.g. 512 of 2048
                // gives 25, and a total of 0 counts as 100.
                if (progressT == 0) {
                    current = 100;
                } else {
                    current = (int) (progressC * 100 / progressT);
                    if (current > 100) {
                        current = 100;
                    }
                }
                mVideoBody.setDownloadInfo(String.valueOf(current));
                putCacheProgress(referenceId, current);
                // On the left-hand side the body is moved to status 1 so showDownloadStatus takes
                // its in-progress branch.
                if (mListType == -1) {
                    mVideoBody.setStatus(1);
                }
                showVideoStatus(mVideoBody);
            }
        }

        @Override
        public void onFinish(int referenceId, String path) {
            if (mVideoBody != null) {
                removeCacheProgress(referenceId);
                if (mListType == -1) {
                    mVideoBody.setVideoLocalPath(path);
                }
                mVideoBody.setStatus(2);
                // A full showVideo redraw, not only the status view, so the thumbnail is reloaded
                // from the local path now stored on the left-hand side.
                showVideo();
                CameraUtils.refreshingMediaScanner(mContext, path);
            }

        }

        @Override
        public void onFail(int referenceId, int errCode, String errMsg) {
            if (mVideoBody != null) {
                removeCacheProgress(referenceId);
                // Status 3 makes the next redraw show the ring with an empty picture, and the
                // cached percent is already dropped.
                mVideoBody.setStatus(3);
                showVideoStatus(mVideoBody);
            }
        }
    };


}
