// 宿主 App 的替身（host app stand-in, not the real host）：PluginRely.loadImage 的回调，在主线程调用。
package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ZyImageLoaderListener {

    /** isImmediate：内存缓存命中、同步回调时为 true */
    void onResponse(Bitmap bitmap, String url, boolean isImmediate);

    void onError(Exception e, String url, Drawable errorDrawable);
}
