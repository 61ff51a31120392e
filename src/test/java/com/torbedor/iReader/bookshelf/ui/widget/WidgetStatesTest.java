package com.torbedor.iReader.bookshelf.ui.widget;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.bookshelf.Rows;
import com.torbedor.iReader.plugin.PluginRely;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetStatesTest {
    private Activity activity;
    private final int[] calls = new int[1];

    @Before
    public void setUp() {
        BookServer.ensureRunning();    // 先于宿主替身读地址
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadingFooterShowsOneStateAtATimeAndRetriesFromTheErrorText() {
        LoadingLayout footer = new LoadingLayout(activity);
        footer.setRecommendMoreListener(new LoadingLayout.OnRecommendMoreListener() {
            @Override
            public void recommendMore() {
                calls[0]++;
            }
        });
        footer.setViewVisibility(0);
        assertShown(footer.mBallView, footer.mErrorTxt, footer.mEndViewLayout);
        footer.setViewVisibility(5);
        assertEquals("关注更多的人", footer.mErrorTxt.getText().toString());
        assertEquals(View.VISIBLE, footer.mLine.getVisibility());
        footer.setViewVisibility(1);
        assertShown(footer.mErrorTxt, footer.mBallView, footer.mEndViewLayout, footer.mLine);
        assertEquals("加载失败，点击重试", footer.mErrorTxt.getText().toString());
        assertNull(footer.mErrorTxt.getCompoundDrawables()[2]);
        footer.mErrorTxt.performClick();
        assertEquals(1, calls[0]);
        footer.setViewVisibility(2);
        assertShown(footer.mEndViewLayout, footer.mErrorTxt, footer.mBallView);
        footer.setViewVisibility(3);
        assertShown(footer, footer.mEndViewLayout, footer.mErrorTxt, footer.mBallView);
    }

    @Test
    public void emptyViewRetriesOnlyAfterANetworkError() {
        EmptyViewGroup empty = new EmptyViewGroup(activity);
        empty.setReFetchListener(new EmptyViewGroup.IReFetchDataListener() {
            @Override
            public void reFetchData() {
                calls[0]++;
            }
        });
        View root = (View) empty.mTips.getParent();
        empty.handleEmptyView(EmptyViewGroup.EMPTY_VIEW_STATE_NO_DATA, "未找到");
        assertShown(empty.mTips, empty.mLoadingBall);
        assertEquals("未找到", empty.mTips.getText().toString());
        tap(root);
        assertEquals(0, calls[0]);
        empty.handleEmptyView(EmptyViewGroup.EMPTY_VIEW_STATE_NET_ERROR, "点击重新加载");
        assertShown(empty.mIvIcon, empty.mLoadingBall);
        tap(root);
        assertEquals(1, calls[0]);
        assertShown(empty.mLoadingBall, empty.mIvIcon);
        assertEquals(View.GONE, empty.mTips.getVisibility());
        empty.handleEmptyView(EmptyViewGroup.EMPTY_VIEW_STATE_NO_DATA_ONLY_TIPS, "无");
        assertEquals(View.GONE, empty.mIvIcon.getVisibility());
        empty.handleEmptyView(EmptyViewGroup.EMPTY_VIEW_STATE_SUCCESS, null);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void headerBackgroundHeightStaysBetweenItsBounds() {
        SimilarityBookHeaderBg bg = new SimilarityBookHeaderBg(activity);
        int min = bg.getMinHeight();
        int max = bg.getMaxHeight();
        assertEquals(max, measuredHeight(bg));
        bg.setHeight(min - 1);
        assertEquals(min, measuredHeight(bg));
        bg.setHeight(min + 1);
        assertEquals(min + 1, measuredHeight(bg));
        bg.setHeight(max + 1);
        assertEquals(max, measuredHeight(bg));
    }

    @Test
    public void listAsksForMoreOnceNearTheEndWhileScrollingDown() {
        SuperRecyclerView list = new SuperRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new Rows(30, -1, 100));
        list.setLoadMoreListener(new SuperRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                calls[0]++;
            }
        });
        activity.setContentView(list, new FrameLayout.LayoutParams(300, 1000));
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 900);    // 末行 18
        assertEquals(0, calls[0]);
        list.scrollBy(0, 600);    // 末行 24：离底 5 行
        assertEquals(1, calls[0]);
        list.scrollBy(0, 100);    // 正在加载
        assertEquals(1, calls[0]);
        list.setLoadingMore(false);
        list.scrollBy(0, -100);
        assertEquals(1, calls[0]);
        list.setIsNoMoreData(true);
        list.scrollBy(0, 50);
        assertEquals(1, calls[0]);
        list.setIsNoMoreData(false);
        list.setAutoLoadMoreEnable(false);
        list.scrollBy(0, 50);
        assertEquals(1, calls[0]);
        list.setAutoLoadMoreEnable(true);
        list.scrollBy(0, 50);
        assertEquals(2, calls[0]);
    }

    /** 第一个可见，其余看不见 */
    private static void assertShown(View visible, View... hidden) {
        assertEquals(View.VISIBLE, visible.getVisibility());
        for (View view : hidden) {
            assertNotEquals(View.VISIBLE, view.getVisibility());
        }
    }

    /** 避开上一次点击的 500ms 防连点窗口，再点 */
    private static void tap(View view) {
        while (PluginRely.inQuickClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    private static int measuredHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
