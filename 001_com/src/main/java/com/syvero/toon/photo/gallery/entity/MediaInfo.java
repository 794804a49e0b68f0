/*
 * Carries one picked media item's details from GalleryActivity back to the caller as a Parcelable
 * inside the result intent.
 */
package com.syvero.toon.photo.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中选出的一个图片或视频：路径、MIME 类型、旋转角度、宽高、字节数与标题。
 */
public class MediaInfo implements Parcelable {

    private String path;
    private String mimeType;
    private int rotation;
    private int width;
    private int height;
    private long size;
    private String title;

    public MediaInfo(String path, String mimeType, int rotation, int width, int height, long size, String title) {
        this.path = path;
        this.mimeType = mimeType;
        this.rotation = rotation;
        this.width = width;
        this.height = height;
        this.size = size;
        this.title = title;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    protected MediaInfo(Parcel in) {
        path = in.readString();
        mimeType = in.readString();
        rotation = in.readInt();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        title = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild MediaInfo objects, and arrays
     * of them, from a parcel.
     */
    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeInt(rotation);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getRotation() {
        return rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }
}
