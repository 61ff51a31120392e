/*
 * Receives image load results and cover animation events; the cover adapters call the bitmap
 * onSuccess and onError, and loadImageQuick calls the url-only onSuccess on a memory-cache hit.
 */
package com.torbedor.iReader.bookshelf.listener;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.bookshelf.cover.BookAnimation;

public interface ImageLoadCallback {

    void onSuccess(Bitmap bitmap, String url, boolean hasCache);

    void onSuccess(String url);

    void onError(Exception e, String url, Drawable drawable);

    void onAnimationStart(BookAnimation animation);

    void onAnimationCancel(BookAnimation animation);

    void onAnimationRepeat(BookAnimation animation);

    void onAnimationEnd(BookAnimation animation);

    void onFail(String url);
}
