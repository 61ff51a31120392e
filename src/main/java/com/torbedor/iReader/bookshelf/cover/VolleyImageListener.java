/*
 * Adapts a Volley image listener to ImageLoadCallback and reports results under the url given as
 * key, not the cache key.
 */
package com.torbedor.iReader.bookshelf.cover;

import com.torbedor.iReader.bookshelf.listener.ImageLoadCallback;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.base.ErrorVolley;

final class VolleyImageListener implements ImageListener {
    private ImageLoadCallback callback;
    private String key;

    VolleyImageListener(ImageLoadCallback callback, String key) {
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final void onResponse(ImageContainer response, boolean isImmediate) {
        if (callback != null) {
            // hasCache is always false here; ImageUtils reports memory-cache hits itself, with
            // true, before any request is made.
            callback.onSuccess(response.getBitmap(), key, false);
        }
    }

    @Override
    public final void onErrorResponse(ErrorVolley error) {
        if (callback != null) {
            callback.onError(error, key, null);
        }
    }
}
