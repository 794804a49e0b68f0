/*
 * Tracks media uploads for the items of a topic draft and writes upload state back into those
 * items. uploadMedia takes the local path from an image body (type 3), video body (type 10) or
 * file body (type 14). It starts an upload through ICloudManager with this object as the callback
 * and maps the returned task id to the item. Progress and finish callbacks find the item by task
 * id, write progress into its inner body (on finish also the url and pwd), and ask the
 * UploadUiNotify to refresh it with PROCESS_PAYLOAD. Finish, fail and cancel drop the task id.
 * onDestroy cancels every id still mapped and detaches the notifier.
 */
package com.calsatec.chat.topic;

import android.text.TextUtils;

import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.chat.ICloudManager;
import com.calsatec.sdk.listener.FileCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MediaUploadManager extends FileCallback {

    /**
     * Keyed by the task id returned from ICloudManager.upload. Entries exist only while a task
     * runs, because finish, fail and cancel each remove theirs.
     */
    private Map<String, TopicBody.TopicContentBody> mUploadMap = new HashMap<>();

    private String mMyTmail;
    private UploadUiNotify mNotify;

    public MediaUploadManager(String tmail, UploadUiNotify notify) {
        mMyTmail = tmail;
        mNotify = notify;
    }

    public void onDestroy() {
        Set<String> ids = mUploadMap.keySet();
        for (String id : ids) {
            ICloudManager.getInstance().cancel(id, this);
        }
        mNotify = null;
    }

    public void uploadMedia(TopicBody.TopicContentBody body) {
        if (body == null) return;
        String filePath = null;
        int bodyType = body.getBodyType();
        // Any body type other than 3, 10 or 14 leaves filePath null, so such items are never
        // uploaded or tracked.
        switch (bodyType) {
            case 3:
                CommonBody.ImageBody imageBody = (CommonBody.ImageBody) body.getBody();
                filePath = imageBody.getImagePath();
                body.setBody(imageBody);
                break;
            case 10:
                CommonBody.VideoBody videoBody = (CommonBody.VideoBody) body.getBody();
                filePath = videoBody.getVideoLocalPath();
                body.setBody(videoBody);
                break;
            case 14:
                CommonBody.FileBody fileBody = (CommonBody.FileBody) body.getBody();
                filePath = fileBody.getLocalPath();
                body.setBody(fileBody);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(filePath)) {
            // Uploading the same item twice yields two task ids that both map to it, and each
            // callback then updates the same inner body.
            String id = ICloudManager.getInstance().upload(mMyTmail, filePath, true, this);
            mUploadMap.put(id, body);
        }
    }

    @Override
    protected void onStart(String taskId) {

    }

    @Override
    protected void onProgress(int progress, String taskId) {
        TopicBody.TopicContentBody topicContentBody = mUploadMap.get(taskId);
        int bodyType = topicContentBody.getBodyType();
        switch (bodyType) {
            case 3:
                CommonBody.ImageBody imageBody = (CommonBody.ImageBody) topicContentBody.getBody();
                imageBody.setProgress(progress);
                break;
            case 10:
                CommonBody.VideoBody videoBody = (CommonBody.VideoBody) topicContentBody.getBody();
                // Video bodies keep progress as text, so 42 is stored as "42".
                videoBody.setDownloadInfo(String.valueOf(progress));
                break;
            case 14:
                CommonBody.FileBody fileBody = (CommonBody.FileBody) topicContentBody.getBody();
                fileBody.setProgress(progress);
                break;
            default:
                break;
        }
        if (mNotify != null) {
            mNotify.notifyItemChanged(topicContentBody, TopicHolder.PROCESS_PAYLOAD);
        }
    }

    @Override
    protected void onFinish(String url, String taskId, String pwd) {
        TopicBody.TopicContentBody topicContentBody = mUploadMap.get(taskId);
        // Callbacks for ids not in the map, such as tasks already finished, are ignored here.
        if (topicContentBody != null) {
            int bodyType = topicContentBody.getBodyType();
            switch (bodyType) {
                case 3:
                    CommonBody.ImageBody imageBody = (CommonBody.ImageBody) topicContentBody.getBody();
                    imageBody.setProgress(100);
                    imageBody.setUrl(url);
                    imageBody.setPwd(pwd);
                    break;
                case 10:
                    CommonBody.VideoBody videoBody = (CommonBody.VideoBody) topicContentBody.getBody();
                    videoBody.setDownloadInfo(String.valueOf(100));
                    videoBody.setVideoUrl(url);
                    videoBody.setPwd(pwd);
                    break;
                case 14:
                    CommonBody.FileBody fileBody = (CommonBody.FileBody) topicContentBody.getBody();
                    fileBody.setProgress(100);
                    fileBody.setUrl(url);
                    fileBody.setPwd(pwd);
                    break;
                default:
                    break;
            }
            // After onDestroy the notifier is null, so later finishes still fill in url and pwd
            // but trigger no UI refresh.
            if (mNotify != null) {
                mNotify.notifyItemChanged(topicContentBody, TopicHolder.PROCESS_PAYLOAD);
            }
            mUploadMap.remove(taskId);
        }
    }

    @Override
    protected void onFail(String taskId, int errorCode, String errorMsg) {
        // A failed or cancelled task keeps whatever progress its body last showed, and the UI is
        // not notified.
        mUploadMap.remove(taskId);
    }

    @Override
    protected void onCancel(String taskId) {
        mUploadMap.remove(taskId);
    }

    /**
     * NewTopicContentAdapter implements this and locates the item in its list with indexOf before
     * refreshing it.
     */
    public interface UploadUiNotify {
        void notifyItemChanged(TopicBody.TopicContentBody body, int payload);
    }
}
