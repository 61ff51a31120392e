/*
 * Wrapping row layout. onMeasure and onLayout walk the visible children in order using the same
 * rule, starting a new row when the next child would overflow the content width; the first child
 * of a row is always placed, even when it alone is too wide. A row is as tall as its tallest
 * child, and the two spacings go only between neighbours and between rows, never at the edges.
 * Children marked GONE take no space.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 View 从左到右排列，宽度不够时换行
 */
public class FlowLayout extends ViewGroup {

    private int mHorizontalSpacing;
    private int mVerticalSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 同一行内相邻子 View 的间距（px）
     */
    public void setHorizontalSpacing(int spacing) {
        if (mHorizontalSpacing != spacing) {
            mHorizontalSpacing = spacing;
            requestLayout();
        }
    }

    /**
     * 行与行之间的间距（px）
     */
    public void setVerticalSpacing(int spacing) {
        if (mVerticalSpacing != spacing) {
            mVerticalSpacing = spacing;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // 可用宽度，不限宽时不换行
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        // 当前行已放的子 View 数
        int lineCount = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // A child wider than the limit is still measured in full and ends up alone on its row.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // With a limit of 100, spacing 10 and widths 40, 40, 30: 40 fits, 40 + 10 + 40 = 90
            // fits, 90 + 10 + 30 = 130 does not, so the third child starts row two and the used
            // width is 90.
            if (lineCount > 0 && lineWidth + mHorizontalSpacing + childWidth > maxLineWidth) {
                // 换行
                usedWidth = Math.max(usedWidth, lineWidth);
                // The vertical gap is added only when another row begins, so no gap follows the
                // last row.
                usedHeight += lineHeight + mVerticalSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
                lineCount = 1;
            } else {
                lineWidth += (lineCount > 0 ? mHorizontalSpacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
                lineCount++;
            }
        }
        // Adds the last row; with no visible children both sizes stay 0 and only the padding is
        // requested.
        if (lineCount > 0) {
            usedWidth = Math.max(usedWidth, lineWidth);
            usedHeight += lineHeight;
        }

        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // Layout uses the width actually assigned, which resolveSize may have set below the spec
        // size, so wrapping follows the final width.
        int right = r - l - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        int lineCount = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // 与 onMeasure 相同的换行规则
            if (lineCount > 0 && x + childWidth > right) {
                x = left;
                y += lineHeight + mVerticalSpacing;
                lineHeight = 0;
                lineCount = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            // Spacing is added after every child; it matters only when another child follows on
            // the same row.
            x += childWidth + mHorizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
            lineCount++;
        }
    }
}
