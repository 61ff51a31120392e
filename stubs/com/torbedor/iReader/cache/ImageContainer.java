// 宿主 App 的替身（host app stand-in, not the real host）：一次图片加载的结果。
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

public class ImageContainer {

    public Bitmap mBitmap;
    public String mCacheKey;

    public ImageContainer(Bitmap bitmap, String cacheKey) {
        mBitmap = bitmap;
        mCacheKey = cacheKey;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
