/*
 * Robolectric tests that perform user actions on the similar-books page and check the results
 * through Robolectric shadows: started activities and their intents, activity results fed back to
 * the fragment, log output, and analytics events read back from files in the external cache
 * directory. Every tap goes through readyToTap first, because the host's quick-click guard keeps
 * its state between tests. Reloads are waited for with page.await, scrolling with page.settle, and
 * the entry-animation test advances the main looper clock directly.
 */
package com.torbedor.iReader.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.extend.swipeRefreshLayout.NumbSwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.bookshelf.holder.holderview.SimilarityBookLayout;
import com.torbedor.iReader.bookshelf.holder.holderview.SimilarityBookTitleLayout;
import com.torbedor.iReader.bookshelf.item.SimilarityBook;
import com.torbedor.iReader.bookshelf.ui.fragment.SimilarityBookFragment;
import com.torbedor.iReader.bookshelf.ui.widget.EmptyViewGroup;
import com.torbedor.iReader.bookshelf.ui.widget.SimilarityBookHeaderBg;
import com.torbedor.iReader.bookshelf.ui.widget.SimilarityBookHeaderLayout;
import com.torbedor.iReader.plugin.PluginRely;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageActionJobsTest {

    @Test
    public void openSimilarBookFromRowAndCover() throws Exception {
        PageHarness page = PageHarness.open(PageHarness.shelf());
        // Row 0 is the first similar book; its id appears in the expected detail intent and in the
        // click event.
        SimilarityBookLayout row = rows(page).get(0);
        readyToTap();
        // A row click must start a view intent for that book's detail page and log a click event
        // with the book as resource and the similar-books page type.
        assertTrue(row.performClick());
        assertViewOf(page, "plugin://bookdetail?bid=1016");
        // The newest line of the topic is checked, so earlier clicks logged to the same file do
        // not interfere.
        JSONObject click = lastEvent(page.activity, ".mob_analysis_no_realtime_click", "ireader.user.clicknrt");
        assertEquals("bk", click.getString("cli_res_type"));
        assertEquals("1016", click.getString("cli_res_id"));
        assertEquals("find_similar", click.getString("page_type"));
        readyToTap();
        // Clicking the cover inside the row must open the same detail page as clicking the row.
        row.mBookView.performClick();
        assertViewOf(page, "plugin://bookdetail?bid=1016");
    }

    @Test
    public void tryReadingRunsCommandAndTryListeningOpensPlayUrl() throws Exception {
        Bundle args = new Bundle();
        // Custom arguments with select id 1002 instead of the shelf bundle, giving a first row
        // that can be read and a second row that can be listened to.
        args.putInt("key_similarity_book", 2);
        args.putInt("key_similarity_book_select_id", 1002);
        final PageHarness page = PageHarness.open(args);
        List<SimilarityBookLayout> rows = rows(page);
        assertEquals("试读", rows.get(0).mBookReadBtn.getText().toString());
        readyToTap();
        rows.get(0).mBookReadBtn.performClick();
        // Try-reading works asynchronously, so the test waits until a line is logged under the
        // js_command tag.
        assertTrue(page.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowLog.getLogsForTag("js_command").isEmpty();
            }
        }));
        // The logged message is JSON holding the book id and a non-empty chapter list.
        JSONObject chapters = JSON.parseObject(ShadowLog.getLogsForTag("js_command").get(0).msg);
        assertEquals(1017, chapters.getIntValue("bookId"));
        assertFalse(chapters.getJSONArray("chapters").isEmpty());

        SimilarityBookLayout ting = rows.get(1);
        assertEquals("试听", ting.mBookReadBtn.getText().toString());
        readyToTap();
        ting.mBookReadBtn.performClick();
        // Try-listening opens the play page for the second row's book with chapter 1.
        assertViewOf(page, "plugin://ting/play?bid=1027&chapter=1");
    }

    @Test
    public void pickAnotherBookFromTitleBar() throws Exception {
        final PageHarness page = PageHarness.open(PageHarness.shelf());
        readyToTap();
        // The select-book entry in the title bar must start a picker that returns a result.
        header(page).mTitleLayout.mSelectSimilarityBookLayout.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page.activity).getNextStartedActivityForResult();
        assertNotNull(picker);
        // Request code, picker data string, jump source and the currently selected id, the shelf
        // book 1001, must all match what the fragment sends.
        assertEquals(65536, picker.requestCode);
        assertEquals("plugin://pluginwebdiff_group/InsertBookFragment", picker.intent.getDataString());
        assertEquals(1, picker.intent.getIntExtra("jumpFrom", 0));
        assertEquals("1001", picker.intent.getStringExtra("selectedBookId"));

        SimilarityBook picked = new SimilarityBook();
        picked.bookId = 1002;
        picked.bookName = "青山剑客行";
        // The picker's result is delivered straight to the fragment with the same request code and
        // a result code the fragment accepts.
        page.fragment.onActivityResult(65536, 16777222, new Intent().putExtra("similaritySelect", picked));
        // The list reloads asynchronously, so the test waits for the title row to name the picked
        // book and its count.
        assertTrue(page.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "找到《青山剑客行》的相似书 12 本".equals(titleRow(page));
            }
        }));
        // Both the fragment's temporary selection and the header's snapshot book must switch to
        // the picked id.
        assertEquals(1002, page.fragment.getTempSimilarityBook().bookId);
        assertEquals(1002, header(page).getSnapSimilarityBook().bookId);
    }

    @Test
    public void backButtonClosesPage() {
        PageHarness page = PageHarness.open(PageHarness.shelf());
        readyToTap();
        header(page).mTitleLayout.mBackBtn.performClick();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void scrollingCollapsesHeaderAndReleaseSnaps() {
        PageHarness page = PageHarness.open(PageHarness.shelf());
        SimilarityBookHeaderLayout header = header(page);
        SimilarityBookHeaderBg bg = header.mHeaderBg;
        // Child 0 of the list is the placeholder under the open header; its height is the measure
        // for the scroll distances below.
        View placeholder = page.list().getChildAt(0);
        int open = placeholder.getHeight();
        assertEquals(bg.getMaxHeight(), bg.getHeight());

        // One third of the way down, the header background sits between its limits and the compact
        // title already shows the book name.
        page.list().scrollBy(0, open / 3);
        page.settle();
        assertTrue(bg.getHeight() < bg.getMaxHeight() && bg.getHeight() > bg.getMinHeight());
        assertEquals(View.VISIBLE, header.mTitleLayout.mBookName.getVisibility());
        assertEquals("长夜将明", header.mTitleLayout.mBookName.getText().toString());
        // Releasing at one third snaps back open: placeholder fully shown, background at maximum,
        // book name hidden and the search entry fully opaque.
        release(page);
        assertEquals(open, placeholder.getBottom());
        assertEquals(bg.getMaxHeight(), bg.getHeight());
        assertEquals(View.GONE, header.mTitleLayout.mBookName.getVisibility());
        assertEquals(1f, header.mTitleLayout.mSearchSimilarityBook.getAlpha(), 0f);

        // Two thirds of the way down, releasing snaps to collapsed: the placeholder leaves the
        // top, the background is at minimum, and the title bar shows cover, name and select entry
        // at full opacity.
        page.list().scrollBy(0, open * 2 / 3);
        page.settle();
        release(page);
        assertTrue(page.list().getChildAt(0) != placeholder);
        assertEquals(bg.getMinHeight(), bg.getHeight());
        assertEquals(View.VISIBLE, header.mTitleLayout.mBookView.getVisibility());
        assertEquals(View.VISIBLE, header.mTitleLayout.mBookName.getVisibility());
        assertEquals("长夜将明", header.mTitleLayout.mBookName.getText().toString());
        assertEquals(1f, header.mTitleLayout.mBookName.getAlpha(), 0f);
        assertEquals(1f, header.mTitleLayout.mSelectSimilarityBook.getAlpha(), 0f);
    }

    @Test
    public void audioPlayEntryShownOnOpenHiddenOnDestroy() {
        PageHarness page = PageHarness.open(PageHarness.shelf());
        View voice = header(page).mTitleLayout.mVoiceLayout;
        assertEquals(View.VISIBLE, voice.getVisibility());
        // Taking the lifecycle to destroy must hide the voice entry that was shown on open.
        page.controller.pause().stop().destroy();
        assertEquals(View.GONE, voice.getVisibility());
    }

    @Test
    public void showAndExposeEventsAreDeferred() throws Exception {
        PageHarness page = PageHarness.open(PageHarness.shelf());
        JSONObject show = null;
        JSONObject expose = null;
        // 缓存与网络各绑定一次时会有两条 expose
        for (JSONObject event : events(page.activity, ".mob_analysis_bookstore", "ireader.user.shown")) {
            assertEquals("find_similar", event.getString("page_type"));
            // Only the last show event and the last expose event are kept; every event of the
            // topic must carry the similar-books page type.
            if ("show".equals(event.getString("cli_res_type"))) {
                show = event;
            } else if ("expose".equals(event.getString("cli_res_type"))) {
                expose = event;
            }
        }
        assertNotNull(show);
        assertNotNull(expose);
        assertEquals("top", show.getJSONObject("ext").getString("source"));
        assertEquals("1", expose.getJSONObject("ext").getString("is_result"));
        assertEquals("1001", expose.getJSONArray("blocks").getJSONObject(0).getString("id"));
    }

    @Test
    public void entryAnimationRevealsPage() {
        // The fragment is built by hand here so animLocation can be added before it attaches; the
        // book server must be running before the fragment loads.
        BookServer.ensureRunning();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // Any id works as long as the same container id is passed to add.
        container.setId(0x7f7f0001);
        activity.setContentView(container);
        SimilarityBookFragment fragment = new SimilarityBookFragment();
        Bundle args = PageHarness.shelf();
        // animLocation makes the page start hidden and animate in, as the assertions before and
        // after the clock advance show.
        args.putIntArray("animLocation", new int[]{100, 1000});
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so its views exist for the lookups below.
        activity.getFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();

        SimilarityBookHeaderLayout header = PageHarness.find(fragment.getView(), SimilarityBookHeaderLayout.class);
        NumbSwipeRefreshLayout content = PageHarness.find(fragment.getView(), NumbSwipeRefreshLayout.class);
        EmptyViewGroup empty = PageHarness.find(fragment.getView(), EmptyViewGroup.class);
        assertEquals(0f, content.getAlpha(), 0f);
        assertEquals(0f, empty.getAlpha(), 0f);
        assertEquals(View.GONE, header.mBookRecyclerView.getVisibility());
        assertEquals(View.INVISIBLE, header.mTitleLayout.getVisibility());

        // 400 ms is longer than the 300 ms animation, so its end state can be checked.
        idle(400);
        assertEquals(1f, content.getAlpha(), 0f);
        assertEquals(1f, empty.getAlpha(), 0f);
        assertEquals(0f, header.getTranslationY(), 0f);
        assertEquals(View.VISIBLE, header.mBookRecyclerView.getVisibility());
        assertEquals(View.VISIBLE, header.mTitleLayout.getVisibility());
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock, running animation frames and posted work that
        // fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 上一个测试的点击时刻留在宿主替身里：先用掉快速点击的窗口，再隔开 */
    private static void readyToTap() {
        while (PluginRely.inQuickClick()) {
            // Each step is 600 ms of looper time, not wall-clock time.
            idle(600);
        }
        idle(600);
    }

    /** 手指抬起：列表停下（SCROLL_STATE_IDLE）后头部回弹 */
    private static void release(PageHarness page) {
        // A one-pixel smooth scroll makes the list settle and go idle, which triggers the header's
        // snap; the 30 settle rounds give the snap time to finish.
        page.list().smoothScrollBy(0, 1);
        for (int i = 0; i < 30; i++) {
            page.settle();
        }
    }

    private static void assertViewOf(PageHarness page, String url) {
        // Takes the oldest started activity not yet read, so each call consumes one intent.
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static SimilarityBookHeaderLayout header(PageHarness page) {
        return page.find(SimilarityBookHeaderLayout.class);
    }

    private static List<SimilarityBookLayout> rows(PageHarness page) {
        return PageHarness.findAll(page.list(), SimilarityBookLayout.class);
    }

    private static String titleRow(PageHarness page) {
        SimilarityBookTitleLayout title = PageHarness.find(page.list(), SimilarityBookTitleLayout.class);
        return title == null ? null : title.mTitleView.getText().toString();
    }

    private static List<JSONObject> events(Activity activity, String file, String topic) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        // A missing file makes readAllLines throw, which fails the test.
        File log = new File(activity.getExternalCacheDir(), file);
        for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
            // Each line is topic, tab, JSON; a limit of 2 keeps tabs inside the JSON intact, and
            // lines of other topics or with no tab are skipped.
            String[] parts = line.split("\t", 2);
            if (parts.length == 2 && parts[0].equals(topic)) {
                result.add(JSON.parseObject(parts[1]));
            }
        }
        return result;
    }

    private static JSONObject lastEvent(Activity activity, String file, String topic) throws Exception {
        List<JSONObject> all = events(activity, file, topic);
        // Fails with an assertion rather than an index error when no event of the topic was
        // logged.
        assertFalse(all.isEmpty());
        return all.get(all.size() - 1);
    }
}
