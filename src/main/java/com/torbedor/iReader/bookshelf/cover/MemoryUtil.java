/*
 * Maps the per-app memory class reported by ActivityManager, in MB, to a three-step level so
 * callers can scale memory-heavy work to the device.
 */
package com.torbedor.iReader.bookshelf.cover;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 按设备内存等级区分处理
 */
public final class MemoryUtil {

    /**
     * 内存等级：1 低，2 中，3 高。取自应用可用内存上限（MB），
     * 64 及以下为 1，128 及以下为 2，其余为 3
     */
    public static int getAppMemoryLevel(Context context) {
        int memoryClass = 0;
        if (context != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                memoryClass = manager.getMemoryClass();
            }
        }
        // 取不到时按中等处理
        if (memoryClass <= 0) {
            return 2;
        }
        // Boundaries are inclusive: 64 gives 1, while 65 and 128 both give 2, and 129 or more
        // gives 3.
        if (memoryClass <= 64) {
            return 1;
        } else if (memoryClass <= 128) {
            return 2;
        }
        return 3;
    }
}
