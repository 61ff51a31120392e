/*
 * Robolectric test that opens the similar-books page with the shelf arguments from PageHarness and
 * checks the first render: five books in the top carousel, a title row naming the first shelf book
 * with its similar-book count, and the first similar row's name, popularity text, read button
 * label and three tag children.
 */
package com.torbedor.iReader.bookshelf;

import com.torbedor.iReader.bookshelf.holder.holderview.SimilarityBookLayout;
import com.torbedor.iReader.bookshelf.holder.holderview.SimilarityBookTitleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class OpenFromShelfTest {

    @Test
    public void shelfBooksInCarouselAndSimilarBooksOfTheFirst() {
        PageHarness page = PageHarness.open(PageHarness.shelf());
        assertEquals(5, page.fragment.getTopBookAdapter().getItemCount());
        assertEquals("长夜将明", page.fragment.getTopBookAdapter().getData(0).bookName);
        // The title row names the same book as carousel position 0, which shows that the first
        // shelf book is the one whose similar books are listed.
        SimilarityBookTitleLayout title = PageHarness.find(page.list(), SimilarityBookTitleLayout.class);
        assertEquals("找到《长夜将明》的相似书 24 本", title.mTitleView.getText().toString());
        List<SimilarityBookLayout> rows = PageHarness.findAll(page.list(), SimilarityBookLayout.class);
        assertFalse(rows.isEmpty());
        SimilarityBookLayout first = rows.get(0);
        assertEquals("赤焰少年", first.mBookName.getText().toString());
        assertEquals("2100人气", first.mBookOtherInfo.getText().toString());
        assertEquals("试读", first.mBookReadBtn.getText().toString());
        // The tag container's direct children are counted, so each tag must be one child view.
        assertEquals(3, first.mSimilarityTagLayout.getChildCount());
    }
}
