/*
 * Mutable parameter object for the image-setting screen; being Serializable, it travels in a
 * Bundle, and a new instance has null title and path and zero width and height, which the provider
 * sends when no bean is given.
 */
package com.syvero.tcard.bean;

import com.solbeto.router.interfaces.IRouter;

import java.io.Serializable;

/**
 * “设置图片”页的参数：页面标题、当前图片（本地路径或地址）和裁剪后的宽高（像素）。
 */
public class SettingImageBean implements IRouter, Serializable {

    private String title;
    private String imagePath;
    private int width;
    private int height;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
