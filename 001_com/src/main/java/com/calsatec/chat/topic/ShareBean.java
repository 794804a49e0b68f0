/*
 * Parcelable pair of a share item's path or address and its MIME type. Both fields are written as
 * strings, so the item can travel in an Intent or Bundle.
 */
package com.calsatec.chat.topic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 从别的应用分享进来的一项内容：本地路径（或地址）与 MIME 类型，新建 T-Mail 时变成图片、视频或文件内容。
 */
public class ShareBean implements Parcelable {

    private final String url;
    private final String format;

    public ShareBean(String url, String format) {
        this.url = url;
        this.format = format;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, url first and then format; changing
     * one order without the other swaps the values.
     */
    protected ShareBean(Parcel in) {
        url = in.readString();
        format = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getFormat() {
        return format;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(format);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator that Parcelable needs to rebuild single items and arrays.
     */
    public static final Creator<ShareBean> CREATOR = new Creator<ShareBean>() {
        @Override
        public ShareBean createFromParcel(Parcel in) {
            return new ShareBean(in);
        }

        @Override
        public ShareBean[] newArray(int size) {
            return new ShareBean[size];
        }
    };
}
