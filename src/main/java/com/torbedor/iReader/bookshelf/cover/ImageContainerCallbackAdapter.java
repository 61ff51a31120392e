/*
 * Forwards image cache results to an ImageLoadCallback under the key given at construction, not
 * the container's own key. Successes always report cached as false and ignore isDefault, and
 * errors pass a null drawable. A null callback drops both.
 */
package com.torbedor.iReader.bookshelf.cover;

import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.bookshelf.listener.ImageLoadCallback;

final class ImageContainerCallbackAdapter implements ImageListener {
    private ImageLoadCallback loadCallback;
    private String cacheKey;

    ImageContainerCallbackAdapter(ImageLoadCallback callback, String key) {
        this.loadCallback = callback;
        this.cacheKey = key;
    }

    public final void onResponse(ImageContainer container, boolean isDefault) {
        if (loadCallback != null) {
            loadCallback.onSuccess(container.getBitmap(), cacheKey, false);
        }
    }

    public final void onErrorResponse(ErrorVolley error) {
        if (loadCallback != null) {
            loadCallback.onError(error, cacheKey, null);
        }
    }
}
