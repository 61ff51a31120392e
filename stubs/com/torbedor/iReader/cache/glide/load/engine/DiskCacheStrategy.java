// 宿主 App 的替身（host app stand-in, not the real host）：磁盘缓存策略（替身只有内存缓存，仅记下）。
package com.torbedor.iReader.cache.glide.load.engine;

public enum DiskCacheStrategy {
    ALL
}
