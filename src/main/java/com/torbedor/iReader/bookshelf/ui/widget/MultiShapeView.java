/*
 * Rounded cover widget that sets a 2 dp corner radius when built and draws the shared cover into
 * its padded content area; its public setters only pass the default drawable and the
 * listening-badge flag on to CoverDrawView.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.torbedor.iReader.bookshelf.cover.CommonUtils;

/**
 * 圆角封面：顶部书架书籍、标题栏小封面、切换时移动的封面快照
 */
public class MultiShapeView extends CoverDrawView {

    public MultiShapeView(Context context) {
        this(context, null);
    }

    public MultiShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRadius(CommonUtils.dipToPixel3(context, 2));
    }

    /**
     * 默认封面，图片设置之前显示
     */
    public void setBgDrawable(Drawable drawable) {
        setDefaultDrawable(drawable);
    }

    /**
     * 有声书显示收听标记
     */
    public void setIsDrawTingIcon(boolean isDrawTingIcon) {
        setDrawVoice(isDrawTingIcon);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no padding the cover fills the whole view; when padding leaves no positive area,
        // drawCover draws nothing.
        drawCover(canvas, getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }
}
