/*
 * Adapts the image loader's listener to an ImageLoadCallback, passing each bitmap result or error
 * through with the same key, cached flag and drawable. When the callback is null, both events do
 * nothing.
 */
package com.torbedor.iReader.bookshelf.cover;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.bookshelf.listener.ImageLoadCallback;

final class BitmapLoadListener implements ZyImageLoaderListener {
    private ImageLoadCallback loadCallback;

    BitmapLoadListener(ImageLoadCallback callback) {
        this.loadCallback = callback;
    }

    public final void onResponse(Bitmap bitmap, String key, boolean cached) {
        if (loadCallback != null) {
            loadCallback.onSuccess(bitmap, key, cached);
        }
    }

    public final void onError(Exception exception, String key, Drawable drawable) {
        if (loadCallback != null) {
            loadCallback.onError(exception, key, drawable);
        }
    }
}
