/*
 * Adds nothing to the library class. Both constructors pass straight through, and the one-argument
 * form keeps the library's default margin.
 */
package com.syvero.toon.imageloader.base.core.display;

/**
 * 圆角显示：即 Universal Image Loader 的 RoundedBitmapDisplayer（圆角半径、边距均为 px）。
 */
public class RoundedBitmapDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {

    public RoundedBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }

    public RoundedBitmapDisplayer(int cornerRadiusPixels, int marginPixels) {
        super(cornerRadiusPixels, marginPixels);
    }
}
