package com.galritro.doznut;

import android.graphics.Bitmap;

/**
 * Receives the bitmaps that ClsDn.NetworkImageBitmapReturn downloads.
 */
public interface DoznutInterface {
    /**
     * bitmap is null when the download or its decoding failed.
     */
    void addImage(int position, Bitmap bitmap);

    void changeImage(int position, Bitmap bitmap);
}
