/*
 * Checks that the header/footer wrapper adapter puts exactly one header before the wrapped rows
 * and one footer after them in a real RecyclerView, and that it refuses a second of either. Each
 * check runs a full measure and layout pass through layout() so child views exist to inspect. The
 * header is then removed and the list laid out again to see every row move up by one position.
 */
package com.torbedor.iReader.bookshelf.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.Rows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    @Test
    public void headerFooterAdapterShiftsRowsAndAllowsOneHeaderAndOneFooter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Three data rows are wrapped, so with a header and a footer the expected positions are
        // header 0, rows at 1 to 3, and footer 4.
        HeaderFooterAdapter adapter = new HeaderFooterAdapter(new Rows(3, -1, 40));
        View header = new View(activity);
        View footer = new View(activity);
        adapter.addHeaderView(header);
        adapter.addFooterView(footer);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        layout(list);
        assertEquals(5, list.getChildCount());
        assertSame(header, list.getChildAt(0));
        assertEquals("row 0", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("row 2", ((TextView) list.getChildAt(3)).getText().toString());
        assertSame(footer, list.getChildAt(4));
        // Each second add must throw IllegalStateException; fail() is reached only when no
        // exception is thrown.
        try {
            adapter.addHeaderView(new View(activity));
            fail("second header");
        } catch (IllegalStateException expected) {
        }
        try {
            adapter.addFooterView(new View(activity));
            fail("second footer");
        } catch (IllegalStateException expected) {
        }
        // The children are only re-read after a fresh layout pass; with the header gone, row 0
        // becomes child 0 and the footer child 3.
        adapter.removeHeadView();
        layout(list);
        assertEquals("row 0", ((TextView) list.getChildAt(0)).getText().toString());
        assertSame(footer, list.getChildAt(3));
    }

    /**
     * RecyclerView creates its child views during layout, so getChildAt finds nothing until this
     * exact 300x1000 measure and layout has run.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 1000);
    }
}
