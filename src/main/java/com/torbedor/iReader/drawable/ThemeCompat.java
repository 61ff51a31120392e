/*
 * Resolves colors, drawables, dimension pixels and resource ids, either from the given context or
 * from ThemeManager when isRunningInOppo holds. That check needs CommonUtils.getVersionCode of at
 * least 730 and a package name starting with a fixed prefix, and it is recomputed on every call.
 * The class also offers a dip-to-pixel helper and a reflective field lookup.
 */
package com.torbedor.iReader.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AnyRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;

import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;

import java.lang.reflect.Field;

public final class ThemeCompat {

	public static boolean isRunningInOppo() {
		// Both conditions must hold; an empty or null package name returns false.
		if(CommonUtils.getVersionCode() >= 730){
			String packageName = PluginRely.getPackageName();
			if(!TextUtils.isEmpty(packageName) && packageName.startsWith("com.oppo.reader")){
				return true;
			}
		}
		return false;
	}

    /**
     * 根据colorId获取color值
     */
    public static int getColor(@NonNull Context context, @ColorRes int colorId) {
        if (isRunningInOppo()) {
            return ThemeManager.getInstance().getColor(colorId);
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    /**
     * 根据resId获取drawable资源
     */
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int drawableId) {
        if (isRunningInOppo()) {
            return ThemeManager.getInstance().getDrawable(drawableId);
        } else {
            return context.getResources().getDrawable(drawableId);
        }
    }

    /**
     * 根据dimenId获取dimen资源
     */
    public static int getDimenPixel(@NonNull Context context, @DimenRes int dimenId) {
        if (isRunningInOppo()) {
            return ThemeManager.getInstance().getDimensionPixelSize(dimenId);
        } else {
            return context.getResources().getDimensionPixelSize(dimenId);
        }
    }

    @Deprecated
    public static final int dipToPixel(Context context, int dip) {
        // Adds 1.0 before truncating to int. Example: 10 dip at density 1.5 is 15.0, which gives
        // 16.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()) + 1.0F);
    }

    public static Field getField(Object object, String field) {
        Field fieldObj = null;
        if (object != null) {
            Class<?> clazz = object.getClass();
            // Walks from the object's class up through its superclasses until one declares the
            // name. Lookup errors are swallowed, and the result is null for a null object or when
            // no class declares the field.
            while ((fieldObj == null) && (clazz != null)) {
                try {
                    fieldObj = clazz.getDeclaredField(field);
                    if (fieldObj != null) {
                        // Made accessible so the caller can read or write private fields.
                        fieldObj.setAccessible(true);
                    }
                } catch (Exception e) {
                }
                if (fieldObj == null) {
                    clazz = clazz.getSuperclass();
                }
            }
        }
        return fieldObj;
    }

    public static int getIdentifier(@NonNull Context context, @AnyRes int resid) {
        if (isRunningInOppo()) {
            // Turns the id into its type and entry name and asks ThemeManager for an id with the
            // same name and type. A returned 0 means no match, so the original id is kept.
            String type = context.getResources().getResourceTypeName(resid);
            String name = context.getResources().getResourceEntryName(resid);
            int id = ThemeManager.getInstance().getIdentifier(name, type);
            if (id != 0) {
                return id;
            } else {
                return resid;
            }
        } else {
            return resid;
        }
    }
}
