// 宿主 App 的替身（host app stand-in, not the real host）：图片加载回调，在主线程调用。
package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

public interface ImageListener {

    /** isImmediate：内存缓存命中、同步回调时为 true */
    void onResponse(ImageContainer container, boolean isImmediate);

    void onErrorResponse(ErrorVolley error);
}
