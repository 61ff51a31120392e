/*
 * Shared drawing core for cover views. It keeps an optional default drawable, the current bitmap
 * with an alpha for fading in, an optional rounded clip and an optional listening badge, and
 * drawCover paints all of them into a rectangle that the subclass chooses. Images arrive through
 * the CoverView methods: the target created on first request sends loaded bitmaps to
 * setImageBitmap with a fade, and sends failures or flagged bitmaps to clearBitmap. Every new
 * bitmap, clear or detach first cancels any running fade and forces full opacity, so at most one
 * fade animator runs at a time. Subclasses must call drawCover from their onDraw, because this
 * class draws nothing on its own.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;

/**
 * 封面的公共部分：没有图片时画默认封面，有图片时缩放到封面区域，
 * 有声书在右下角叠加收听标记（VoiceDrawable）。MultiShapeView 与 BookView 共用
 */
abstract class CoverDrawView extends View implements CoverView {

    /**
     * Length of the fade-in in ms.
     */
    private static final long FADE_DURATION = 300;

    private Drawable mDefaultDrawable;
    private Bitmap mBitmap;
    private final Paint mBitmapPaint;
    private final RectF mDstRect = new RectF();
    /**
     * 图片透明度，渐显动画时从 0 到 255
     */
    private int mBitmapAlpha = 255;
    private ValueAnimator mFadeAnimator;

    private VoiceDrawable mVoiceDrawable;
    private boolean mIsDrawVoice;

    /**
     * 圆角半径，0 为直角
     */
    private float mRadius;
    /**
     * Cached rounded-rectangle path and the rectangle it was built for; drawCover rebuilds it when
     * the rectangle changes, and setRadius drops it.
     */
    private Path mClipPath;
    private final RectF mClipRect = new RectF();

    private Object mZyTag;
    private ZyImageTargetView mTargetView;

    CoverDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    void setDefaultDrawable(Drawable drawable) {
        mDefaultDrawable = drawable;
        invalidate();
    }

    void setRadius(float radius) {
        mRadius = radius;
        // Dropping the path makes drawCover rebuild it with the new radius.
        mClipPath = null;
        invalidate();
    }

    @Override
    public void setZyTag(String tag) {
        // Stored exactly as given and only returned by getZyTag; nothing in this class compares
        // it.
        mZyTag = tag;
    }

    @Override
    public Object getZyTag() {
        return mZyTag;
    }

    @Override
    public void resetCover() {
        // resetCover and setCoverDefault do the same thing here: cancel the fade, drop the bitmap
        // and redraw the default cover.
        clearBitmap();
    }

    @Override
    public void setCoverDefault() {
        clearBitmap();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 渐显未完成时直接显示完整图片
        cancelFade();
    }

    /**
     * 设置封面图片，animate 为 true 时渐显
     */
    @Override
    public void setImageBitmap(Bitmap bitmap, boolean animate) {
        // Cancelling first stops a fade from an earlier bitmap from writing mBitmapAlpha while the
        // new bitmap is shown.
        cancelFade();
        // A bitmap that CommonUtils.isRecycle flags is not kept, so the default cover is drawn
        // instead.
        if (CommonUtils.isRecycle(bitmap)) {
            mBitmap = null;
            invalidate();
            return;
        }
        mBitmap = bitmap;
        if (animate) {
            // Alpha starts at 0, so while it is below 255 drawCover paints the default cover under
            // the fading bitmap.
            mBitmapAlpha = 0;
            mFadeAnimator = ValueAnimator.ofInt(0, 255);
            mFadeAnimator.setDuration(FADE_DURATION);
            mFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mBitmapAlpha = (Integer) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mFadeAnimator.start();
        } else {
            mBitmapAlpha = 255;
        }
        invalidate();
    }

    /**
     * 去掉图片，显示默认封面
     */
    private void clearBitmap() {
        cancelFade();
        mBitmap = null;
        mBitmapAlpha = 255;
        invalidate();
    }

    /**
     * 取消渐显，图片直接完全显示
     */
    private void cancelFade() {
        if (mFadeAnimator != null) {
            mFadeAnimator.cancel();
            mFadeAnimator = null;
        }
        // A fade cancelled halfway therefore snaps the image to full opacity instead of freezing
        // it part-transparent.
        mBitmapAlpha = 255;
    }

    /**
     * 是否叠加有声书收听标记
     */
    void setDrawVoice(boolean isDrawVoice) {
        // Does nothing when the flag is unchanged, which avoids needless redraws; the
        // VoiceDrawable is created on first enable and kept when the badge is turned off.
        if (mIsDrawVoice != isDrawVoice) {
            mIsDrawVoice = isDrawVoice;
            if (isDrawVoice && mVoiceDrawable == null) {
                mVoiceDrawable = new VoiceDrawable(this, 1f);
            }
            invalidate();
        }
    }

    /**
     * 宿主加载图片的目标，回调里把图片设到本封面
     */
    @Override
    public ZyImageTargetView getZyTargetView() {
        // One target per view, created on first request and reused for every later load.
        if (mTargetView == null) {
            mTargetView = new ZyImageTargetView() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, String url) {
                    if (CommonUtils.isRecycle(bitmap)) {
                        clearBitmap();
                    } else {
                        // Images that load successfully always fade in.
                        setImageBitmap(bitmap, true);
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, String url) {
                    clearBitmap();
                }
            };
        }
        return mTargetView;
    }

    /**
     * 在 left、top、right、bottom 围成的封面区域内绘制
     */
    void drawCover(Canvas canvas, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (width <= 0 || height <= 0) {
            return;
        }
        int saveCount = canvas.save();
        // 圆角裁剪
        if (mRadius > 0) {
            // The path is rebuilt only when it is missing or the cover rectangle has moved, so
            // repeated redraws at the same size reuse it.
            if (mClipPath == null || mClipRect.left != left || mClipRect.top != top
                    || mClipRect.right != right || mClipRect.bottom != bottom) {
                mClipRect.set(left, top, right, bottom);
                mClipPath = new Path();
                mClipPath.addRoundRect(mClipRect, mRadius, mRadius, Path.Direction.CW);
            }
            // restoreToCount below undoes the clip, so the badge drawn afterwards is not cut by
            // the rounded corners.
            canvas.clipPath(mClipPath);
        }
        // 没有图片或图片渐显中，先画默认封面
        if ((mBitmap == null || mBitmapAlpha < 255) && mDefaultDrawable != null) {
            mDefaultDrawable.setBounds(left, top, right, bottom);
            mDefaultDrawable.draw(canvas);
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mDstRect.set(left, top, right, bottom);
            mBitmapPaint.setAlpha(mBitmapAlpha);
            // A null source rectangle scales the whole bitmap to fill mDstRect, stretching it when
            // the aspect ratios differ.
            canvas.drawBitmap(mBitmap, null, mDstRect, mBitmapPaint);
        }
        canvas.restoreToCount(saveCount);

        // 有声书标记：右下角的方块
        if (mIsDrawVoice && mVoiceDrawable != null) {
            // The badge side is 40% of the shorter cover side and the margin is 5% of the width; a
            // 100 x 140 cover gets a 40 px badge placed 5 px in from the bottom-right corner.
            int size = (int) (Math.min(width, height) * 0.4f);
            if (size > 0) {
                int margin = (int) (width * 0.05f);
                Rect bounds = mVoiceDrawable.getBounds();
                // Bounds are reset only when the size changes, so a steady size does not call
                // setBounds on every frame.
                if (bounds.width() != size || bounds.height() != size) {
                    mVoiceDrawable.setBounds(0, 0, size, size);
                }
                // VoiceDrawable 从 (0,0) 开始画，平移到目标位置
                int saveVoice = canvas.save();
                canvas.translate(right - margin - size, bottom - margin - size);
                mVoiceDrawable.draw(canvas);
                canvas.restoreToCount(saveVoice);
            }
        }
    }
}
