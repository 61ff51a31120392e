/*
 * Tests ImageUtils.loadImageQuick against a local book server, judging each result by the pixel at
 * the centre of a drawn MultiShapeView. The first test covers the Volley path: a fetched cover is
 * shown and cached, a second view gets it at once, and neither a late reply for an earlier URL nor
 * an empty URL overwrites a reused view. The second test sets a host API version of 79000 and
 * records which ImageLoadCallback methods fire. arrive waits for a URL's bitmap to reach the
 * Volley cache and returns its colour for comparison.
 */
package com.torbedor.iReader.bookshelf.cover;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.listener.ImageLoadCallback;
import com.torbedor.iReader.bookshelf.ui.widget.MultiShapeView;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** 任务 15：封面加载（宿主版本 730 走 Volley 内存缓存与网络，79000 起走宿主的加载目标） */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverLoadingTest {

    @Test
    public void coverArrivesIsCachedAndALateAnswerNeverLandsOnAReusedView() {
        BookServer.ensureRunning();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiShapeView cover = cover(activity);
        MultiShapeView other = cover(activity);
        // Before any load the view shows its background drawable, which gives the reference colour
        // of the default cover.
        int defaultCover = shown(cover);
        String a = URL.URL_COVER_DOWNLOAD + "9501";
        String b = URL.URL_COVER_DOWNLOAD + "9502";
        String c = URL.URL_COVER_DOWNLOAD + "9503";

        ImageUtils.loadImageQuick(cover, a);
        int colourA = arrive(a);
        // A colour different from the default shows that the downloaded image, not the background,
        // is being drawn.
        assertNotEquals(defaultCover, colourA);
        assertShows(colourA, shown(cover));

        // 内存缓存：第二次加载当场显示，不等网络
        ImageUtils.loadImageQuick(other, a);
        // No arrive call here, so the colour must already come from the memory cache.
        assertShows(colourA, shown(other));

        // 复用的视图先要 b、再要 a：b 迟到的结果不落上来
        ImageUtils.loadImageQuick(cover, b);
        // a is already cached and should show at once; waiting for b's download afterwards checks
        // that b's late reply is dropped.
        ImageUtils.loadImageQuick(cover, a);
        // b must differ from a, or the next check could pass even if b had landed.
        assertNotEquals(colourA, arrive(b));
        assertShows(colourA, shown(cover));

        // 空地址：默认封面，之前那次请求的结果也不落上来
        ImageUtils.loadImageQuick(other, c);
        ImageUtils.loadImageQuick(other, "");
        // Waiting for c lets its reply come in after the empty URL has reset the view.
        arrive(c);
        assertShows(defaultCover, shown(other));
    }

    @Test
    public void hostFrom79000LoadsThroughItsTargetAndTellsTheCaller() throws Exception {
        BookServer.ensureRunning();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The system property and the zeroed appVersionCode are set together; the finally block
        // undoes both so later tests run with the default host.
        Field version = CommonUtils.class.getDeclaredField("appVersionCode");
        version.setAccessible(true);
        System.setProperty("host.apiVersion", "79000");
        version.set(null, 0);
        try {
            final List<String> told = new ArrayList<>();
            // A dynamic proxy records the name of every callback method called, whatever methods
            // ImageLoadCallback declares.
            ImageLoadCallback callback = (ImageLoadCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{ImageLoadCallback.class}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            told.add(method.getName());
                            return null;
                        }
                    });
            MultiShapeView cover = cover(activity);
            String a = URL.URL_COVER_DOWNLOAD + "9504";
            ImageUtils.loadImageQuick(cover, a, null, callback);
            assertShows(arrive(a), shown(cover));
            // Exactly one onSuccess is expected for the cover that exists.
            assertEquals(Arrays.asList("onSuccess"), told);
            // A URL under URL_BASE_PHP with no cover should end in onError; the loop polls until a
            // second callback comes or 500 rounds pass.
            ImageUtils.loadImageQuick(cover, PluginRely.URL_BASE_PHP + "/nocover", null, callback);
            for (int i = 0; i < 500 && told.size() < 2; i++) {
                settle();
            }
            assertEquals(Arrays.asList("onSuccess", "onError"), told);
        } finally {
            System.clearProperty("host.apiVersion");
            version.set(null, 0);
        }
    }

    /** 颜色相同（解码成 RGB_565 再画出来，各通道可差 2） */
    private static void assertShows(int expected, int actual) {
        // Compares each of the four 8-bit channels, alpha included, within 2; any larger gap fails
        // through assertEquals on hex strings so the message shows both colours. For example,
        // 0xFF102030 against 0xFF122031 passes: red differs by 2 and blue by 1.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((expected >>> shift & 0xff) - (actual >>> shift & 0xff)) > 2) {
                assertEquals(Integer.toHexString(expected), Integer.toHexString(actual));
            }
        }
    }

    private static MultiShapeView cover(Activity activity) {
        MultiShapeView view = new MultiShapeView(activity);
        // The default cover drawable is the background, so an unloaded view has a known colour.
        view.setBgDrawable(activity.getResources().getDrawable(R.drawable.cover_default2));
        // A fixed 60x80 size is needed because shown() builds its bitmap from the view's width and
        // height.
        view.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 60, 80);
        return view;
    }

    /** 封面中心显示的颜色 */
    private static int shown(View view) {
        // The whole view is drawn into a fresh bitmap and the centre is sampled, (30, 40) for
        // these covers.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** 等这张封面下载进缓存、回调与渐显跑完；返回它的颜色 */
    private static int arrive(String url) {
        // The cache is looked up under the key PluginRely derives from the URL.
        String key = PluginRely.getDownloadFullIconPathHashCode(url);
        // Up to 500 rounds wait for the bitmap to be cached; the eight extra rounds that follow
        // add 400ms of looper time.
        for (int i = 0; i < 500 && VolleyLoader.getInstance().getCachedBitmap(key) == null; i++) {
            settle();
        }
        for (int i = 0; i < 8; i++) {
            settle();
        }
        // The corner pixel stands for the whole image; comparing it with the view's centre assumes
        // the cover is one flat colour.
        return VolleyLoader.getInstance().getCachedBitmap(key).getPixel(0, 0);
    }

    private static void settle() {
        // 50ms of virtual looper time plus 10ms of real sleep, so network threads get a chance to
        // deliver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
