/*
 * Receives image cache results for a CoverView and applies them only while the view still shows
 * the same item, by comparing the view's String tag with the result's cache key. A match sets the
 * bitmap, or on error the default cover. The callback is then told of success or failure with an
 * empty string whether or not the key matched. When the tag is not a String, nothing happens at
 * all.
 */
package com.torbedor.iReader.bookshelf.cover;

import com.torbedor.iReader.bookshelf.ui.widget.CoverView;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.bookshelf.listener.ImageLoadCallback;

final class CoverImageListener implements ImageListener {
    private CoverView coverView;
    private ImageLoadCallback loadCallback;

    CoverImageListener(CoverView coverView, ImageLoadCallback callback) {
        this.coverView = coverView;
        this.loadCallback = callback;
    }

    public final void onResponse(ImageContainer container, boolean isDefault) {
        Object tag = coverView.getZyTag();
        if (tag == null || !(tag instanceof String)) {
            return;
        }
        String key = (String) tag;
        if (!CommonUtils.isRecycle(container.mBitmap) && container.mCacheKey.equals(key)) {
            coverView.setImageBitmap(container.mBitmap, true);
        }
        if (loadCallback != null) {
            loadCallback.onSuccess("");
        }
    }

    public final void onErrorResponse(ErrorVolley error) {
        Object tag = coverView.getZyTag();
        if (tag == null || !(tag instanceof String)) {
            return;
        }
        String key = (String) tag;
        if (error != null && error.mCacheKey.equals(key)) {
            coverView.setCoverDefault();
        }
        if (loadCallback != null) {
            loadCallback.onFail("");
        }
    }
}
