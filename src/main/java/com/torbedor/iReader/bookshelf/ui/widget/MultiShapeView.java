package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;

/**
 * 圆角封面：顶部书架书籍、标题栏小封面、切换时移动的封面快照
 */
public class MultiShapeView extends View implements CoverView {

    private CoverDrawHelper mCoverHelper;

    public MultiShapeView(Context context) {
        this(context, null);
    }

    public MultiShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCoverHelper = new CoverDrawHelper(this);
        mCoverHelper.setRadius(CommonUtils.dipToPixel3(context, 2));
    }

    /**
     * 默认封面，图片设置之前显示
     */
    public void setBgDrawable(Drawable drawable) {
        mCoverHelper.setDefaultDrawable(drawable);
    }

    /**
     * 有声书显示收听标记
     */
    public void setIsDrawTingIcon(boolean isDrawTingIcon) {
        mCoverHelper.setDrawVoice(isDrawTingIcon);
    }

    @Override
    public void resetCover() {
        mCoverHelper.clearBitmap();
    }

    @Override
    public ZyImageTargetView getZyTargetView() {
        return mCoverHelper.getTargetView();
    }

    @Override
    public void setZyTag(String tag) {
        mCoverHelper.setZyTag(tag);
    }

    @Override
    public Object getZyTag() {
        return mCoverHelper.getZyTag();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, boolean animate) {
        mCoverHelper.setBitmap(bitmap, animate);
    }

    @Override
    public void setCoverDefault() {
        mCoverHelper.clearBitmap();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 渐显未完成时直接显示完整图片
        mCoverHelper.cancelFade();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCoverHelper.draw(canvas, getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }
}
