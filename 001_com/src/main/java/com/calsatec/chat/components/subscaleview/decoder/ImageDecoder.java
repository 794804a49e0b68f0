package com.calsatec.chat.components.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Interface for image decoding classes.
 */
public interface ImageDecoder {

    /**
     * Decodes the image at the given URI.
     *
     * @param context the view's context.
     * @param uri     the URI passed to the view.
     * @return the decoded bitmap.
     * @throws Exception if a decoding error occurs.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
