/*
 * Draws an audio badge for a cover: one bitmap when idle, and another bitmap plus five animated
 * rounded bars while playing. onBoundsChange lays out each bar's x position, base height and
 * vertical centre from the bounds. startAnim runs an endlessly repeating animator whose update
 * listener resizes every bar's rect with a sine offset and invalidates the host view. draw checks
 * mIsAnim to choose what to paint, and endAnim or reset cancel the animator and discard it.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.cache.VolleyLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍封面上是个动画
 */
public class VoiceDrawable extends Drawable {

    private Bitmap mBpCoverBg;
    private Bitmap mBpCoverVoice;
    /**
     * Set by the animator's start callback and cleared on end or by endAnim. draw reads it to pick
     * the bitmap and to decide whether bars are painted.
     */
    boolean mIsAnim;//动画或静止 ，是否在播放中
    private Paint mPaintPlaying;
    List<PlayingLine> mLineList;
    float mPlayingLineWidth = 0;
    private ValueAnimator mAnimator;
    private Rect mRectBounds;
    private int mAmplitude = 0;
    View mViewRef;

    public VoiceDrawable(View view, float scaleRatio) {
        this.mViewRef = view;
        mPaintPlaying = new Paint();
        mPaintPlaying.setAntiAlias(true);
        mPaintPlaying.setStyle(Paint.Style.FILL);
        mPaintPlaying.setColor(Color.WHITE);
        mLineList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            PlayingLine line = new PlayingLine();
            line.drawRect = new RectF();
            // The cast leaves an integer from 0 to 6, giving each bar its own starting point so
            // the bars do not move in unison.
            line.phase = (int) (Math.random() * 2 * Math.PI);
            mLineList.add(line);
        }
        mBpCoverBg = VolleyLoader.getInstance().get(mViewRef.getContext(), R.drawable.cover_voice_bg);
        mBpCoverVoice = VolleyLoader.getInstance().get(mViewRef.getContext(), R.drawable.cover_voice);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;
        mRectBounds = new Rect(0, 0, width, height);
        // Bars occupy 80% of each dimension. For a 100x100 bound, the bar width is 5, the
        // amplitude is 16, the gap is 13, and bar centres fall at x = 23, 36, 49, 62 and 75.
        int playingWidth = (int) (width * 0.8f);//播放控件的宽度
        int playingHeight = (int) (height * 0.8f);
        mPlayingLineWidth = playingWidth / 16;
        mAmplitude = playingHeight / 5;//柱状图的最大高度，幅度
        // With a zero-sized area, the bars keep whatever layout they had before.
        if (playingWidth > 0 && playingHeight > 0) {
            int padding = playingWidth / 6;
            int left = mRectBounds.centerX() - playingWidth / 2;
            for (int i = 0; i < mLineList.size(); i++) {
                // The gap is added before each bar, so the first bar sits one gap in from the
                // area's left edge.
                left = left + padding;
                PlayingLine line = mLineList.get(i);
                line.initY = getInitY(i, playingHeight);
                line.positionX = left;
                line.rx = left;
                // Half the height, which the update listener also uses as every bar's vertical
                // centre.
                line.ry = height / 2;
            }
        }

    }

    @Override
    public void draw(Canvas canvas) {
        if (null == mViewRef) {
            return;
        }
        // Nothing is drawn for a hidden view or before bounds give a non-zero height.
        if (mViewRef.getVisibility() != View.VISIBLE
                || mRectBounds == null
                || mRectBounds.height() == 0) {
            return;
        }
        drawBg(canvas, mIsAnim);

        if (mIsAnim) {
            drawPlaying(canvas);
        }
    }

    private void drawBg(Canvas canvas, boolean isPlay) {
        Bitmap bitmap = isPlay ? mBpCoverBg : mBpCoverVoice;
        // A null source rect scales the whole bitmap into the bounds.
        canvas.drawBitmap(bitmap, null, mRectBounds, null);
    }

    private void drawPlaying(Canvas canvas) {
        for (int i = 0; i < mLineList.size(); i++) {
            PlayingLine line = mLineList.get(i);
            canvas.drawRoundRect(line.drawRect, line.rx, line.ry, mPaintPlaying);
        }
    }

    /**
     * Returns a value between -mAmplitude and mAmplitude.
     */
    final int getSinY(float value, int phase) {
        return (int) (mAmplitude * Math.sin(phase + value));
    }

    public void startAnim() {
        if (null == mAnimator) {
            // The fraction runs linearly from 0 to 1 every 500 ms and restarts forever.
            mAnimator = ValueAnimator.ofFloat(0, 1);
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setDuration(500);
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mIsAnim = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsAnim = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = animation.getAnimatedFraction();
                    for (int i = 0; i < mLineList.size(); i++) {
                        PlayingLine line = mLineList.get(i);
                        // Maps the fraction to 0..2π, so each bar completes one sine cycle per
                        // repeat.
                        int y = getSinY((float) (2.f * Math.PI * value), (int) line.phase);
                        // Centres the bar on positionX and ry with height initY + y. For example,
                        // bar 0 at a 100px height with amplitude 16 and sine 1 gets initY 24,
                        // height 40, top 30 and bottom 70.
                        line.drawRect.set(line.positionX - mPlayingLineWidth / 2, line.ry - (line.initY + y) / 2, line.positionX + mPlayingLineWidth / 2, line.ry + (line.initY + y) / 2);
                    }

                    if (mViewRef != null) {
                        // Redraws by invalidating the host view rather than calling
                        // invalidateSelf, so repainting depends on mViewRef.
                        ViewCompat.postInvalidateOnAnimation(mViewRef);
                    }
                }
            });
        }

        // Repeated calls do not restart an animator that is already running.
        if (mViewRef != null && !mAnimator.isRunning()) {
            mAnimator.start();
        }
    }


    public void endAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Dropping the animator makes the next startAnim build a fresh one.
            mAnimator = null;
        }
        // Cleared here too, so the bars stop even when no animator existed.
        mIsAnim = false;
    }

    public void reset() {
        endAnim();
    }

    /**
     * Base heights are 30%, 50%, 70%, 50% and 30% of the playing height across the five bars, and
     * any other index gives 0.
     */
    private int getInitY(int i, int height) {
        int y = 0;
        switch (i) {
            case 0:
                y = (int) (height * 0.3);
                break;
            case 1:
                y = height / 2;
                break;
            case 2:
                y = (int) (height * 0.7);
                break;
            case 3:
                y = height / 2;
                break;
            case 4:
                y = (int) (height * 0.3);
                break;

        }
        return y;

    }

    @Override
    public void setAlpha(int alpha) {


    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {


    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }


    /**
     * Per-bar state written by onBoundsChange and the update listener and read by drawPlaying.
     */
    class PlayingLine {
        float phase;//相位初始值
        float positionX;//中心点位置
        float ry;//圆角半径大小(长轴)
        RectF drawRect;//绘制区域
        int initY;// 初始幅度
        private float rx;//圆角半径大小（短轴）

        private PlayingLine() {}
    }


}
