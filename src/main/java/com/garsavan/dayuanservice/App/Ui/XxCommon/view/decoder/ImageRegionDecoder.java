package com.garsavan.dayuanservice.App.Ui.XxCommon.view.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Interface for region decoding classes, allowing the default {@link android.graphics.BitmapRegionDecoder}
 * decoder to be replaced with a custom class.
 *
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder.
     * @param context Application context. Use this to access resources.
     * @param uri URI of the image, in a format that {@link android.content.ContentResolver} can handle.
     * @return Dimensions of the full size image.
     * @throws Exception If creating the decoder fails.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image.
     * @param sRect region to decode.
     * @param sampleSize amount to sub-sample the image during decoding.
     * @return Bitmap of the requested region.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * @return true if the decoder has been initialised, false otherwise.
     */
    boolean isReady();

    /**
     * Release the decoder and its resources.
     */
    void recycle();

}
