/*
 * Static factories for drawables, paints and color state lists, plus conversion of a drawable into
 * a bitmap. Resources come from PluginRely's application context. Every method builds a new
 * object, except getDrawable, which returns what Resources.getDrawable gives.
 */
package com.torbedor.iReader.bookshelf.cover;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.plugin.PluginRely;

public final class DrawableUtils {
    /**
     * Template that getPaint copies. It is never handed out, so callers cannot change the
     * defaults.
     */
    private static final Paint defaultPaint = new Paint();

    public static Drawable getDrawable(int drawableId) {
        return PluginRely.getAppContext().getResources().getDrawable(drawableId);
    }

    public static Paint getPaint() {
        return getPaint(0);
    }

    public static Paint getPaint(int paintFlag) {
        Paint paint = new Paint(defaultPaint);
        // setFlags replaces the flags copied from the template, so the paint carries exactly
        // paintFlag plus dithering. getPaint() therefore gets dithering alone.
        paint.setFlags(paintFlag | Paint.DITHER_FLAG);
        return paint;
    }

    public static Drawable getItemBackground() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.item_pressed_color)));
        drawable.addState(new int[]{}, new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.transparent)));
        return drawable;
    }

    public static Drawable getPressedStateList(Drawable normal, Drawable pressed) {
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        listDrawable.addState(new int[]{}, normal);
        return listDrawable;
    }

    public static ColorStateList getPressedColorStateList(int pressedColor, int normalColor) {
        int[] colors = new int[]{pressedColor, normalColor};
        // The pressed color applies only when the view is both pressed and enabled. The empty
        // second set catches every other state, including pressed but disabled.
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, new int[]{}};
        return new ColorStateList(states, colors);
    }

    /**
     * @param states  the state set for the first color; the second color is used for all other states
     * @param colors  the two colors, in the order of the state sets
     */
    public static ColorStateList getColorStateList(int[] states, int[] colors) {
        int[][] stateSets = new int[][]{states, new int[]{}};
        return new ColorStateList(stateSets, colors);
    }

    public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, float cornerSize, int solidColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerSize);
        drawable.setColor(solidColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * cornerSizes goes to setCornerRadii, which takes eight values: an x and y radius for each
     * corner, starting top-left and going clockwise.
     */
    public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, float[] cornerSizes, int solidColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(cornerSizes);
        drawable.setColor(solidColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, int[] gradientColors, float[] radiusArray) {
        // The left-to-right gradient takes the place of a solid fill, so this overload has no fill
        // color.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(radiusArray);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static final Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable needs a positive intrinsic width and height, or createBitmap throws.
        // Drawables that are not opaque get ARGB_8888 to keep alpha; opaque ones get the smaller
        // RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(
            drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
            drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Overwrites the caller's drawable bounds with its intrinsic size before drawing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
