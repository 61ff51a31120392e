/*
 * Shows text in an inner TextView capped at mMaxLine lines and lays an expand-arrow ImageView over
 * the bottom-right corner when the text exactly fills that many lines or when always-show is set.
 * onLayout moves the icon into place, picks its vertical padding from the last line's metrics, and
 * enables or disables it depending on line count and ellipsis. The icon's own onDraw paints a
 * gradient band under the arrow so the text behind it fades out. mLineHeight and mTextHeight come
 * from the font metrics read in setText, so text size should be set before the text.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.cache.VolleyLoader;

/**
 * Wraps a TextView capped at mMaxLine lines and overlays an iconSize-square expand icon in the
 * bottom-right corner. The icon draws a fade over the text it covers so the text appears to run out
 * under the arrow.
 */
public class ScalableTextView extends FrameLayout {

    TextView         mTextView;
    public ImageView mIvIcon;
    Paint            mPaint;
    LinearGradient   mLinearGradient;
    /**
     * When false, onLayout skips all icon handling and the icon draws as a plain ImageView;
     * needMoreButton also hides it with GONE.
     */
    boolean          mNeedIcon      = true;
    /**
     * Width in pixels of the fade band, measured leftward from the icon's right edge; it is set at
     * the end of init, before any layout, so the gradient built in the icon's onLayout sees it.
     */
    int              mShapeWidth;
    /**
     * Full font height (bottom minus top) from setText, used as the height of the fade band.
     */
    float            mLineHeight;
    /**
     * Ascent-to-descent height from setText; onLayout compares half of it with the space below the
     * last line's baseline.
     */
    private float    mTextHeight;
    private int      mPadding;
    /**
     * Line count at which the icon is placed; in always-show mode onLayout overwrites it with the
     * real line count.
     */
    private int      mMaxLine;
    private boolean  mAlwaysShowIcon = false;
    private int      mPaddingTopOffset;
    private int      mPaddingBottomOffset;

    public ScalableTextView(Context context) {
        this(context, null);
    }

    public ScalableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void needMoreAlways(boolean visible) {
        mAlwaysShowIcon = visible;
    }

    private void init() {
        // Child clipping is off because the icon's fade starts left of the icon's own bounds. With
        // iconSize = 36dp and mShapeWidth = 50dp, the fade's left edge is 36 - 50 = -14dp.
        setClipChildren(false);
        setClipToPadding(false);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        // This paint is shared with the icon's onDraw; its shader is attached once, in the icon's
        // first onLayout.
        mPaint.setColor(getResources().getColor(R.color.color_fcfcfc));

        // Square icon size in pixels, also read by the icon's onDraw to find the band's centre.
        final int iconSize = CommonUtils.dipToPixel(getContext(), 36);
        mTextView = new TextView(getContext());
        LayoutParams textLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mTextView, textLp);

        mIvIcon = new ImageView(getContext()) {

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                // The gradient is built only once, so it keeps the icon width from the first
                // layout.
                if (null == mLinearGradient) {
                    int[] colors = new int[]{getResources().getColor(R.color.color_00fefefe), getResources().getColor(R.color.color_fcfcfc), getResources().getColor(R.color.color_fcfcfc)};
                    float[] position = new float[]{0.0f, 0.6f, 1f};
                    // The band runs from transparent at its left edge to the opaque fill at 60% of
                    // its width; with a 36dp icon and a 50dp band it starts at -14dp and is opaque
                    // from -14 + 0.6 × 50 = 16dp.
                    mLinearGradient = new LinearGradient(getMeasuredWidth() - mShapeWidth, 0, getMeasuredWidth(), 0,
                            colors, position, Shader.TileMode.CLAMP);
                    mPaint.setShader(mLinearGradient);
                }
            }

            @Override
            protected void onDraw(Canvas canvas) {
                if (!mNeedIcon) {
                    super.onDraw(canvas);
                } else {
                    // A disabled or hidden icon draws neither the band nor the arrow.
                    if (isEnabled() && this.getVisibility() == VISIBLE) {
                        // Fade out the text behind the icon on the icon's line
                        int w = getWidth();
                        // This is the vertical centre of the padded area inside the iconSize-high
                        // box.
                        // With the initial paddings of 16dp top and 8dp bottom: 16 + (36 - 16 - 8)
                        // / 2 = 22dp.
                        int top = getPaddingTop() + (iconSize - getPaddingTop() - getPaddingBottom()) / 2;
                        int left = w - mShapeWidth;
                        // The band is mLineHeight tall, centred on top, and spans the last
                        // mShapeWidth pixels; it is drawn before super so the arrow paints over
                        // it.
                        canvas.drawRect(left, top - mLineHeight / 2.f, w, top + mLineHeight / 2.f, mPaint);
                        super.onDraw(canvas);
                    }
                }
            }
        };
        mPadding = CommonUtils.dipToPixel(getContext(), 8);
        mPaddingBottomOffset = CommonUtils.dipToPixel(getContext(), 4);
        mPaddingTopOffset = CommonUtils.dipToPixel(getContext(), 12);

        mIvIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Initial padding is 16dp left and top and 8dp right and bottom, which leaves a 36 - 16 -
        // 8 = 12dp square for the arrow.
        mIvIcon.setPadding(mPadding + mPadding, mPadding + mPadding, mPadding, mPadding);
        mIvIcon.setImageBitmap(VolleyLoader.getInstance().get(getContext(), R.drawable.arrow_pull_down));
        LayoutParams imageLp = new LayoutParams(iconSize, iconSize);
        // The icon is added after the text, so it draws above it.
        addView(mIvIcon, imageLp);

        mMaxLine = 3;
        setMaxLines(mMaxLine);
        // mMaxLine is already set above; setMaxLines also caps the inner TextView.
        mShapeWidth = CommonUtils.dipToPixel(getContext(), 50);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout first places both children at its default top-left gravity; the icon is
        // moved only when the condition below holds.
        super.onLayout(changed, left, top, right, bottom);
        if (mNeedIcon) {
            if (mAlwaysShowIcon) {
                mMaxLine = mTextView.getLineCount();
            }
            if (mTextView.getLineCount() == mMaxLine || mAlwaysShowIcon) {
                // Place the icon in the bottom-right corner, aligned with the last line
                int r = getMeasuredWidth() - getPaddingRight();
                int b = getMeasuredHeight() - getPaddingBottom();
                // This pins the icon to the bottom-right corner inside this view's padding.
                mIvIcon.layout(r - mIvIcon.getMeasuredWidth(), b - mIvIcon.getMeasuredHeight(), r, b);
                int ivPadTop;
                int ivPadBottom;
                // If the space below the last line's baseline is more than half the text height,
                // the top and bottom padding stay at 8dp; otherwise 12dp and 4dp are used. For
                // example, with mTextHeight of 40px and 25px below the baseline, 25 > 20 keeps
                // 8dp.
                if (mTextView.getLayout().getLineBottom(mMaxLine - 1) - mTextView.getLayout().getLineBaseline(mMaxLine - 1) > mTextHeight / 2.f) {
                    ivPadTop = mPadding;
                    ivPadBottom = mPadding;
                } else {
                    ivPadTop = mPaddingTopOffset;
                    ivPadBottom = mPaddingBottomOffset;
                }
                // The top padding becomes 16dp or 20dp and the bottom 8dp or 4dp; both leave a
                // 12dp content height, so the second case moves the arrow 4dp lower.
                mIvIcon.setPadding(mPadding + mPadding, ivPadTop + mPadding, mPadding, ivPadBottom);
            }
            Layout layout = mTextView.getLayout();
            if (layout != null) {
                int lines = layout.getLineCount();
                // The icon is enabled only when the text fits within the cap and its last line is
                // ellipsized, or when always-show is on. Layout reports no ellipsis unless
                // setEllipsize was called.
                if (lines > mMaxLine || (layout.getEllipsisCount(lines - 1) == 0 && !mAlwaysShowIcon)) {
                    CommonUtils.disableView(mIvIcon);
                } else {
                    CommonUtils.enableView(mIvIcon);
                }
            } else {
                // Before the TextView has a layout, the icon stays disabled.
                CommonUtils.disableView(mIvIcon);
            }
        }
    }

    public void setTextSize(float size) {
        // This overload always uses scaled pixels.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSize(int unit, float size) {
        mTextView.setTextSize(unit, size);
    }

    public void setTextColor(@ColorInt int colors) {
        mTextView.setTextColor(colors);
    }

    public void setMaxLines(int maxLines) {
        // This keeps mMaxLine in step with the TextView cap, because onLayout compares the line
        // count against it.
        mMaxLine = maxLines;
        mTextView.setMaxLines(maxLines);
    }

    public int getMaxLines() {
        return mTextView.getMaxLines();
    }

    public void setSingleLine(boolean singleLine) {
        if (singleLine) {
            setMaxLines(1);
        } else {
            // Integer.MAX_VALUE removes the cap in practice, so the line count will not reach
            // mMaxLine.
            setMaxLines(Integer.MAX_VALUE);
        }
    }

    public Paint getPaint() {
        return mTextView.getPaint();
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        mTextView.setEllipsize(where);
    }

    public void setText(CharSequence charSequence) {
        mTextView.setText(charSequence);
        // Metrics come from the current paint, so a later setTextSize leaves them unchanged until
        // the next setText.
        mLineHeight = mTextView.getPaint().getFontMetrics().bottom - mTextView.getPaint().getFontMetrics().top;
        mTextHeight = mTextView.getPaint().getFontMetrics().descent - mTextView.getPaint().getFontMetrics().ascent;
    }

    public void setLineSpacing(float add, float mult) {
        mTextView.setLineSpacing(add, mult);
    }

    public void setLineSpacing(int add) {
        setLineSpacing(add, 1);
    }

    @NonNull
    public Drawable[] getCompoundDrawables() {
        // Returns four nulls whatever the inner TextView holds.
        return new Drawable[]{null, null, null, null};
    }

    public void setIncludeFontPadding(boolean includepad) {
        mTextView.setIncludeFontPadding(includepad);
    }

    public void setMaxWidth(int maxPixels) {
        mTextView.setMaxWidth(maxPixels);
    }

    public void setMinWidth(int minPixels) {
        mTextView.setMinWidth(minPixels);
    }

    public void needMoreButton(boolean needMore) {
        mNeedIcon = needMore;
        if (null != mIvIcon) {
            mIvIcon.setVisibility(mNeedIcon ? VISIBLE : GONE);
        }
        // A new layout pass is requested so onLayout re-evaluates the icon.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    public void setIconClickListener(final View.OnClickListener listener) {
        mIvIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lifting the cap shows all the text; mMaxLine is unchanged, so in later layouts
                // the line count exceeds it and the icon stays disabled.
                mTextView.setMaxLines(Integer.MAX_VALUE);
                CommonUtils.disableView(mIvIcon);
                if (null != listener) {
                    listener.onClick(mIvIcon);
                }
            }
        });
    }

    public void setIconClickNoSpreadListener(final View.OnClickListener listener) {
        // This only forwards the click and leaves the line cap and icon state alone. It replaces
        // any listener set by setIconClickListener.
        mIvIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onClick(mIvIcon);
                }
            }
        });
    }
}
