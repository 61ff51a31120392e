/*
 * Draws a header background that can shrink: a diagonal three-colour gradient rectangle covered by
 * a bitmap scaled to the display width. The maximum height is the bitmap height times the
 * display-to-bitmap width ratio, and setHeight clamps requested heights between 60dp and that
 * maximum. Drawing always fills the full maximum height, whatever the current measured height.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;

public class SimilarityBookHeaderBg extends View {

    private Rect mSrcRect;
    private RectF mDstRectF;
    private int[] mColors = {0xFF515782, 0xFF2A315F, 0xFF1A2048};
    private float[] mPositions = {0f, 0.5f, 1f};
    private Paint mPaint;
    private LinearGradient mGradient;
    private int mScreenWidth;
    private float mScale;
    private Bitmap mBitmap;
    private int mMaxHeight;
    private int mMinHeight;
    private int mHeight;

    /**
     * These defaults stay in use when the bitmap cannot be loaded, so mScale and mMaxHeight are
     * still computed from them.
     */
    private int mBitmapWidth = 1080;
    public static final int BITMAP_HEIGHT = 696;
    private int mBitmapHeight = BITMAP_HEIGHT;

    public SimilarityBookHeaderBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SimilarityBookHeaderBg(Context context) {
        this(context, null);
    }

    public SimilarityBookHeaderBg(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mSrcRect = new Rect();
        mDstRectF = new RectF();
        mMinHeight = CommonUtils.dipToPixel(context, 60);
        // The display width must be read before initBitmap divides by the bitmap width. For
        // example, a 720px display and a 1080×696 bitmap give a scale of 0.667 and a maximum
        // height of 464px.
        mScreenWidth = PluginRely.getDisplayWidth();
        initBitmap(context);
        mMaxHeight = (int) (mScale * mBitmapHeight);
        mSrcRect.set(0, 0, mBitmapWidth, mBitmapHeight);
    }

    private void initBitmap(Context context) {
        // Loading and scale computation happen only when no usable bitmap is held.
        if (CommonUtils.isRecycle(mBitmap)) {
            mBitmap = VolleyLoader.getInstance().get(context, R.drawable.bg_similarity_book_header);
            if (!CommonUtils.isRecycle(mBitmap)) {
                mBitmapWidth = mBitmap.getWidth();
                mBitmapHeight = mBitmap.getHeight();
            }
            mScale = ((float) mScreenWidth) / mBitmapWidth;
        }
    }

    private void initGradient() {
        if (null == mGradient) {
            // Built once from the first measured width, running from top-left to (width,
            // mMaxHeight).
            mGradient = new LinearGradient(0, 0, getMeasuredWidth(), mMaxHeight, mColors, mPositions, Shader.TileMode.CLAMP);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until setHeight is called, the first measure uses the maximum height. The width is
        // always taken from the spec size, whatever its mode.
        if (mHeight <= 0) {
            mHeight = mMaxHeight;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mHeight stays at zero or below only before the first measure.
        if (mHeight <= 0) {
            super.onDraw(canvas);
        } else {
            initGradient();
            mPaint.setShader(mGradient);
            mDstRectF.set(0, 0, getMeasuredWidth(), mMaxHeight);
            canvas.drawRect(mDstRectF, mPaint);
            if (!CommonUtils.isRecycle(mBitmap)) {
                // The whole bitmap is stretched into the same rectangle as the gradient, covering
                // it.
                canvas.drawBitmap(mBitmap, mSrcRect, mDstRectF, null);
            }
        }
    }

    public void setHeight(int height) {
        // An unchanged height causes no relayout. Otherwise the value is clamped: with a 60dp
        // minimum and a 464px maximum, 0 becomes 60dp and 1000 becomes 464.
        if (height != mHeight) {
            // Clamp between the minimum and the bitmap-scaled maximum height
            if (height <= mMinHeight) {
                height = mMinHeight;
            } else if (height >= mMaxHeight) {
                height = mMaxHeight;
            }
            mHeight = height;
            requestLayout();
            invalidate();
        }
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    public int getMinHeight() {
        return mMinHeight;
    }
}
