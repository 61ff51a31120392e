/*
 * Tests SimilarityPresenter's paging through a fragment that PageHarness opens against the local
 * book server. The presenter is read from BaseFragment's private mPresenter field. Each fetch,
 * failure and book id change is then checked through the page counter and the number of rows the
 * list ends up showing.
 */
package com.torbedor.iReader.bookshelf.presenter;

import android.view.View;

import com.torbedor.iReader.bookshelf.PageHarness;
import com.torbedor.iReader.bookshelf.ui.fragment.SimilarityBookFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SimilarityPresenterTest {

    static SimilarityPresenter presenterOf(SimilarityBookFragment fragment) throws Exception {
        // mPresenter is declared on BaseFragment, so the field is looked up there and not on the
        // fragment's own class.
        Field field = BaseFragment.class.getDeclaredField("mPresenter");
        field.setAccessible(true);
        return (SimilarityPresenter) field.get(fragment);
    }

    /** 列表中的数据行数（不算占位头和脚布局） */
    private static boolean rowsAre(final PageHarness page, final int rows) {
        return page.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition is handed to page.await, and the tests assert its boolean result.
                return page.list().getAdapter().getItemCount() - 2 == rows;
            }
        });
    }

    @Test
    public void pageAdvancesOnLoadMoreResetsOnRefreshAndStepsBackOnError() throws Exception {
        final PageHarness page = PageHarness.open(PageHarness.shelf());
        SimilarityPresenter p = presenterOf(page.fragment);
        // page is already 2 when fetchSimilarityBooks returns, before any rows arrive.
        assertEquals(1, p.page);
        p.fetchSimilarityBooks(false);
        assertEquals(2, p.page);
        // The first load showed 11 rows; each load-more adds the next page, giving 21 and then 25.
        assertTrue(rowsAre(page, 21));
        p.fetchSimilarityBooks(false);
        assertEquals(3, p.page);
        assertTrue(rowsAre(page, 25));

        // 加载更多失败：退回一页
        new SimilarityCallback(p, false).onFail(-1, null);
        page.settle();
        assertEquals(2, p.page);

        // A refresh sets page back to 1 and replaces the list with the first page's 11 rows.
        p.fetchSimilarityBooks(true);
        assertEquals(1, p.page);
        assertTrue(rowsAre(page, 11));

        // 刷新失败（书城没有这本书）：不低于 1
        p.setBookId("99999");
        assertTrue(page.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.list().getVisibility() != View.VISIBLE;
            }
        }));
        assertEquals(1, p.page);
    }

    @Test
    public void setBookIdRefetchesOnlyOnChangeAndTitleCutsLongNames() throws Exception {
        PageHarness page = PageHarness.open(PageHarness.shelf());
        SimilarityPresenter p = presenterOf(page.fragment);
        p.fetchSimilarityBooks(false);
        assertTrue(rowsAre(page, 21));

        // Setting the id already shown starts no new fetch, so page and rows stay the same.
        p.setBookId("1001");
        assertEquals(2, p.page);
        assertTrue(rowsAre(page, 21));

        p.setBookId("1002");
        assertEquals(1, p.page);
        assertTrue(rowsAre(page, 11));
        assertEquals("找到《长夜将明》的相似书 12 本", p.getTitleDesc());

        // Names of up to seven characters are shown whole; an eighth character cuts the name to
        // seven plus an ellipsis, and an empty name gives a null title.
        p.setBookName("一二三四五六七");
        assertEquals("找到《一二三四五六七》的相似书 12 本", p.getTitleDesc());
        p.setBookName("一二三四五六七八");
        assertEquals("找到《一二三四五六七...》的相似书 12 本", p.getTitleDesc());
        p.setBookName("");
        assertNull(p.getTitleDesc());
    }
}
