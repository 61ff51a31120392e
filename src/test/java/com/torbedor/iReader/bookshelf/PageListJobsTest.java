/*
 * Robolectric tests of the similarity page's list, each opening the page through PageHarness with
 * a different argument bundle. They check the carousel adapter, the snapped book, the title text,
 * the row count, the loading footer and the empty view. The helpers build bundles, read these
 * values back, click past the click-debounce window and scroll until a row count is reached.
 * Expected ids, names and counts are the answers BookServer gives for these requests, and row
 * counts are written as placeholders + title + books.
 */
package com.torbedor.iReader.bookshelf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.extend.swipeRefreshLayout.NumbSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.torbedor.iReader.bookshelf.holder.BaseHolder;
import com.torbedor.iReader.bookshelf.holder.holderview.SimilarityBookTitleLayout;
import com.torbedor.iReader.bookshelf.item.SimilarityBook;
import com.torbedor.iReader.bookshelf.presenter.SimilarityPresenter;
import com.torbedor.iReader.bookshelf.ui.widget.EmptyViewGroup;
import com.torbedor.iReader.bookshelf.ui.widget.LoadingLayout;
import com.torbedor.iReader.bookshelf.ui.widget.MultiShapeView;
import com.torbedor.iReader.bookshelf.ui.widget.SimilarityBookHeaderLayout;
import com.torbedor.iReader.plugin.PluginRely;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 找相似页面的列表相关功能：从选择打开、切换轮播书、加载更多、下拉刷新、错误与空状态。
 * 列表项数 = 占位头与脚布局 2 + 标题行 1 + 书。
 */
@RunWith(RobolectricTestRunner.class)
public class PageListJobsTest {

    /**
     * A selectId of 0 or less leaves the select key out, which the second half of
     * opensFromSelectedBookOrShelfSelection relies on.
     */
    private static Bundle selection(int selectId) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_similarity_book", 2);
        if (selectId > 0) {
            bundle.putInt("key_similarity_book_select_id", selectId);
        }
        return bundle;
    }

    /**
     * Only the id and name are set on the book. The page then shows just this one book in the
     * carousel, as opensWithThePickedBookOnly asserts.
     */
    private static Bundle picked(int bookId, String bookName) {
        SimilarityBook book = new SimilarityBook();
        book.bookId = bookId;
        book.bookName = bookName;
        Bundle bundle = new Bundle();
        bundle.putParcelable("similaritySelect", book);
        return bundle;
    }

    private static String title(PageHarness page) {
        // Takes the first title row in preorder. If no title row is in the tree, find returns null
        // and this throws NullPointerException.
        return PageHarness.find(page.list(), SimilarityBookTitleLayout.class).mTitleView.getText().toString();
    }

    private static int count(PageHarness page) {
        return page.list().getAdapter().getItemCount();
    }

    private static SimilarityBook snapped(PageHarness page) {
        return page.find(SimilarityBookHeaderLayout.class).getSnapSimilarityBook();
    }

    /** 点击前让防连点窗口过去（上次点击的时刻可能来自前一个测试，那时的时钟更靠后） */
    private static void tap(View view) {
        // 上一个测试的点击时刻留在宿主替身里：先用掉快速点击的窗口
        while (PluginRely.inQuickClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // performClick runs the listener synchronously, so assertions right after a tap see the
        // immediate change, such as the loading ball appearing.
        view.performClick();
    }

    /** 向下滚到底，直到列表项数达到 rows */
    private static boolean scrollUntil(PageHarness page, int rows) {
        // Each round scrolls 3000 px and settles so the load-more request can finish. It stops
        // once rows is reached or after 200 rounds, and the result says which happened.
        for (int i = 0; i < 200 && count(page) < rows; i++) {
            page.list().scrollBy(0, 3000);
            page.settle();
        }
        for (int i = 0; i < 5; i++) {
            page.settle();
        }
        return count(page) >= rows;
    }

    @Test
    public void opensFromSelectedBookOrShelfSelection() {
        PageHarness page = PageHarness.open(selection(1005));
        // Selecting 1005 gives five carousel entries, snaps to 1005, and the title reports 6
        // similar books.
        assertEquals(5, page.fragment.getTopBookAdapter().getItemCount());
        assertEquals(1005, snapped(page).bookId);
        assertEquals("找到《星海拾遗》的相似书 6 本", title(page));

        // Without a select id, 1005 is still the second carousel entry, but the title names a
        // different book.
        page = PageHarness.open(selection(0));
        assertEquals(2, page.fragment.getTopBookAdapter().getItemCount());
        assertEquals(1005, page.fragment.getTopBookAdapter().getData(1).bookId);
        assertEquals("找到《长夜将明》的相似书 24 本", title(page));
    }

    @Test
    public void opensWithThePickedBookOnly() {
        PageHarness page = PageHarness.open(picked(1002, "青山剑客行"));
        assertEquals(1, page.fragment.getTopBookAdapter().getItemCount());
        assertEquals(1002, snapped(page).bookId);
        assertEquals("找到《青山剑客行》的相似书 12 本", title(page));
    }

    @Test
    public void tapOnCarouselCoverSnapsAndReloads() {
        final PageHarness page = PageHarness.open(PageHarness.shelf());
        SimilarityBookHeaderLayout header = page.find(SimilarityBookHeaderLayout.class);
        MultiShapeView cover = null;
        // Only covers currently bound in the carousel are in the tree. Each tag holds its
        // SimilarityBook, and the last cover with id 1002 wins.
        for (MultiShapeView view : PageHarness.findAll(header.mBookRecyclerView, MultiShapeView.class)) {
            if (((SimilarityBook) view.getTag()).bookId == 1002) {
                cover = view;
            }
        }
        tap(cover);
        // The wait is on the title, not the count, because the count is 13 both before (first page
        // of 24) and after (first page of 12).
        assertTrue(page.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title(page).contains("青山剑客行");
            }
        }));
        assertEquals(1002, snapped(page).bookId);
        assertEquals("找到《青山剑客行》的相似书 12 本", title(page));
        // The first page holds 10 of the 12 similar books.
        assertEquals(2 + 1 + 10, count(page));
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilTheEndFooter() {
        PageHarness page = PageHarness.open(picked(1013, "逆鳞"));
        LoadingLayout footer = page.fragment.getLoadingLayout();
        assertEquals("找到《逆鳞》的相似书 21 本", title(page));
        // 21 books load in pages of 10: 13 rows, then 23, then 24.
        assertEquals(2 + 1 + 10, count(page));
        assertTrue(scrollUntil(page, 2 + 1 + 20));
        assertEquals(2 + 1 + 20, count(page));
        // With 20 of 21 loaded, more remain, so the end view stays hidden.
        assertFalse(footer.isEndViewVisible());
        assertTrue(scrollUntil(page, 2 + 1 + 21));
        assertEquals(2 + 1 + 21, count(page));
        // Once the 21st book arrives, the end view shows and the error text stays invisible.
        assertTrue(footer.isEndViewVisible());
        assertEquals(View.INVISIBLE, footer.mErrorTxt.getVisibility());
    }

    @Test
    public void failedPageShowsRetryAndTapRetries() {
        final PageHarness page = PageHarness.open(PageHarness.shelf());
        final LoadingLayout footer = page.fragment.getLoadingLayout();
        // Adapter position 2 holds a BaseHolder whose mPresenter is the page's
        // SimilarityPresenter.
        SimilarityPresenter presenter = (SimilarityPresenter) ((BaseHolder) page.list()
                .findViewHolderForAdapterPosition(2)).mPresenter;
        // 让翻页失败：书城不认识的书（40004）。先换书（这次刷新失败，列表让位给空布局），
        // 再像列表滚到底那样请求下一页（LoadMoreListener 调用的就是 fetchSimilarityBooks(false)）
        presenter.setBookId("99999");
        // Waits until the failed refresh has hidden the list.
        assertTrue(page.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.list().getVisibility() != View.VISIBLE;
            }
        }));
        presenter.fetchSimilarityBooks(false);
        Callable<Boolean> error = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return footer.mErrorTxt.getVisibility() == View.VISIBLE;
            }
        };
        // After the failed page, the footer shows its retry text and the list is visible again
        // with the earlier 13 rows kept.
        assertTrue(page.await(error));
        assertEquals("加载失败，点击重试", footer.mErrorTxt.getText().toString());
        assertEquals(View.VISIBLE, page.list().getVisibility());
        assertEquals(2 + 1 + 10, count(page));

        // Retrying shows the ball at once and hides the error. The same unknown id fails again, so
        // the error text comes back.
        tap(footer.mErrorTxt);
        assertEquals(View.VISIBLE, footer.mBallView.getVisibility());
        assertEquals(View.INVISIBLE, footer.mErrorTxt.getVisibility());
        assertTrue(page.await(error));
    }

    @Test
    public void pullToRefreshFetchesPageOneAgain() throws Exception {
        final PageHarness page = PageHarness.open(PageHarness.shelf());
        assertTrue(scrollUntil(page, 2 + 1 + 20));
        page.list().scrollToPosition(0);
        page.settle();
        // Builds a drag inside the refresh layout: a down 20 px below its top at the window's
        // horizontal centre, ten moves of 40 px each 16 ms apart (400 px in all), then an up at
        // 200 ms.
        NumbSwipeRefreshLayout swipe = page.find(NumbSwipeRefreshLayout.class);
        View root = page.activity.getWindow().getDecorView();
        int[] at = new int[2];
        swipe.getLocationInWindow(at);
        float x = root.getWidth() / 2f;
        float y = at[1] + 20;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y + 400, 0));
        assertTrue(swipe.isRefreshing());
        // 圆圈动画结束时布局才通知 OnRefreshListener（即页面）；Robolectric 不跑完视图动画，这里替它结束
        Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        end.setAccessible(true);
        ((Animation.AnimationListener) end.get(swipe)).onAnimationEnd(null);
        // A refresh replaces the 23 scrolled rows with page one again, giving 2 + 1 + 10 = 13.
        assertTrue(page.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(page) == 2 + 1 + 10;
            }
        }));
        assertEquals("找到《长夜将明》的相似书 24 本", title(page));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void emptyAndErrorStates() {
        // Book 1012 has no similar books, so the empty view shows and the list is GONE.
        PageHarness page = PageHarness.open(selection(1012));
        EmptyViewGroup empty = page.find(EmptyViewGroup.class);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, page.list().getVisibility());
        assertEquals("未找到《雾城旧事》的相似书\n换本书试试吧", empty.mTips.getText().toString());
        // 无数据时点击不重新加载
        tap((View) empty.mTips.getParent());
        // The tip stays visible, so no reload started.
        assertEquals(View.VISIBLE, empty.mTips.getVisibility());
        // 书名超过 8 个字截断
        empty = PageHarness.open(picked(1012, "一二三四五六七八九")).find(EmptyViewGroup.class);
        assertEquals("未找到《一二三四五六七八...》的相似书\n换本书试试吧", empty.mTips.getText().toString());

        // Id 99999 is unknown to the server, so the first load fails and the empty view offers a
        // reload.
        final PageHarness failed = PageHarness.open(picked(99999, "无名书"));
        final EmptyViewGroup retry = failed.find(EmptyViewGroup.class);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("点击重新加载", retry.mTips.getText().toString());
        // Tapping hides the tip and shows the loading ball at once. When the retry fails again,
        // the tip comes back with the same text.
        tap((View) retry.mTips.getParent());
        assertEquals(View.GONE, retry.mTips.getVisibility());
        assertEquals(View.VISIBLE, retry.mLoadingBall.getVisibility());
        assertTrue(failed.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return retry.mTips.getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals("点击重新加载", retry.mTips.getText().toString());
    }
}
