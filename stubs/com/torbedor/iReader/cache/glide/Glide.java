// 宿主 App 的替身（host app stand-in, not the real host）：Glide 式的链式加载，经 VolleyLoader 完成。
package com.torbedor.iReader.cache.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.glide.load.engine.DiskCacheStrategy;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.Map;
import java.util.WeakHashMap;

public final class Glide {

    // 每个 ImageView 最后一次请求的地址：迟到的旧结果不落到视图上（主线程访问）
    private static final Map<ImageView, String> sViewUrls = new WeakHashMap<ImageView, String>();

    private String mUrl;
    private boolean mAsBitmap;
    private boolean mCenterCrop;
    private DiskCacheStrategy mDiskCacheStrategy;

    private Glide(Context context) {
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public Glide load(String url) {
        mUrl = url;
        return this;
    }

    public Glide asBitmap() {
        mAsBitmap = true;
        return this;
    }

    public Glide centerCrop() {
        mCenterCrop = true;
        return this;
    }

    public Glide diskCacheStrategy(DiskCacheStrategy strategy) {
        mDiskCacheStrategy = strategy;
        return this;
    }

    public void into(final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (mCenterCrop) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        final String url = mUrl;
        sViewUrls.put(imageView, url);
        if (url == null || url.length() == 0) {
            return;
        }
        String cacheKey = PluginRely.getDownloadFullIconPathHashCode(url);
        VolleyLoader.getInstance().get(url, cacheKey, new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                Bitmap bitmap = container.getBitmap();
                if (bitmap != null && !bitmap.isRecycled() && url.equals(sViewUrls.get(imageView))) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
                // 失败时视图保持原样
            }
        }, Bitmap.Config.ARGB_8888);
    }
}
