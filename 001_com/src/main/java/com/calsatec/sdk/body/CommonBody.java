/*
 * Groups the common message bodies as static nested MessageBody subclasses, with MediaBody as a
 * shared url and pwd base for ImageBody and GifBody. BodyTypeAdapterFactory writes each body with
 * Gson by its runtime class, so the field names below are the JSON keys and renaming one changes
 * the stored format. Fields missing from the JSON keep Java defaults: null, 0, 0.0 or false.
 */
package com.calsatec.sdk.body;

/**
 * 常用消息体：文本、图片、GIF、语音、视频、文件、位置。各类的内容类型见 BeanTransformUtil。
 */
public final class CommonBody {

    /**
     * Private, so the holder class itself is never instantiated.
     */
    private CommonBody() {
    }

    /**
     * 文本消息（内容类型 1）。
     */
    public static class TextBody extends MessageBody {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * 带云端文件的图片类消息体的基类：url 为上传后的地址，pwd 为文件的解密密码。
     */
    public static abstract class MediaBody extends MessageBody {
        /**
         * ImageBody and GifBody inherit these fields, so both write "url" and "pwd" at the top
         * level of their JSON alongside their own keys.
         */
        private String url;
        private String pwd;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }
    }

    /**
     * 图片消息（内容类型 3）：本地路径、原图路径、宽高、大小、是否原图、上传进度。
     */
    public static class ImageBody extends MediaBody {
        /**
         * Local paths. The uploaded address is the inherited url, so one image message carries
         * both kinds of location.
         */
        private String imagePath;
        private String bigImagePath;
        private int w;
        private int h;
        private boolean original;
        /**
         * An int, unlike FileBody's long size, so it holds at most 2147483647.
         */
        private int size;
        /**
         * Has a setter but no getter here. It still reaches the JSON because Gson writes fields,
         * not accessors.
         */
        private int picFormat;
        private int progress;

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getBigImagePath() {
            return bigImagePath;
        }

        public void setBigImagePath(String bigImagePath) {
            this.bigImagePath = bigImagePath;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }

        public boolean isOriginal() {
            return original;
        }

        public void setOriginal(boolean original) {
            this.original = original;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setPicFormat(int picFormat) {
            this.picFormat = picFormat;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    /**
     * GIF 表情消息（内容类型 12）：表情名（text）、表情包 id（fbId）、描述与本地路径。
     */
    public static class GifBody extends MediaBody {
        private String text;
        /**
         * Setter only. Like picFormat, it is still serialized, as "fbId".
         */
        private String fbId;
        private String desc;
        private String localPath;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setFbId(String fbId) {
            this.fbId = fbId;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }
    }

    /**
     * 语音消息（内容类型 2）：本地路径、时长（秒）与状态。
     */
    public static class VoiceBody extends MessageBody {
        /**
         * VoiceBody extends MessageBody directly, so it has no "url" or "pwd" keys.
         */
        private String localPath;
        /**
         * Stored as a whole int, so fractions of a second cannot be kept.
         */
        private int time;
        private int status;

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * 视频消息（内容类型 10）：本地路径、云端地址与密码、画面宽高、时长、大小；status 0 无本地文件、1 下载中、2 本地可播放；downloadInfo 为上传/下载进度。
     */
    public static class VideoBody extends MessageBody {
        /**
         * VideoBody extends MessageBody directly, so its cloud address is written as "videoUrl"
         * rather than the "url" key that MediaBody subclasses use. Its "pwd" keeps the same name.
         */
        private String videoLocalPath;
        private String videoUrl;
        private String pwd;
        private int videoPicWidth;
        private int videoPicHeight;
        /**
         * videoLen and videoNowSize have setters only, but Gson still writes both by field.
         */
        private int videoLen;
        private int videoNowSize;
        /**
         * A JSON without "status" reads as 0, which is the no-local-file state.
         */
        private int status;
        /**
         * Progress is kept here as a String, whereas FileBody's progress is an int.
         */
        private String downloadInfo;

        public String getVideoLocalPath() {
            return videoLocalPath;
        }

        public void setVideoLocalPath(String videoLocalPath) {
            this.videoLocalPath = videoLocalPath;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public int getVideoPicWidth() {
            return videoPicWidth;
        }

        public void setVideoPicWidth(int videoPicWidth) {
            this.videoPicWidth = videoPicWidth;
        }

        public int getVideoPicHeight() {
            return videoPicHeight;
        }

        public void setVideoPicHeight(int videoPicHeight) {
            this.videoPicHeight = videoPicHeight;
        }

        public void setVideoLen(int videoLen) {
            this.videoLen = videoLen;
        }

        public void setVideoNowSize(int videoNowSize) {
            this.videoNowSize = videoNowSize;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getDownloadInfo() {
            return downloadInfo;
        }

        public void setDownloadInfo(String downloadInfo) {
            this.downloadInfo = downloadInfo;
        }
    }

    /**
     * 文件消息（内容类型 14）：desc 为文件名，format 为 MIME 类型，size 为字节数，createTime 为秒；视频文件带画面宽高。
     */
    public static class FileBody extends MessageBody {
        /**
         * FileBody also extends MessageBody directly, but it names its cloud fields "url" and
         * "pwd", the same keys MediaBody subclasses write.
         */
        private String url;
        private String pwd;
        private String localPath;
        private String desc;
        /**
         * A long, so files over 2147483647 bytes fit, unlike ImageBody's int size.
         */
        private long size;
        private String format;
        private int status;
        private int progress;
        /**
         * Files other than videos leave both values at 0.
         */
        private int videoPicWidth;
        private int videoPicHeight;
        /**
         * Stored in seconds, so a value from System.currentTimeMillis must be divided by 1000
         * first.
         */
        private long createTime;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public int getVideoPicWidth() {
            return videoPicWidth;
        }

        public void setVideoPicWidth(int videoPicWidth) {
            this.videoPicWidth = videoPicWidth;
        }

        public int getVideoPicHeight() {
            return videoPicHeight;
        }

        public void setVideoPicHeight(int videoPicHeight) {
            this.videoPicHeight = videoPicHeight;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }

    /**
     * 位置消息（内容类型 5）：地图图片地址、描述、经纬度与地点名。
     */
    public static class LocationBody extends MessageBody {
        /**
         * url is the only image address with a getter. bigImageUrl and thumbImageUrl have setters
         * only but are still written by field.
         */
        private String url;
        private String bigImageUrl;
        private String thumbImageUrl;
        private String desc;
        /**
         * Both default to 0.0 when the JSON lacks them. That is a valid coordinate, so the value
         * alone cannot tell a missing location from 0,0.
         */
        private double lat;
        private double lon;
        private String title;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setBigImageUrl(String bigImageUrl) {
            this.bigImageUrl = bigImageUrl;
        }

        public void setThumbImageUrl(String thumbImageUrl) {
            this.thumbImageUrl = thumbImageUrl;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
