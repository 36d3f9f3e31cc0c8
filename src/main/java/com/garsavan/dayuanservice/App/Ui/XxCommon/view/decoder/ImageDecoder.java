package com.garsavan.dayuanservice.App.Ui.XxCommon.view.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Interface for image decoding classes, allowing the default {@link android.graphics.BitmapFactory}
 * decoder to be replaced with a custom class.
 *
 */
public interface ImageDecoder {

    /**
     * Decode an image.
     * @param context Application context. Use this to access resources.
     * @param uri URI of the image, in a format that {@link android.content.ContentResolver} can handle.
     * @return The decoded bitmap.
     * @throws Exception if decoding fails.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
