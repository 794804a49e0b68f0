/*
 * Scales an avatar bitmap to a target size and optionally clips it to the opaque area of a mask
 * drawable.
 */
package com.calsatec.module.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 头像处理：把图片缩放到指定大小，再按遮罩（如圆形、圆角矩形）裁出形状。
 */
public class BitmapUtils {

    /**
     * avatar 缩放到 width × height 后只保留 mask 不透明的部分；avatar 为 null 时为 null，
     * mask 为 null 时只缩放。
     */
    public static Bitmap converAvatarAndMask(Bitmap avatar, Drawable mask, int width, int height) {
        // Non-positive sizes also yield null, since createBitmap cannot make an empty bitmap.
        if (avatar == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The whole source is stretched to the target rect without keeping its aspect ratio:
        // 200×100 drawn into 100×100 halves the width only.
        canvas.drawBitmap(avatar, new Rect(0, 0, avatar.getWidth(), avatar.getHeight()), new Rect(0, 0, width, height), paint);
        if (mask != null) {
            Bitmap maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mask.setBounds(0, 0, width, height);
            mask.draw(new Canvas(maskBitmap));
            // DST_IN keeps avatar pixels only where the mask is opaque, scaled by the mask's
            // alpha; a circle mask leaves the corners transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
            maskBitmap.recycle();
        }
        return result;
    }
}
