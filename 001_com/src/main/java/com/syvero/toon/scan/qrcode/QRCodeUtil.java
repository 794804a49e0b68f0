/*
 * Uses zxing to turn text into a black-and-white QR bitmap and to read QR text back from a bitmap.
 * encode asks QRCodeWriter for a module matrix at the requested pixel size, copies it into an ARGB
 * pixel array, and can paint a logo over the center. decode converts a bitmap's pixels to
 * luminance, binarizes them and runs MultiFormatReader, looking only for QR codes.
 */
package com.syvero.toon.scan.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码的生成与识别（zxing）：生成 UTF-8、高纠错级别的黑白二维码图片，可在中间放一个 logo；
 * 从图片中识别二维码（及其他常见条码）的文字。
 */
public final class QRCodeUtil {

    public static final int DEFAULT_SIZE = 480;
    public static final int DEFAULT_MARGIN = 1;

    private QRCodeUtil() {
    }

    /**
     * content 的二维码，width x height 像素，四周留 margin 个模块的空白；logo 不为 null 时画在中间，
     * 边长为二维码的五分之一。
     */
    public static Bitmap encode(String content, int width, int height, int margin, Bitmap logo) throws WriterException {
        if (content == null || content.isEmpty()) {
            throw new IllegalArgumentException("no content for the QR code");
        }
        // Zero or negative sizes fall back to DEFAULT_SIZE, so 0 x 0 gives a 480 x 480 bitmap.
        width = width > 0 ? width : DEFAULT_SIZE;
        height = height > 0 ? height : DEFAULT_SIZE;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H is zxing's highest error correction, about 30 percent of codewords. That leaves
        // room for the logo to cover the center while the code still scans.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A negative margin is clamped to zero modules.
        hints.put(EncodeHintType.MARGIN, Math.max(0, margin));
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: pixel (x, y) goes to index y * width + x, matching the stride
                // passed to setPixels.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            Canvas canvas = new Canvas(bitmap);
            // The logo is scaled into a centered box one fifth of each side. At 480 x 480 that box
            // is 96 x 96, from (192, 192) to (288, 288).
            int w = width / 5;
            int h = height / 5;
            int left = (width - w) / 2;
            int top = (height - h) / 2;
            canvas.drawBitmap(logo, null, new Rect(left, top, left + w, top + h), null);
        }
        return bitmap;
    }

    /**
     * 图片中的二维码文字；没有可识别的码时为 null。
     */
    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // Only QR codes are searched for, and TRY_HARDER trades speed for more thorough detection.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new MultiFormatReader().decode(binary, hints);
            return result.getText();
        } catch (NotFoundException e) {
            // NotFoundException covers the case where no code is found and becomes null for
            // callers.
            return null;
        }
    }
}
