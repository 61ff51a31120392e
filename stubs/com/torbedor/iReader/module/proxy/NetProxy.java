// 宿主 App 的替身（host app stand-in, not the real host）：网络请求的缓存模式。
package com.torbedor.iReader.module.proxy;

public final class NetProxy {

    public enum CacheMode {
        // 只走网络：不使用缓存
        NET_ONLY(false);

        private final boolean mUseCache;

        CacheMode(boolean useCache) {
            mUseCache = useCache;
        }

        /** PluginRely.getUrlString 的缓存标志 */
        public boolean getRequstType() {
            return mUseCache;
        }
    }
}
