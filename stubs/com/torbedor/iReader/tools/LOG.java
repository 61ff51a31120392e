// 宿主 App 的替身（host app stand-in, not the real host）：日志输出。
package com.torbedor.iReader.tools;

import android.util.Log;

public final class LOG {

    public static void E(String tag, String msg) {
        // android.util.Log 不接受 null 文本
        Log.e(tag, msg == null ? "null" : msg);
    }
}
