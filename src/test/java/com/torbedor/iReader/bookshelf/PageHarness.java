/*
 * Test-only host that opens the similarity page the way an app would: it makes sure BookServer is
 * running, builds a Robolectric Activity, and adds a SimilarityBookFragment into a plain
 * FrameLayout with the given arguments. open() then polls until the first load has finished.
 * settle() and await() let tests advance the main looper in virtual time while giving the network
 * threads real time. find and findAll walk the fragment's view tree in preorder.
 */
package com.torbedor.iReader.bookshelf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.bookshelf.ui.fragment.SimilarityBookFragment;
import com.torbedor.iReader.bookshelf.ui.widget.SuperRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bookserver.BookServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用：像宿主一样打开找相似页面（书城替身、Activity、Fragment），并等待主线程与网络。
 */
public final class PageHarness {
    /**
     * setup() has already taken the activity through create, start and resume, so the fragment
     * below is added to a live, visible activity.
     */
    public final ActivityController<Activity> controller;
    public final Activity activity;
    public final SimilarityBookFragment fragment;

    private PageHarness(Bundle arguments) {
        // BookServer.ensureRunning() is called before the fragment exists, so any request the page
        // sends while attaching has a server to answer it.
        BookServer.ensureRunning();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        // The container needs an id because the transaction below places the fragment by container
        // id.
        container.setId(0x7f7f0001);
        activity.setContentView(container);
        fragment = new SimilarityBookFragment();
        fragment.setArguments(arguments);
        // commitNow runs the transaction synchronously, so fragment.getView() is already available
        // when the constructor returns.
        activity.getFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
    }

    /** 打开页面并等第一次加载结束（列表有了行，或显示了空布局） */
    public static PageHarness open(Bundle arguments) {
        final PageHarness page = new PageHarness(arguments);
        page.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter always counts the two placeholder rows, so more than 2 means a title
                // row or books have arrived. A hidden list means the empty layout took over. A
                // first page of 10 books gives 2 + 1 + 10 = 13.
                return page.list().getAdapter().getItemCount() > 2 || page.list().getVisibility() != View.VISIBLE;
            }
        });
        return page;
    }

    /** 从书架打开（key_similarity_book = 1） */
    public static Bundle shelf() {
        Bundle bundle = new Bundle();
        bundle.putInt("key_similarity_book", 1);
        return bundle;
    }

    /** 跑完主线程上到期的消息，并给网络线程一点真实时间 */
    public void settle() {
        // idleFor moves virtual time 50 ms ahead and runs the messages that fall due. The real
        // sleep lets network threads post their responses, which the next settle then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** 等到条件成立（最多约 10 秒），再多跑几轮让界面稳定；返回条件最后的结果 */
    public boolean await(Callable<Boolean> condition) {
        try {
            // Each round moves virtual time 50 ms and sleeps 10 ms of real time, so 500 rounds
            // give the network at least 5 seconds of wall time.
            for (int i = 0; i < 500 && !condition.call(); i++) {
                settle();
            }
            // Five more rounds run even after the condition holds, so messages posted because of
            // the change also run before the test asserts.
            for (int i = 0; i < 5; i++) {
                settle();
            }
            // The condition is checked again rather than remembered, so a timeout returns false
            // and the caller's assertTrue fails.
            return condition.call();
        } catch (Exception e) {
            // Checked exceptions from the Callable become a test failure that keeps the cause.
            throw new AssertionError(e);
        }
    }

    public SuperRecyclerView list() {
        return find(fragment.getView(), SuperRecyclerView.class);
    }

    public <V> V find(Class<V> type) {
        return find(fragment.getView(), type);
    }

    @SuppressWarnings("unchecked")
    public static <V> V find(View view, Class<V> type) {
        // Returns the first match in preorder, or null when the tree has none.
        List<V> all = findAll(view, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /** 视图树中某类型的全部视图，先序 */
    @SuppressWarnings("unchecked")
    public static <V> List<V> findAll(View view, Class<V> type) {
        List<V> result = new ArrayList<>();
        // The view itself is tested before its children, so a parent always comes before its
        // descendants in the result.
        if (type.isInstance(view)) {
            result.add((V) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                result.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return result;
    }
}
