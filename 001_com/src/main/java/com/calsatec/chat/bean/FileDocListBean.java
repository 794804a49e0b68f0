/*
 * Pairs a MIME type string with a list of file bodies, in a Serializable holder.
 */
package com.calsatec.chat.bean;

import com.calsatec.sdk.body.CommonBody;

import java.io.Serializable;
import java.util.List;

public class FileDocListBean implements Serializable {
    private  String mimeType;
    private List<CommonBody.FileBody> bean;

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public FileDocListBean(String mimeType, List<CommonBody.FileBody> bean) {
        this.mimeType = mimeType;
        this.bean = bean;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public List<CommonBody.FileBody> getBean() {
        return bean;
    }

    public void setBean(List<CommonBody.FileBody> bean) {
        this.bean = bean;
    }
}
