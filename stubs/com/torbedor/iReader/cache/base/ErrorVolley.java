// 宿主 App 的替身（host app stand-in, not the real host）：图片加载失败。
package com.torbedor.iReader.cache.base;

public class ErrorVolley extends Exception {

    /** 失败的那次加载的缓存 key */
    public String mCacheKey;

    public ErrorVolley(String message, String cacheKey, Throwable cause) {
        super(message, cause);
        mCacheKey = cacheKey;
    }
}
