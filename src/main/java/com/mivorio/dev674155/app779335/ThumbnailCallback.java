/*
 * Delivers a decoded drawable to one ImageView, using the view's tag as a check that the view
 * still wants this path.
 */
package com.mivorio.dev674155.app779335;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a decoded photo on its ImageView, unless the view has been bound to another photo since.
 */
public class ThumbnailCallback {

    private final ImageView imageView;
    private final String path;

    public ThumbnailCallback(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    public void onDrawableLoaded(BitmapDrawable drawable) {
        // The tag still holds the path only while the view waits for this photo.
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // Clearing the tag makes a second delivery for the same path do nothing.
            imageView.setTag(null);
        }
    }
}
