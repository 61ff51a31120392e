/*
 * Tests SimilarityBookLayoutManager as a horizontal carousel. The snapped cover must sit in the
 * centre at 1.6 scale, scrolling must stop at both ends, a release must snap to the nearest cover,
 * and shrinking the data must keep a valid selection. Snaps are reported through
 * OnSnapViewCallback into the snapped array. settle runs the main looper long enough for smooth
 * scrolls and snap animations to finish before each check.
 */
package com.torbedor.iReader.bookshelf.holder.layoutmanager;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.bookshelf.Rows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimilarityBookLayoutManagerTest {
    private RecyclerView carousel;
    private SimilarityBookLayoutManager manager;
    /**
     * The last position passed to the snap callback, -1 until the first snap; it is an array so
     * the anonymous callback can write to it.
     */
    private final int[] snapped = {-1};

    @Test
    public void scrollingStopsAtEitherEndAndReleaseSnapsTheNearestCoverToTheCentre() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        carousel = new RecyclerView(activity);
        manager = new SimilarityBookLayoutManager(carousel);
        manager.setOnSnapViewCallback(new SimilarityBookLayoutManager.OnSnapViewCallback() {
            @Override
            public void onSnapViewCallback(View centerView, int selectPosition) {
                snapped[0] = selectPosition;
            }
        });
        carousel.setLayoutManager(manager);
        // Six items at first; rows.count is lowered later to shrink the data.
        Rows rows = new Rows(6, 100, 150);
        carousel.setAdapter(rows);
        activity.setContentView(carousel, new FrameLayout.LayoutParams(1000, 200));
        settle();
        assertCentred(0);
        assertFalse(manager.canScrollHorizontally(-1));

        // 一格是 100 + 30px：过半吸到下一本，不过半吸回来
        carousel.smoothScrollBy(80, 0);
        settle();
        assertEquals(1, snapped[0]);
        assertCentred(1);
        carousel.smoothScrollBy(40, 0);
        settle();
        assertCentred(1);

        // 40 steps of 50px make 2000px, far beyond the 5 x 130 = 650px to the last item, so the
        // scroll must be clamped at item 5.
        drag(50);
        assertCentred(5);
        assertFalse(manager.canScrollHorizontally(1));
        drag(-50);
        assertCentred(0);
        assertFalse(manager.canScrollHorizontally(-1));

        // 选在末尾时后面的书被删掉：选中最后一本；全删光：一本不剩
        drag(50);
        // A 1px smooth scroll leads to a settle and a snap callback, setting snapped to 5 before
        // the data shrinks.
        carousel.smoothScrollBy(1, 0);
        settle();
        assertEquals(5, snapped[0]);
        // With item 5 selected and only three items left, the last remaining item, 2, must become
        // the selection.
        rows.count = 3;
        carousel.getAdapter().notifyDataSetChanged();
        settle();
        assertCentred(2);
        rows.count = 0;
        carousel.getAdapter().notifyDataSetChanged();
        settle();
        // With no items, no child views remain.
        assertEquals(0, carousel.getChildCount());
    }

    /** 吸附的那本放大 1.6 倍、正在中间 */
    private void assertCentred(int position) {
        // The centre is taken as left plus half the scaled width and must lie within 1px of the
        // carousel's middle.
        View snap = manager.getSnapView();
        assertEquals(position, manager.getPosition(snap));
        assertEquals(1.6f, snap.getScaleX(), 0.001f);
        assertEquals(carousel.getWidth() / 2f, snap.getLeft() + snap.getWidth() * snap.getScaleX() / 2, 1f);
    }

    /** 手指一步步拖过十几本的距离 */
    private void drag(int step) {
        for (int i = 0; i < 40; i++) {
            carousel.scrollBy(step, 0);
        }
    }

    private static void settle() {
        // Twenty 50ms steps give one second of looper time for scrolling and snapping.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
