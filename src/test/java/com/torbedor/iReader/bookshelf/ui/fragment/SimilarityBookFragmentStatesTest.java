package com.torbedor.iReader.bookshelf.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbedor.iReader.bookshelf.PageHarness;
import com.torbedor.iReader.bookshelf.bean.Book;
import com.torbedor.iReader.bookshelf.bean.SimilarityBookBean;
import com.torbedor.iReader.bookshelf.holder.holderview.SimilarityBookLayout;
import com.torbedor.iReader.bookshelf.holder.holderview.SimilarityBookTitleLayout;
import com.torbedor.iReader.bookshelf.presenter.SimilarityPresenter;
import com.torbedor.iReader.bookshelf.ui.widget.EmptyViewGroup;
import com.torbedor.iReader.bookshelf.ui.widget.LoadingLayout;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SimilarityBookFragmentStatesTest {

    private static SimilarityBookBean bean(int total, String... names) {
        SimilarityBookBean bean = new SimilarityBookBean();
        bean.totalCount = total;
        if (names.length > 0) {
            bean.books = new ArrayList<>();
            for (String name : names) {
                Book book = new Book();
                book.name = name;
                book.styleType = 11;
                bean.books.add(book);
            }
        }
        return bean;
    }

    /** 像列表一样逐行绑定，读出标题行和书名 */
    private static List<String> rows(PageHarness page) {
        RecyclerView.Adapter adapter = page.list().getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            if (type != 11 && type != 12) {
                continue;
            }
            RecyclerView.ViewHolder holder = adapter.createViewHolder(page.list(), type);
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            texts.add(row instanceof SimilarityBookTitleLayout
                    ? "T:" + ((SimilarityBookTitleLayout) row).mTitleView.getText()
                    : ((SimilarityBookLayout) row).mBookName.getText().toString());
        }
        return texts;
    }

    @Test
    public void titleRowFirstPagesAppendedAndPagingEndsAtTotal() {
        PageHarness page = PageHarness.open(PageHarness.shelf());
        SimilarityBookFragment f = page.fragment;
        LoadingLayout footer = f.getLoadingLayout();

        f.bindData(true, bean(5, "甲", "乙"));
        assertEquals(Arrays.asList("T:找到《长夜将明》的相似书 24 本", "甲", "乙"), rows(page));

        f.bindData(false, bean(5, "丙"));
        assertEquals(Arrays.asList("T:找到《长夜将明》的相似书 24 本", "甲", "乙", "丙"), rows(page));
        assertEquals(3, footer.getTag());
        assertFalse(page.list().isNoMoreData());

        f.bindData(false, bean(5, "丁", "戊"));
        assertEquals(6, rows(page).size());
        assertEquals("戊", rows(page).get(5));
        assertEquals(2, footer.getTag());
        assertTrue(footer.isEndViewVisiable());
        assertTrue(page.list().isNoMoreData());

        // 刷新：整页替换，重新允许加载更多
        f.bindData(true, bean(5, "己"));
        assertEquals(Arrays.asList("T:找到《长夜将明》的相似书 24 本", "己"), rows(page));
        assertFalse(page.list().isNoMoreData());
    }

    @Test
    public void loadErrorsAndNoDataShowFooterOrEmptyView() throws Exception {
        PageHarness page = PageHarness.open(PageHarness.shelf());
        SimilarityBookFragment f = page.fragment;
        LoadingLayout footer = f.getLoadingLayout();
        EmptyViewGroup empty = page.find(EmptyViewGroup.class);

        f.setLoadingError(false);
        assertEquals(1, footer.getTag());
        assertEquals(View.VISIBLE, footer.mErrorTxt.getVisibility());
        assertEquals("加载失败，点击重试", footer.mErrorTxt.getText().toString());
        assertEquals(View.VISIBLE, page.list().getVisibility());

        f.bindData(false, bean(24));
        assertEquals(2, footer.getTag());
        assertTrue(footer.isEndViewVisiable());
        assertEquals(View.VISIBLE, page.list().getVisibility());

        f.setLoadingError(true);
        assertEquals(View.GONE, page.list().getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("点击重新加载", empty.mTips.getText().toString());

        Field field = BaseFragment.class.getDeclaredField("mPresenter");
        field.setAccessible(true);
        SimilarityPresenter presenter = (SimilarityPresenter) field.get(f);
        presenter.setBookName("一二三四五六七八");
        f.setLoadingNoData(true);
        assertEquals("未找到《一二三四五六七八》的相似书\n换本书试试吧", empty.mTips.getText().toString());
        presenter.setBookName("一二三四五六七八九");
        f.bindData(true, null);
        assertEquals("未找到《一二三四五六七八...》的相似书\n换本书试试吧", empty.mTips.getText().toString());
        assertEquals(View.GONE, page.list().getVisibility());
    }
}
