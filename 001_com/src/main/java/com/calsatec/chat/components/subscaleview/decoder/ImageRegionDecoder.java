package com.calsatec.chat.components.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Interface for region decoding classes.
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder.
     *
     * @param context a context for opening the URI.
     * @param uri     URI of the image.
     * @return the dimensions of the image.
     * @throws Exception if initialisation fails.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image.
     *
     * @param sRect       the region to decode.
     * @param sampleSize  the sample size to load the region at.
     * @return the decoded region as a bitmap.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * @return true if the decoder is ready to be used.
     */
    boolean isReady();

    /**
     * Releases the decoder's resources.
     */
    void recycle();

}
