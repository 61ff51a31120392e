/*
 * Adapts the image loader's listener interface to ImageLoadCallback. On success it passes bitmap,
 * url and isImmediate; on failure it passes the exception, url and error drawable. A null callback
 * turns both into no-ops, so callers may pass null.
 */
package com.torbedor.iReader.bookshelf.cover;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.bookshelf.listener.ImageLoadCallback;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;

final class ImageLoaderAdapter implements ZyImageLoaderListener {
    private ImageLoadCallback callback;

    ImageLoaderAdapter(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
        if (callback != null) {
            callback.onSuccess(bitmap, url, isImmediate);
        }
    }

    @Override
    public final void onError(Exception e, String url, Drawable errorDrawable) {
        if (callback != null) {
            callback.onError(e, url, errorDrawable);
        }
    }
}
