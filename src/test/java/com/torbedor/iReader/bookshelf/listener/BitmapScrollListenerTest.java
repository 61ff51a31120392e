/*
 * Tests that BitmapScrollListener holds VolleyLoader bitmap requests during the scroll states it
 * is configured for and releases them when scrolling goes idle. Each load asks the local book
 * server for a new cover id and returns a flag that either callback sets; arrives polls for that
 * flag. A held request must not arrive within 20 rounds but must arrive once idle. The @After
 * resume keeps a failed test from leaving loading paused for the tests that follow.
 */
package com.torbedor.iReader.bookshelf.listener;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import bookserver.BookServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 滚动时暂停封面加载：看 VolleyLoader 是否把排队的加载扣住、停下后放行 */
@RunWith(RobolectricTestRunner.class)
public class BitmapScrollListenerTest {
    /**
     * A new id for each call keeps a request from being answered by an earlier load's cached
     * bitmap.
     */
    private int next = 9601;

    @After
    public void resume() {
        VolleyLoader.getInstance().resumeLoadBitmap();
    }

    @Test
    public void dragAndFlingPauseAsConfiguredAndIdleResumes() {
        BookServer.ensureRunning();
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        // Going by the checks below, the first listener holds loads only while dragging and the
        // second only while settling.
        BitmapScrollListener onDrag = new BitmapScrollListener(true, false);
        BitmapScrollListener onFling = new BitmapScrollListener(false, true);

        // Settling does not hold loads for the drag listener, so this request comes through.
        onDrag.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_SETTLING);
        assertTrue(arrives(load(), 100));
        onDrag.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING);
        boolean[] held = load();
        // 20 rounds, about 600ms of real sleep, with no arrival is taken to mean the request is
        // held.
        assertFalse(arrives(held, 20));
        onDrag.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        // Idle releases the held request, which must then arrive within 100 rounds.
        assertTrue(arrives(held, 100));

        onFling.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING);
        assertTrue(arrives(load(), 100));
        onFling.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_SETTLING);
        held = load();
        assertFalse(arrives(held, 20));
        onFling.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(arrives(held, 100));
    }

    /** 请求一张新封面（不在缓存里）；返回的标记在结果到达时置 true */
    private boolean[] load() {
        // Success and error both set the flag, since only whether the request was let through
        // matters here.
        final boolean[] arrived = new boolean[1];
        String bid = String.valueOf(next++);
        VolleyLoader.getInstance().get(URL.URL_COVER_DOWNLOAD + bid, "scroll_" + bid, new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                arrived[0] = true;
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
                arrived[0] = true;
            }
        }, Bitmap.Config.ARGB_8888);
        return arrived;
    }

    /** 等结果，最多 tries 轮（每轮 30ms 真实时间） */
    private static boolean arrives(boolean[] arrived, int tries) {
        // Stops early once the flag is set; advancing the main looper each round lets callbacks
        // posted to the main thread run.
        for (int i = 0; i < tries && !arrived[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return arrived[0];
    }
}
