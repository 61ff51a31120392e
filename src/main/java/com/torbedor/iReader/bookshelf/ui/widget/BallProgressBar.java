/*
 * Draws BALL_COUNT dots in a centred row whose radii pulse between a minimum and a maximum, driven
 * by one infinitely repeating linear animator from 0 to 1. Each frame stores the animator's value
 * in mFraction, and getRadius turns it into a sine phase offset per ball. mIsRunning records
 * whether start or stop was called last, apart from whether the animator is started, so detaching
 * cancels the animator and reattaching restarts it only after a start. Sizes are given in dp and
 * converted to pixels; the setters only invalidate, so the measured size changes only on the next
 * layout pass.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torbedor.iReader.bookshelf.cover.CommonUtils;

/**
 * 加载动画：一排小球，半径在最小与最大之间依次起伏
 */
public class BallProgressBar extends View {

    private static final int BALL_COUNT = 3;
    /**
     * One full pulse cycle in ms; with three balls each ball lags the previous one by 300 ms.
     */
    private static final long DURATION = 900;

    /**
     * Indexed modulo its length in onDraw, so BALL_COUNT can exceed the number of colours.
     */
    private static final int[] BALL_COLORS = {0xFFE8554D, 0xFFF6A623, 0xFF60A6F8};

    private Paint mPaint;
    private ValueAnimator mAnimator;
    /**
     * 当前动画进度 0~1
     */
    private float mFraction;
    /**
     * 是否应当在播放（离开窗口时暂停，回来后继续）
     */
    private boolean mIsRunning;

    private float mMaxRadius;
    private float mMinRadius;
    private float mDistance;

    public BallProgressBar(Context context) {
        this(context, null);
    }

    public BallProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BallProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        // 默认尺寸，适合 15dp 高的脚布局
        mMaxRadius = CommonUtils.dipToPixel3(context, 4);
        mMinRadius = CommonUtils.dipToPixel3(context, 2);
        mDistance = CommonUtils.dipToPixel3(context, 6);
    }

    /**
     * 最大半径（dp）
     */
    public void setMaxRadius(int radius) {
        mMaxRadius = CommonUtils.dipToPixel3(getContext(), radius);
        invalidate();
    }

    /**
     * 最小半径（dp）
     */
    public void setMinRadius(int radius) {
        mMinRadius = CommonUtils.dipToPixel3(getContext(), radius);
        invalidate();
    }

    /**
     * 相邻两球最大时边缘之间的距离（dp）
     */
    public void setDistance(int distance) {
        mDistance = CommonUtils.dipToPixel3(getContext(), distance);
        invalidate();
    }

    public void startBallAnimation() {
        mIsRunning = true;
        // The animator is built once on first start and reused; later calls only start it again.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(DURATION);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The value runs from 0 to 1 every cycle; the redraw reads it back through
                    // getRadius.
                    mFraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // 正在播放时重复调用不重新开始
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    public void stopBallAnimation() {
        mIsRunning = false;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // With fraction 0 the drawing stays on a fixed staggered frame: for three balls the scales
        // are 0.5, about 0.07 and about 0.93.
        mFraction = 0;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 重新显示在窗口时继续播放
        if (mIsRunning) {
            // startBallAnimation sets mIsRunning again and reuses the existing animator, so the
            // pulse resumes from the start of a cycle.
            startBallAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开窗口时暂停，不改变 mIsRunning
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 默认大小刚好放下一排最大的球
        int desiredWidth = (int) (BALL_COUNT * mMaxRadius * 2 + (BALL_COUNT - 1) * mDistance) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) (mMaxRadius * 2) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps an EXACTLY size and caps the wish at an AT_MOST size, so a smaller
        // parent can clip the row.
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres are one full diameter plus the gap apart, so two balls at maximum size sit
        // mDistance apart edge to edge.
        float step = mMaxRadius * 2 + mDistance;
        // Distance from the first to the last centre, without the outer radii; centring this span
        // puts the middle ball at the view's centre.
        float totalWidth = step * (BALL_COUNT - 1);
        // 整排球在 View 内居中
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < BALL_COUNT; i++) {
            mPaint.setColor(BALL_COLORS[i % BALL_COLORS.length]);
            canvas.drawCircle(startX + step * i, centerY, getRadius(i), mPaint);
        }
    }

    /**
     * 第 i 个球的半径，每个球比前一个晚三分之一个周期
     */
    private float getRadius(int i) {
        // Ball i trails by i / BALL_COUNT of a cycle; at fraction 0.25 ball 0 has phase π/2 and
        // full size, while ball 1 has phase about -0.52 rad and scale 0.25.
        double phase = 2 * Math.PI * (mFraction - (float) i / BALL_COUNT);
        // The sine is mapped to a 0..1 scale, so the radius always stays between mMinRadius and
        // mMaxRadius; scale 0.5 gives the midpoint, 3 dp with the defaults.
        float scale = (float) (0.5 + 0.5 * Math.sin(phase));
        return mMinRadius + (mMaxRadius - mMinRadius) * scale;
    }
}
