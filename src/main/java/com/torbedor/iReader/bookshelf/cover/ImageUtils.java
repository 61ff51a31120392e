/*
 * Loads book covers and other images through one of two back ends, chosen by
 * CommonUtils.isVersionAbove790: the plugin image loader or Glide, or else the VolleyLoader memory
 * cache followed by a network request. On the Volley path, each method first checks the memory
 * cache under the icon-path hash key and delivers a hit at once. A miss starts a request whose
 * listener class passes the reply on to an ImageLoadCallback or an ImageView.
 * createHalfRoundRadiusBitmap separately produces a copy with rounded top corners.
 */
package com.torbedor.iReader.bookshelf.cover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torbedor.iReader.bookshelf.listener.ImageLoadCallback;
import com.torbedor.iReader.bookshelf.ui.widget.CoverView;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.Glide;
import com.torbedor.iReader.cache.glide.load.engine.DiskCacheStrategy;
import com.torbedor.iReader.plugin.PluginRely;

public final class ImageUtils {

    /**
     * Works only on the main thread; a call from any other thread returns without loading anything
     * or calling the callback.
     */
    public static void loadImageQuickOnMain(final String url, final ImageLoadCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        if (CommonUtils.isVersionAbove790()) {
            if (!TextUtils.isEmpty(url)) {
                PluginRely.loadImage(url, new ImageLoaderAdapter(callback), 0, 0, Bitmap.Config.ARGB_8888);
            }
        } else {
            String cacheKey = PluginRely.getDownloadFullIconPathHashCode(url);
            Bitmap memCache = VolleyLoader.getInstance().getCachedBitmap(cacheKey);
            // A missing or recycled cached bitmap counts as a miss; a hit is reported with
            // hasCache true before the method returns.
            if (CommonUtils.isRecycle(memCache)) {
                if (!CommonUtils.isEmptyNull(url)) {
                    VolleyLoader.getInstance().get(url, cacheKey, new VolleyImageListener(callback, url), Bitmap.Config.ARGB_8888);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(memCache, url, true);
                }
            }
        }

    }

    /**
     * 将图片加载到指定的ImageView
     */

    public static void getImageView(final ImageView imageView, String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (CommonUtils.isVersionAbove790()) {

            // Glide crops the image to fill the view and caches both the source and the
            // transformed image on disk.
            Glide.with(PluginRely.getAppContext())
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            String cacheKey = PluginRely.getDownloadFullIconPathHashCode(url);
            Bitmap memCache = VolleyLoader.getInstance().getCachedBitmap(cacheKey);

            if (isRecycle(memCache)) {
                // The listener draws only replies whose cache key matches this one.
                CacheImageListener listener = new CacheImageListener(cacheKey, imageView);
                VolleyLoader.getInstance().get(url, cacheKey, listener, 0, 0);
            } else {
                imageView.setImageBitmap(memCache);
            }
        }
    }

    public static void loadImageQuick(CoverView itemView, String url) {
        loadImageQuick(itemView, url, null);
    }

    public static void loadImageQuick(CoverView itemView, String url, Bitmap.Config config) {
        loadImageQuick(itemView, url, config, null);
    }

    public static void loadImageQuick(CoverView itemView, final String url, Bitmap.Config format, final ImageLoadCallback callback) {
        if (itemView == null) {
            return;
        }
        // The cover is reset before any load, including the empty-url case.
        itemView.resetCover();

        if (!TextUtils.isEmpty(url)) {

            if (CommonUtils.isVersionAbove790()) {
                if (format == null) {
                    // Bitmaps default to RGB_565 when no format is given, both on the new path and
                    // on the Volley path from version 660 on.
                    format = Bitmap.Config.RGB_565;
                }
                PluginRely.loadImage(itemView.getZyTargetView(), url, 0, 0, format);
                // The target takes no callback, so the caller's callback gets its own request.
                if (callback != null) {
                    PluginRely.loadImage(url, new ImageLoaderAdapter(callback), 0, 0, format);
                }
            } else {
                String cacheKey = PluginRely.getDownloadFullIconPathHashCode(url);
                // The cache key is stored as the view's tag before any load starts.
                itemView.setZyTag(cacheKey);
                Bitmap memCache = VolleyLoader.getInstance().getCachedBitmap(cacheKey);

                if (isRecycle(memCache)) {
                    CoverImageListener coverImageListener = new CoverImageListener(itemView, callback);
                    // 版本号不低于660时可指定图片格式
                    if (CommonUtils.getVersionCode() >= 660) {
                        if (format == null) {
                            format = Bitmap.Config.RGB_565;
                        }
                        PluginRely.volleyGetWh(coverImageListener, url, cacheKey, 0, 0, format);
                    } else {
                        PluginRely.volleyGetWh(coverImageListener, url, cacheKey, 0, 0);
                    }
                } else {
                    if (callback != null) {
                        // A memory-cache hit calls the url-only onSuccess with an empty string,
                        // not the bitmap overload, and then shows the bitmap.
                        callback.onSuccess("");
                    }
                    itemView.setImageBitmap(memCache, false);
                }
            }

        } else {
            // An empty url clears the tag and shows the default cover; the callback is not called.
            itemView.setZyTag("");
            itemView.setCoverDefault();
        }
    }

    /**
     * Same as the two-argument form, but passes the requested size and format to the loader; on
     * the Volley path the reply goes through ImageContainerCallbackAdapter instead of
     * VolleyImageListener.
     */
    public static void loadImageQuickOnMain(final String url,
                                            final ImageLoadCallback callback, int rawWidth, int rawHeight, Bitmap.Config format) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        if (CommonUtils.isVersionAbove790()) {
            if (!TextUtils.isEmpty(url)) {
                PluginRely.loadImage(url, new BitmapLoadListener(callback), rawWidth, rawHeight, format);
            }
        } else {
            String cacheKey = PluginRely.getDownloadFullIconPathHashCode(url);
            Bitmap memCache = VolleyLoader.getInstance().getCachedBitmap(cacheKey);
            if (CommonUtils.isRecycle(memCache)) {
                if (!CommonUtils.isEmptyNull(url)) {
                    VolleyLoader.getInstance().get(url, cacheKey,
                            new ImageContainerCallbackAdapter(callback, url), format);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(memCache, url, true);
                }
            }
        }

    }

    public static boolean isRecycle(Bitmap bitmap) {
        // Null counts as recycled, so callers treat a cache miss and a freed bitmap the same way
        // and reload.
        return bitmap == null ? true : bitmap.isRecycled();
    }

    /**
     * 创建圆角的bitmap
     *
     * @param bitmap 原始的bitmap
     * @param radius 圆角的半径
     * @return 返回创建的bitmap
     */
    public static Bitmap createHalfRoundRadiusBitmap(final Bitmap bitmap, final int radius) {
        // Returns null for a null input; otherwise returns a new ARGB_8888 bitmap of the same size
        // and leaves the source untouched.
        Bitmap roundBitmap = null;

        if (bitmap != null) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Rect rect = new Rect(0, 0, width, height);
            final Canvas canvas = new Canvas(roundBitmap);
            // Clears the canvas to transparent so everything outside the clip stays see-through.
            canvas.drawARGB(0, 0, 0, 0);
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.parseColor("#FFFCFCFC"));
            final Path path = new Path();
            // With width 100, height 60 and radius 8, the path starts at (0,8), curves to (8,0),
            // goes to (92,0), curves to (100,8), then runs down to (100,60), across to (0,60) and
            // up to (0,52) before closing. Only the top corners are rounded, and each curve uses
            // the corner as its control point.
            path.moveTo(0, radius);
            path.quadTo(0, 0, radius, 0);
            path.lineTo(width - radius, 0);
            path.quadTo(width, 0, width, radius);
            path.lineTo(width, height);
            path.lineTo(0, height);
            path.lineTo(0, height - radius);
            path.close();
            canvas.clipPath(path);
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }
        return roundBitmap;
    }
}
