// 宿主 App 的替身（host app stand-in, not the real host）：应用级入口。
package com.torbedor.iReader.app;

import android.content.Context;
import android.content.res.Resources;

public final class APP {

    /** 替身固定为竖屏 */
    public static boolean isScreenPortrait = true;

    /**
     * 正在运行的 Application，由 ActivityThread 反射取得（没有人把它交给替身）
     */
    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running Application", e);
        }
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }
}
