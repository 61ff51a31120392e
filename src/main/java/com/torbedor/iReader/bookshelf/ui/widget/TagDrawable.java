/*
 * Draws a text tag with its characters stacked vertically, one per line, over a stretched
 * background drawable. Each setter stores its value, clears the cached background rect and asks
 * for a redraw. On the next draw, updateRect rebuilds that rect from the paint metrics, padding
 * and character count, then the background and each character are painted inside it.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.cover.CommonUtils;

public class TagDrawable extends Drawable {
    private String mStr;
    /**
     * Cached tag size anchored at (0,0). A null value means it is stale, so updateRect recomputes
     * it on the next call.
     */
    private Rect mBgRect;
    private Paint mPaint;
    private Drawable mBgDrawable;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mPaddingBottom;

    public TagDrawable(Context context, String str) {
        mStr = str;
        mBgDrawable = context.getResources().getDrawable(R.drawable.icon_tag_bg);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        // Defaults are 9dp text, 2dp padding on the left, top and right, and 5dp padding at the
        // bottom.
        setTextSize(CommonUtils.dipToPixel(context, 9));
        int sidePadding = CommonUtils.dipToPixel(context, 2);
        setPadding(sidePadding, CommonUtils.dipToPixel(context, 2), sidePadding, CommonUtils.dipToPixel(context, 5));
    }

    public void setTextSize(float size) {
        mPaint.setTextSize(size);
        mBgRect = null;
        invalidateSelf();
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        mBgRect = null;
        invalidateSelf();
    }

    public void setPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }

    public void setText(String str) {
        mStr = str;
        mBgRect = null;
        invalidateSelf();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingRight = right;
        mPaddingBottom = bottom;
        mPaddingTop = top;
        mBgRect = null;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!TextUtils.isEmpty(mStr)) {
            Rect rect = updateRect();
            // updateRect has just filled mBgRect, so it is never null here.
            mBgDrawable.setBounds(mBgRect);
            mBgDrawable.draw(canvas);

            // Text is drawn vertically, one character per line
            for (int i = 0; i < mStr.length(); i++) {
                String str = String.valueOf(mStr.charAt(i));
                // Centres each character horizontally on the tag, so narrow and wide glyphs line
                // up on one axis.
                float x = rect.centerX() - mPaint.measureText(str) / 2;
                // Baseline for row i is the row centre minus (ascent+descent)/2. For example, with
                // ascent -10, descent 3 and top padding 2, the line height is 13 and row 0 is
                // centred at 8.5, so y = 2 + 3.5 + 6.5 = 12.
                float y = mPaddingTop - (mPaint.getFontMetrics().ascent + mPaint.getFontMetrics().descent) / 2 + (i + 0.5f) * (mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent);
                canvas.drawText(str, x, y, mPaint);
            }
        }
    }

    /**
     * Lazily computes the tag size and returns the cached rect. The rect always starts at (0,0)
     * and does not follow getBounds, and draw uses it as the background bounds.
     */
    public Rect updateRect() {
        if (null == mBgRect) {
            mBgRect = new Rect();
            // Width comes from one fixed sample character plus side padding, so it is the same for
            // any text.
            int w = (int) (mPaint.measureText("\u6b63") + mPaddingLeft + mPaddingRight);
            int h = mPaddingTop + mPaddingBottom;
            int textHeight = (int) (mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent);
            // Null or empty text still reserves one line of height.
            int len = TextUtils.isEmpty(mStr) ? 1 : mStr.length();
            // Adds one line height per character. For example, 3 characters with a line height of
            // 13 and padding of 2+5 give h = 46.
            for (int i = 0; i < len; i++) {
                h += textHeight;
            }
            mBgRect.set(0, 0, w, h);
        }

        return mBgRect;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Alpha and the colour filter below reach only the text paint, not the background
        // drawable.
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
