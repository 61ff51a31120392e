/*
 * Shared static helpers for the cover code: converting dp and sp to pixels, pressed-state
 * backgrounds, enabling views, building signed and URL-encoded request parameters, host version
 * and device lookups, soft keyboard control, count formatting and cover URL building.
 * getVersionCode and getLCDType compute values lazily into static fields that later calls reuse.
 * addSignParam and the isVersionAbove methods branch on the cached version code. Several lookups
 * reach host classes by name through reflection and fall back to fixed values when the class or
 * method cannot be reached.
 */
package com.torbedor.iReader.bookshelf.cover;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Map;

public final class CommonUtils {
    /**
     * Cached version code. Zero or below means it is not yet resolved, so getVersionCode tries
     * again on the next call.
     */
    private static int appVersionCode;
    /**
     * Screen sides in pixels, ordered by length so that the LCD type does not depend on
     * orientation. getLCDType fills them once.
     */
    private static int lcdShortSide, lcdLongSide;
    private static String lcdType;

    @Deprecated
    public static final int dipToPixel(Context c, int dpValue) {
        // Adds 1 before truncating to int, so the result sits about one pixel above the exact
        // value: 10 dp at density 1.5 gives 15 + 1 = 16.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, c.getResources().getDisplayMetrics()) + 1.0f);
    }

    @Deprecated
    public static final int dipToPixel(Context c, float dpValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, c.getResources().getDisplayMetrics()) + 1.0f);
    }

    public static final int dipToPixel(Resources resources, int dpValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, resources.getDisplayMetrics()) + 1.0f);
    }

    public static final float dipToPixel3(Context c, float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, c.getResources().getDisplayMetrics());
    }

    public static final float dipToPixel4(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, APP.getAppContext().getResources().getDisplayMetrics());
    }

    public static final int dipToPixel2(int dpValue) {
        return dipToPixel2(APP.getAppContext(), dpValue);
    }

    public static final int dipToPixel2(Context c, int dpValue) {
        // Rounds to nearest, unlike dipToPixel: 10 dp at density 1.5 gives 15.5, which truncates
        // to 15. When resources or metrics are missing, the scale is 0 and the result is 0.
        final float scale = (c.getResources() != null && c.getResources().getDisplayMetrics() != null) ? c.getResources().getDisplayMetrics().density : 0.0f;
        return (int) ((dpValue * scale) + 0.5f);
    }

    public static final int spToPixel(Context c, int spValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, c.getResources().getDisplayMetrics()) + 1.0f);
    }

    public static Drawable getItemBackground() {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state is added first because a StateListDrawable uses the first matching
        // entry. The empty state set after it matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.item_pressed_color)));
        drawable.addState(new int[]{}, new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.transparent)));
        return drawable;
    }

    public static boolean isScreenPortrait() {
        return APP.isScreenPortrait;
    }

    public static void enableView(View... views) {
        for (int i = 0; i < views.length; i++) {
            // The loop stops at the first null, so any views after a null argument are left
            // unchanged.
            if (views[i] == null)
                break;
            views[i].setEnabled(true);
            views[i].setClickable(true);
        }
    }

    public static void disableView(View... views) {
        for (int i = 0; i < views.length; i++) {
            if (views[i] == null)
                break;
            views[i].setEnabled(false);
            views[i].setClickable(false);
        }
    }

    public static void addSignParam(Map<String, String> params) {
        // Hosts whose version code is above 720 sign through PluginRely. Older hosts get a
        // reflective call to a static addSignParam(Map) on the account class, and any failure
        // there is printed, not thrown.
        if (getVersionCode() > 720) {
            PluginRely.addSignParam(params);
        } else {
            try {
                Method m = Class.forName("com.torbedor.iReader.account.AccountHandler").getDeclaredMethod("addSignParam", new Class[]{Map.class});
                m.invoke(null, params);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回URL形式的字符串
     */
    public static final String getUrledParamStr(Map<String, String> params) {
        if (params != null) {
            // Writes into the caller's map, so pluginVersion appears in the output even for an
            // empty map and stays in the map after the call.
            params.put("pluginVersion", "3");
        } else {
            return "";
        }
        StringBuilder builder = new StringBuilder(10);
        builder.setLength(0);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e == null)
                continue;
            String key = e.getKey();
            String value = e.getValue();
            // Entries with an empty key or value are dropped, and only values are URL-encoded. For
            // {a=1, b=""} the builder holds "a=1&pluginVersion=3&" in map iteration order, and the
            // trailing ampersand is cut below.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                builder.append(e.getKey() + "=" + URLEncoder.encode(e.getValue()) + "&");
        }
        String texts = builder.toString();
        return texts.length() > 0 ? texts.substring(0, texts.length() - 1) : "";
    }

    public static boolean isRecycle(Bitmap bm) {
        return bm == null ? true : bm.isRecycled();
    }

    public static boolean isEmptyNull(String str) {
        boolean flag = isEmpty(str);
        // True for null, for whitespace-only text, or for the word null in any case. The
        // comparison uses the untrimmed string, so " null " returns false.
        return !flag ? str.equalsIgnoreCase("null") : flag;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isVersionAbove790() {
        return getVersionCode() >= 79000;
    }

    public static boolean isVersionAbove7220000() {
        return getVersionCode() >= 7220000;
    }

    public static int getVersionCode() {
        // Tries PluginRely.getAPIVersion through reflection first, then the package manager's
        // versionCode for the app context. A value from getAPIVersion is returned at once, without
        // the clamp below.
        if (appVersionCode <= 0) {
            Method m = getMethod(PluginRely.class, "getAPIVersion");
            try {
                if (m != null) {
                    appVersionCode = (Integer) m.invoke(null);
                    return appVersionCode;
                }
            } catch (Throwable e) {
            }
            if (appVersionCode <= 0) {
                Context c = PluginRely.getAppContext();
                try {
                    appVersionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    LOG.E("iReader_log", "Could not get versionCode:" + e);
                }
            }
            // A version code over 1000 from the package manager path is stored as 730.
            if (appVersionCode > 1000) {
                appVersionCode = 730;
            }
        }
        return appVersionCode;
    }

    public static Method getMethod(Class objectClass, String methodName, Class... parameterTypes) {
        Method method = null;
        // Walks up from objectClass through its superclasses until some class declares a method
        // with this name and parameter list. The method is made accessible before it is returned,
        // and null means no class in the chain declares it.
        while (method == null && objectClass != null) {
            try {
                method = objectClass.getDeclaredMethod(methodName, parameterTypes);
                if (method != null) {
                    method.setAccessible(true);
                }
            } catch (Exception e) {
            }
            if (method == null) {
                objectClass = objectClass.getSuperclass();
            }
        }
        return method;
    }

    public static String getDeviceId() {
        // Fixed fallback, returned when the host device-info class or its getOriginIMEI method
        // cannot be reached or throws.
        String strIMEI = "ffffffffffffffffffffffff";
        Method method;
        try {
            Class deviceInfoClass = Class.forName("com.torbedor.iReader.app.DeviceInfor");

            if (deviceInfoClass != null) {
                method = deviceInfoClass.getMethod("getOriginIMEI");
                if (method != null) {
                    method.setAccessible(true);
                    strIMEI = (String) method.invoke(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strIMEI;
    }

    public static int getNetType() {
        Method method;
        try {
            Class deviceInfoClass = Class.forName("com.torbedor.iReader.app.DeviceInfor");

            if (deviceInfoClass != null) {
                // Class.getMethod finds only public methods. Any failure in lookup or invocation
                // falls through to the fixed return of 2.
                method = deviceInfoClass.getMethod("parserNetType");
                if (method != null) {
                    method.setAccessible(true);
                    return (Integer) method.invoke(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    public static void showSoftInput(View currentView, boolean isDelayed) {
        InputMethodManager imm = (InputMethodManager) APP.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || currentView == null)
            return;
        try {
            // showSoftInput returns false when the request was not accepted. Only then, and only
            // with isDelayed, a SoftInputShower holding the same manager and view is posted to run
            // 200 ms later. RuntimeExceptions from the manager are swallowed.
            boolean isShow = imm.showSoftInput(currentView, 0);
            if (isDelayed && !isShow) {//检测是否调用成功
                currentView.postDelayed(new SoftInputShower(imm, currentView), 200);
            }
        } catch (RuntimeException e) {
        }
    }

    public static void hideSoftInput(View focusedView) {
        InputMethodManager imm = (InputMethodManager) APP.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while the manager is active and a view is given; the view
        // supplies the window token.
        if (imm.isActive() && focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 数字格式化
     */
    public static String formatNumber(int number) {
        // Counts of 10000 and up become one decimal place of ten-thousands plus a fixed suffix, so
        // 12345 gives "1.2", formatted in the default locale. Counts below 10, negatives included,
        // become a fixed label, and the rest print as plain integers.
        if (number >= 10000) {
            return String.format("%.1f", number / 10000f) + "\u4e07";
        } else if (number < 10) {
            return "\u5c11\u4e8e10";
        } else {
            return String.valueOf(number);
        }
    }

    /**
     * 获取书籍封面的url
     */
    public static String getBookImageUrl(int type, int cid) {
        StringBuilder url = new StringBuilder();
        // Types 26 and 27 build a voice cover URL with type=2 and type=1 and do not check cid.
        // Every other type needs a positive cid, or the result is empty. Any non-empty URL gets a
        // p5 parameter from getLCDType.
        switch (type) {
            case 26:
                url.append(URL.URL_VOICE_COVER).append(cid).append("&type=2");
                break;
            case 27:
                url.append(URL.URL_VOICE_COVER).append(cid).append("&type=1");
                break;
            default:
                if (cid > 0) {
                    url.append(URL.URL_COVER_DOWNLOAD).append(cid);
                }
                break;
        }
        if (url.length() > 0) {
            url.append("&p5=").append(getLCDType());
            return url.toString();
        }
        return "";
    }

    public static String getLCDType() {
        // Computed once and cached, so later calls return the stored code even if the display
        // metrics change.
        if (lcdType == null) {
            if (lcdShortSide == 0 || lcdLongSide == 0) {
                Resources res = PluginRely.getAppContext().getResources();
                DisplayMetrics metrics = res.getDisplayMetrics();
                lcdShortSide = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
                lcdLongSide = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
            }
            // The thresholds compare pixel counts. 720 x 1280 = 921,600 is at most 1280 x 800 =
            // 1,024,000 and gives "16", while 1080 x 1920 = 2,073,600 exceeds it and gives "19".
            int pixelCount = lcdShortSide * lcdLongSide;
            if (pixelCount <= 640 * 480) {
                lcdType = "10";
            } else if (pixelCount <= 720 * 720) {
                lcdType = "12";
            } else if (pixelCount <= 1280 * 800) {
                lcdType = "16";
            } else {
                lcdType = "19";
            }
        }
        return lcdType;
    }
}
