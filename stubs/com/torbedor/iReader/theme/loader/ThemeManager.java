// 宿主 App 的替身（host app stand-in, not the real host）：主题资源，取自应用自己的资源。
package com.torbedor.iReader.theme.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;

public final class ThemeManager {

    private static final ThemeManager sInstance = new ThemeManager();

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return sInstance;
    }

    public int getColor(int id) {
        return res().getColor(id);
    }

    public Drawable getDrawable(int id) {
        return res().getDrawable(id);
    }

    public int getDimensionPixelSize(int id) {
        return res().getDimensionPixelSize(id);
    }

    /** 找不到时返回 0 */
    public int getIdentifier(String name, String type) {
        Context context = APP.getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private Resources res() {
        return APP.getResources();
    }
}
