/*
 * ImageView that plays a GIF from a file. setGifFromPath reads the bytes, parses them with
 * GifDecoder and draws the first frame into one reused bitmap; nextFrame then advances the
 * decoder, copies the canvas into that bitmap and reposts itself after the current frame's delay.
 * Posting happens only while the view is attached and the GIF has at least two frames; detaching
 * removes the pending callback and attaching schedules it again.
 */
package com.toon.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 GIF 的 ImageView：setGifFromPath 解码文件并按每帧的延时循环播放；窗口上不可见时暂停。
 */
public class GifImageView extends ImageView {

    private GifDecoder decoder;
    private Bitmap frameBitmap;
    private boolean attached;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (decoder == null) {
                return;
            }
            showFrame();
            // Reposts itself with the delay of the frame just shown, so it keeps looping until
            // removed.
            postDelayed(this, decoder.getDelay());
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 显示 path 指向的 GIF 并开始播放；文件不存在或不是可解码的 GIF 时返回 false，界面不变
     */
    public boolean setGifFromPath(String path) {
        // On a read or parse failure the current decoder and bitmap stay in place.
        byte[] bytes = path == null ? null : readFile(new File(path));
        GifDecoder parsed = GifDecoder.parse(bytes);
        if (parsed == null) {
            return false;
        }
        // The old loop is stopped before the decoder is swapped.
        removeCallbacks(nextFrame);
        decoder = parsed;
        // Sized to the logical screen and reused for every frame.
        frameBitmap = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
        showFrame();
        setImageBitmap(frameBitmap);
        schedule();
        return true;
    }

    private void showFrame() {
        int[] pixels = decoder.advance();
        // Copies the whole canvas, with a row stride of width, into the bitmap.
        frameBitmap.setPixels(pixels, 0, decoder.getWidth(), 0, 0, decoder.getWidth(), decoder.getHeight());
        invalidate();
    }

    private void schedule() {
        removeCallbacks(nextFrame);
        // A single-frame GIF shows its one frame and never posts.
        if (attached && decoder != null && decoder.getFrameCount() > 1) {
            postDelayed(nextFrame, decoder.getDelay());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        // The callback is removed before the superclass detaches.
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }

    private static byte[] readFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The file length only sizes the first buffer; reading goes on until end of stream.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
