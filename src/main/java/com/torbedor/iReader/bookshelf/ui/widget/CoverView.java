/*
 * Contract between the image loader and a cover widget: the loader tags the view, delivers results
 * through its target or setImageBitmap, and can reset it to the default cover.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.graphics.Bitmap;

import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;

/**
 * 封面控件：图片加载工具通过它设置封面
 */
public interface CoverView {

    /**
     * 清掉之前的封面，回到默认封面
     */
    void resetCover();

    /**
     * 宿主图片加载的目标，加载成功后把图片设到本封面上
     */
    ZyImageTargetView getZyTargetView();

    /**
     * 记录本封面期望的图片，迟到的其它图片不会设上来
     */
    void setZyTag(String tag);

    Object getZyTag();

    void setImageBitmap(Bitmap bitmap, boolean animate);

    /**
     * 显示默认封面
     */
    void setCoverDefault();
}
