/*
 * Book cover drawn inside a fixed shadow margin. onDraw trims the static shadow widths off each
 * side, paints stacked translucent rectangles outward into that margin, and hands the inner
 * rectangle to drawCover for the default drawable, the bitmap and the listening badge. Last it
 * translates the canvas and draws an optional TagDrawable at the cover's top right. bindTag and
 * bindType only set state that the next onDraw reads.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.cover.CommonUtils;

/**
 * 列表中的书籍封面：四周留出阴影，封面上可叠加角标（TagDrawable）和有声书标记
 */
public class BookView extends CoverDrawView {

    /**
     * 阴影宽度（px），封面绘制在阴影以内
     */
    public static int sBookShadowL = CommonUtils.dipToPixel(Resources.getSystem(), 2);
    /**
     * Computed once at class load from system resources, so they follow the system display density
     * rather than this view's context; they are public and not final, so every instance shares
     * whatever value they hold.
     */
    public static int sBookShadowR = CommonUtils.dipToPixel(Resources.getSystem(), 2);
    public static int sBookShadowTop = CommonUtils.dipToPixel(Resources.getSystem(), 1);
    public static int sBookShadowBottom = CommonUtils.dipToPixel(Resources.getSystem(), 3);

    /**
     * 阴影每层的颜色，越靠近封面叠加得越深
     */
    private static final int SHADOW_LAYER_COLOR = 0x0A000000;

    private Paint mShadowPaint;
    private Rect mShadowRect;
    private TagDrawable mTagDrawable;
    private boolean mIsShowTag;
    private int mTagMarginRight;

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setDefaultDrawable(context.getResources().getDrawable(R.drawable.cover_default2));
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setColor(SHADOW_LAYER_COLOR);
        mShadowRect = new Rect();
        mTagMarginRight = CommonUtils.dipToPixel(context, 4);
    }

    /**
     * 角标：show 为 true 且文字不为空时，在封面右上角竖排显示
     */
    public void bindTag(boolean show, String text) {
        // Both conditions must hold; an empty text hides the tag but keeps any existing drawable
        // for later reuse.
        mIsShowTag = show && !TextUtils.isEmpty(text);
        if (mIsShowTag) {
            if (mTagDrawable == null) {
                // The drawable is created once; later calls only change its text.
                mTagDrawable = new TagDrawable(getContext(), text);
            } else {
                mTagDrawable.setText(text);
            }
        }
        invalidate();
    }

    /**
     * 封面类型：2 听书（叠加收听标记），0 无
     */
    public void bindType(int type) {
        // Any type other than 2 turns the badge off.
        setDrawVoice(type == 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = sBookShadowL;
        int top = sBookShadowTop;
        int right = getWidth() - sBookShadowR;
        int bottom = getHeight() - sBookShadowBottom;
        // When the view is too small to fit a cover inside the margins, nothing is drawn, neither
        // the shadow nor the cover.
        if (right <= left || bottom <= top) {
            return;
        }
        // The shadow goes first so the cover paints over the inner parts of the shadow layers.
        drawShadow(canvas, left, top, right, bottom);
        drawCover(canvas, left, top, right, bottom);

        // 角标贴着封面顶边
        if (mIsShowTag && mTagDrawable != null) {
            // The tag's rectangle is read before translating, so its width can place its right
            // edge mTagMarginRight inside the cover's right edge.
            Rect tagRect = mTagDrawable.updateRect();
            int saveCount = canvas.save();
            // TagDrawable 从 (0,0) 开始画，平移到右上角
            canvas.translate(right - mTagMarginRight - tagRect.width(), top);
            mTagDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * 一层层向外扩的半透明矩形，模拟阴影
     */
    private void drawShadow(Canvas canvas, int left, int top, int right, int bottom) {
        // The layer count is the widest margin in px; each side stops growing once it reaches its
        // own width.
        int layers = Math.max(Math.max(sBookShadowL, sBookShadowR), Math.max(sBookShadowTop, sBookShadowBottom));
        for (int i = layers; i > 0; i--) {
            // With margins of 2, 2, 1 and 3 px, layer 3 extends left 2, top 1, right 2 and bottom
            // 3, while layer 1 extends every side by 1; where layers overlap their alpha adds up,
            // so the ring next to the cover, which every layer covers, is darkest.
            mShadowRect.set(left - Math.min(i, sBookShadowL), top - Math.min(i, sBookShadowTop),
                    right + Math.min(i, sBookShadowR), bottom + Math.min(i, sBookShadowBottom));
            canvas.drawRect(mShadowRect, mShadowPaint);
        }
    }
}
