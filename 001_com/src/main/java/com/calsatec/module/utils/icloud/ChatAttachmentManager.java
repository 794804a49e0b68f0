/*
 * Moves message attachments between local files and cloud storage and writes the results back into
 * the message body. Attachment.of maps each body type to its address, password, local path, cache
 * directory and suffix. downloadFile and uploadFile start cloud tasks whose callbacks go through a
 * Relay. The Relay computes a key from the message id hash plus the cloud task id, notifies the
 * initiator's callback and every listener registered under that key, and drops that key's
 * listeners once the task ends. The listener map is the only shared mutable state and is accessed
 * under its own lock.
 */
package com.calsatec.module.utils.icloud;

import android.text.TextUtils;

import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.common.base.CommonConfig;
import com.calsatec.module.utils.icloud.utils.MD5Utils;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MailBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.chat.ICloudManager;
import com.calsatec.sdk.listener.FileCallback;
import com.calsatec.sdk.message.CTNMessage;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息附件（图片、视频、文件、邮件 eml）经云端（ICloudManager）的上传与下载。
 * <p>
 * 每次传输的进度按键 = 消息 id 的 hashCode + 云端任务 id 报告给该键上登记的监听（列表项据此显示进度），
 * 也报告给发起时给的回调。下载保存到按地址 MD5 命名的缓存文件，已存在时不再下载；完成时把本地路径
 * （邮件还有解析出的内容）写回消息体。上传完成时把云端地址和密码写回消息体。
 */
public class ChatAttachmentManager {

    private static final ChatAttachmentManager INSTANCE = new ChatAttachmentManager();

    /** 键 -> 监听 */
    private final Map<Integer, Set<FileTransferCallback>> mListeners = new HashMap<>();

    private ChatAttachmentManager() {
    }

    public static ChatAttachmentManager peekInstance() {
        return INSTANCE;
    }

    public void registerListener(int key, FileTransferCallback callback) {
        if (callback == null) {
            return;
        }
        // All map access is synchronised on the map itself, since relays read it while callers
        // register and unregister.
        synchronized (mListeners) {
            Set<FileTransferCallback> set = mListeners.get(key);
            if (set == null) {
                // A LinkedHashSet notifies in registration order and ignores the same callback
                // registered twice.
                set = new LinkedHashSet<>();
                mListeners.put(key, set);
            }
            set.add(callback);
        }
    }

    public void unRegisterListener(int key, FileTransferCallback callback) {
        synchronized (mListeners) {
            Set<FileTransferCallback> set = mListeners.get(key);
            if (set != null) {
                set.remove(callback);
                // Empty sets are dropped so that keys of finished items don't pile up.
                if (set.isEmpty()) {
                    mListeners.remove(key);
                }
            }
        }
    }

    public void downloadFile(CTNMessage message) {
        downloadFile(message, null);
    }

    /**
     * 下载消息的附件。已在下载中时不重复开始（进度照常报告给键上的监听）；本地已有时直接完成。
     * 消息没有可下载的附件时回调 onFail(-1)。
     */
    public void downloadFile(CTNMessage message, final FileTransferCallback callback) {
        final Attachment attachment = Attachment.of(message);
        // An empty address means there is nothing in the cloud to fetch.
        if (attachment == null || TextUtils.isEmpty(attachment.url)) {
            if (callback != null) {
                callback.onFail(-1, -1, "no attachment to download");
            }
            return;
        }
        final int msgCode = msgCode(message);
        final String savePath = attachment.savePath();
        // Cache hit: the existing file is reused and its path written back to the body, and
        // onFinish is reported under the message code alone, with no task id added.
        if (new File(savePath).isFile()) {
            attachment.downloaded(savePath);
            if (callback != null) {
                callback.onFinish(msgCode, savePath);
            }
            return;
        }
        ICloudManager cloud = ICloudManager.getInstance();
        // -1 means no task for this address is running.
        int running = cloud.getDownLoadIdentifier(attachment.url);
        // The key must match the key the Relay computes for that task, the message code plus the
        // task id, or the callback gets nothing; a null callback registers nothing.
        if (running != -1) {
            // 已在下载：发起者的回调作为该任务的监听，完成时收到结果
            registerListener(msgCode + running, callback);
            return;
        }
        // Downloads to the MD5-named cache path, so the next call for the same address hits the
        // cache check above.
        cloud.download(attachment.url, savePath, attachment.pwd, new Relay(msgCode, callback) {
            @Override
            String result(String url, String pwd) {
                attachment.downloaded(savePath);
                return savePath;
            }
        });
    }

    /**
     * 上传消息中尚无云端地址的本地附件（图片、视频、文件加密上传，邮件 eml 原样上传），完成时写回地址
     * 并回调 onFinish(键, 地址)。没有要上传的附件时返回 false，不回调。
     */
    public boolean uploadFile(CTNMessage message, FileTransferCallback callback) {
        final Attachment attachment = Attachment.of(message);
        // Skips bodies that already have a cloud address, as well as bodies whose local file is
        // missing.
        if (attachment == null || !TextUtils.isEmpty(attachment.url) || TextUtils.isEmpty(attachment.localPath)
                || !new File(attachment.localPath).isFile()) {
            return false;
        }
        // The sender address is the account's own address, falling back to the from field when
        // that is empty.
        String temail = TextUtils.isEmpty(message.getMyTmail()) ? message.getFrom() : message.getMyTmail();
        // Mail files are uploaded with encrypted false and the other types with true, as set in
        // Attachment.of.
        ICloudManager.getInstance().upload(temail, attachment.localPath, attachment.encrypted,
                new Relay(msgCode(message), callback) {
                    @Override
                    String result(String url, String pwd) {
                        attachment.uploaded(url, pwd);
                        return url;
                    }
                });
        return true;
    }

    /**
     * 任务已结束：传输 id 不会再用，该键的监听全部移除
     */
    private void release(int key) {
        synchronized (mListeners) {
            mListeners.remove(key);
        }
    }

    private static int msgCode(CTNMessage message) {
        // A null message or an empty id gives 0, so keys then come from the task id alone.
        return message == null || TextUtils.isEmpty(message.getMsgId()) ? 0 : message.getMsgId().hashCode();
    }

    /**
     * Copies the listeners into a new list, with the initiator first and not repeated, so
     * callbacks run outside the lock and may unregister themselves without disturbing the
     * iteration.
     */
    private List<FileTransferCallback> listenersOf(int key, FileTransferCallback own) {
        List<FileTransferCallback> list = new ArrayList<>();
        if (own != null) {
            list.add(own);
        }
        synchronized (mListeners) {
            Set<FileTransferCallback> set = mListeners.get(key);
            if (set != null) {
                for (FileTransferCallback cb : set) {
                    if (cb != own) {
                        list.add(cb);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 把云端任务的回调（主线程）转给发起者和键上的监听。
     */
    private abstract class Relay extends FileCallback {
        private final int mMsgCode;
        private final FileTransferCallback mOwn;

        Relay(int msgCode, FileTransferCallback own) {
            mMsgCode = msgCode;
            mOwn = own;
        }

        /** 完成时写回消息体，返回交给回调的结果 */
        abstract String result(String url, String pwd);

        private int key(String id) {
            try {
                // Example: a message id hashing to 1000 and task id "7" give key 1007; int
                // addition wraps on overflow.
                return mMsgCode + Integer.parseInt(id);
            } catch (NumberFormatException e) {
                // A non-numeric task id falls back to the message code alone.
                return mMsgCode;
            }
        }

        @Override
        protected void onStart(String id) {
            int key = key(id);
            for (FileTransferCallback cb : listenersOf(key, mOwn)) {
                cb.onStart(key);
            }
        }

        @Override
        protected void onProgress(int progress, String id) {
            int key = key(id);
            for (FileTransferCallback cb : listenersOf(key, mOwn)) {
                // Progress is reported against a total of 100, so the cloud value is treated as a
                // percentage.
                cb.onProgress(key, progress, 100);
            }
        }

        @Override
        protected void onFinish(String url, String id, String pwd) {
            int key = key(id);
            // Written back before notifying, so listeners that read the message body already see
            // the new path or address.
            String result = result(url, pwd);
            for (FileTransferCallback cb : listenersOf(key, mOwn)) {
                cb.onFinish(key, result);
            }
            // Listeners are removed only after the final callback, so they still receive the end
            // event.
            release(key);
        }

        @Override
        protected void onFail(String id, int code, String msg) {
            int key = key(id);
            for (FileTransferCallback cb : listenersOf(key, mOwn)) {
                cb.onFail(key, code, msg);
            }
            release(key);
        }

        @Override
        protected void onCancel(String id) {
            int key = key(id);
            for (FileTransferCallback cb : listenersOf(key, mOwn)) {
                cb.onCancel(key);
            }
            release(key);
        }
    }

    /**
     * 一条消息的附件：云端地址、密码、本地路径，按消息体的类型读写。
     */
    private static final class Attachment {
        final MessageBody body;
        /**
         * Empty until the attachment has been uploaded; uploadFile and downloadFile both branch on
         * it.
         */
        final String url;
        final String pwd;
        final String localPath;
        /**
         * False only for mail, whose eml is uploaded without encryption.
         */
        final boolean encrypted;
        final String dir;
        final String suffix;

        private Attachment(MessageBody body, String url, String pwd, String localPath, boolean encrypted, String dir, String suffix) {
            this.body = body;
            this.url = url;
            this.pwd = pwd;
            this.localPath = localPath;
            this.encrypted = encrypted;
            this.dir = dir;
            this.suffix = suffix;
        }

        static Attachment of(CTNMessage message) {
            MessageBody body = message == null ? null : message.getMsgBody();
            String cache = CommonConfig.Tmail_File_Path.DIR_APP_CACHE_FILE;
            if (body instanceof MailBody) {
                MailBody mail = (MailBody) body;
                // Mail carries no password and is stored in the general file cache with an .eml
                // suffix.
                return new Attachment(body, mail.url, null, mail.emlPath, false, cache, ".eml");
            } else if (body instanceof CommonBody.VideoBody) {
                CommonBody.VideoBody video = (CommonBody.VideoBody) body;
                return new Attachment(body, video.getVideoUrl(), video.getPwd(), video.getVideoLocalPath(), true,
                        CommonConfig.Tmail_File_Path.DIR_APP_CACHE_VIDEO, ".mp4");
            } else if (body instanceof CommonBody.ImageBody) {
                CommonBody.ImageBody image = (CommonBody.ImageBody) body;
                return new Attachment(body, image.getUrl(), image.getPwd(), image.getImagePath(), true,
                        CommonConfig.Tmail_File_Path.DIR_APP_CACHE_CAMERA, ".jpg");
            } else if (body instanceof CommonBody.FileBody) {
                CommonBody.FileBody file = (CommonBody.FileBody) body;
                String desc = file.getDesc();
                int dot = desc == null ? -1 : desc.lastIndexOf('.');
                // The suffix comes from the description: "report.pdf" gives ".pdf", while a name
                // with no dot or one containing '/' gives an empty suffix.
                String suffix = dot >= 0 && desc.indexOf('/') < 0 ? desc.substring(dot) : "";
                return new Attachment(body, file.getUrl(), file.getPwd(), file.getLocalPath(), true, cache, suffix);
            }
            // Any other body type has no attachment.
            return null;
        }

        String savePath() {
            String name;
            try {
                // The name is the MD5 of the address bytes, so one address always maps to one
                // file; if MD5 is unavailable the address hash is used. url must be non-null here,
                // and downloadFile checks it before calling.
                name = MD5Utils.md5ReStr(url.getBytes());
            } catch (NoSuchAlgorithmException e) {
                name = String.valueOf(url.hashCode());
            }
            // The directory is created on each call so that the returned path's folder exists.
            new File(dir).mkdirs();
            return dir + File.separator + name + suffix;
        }

        void downloaded(String path) {
            if (body instanceof MailBody) {
                MailBody mail = (MailBody) body;
                mail.emlPath = path;
                // Mail also gets its parsed content stored, not just the path.
                mail.emlBody = ChatUtils.getInstance().parseEml(path);
            } else if (body instanceof CommonBody.VideoBody) {
                ((CommonBody.VideoBody) body).setVideoLocalPath(path);
            } else if (body instanceof CommonBody.ImageBody) {
                ((CommonBody.ImageBody) body).setImagePath(path);
            } else if (body instanceof CommonBody.FileBody) {
                ((CommonBody.FileBody) body).setLocalPath(path);
            }
        }

        void uploaded(String cloudUrl, String password) {
            // Mail keeps no password, matching its unencrypted upload.
            if (body instanceof MailBody) {
                ((MailBody) body).url = cloudUrl;
            } else if (body instanceof CommonBody.VideoBody) {
                ((CommonBody.VideoBody) body).setVideoUrl(cloudUrl);
                ((CommonBody.VideoBody) body).setPwd(password);
            } else if (body instanceof CommonBody.ImageBody) {
                ((CommonBody.ImageBody) body).setUrl(cloudUrl);
                ((CommonBody.ImageBody) body).setPwd(password);
            } else if (body instanceof CommonBody.FileBody) {
                ((CommonBody.FileBody) body).setUrl(cloudUrl);
                ((CommonBody.FileBody) body).setPwd(password);
            }
        }
    }
}
