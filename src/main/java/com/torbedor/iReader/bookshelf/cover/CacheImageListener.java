/*
 * Volley image listener that puts a loaded bitmap into one ImageView, but only if the response
 * still carries the cache key this listener was built with. A recycled bitmap, a different key or
 * an error leaves the view unchanged.
 */
package com.torbedor.iReader.bookshelf.cover;

import android.widget.ImageView;

import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.base.ErrorVolley;

final class CacheImageListener implements ImageListener {
    private String cacheKey;
    private ImageView imageView;

    CacheImageListener(String cacheKey, ImageView imageView) {
        this.cacheKey = cacheKey;
        this.imageView = imageView;
    }

    @Override
    public final void onResponse(ImageContainer response, boolean isImmediate) {
        if (CommonUtils.isRecycle(response.mBitmap) || !response.mCacheKey.equals(cacheKey)) {
            return;
        }
        imageView.setImageBitmap(response.mBitmap);
    }

    @Override
    public void onErrorResponse(ErrorVolley error) {

    }
}
