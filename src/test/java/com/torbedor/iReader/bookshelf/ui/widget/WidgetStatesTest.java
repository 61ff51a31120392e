package com.torbedor.iReader.bookshelf.ui.widget;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.FrameLayout;

import com.torbedor.iReader.bookshelf.Rows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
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
}
