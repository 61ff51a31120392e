// 宿主 App 的替身（host app stand-in, not the real host）：PluginRely.loadImage 把位图交给的目标。
// 插件的 CoverView.getZyTargetView() 返回一个实现。
package com.torbedor.iReader.cache.glide.request.target;

import android.graphics.Bitmap;

public interface ZyImageTargetView {

    /** 主线程调用；url 为请求的地址 */
    void onBitmapLoaded(Bitmap bitmap, String url);

    /** 主线程调用 */
    void onBitmapFailed(Exception e, String url);
}
