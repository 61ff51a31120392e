/*
 * Tests the widgets the bookshelf module offers to callers: SuperRecyclerView with its headers,
 * footers, special rows, empty-list text and logo, ScalableTextView's collapse and expand icon,
 * CustomLayout's book-name row, TagDrawable, VoiceDrawable and ShaderTextView's fade. Most views
 * are sized by layout(), which measures and lays them out directly without a window. Lists that
 * must scroll are attached to the activity instead. Texts is a Canvas that records every drawText
 * string and its baseline, so drawn text is checked without comparing pixels. VoiceDrawable and
 * ShaderTextView are checked by pixel alpha in native graphics mode.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.Rows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 任务 16：提供给调用方的控件 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfferedWidgetsTest {
    /**
     * Long enough to need more than three lines at 200px, so ScalableTextView collapses it and the
     * name row has to shrink the name.
     */
    private static final String LONG_TEXT = "一座被雾气包围的城市里，旧书店的老板每天清晨都会在门口摆出一本书，"
            + "路过的人可以拿走它，只需留下一个自己的故事。";
    private Activity activity;

    @Before
    public void setUp() {
        BookServer.ensureRunning();    // 先于宿主替身读地址
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachWidgetShowsWhatItOffers() {
        // 网格：头、脚与特殊行占整行，普通格子占一列
        SuperRecyclerView grid = new SuperRecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        View head = sized(new View(activity), 40);
        View foot = sized(new View(activity), 40);
        grid.addHeaderView(head);
        grid.addFooterView(foot);
        // Data row 3 is special; with the header in front it sits at list position 4, which is why
        // the fifth width is 300.
        grid.setSpecialItem(Arrays.asList(3));
        grid.setAdapter(new Rows(5, -1, 50));
        layout(grid, 300, 1000);
        assertEquals(7, grid.getChildCount());
        // Headers and footers are wrapped in a container, so the added view is the container's
        // first child.
        assertSame(head, ((ViewGroup) grid.getChildAt(0)).getChildAt(0));
        assertSame(foot, ((ViewGroup) grid.getChildAt(6)).getChildAt(0));
        // Seven children in a 300px, three-column grid: header at 300, rows 0 to 2 at 100, special
        // row 3 at 300, row 4 at 100, footer at 300.
        int[] widths = {300, 100, 100, 100, 300, 100, 300};
        for (int i = 0; i < widths.length; i++) {
            assertEquals(widths[i], grid.getChildAt(i).getWidth());
        }
        // 去掉数据：列表清空
        grid.setAdapter(null);
        layout(grid, 300, 1000);
        // With the adapter removed, the header and footer go as well.
        assertEquals(0, grid.getChildCount());

        // 没有数据：头下面画提示，底部画 logo
        SuperRecyclerView empty = new SuperRecyclerView(activity);
        empty.setLayoutManager(new LinearLayoutManager(activity));
        // A 100px header above an empty adapter; the hint is expected below it.
        empty.addHeaderView(sized(new View(activity), 100));
        empty.setAdapter(new Rows(0, -1, 50));
        empty.setDrawNoneDataText(true, "没有找到");
        empty.setIsDrawBottomLogo(true);
        layout(empty, 300, 600);
        Texts texts = new Texts();
        empty.draw(texts);
        assertEquals(Arrays.asList("没有找到", activity.getString(R.string.knowledge_logo)), texts.drawn);
        // The expected baseline is halfway between the header bottom at 100 and 600 - 51 = 549,
        // that is 324.5, within 10px.
        assertEquals((100 + 600 - 51) / 2f, texts.ys.get(0), 10);    // 头与 logo 之间居中
        // The logo baseline lies below 549.
        assertTrue(texts.ys.get(1) > 600 - 51);
        // 列表在父布局里往下放：logo 仍在列表自己的底部
        empty.layout(0, 100, 300, 700);
        texts = new Texts();
        empty.draw(texts);
        // With the list's top at 100, the logo baseline still falls between 549 and 600, so it is
        // placed relative to the list, not the parent.
        assertTrue(texts.ys.get(1) > 600 - 51 && texts.ys.get(1) < 600);

        // 超过三行的文字：右下角有箭头，点它展开
        ScalableTextView scalable = scalable(LONG_TEXT);
        // A null icon listener is accepted, and clicking the icon below still expands the text.
        scalable.setIconClickListener(null);
        int collapsed = scalable.getHeight();
        assertTrue(scalable.mIvIcon.isEnabled());
        // The icon's right edge at the 200px width and its bottom at the collapsed height put it
        // in the bottom-right corner.
        assertEquals(200, scalable.mIvIcon.getRight());
        assertEquals(collapsed, scalable.mIvIcon.getBottom());
        scalable.mIvIcon.performClick();
        // Height 0 lays the view out again with unspecified height so it can grow to the full
        // text; the icon is then disabled.
        layout(scalable, 200, 0);
        assertTrue(scalable.getHeight() > collapsed);
        assertFalse(scalable.mIvIcon.isEnabled());
        // 只加行距：行高照旧，行间再加 10px
        ScalableTextView spaced = scalable(LONG_TEXT);
        // With 10px extra line spacing, the same collapsed text takes more height than before.
        spaced.setLineSpacing(10);
        layout(spaced, 200, 0);
        assertTrue(spaced.getHeight() > collapsed);

        // 书名一行：运营标签紧跟书名
        CustomLayout row = new CustomLayout(activity);
        // The name has no margins and the tag has 10px on each side, so the tag must start 10px
        // after the name's right edge.
        TextView name = child(row, R.id.id_tv_book_name, "雾城旧事", 0);
        View tag = child(row, R.id.tv_tag_operations, "独家", 10);
        layout(row, 300, 0);
        assertEquals(name.getRight() + 10, tag.getLeft());

        // 角标：一行一个字，自上而下
        Texts tagTexts = new Texts();
        // Each character gets its own drawText call, the second baseline below the first.
        new TagDrawable(activity, "独家").draw(tagTexts);
        assertEquals(Arrays.asList("独", "家"), tagTexts.drawn);
        assertTrue(tagTexts.ys.get(1) > tagTexts.ys.get(0));

        // 听书标记：静止时画圆形图标，播放时铺满底色
        VoiceDrawable voice = new VoiceDrawable(new View(activity), 1f);
        voice.setBounds(0, 0, 48, 48);
        // At rest the corner pixel (1, 1) is clear and the centre is painted, as for a round icon;
        // startAnim fills the corner too, and endAnim brings back the resting look.
        assertEquals(0, Color.alpha(draw(voice).getPixel(1, 1)));
        assertNotEquals(0, Color.alpha(draw(voice).getPixel(24, 24)));
        voice.startAnim();
        assertNotEquals(0, Color.alpha(draw(voice).getPixel(1, 1)));
        voice.endAnim();
        assertEquals(0, Color.alpha(draw(voice).getPixel(1, 1)));

        // 文字底下的渐隐：左端透明，往右成为不透明的 #fcfcfc
        ShaderTextView shader = new ShaderTextView(activity);
        // At 200x30, pixel (0, 15) must be almost clear (alpha under 0x20) and (150, 15) fully
        // opaque #fcfcfc.
        layout(shader, 200, 30);
        Bitmap faded = Bitmap.createBitmap(200, 30, Bitmap.Config.ARGB_8888);
        shader.draw(new Canvas(faded));
        assertTrue(Color.alpha(faded.getPixel(0, 15)) < 0x20);
        assertEquals(0xFFFCFCFC, faded.getPixel(150, 15));
    }

    @Test
    public void listHeadersAndFootersStayInPlaceThroughScrollingAndChanges() {
        // 瀑布流：两个头、两个脚各占自己的位置，滑走再滑回来也一样
        SuperRecyclerView list = new SuperRecyclerView(activity);
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        View[] blocks = new View[4];
        for (int i = 0; i < blocks.length; i++) {
            blocks[i] = sized(new View(activity), 40);
        }
        list.addHeaderView(blocks[0]);
        list.addHeaderView(blocks[1]);
        list.addFooterView(blocks[2]);
        list.addFooterView(blocks[3]);
        // 30 rows plus two headers and two footers make 34 positions, so the footers sit at 32 and
        // 33.
        list.setAdapter(new Rows(30, -1, 50));
        // The list is attached at 300x400 so that scrollBy runs through a real layout.
        activity.setContentView(list, new FrameLayout.LayoutParams(300, 400));
        settle();
        assertBlocks(list, 0, blocks[0], blocks[1]);
        // 2000px down reaches the footers, and scrolling back up must find the same header views
        // in the same positions.
        list.scrollBy(0, 2000);
        assertBlocks(list, 32, blocks[2], blocks[3]);
        list.scrollBy(0, -2000);
        assertBlocks(list, 0, blocks[0], blocks[1]);

        // 换成列数更多的瀑布流后照常滑动
        list.switchLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        settle();
        // A short scroll each way only has to run without error after the switch to three columns.
        list.scrollBy(0, 100);
        list.scrollBy(0, -100);

        // 关掉头部：第一行是数据的第一行
        list.setHeaderEnable(false);
        // Turning the header off takes effect after a data change notice; 30 rows plus two footers
        // give 32 items.
        list.getAdapter().notifyDataSetChanged();
        settle();
        assertEquals(32, list.getAdapter().getItemCount());
        assertEquals("row 0", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
    }

    @Test
    public void tagKeepsOneWidthAndGrowsARowPerCharacter() {
        // The tag's rect is measured for zero to three characters.
        int[] w = new int[4];
        int[] h = new int[4];
        String[] texts = {"", "独", "独家", "独家新"};
        for (int i = 0; i < texts.length; i++) {
            Rect rect = new TagDrawable(activity, texts[i]).updateRect();
            w[i] = rect.width();
            h[i] = rect.height();
        }
        // Width must be the same for one and three characters, each extra character must add the
        // same height, and an empty text must be as tall as one character.
        assertEquals(w[1], w[3]);
        assertTrue(h[2] > h[1]);
        assertEquals(h[2] - h[1], h[3] - h[2]);
        assertEquals(h[1], h[0]);
    }

    @Test
    public void nameGivesWayToTheVisibleViewsOnItsRight() {
        CustomLayout row = new CustomLayout(activity);
        // Name, wish-list label, rank and tag with margins of 0, 8, 4 and 10 on both sides.
        TextView name = child(row, R.id.id_tv_book_name, LONG_TEXT, 0);
        View wish = child(row, R.id.tv_add_to_wishes, "加入书单", 8);
        View rank = child(row, R.id.tv_rank, "第3名", 4);
        View tag = child(row, R.id.tv_tag_operations, "独家", 10);
        layout(row, 300, 0);
        // The name gets whatever is left of 300px after every visible sibling and its two margins;
        // hiding rank gives the name rank's width plus 8.
        int others = 8 + wish.getWidth() + 8 + 10 + tag.getWidth() + 10;
        assertEquals(300 - others - (4 + rank.getWidth() + 4), name.getWidth());
        rank.setVisibility(View.GONE);
        layout(row, 300, 0);
        assertEquals(300 - others, name.getWidth());
        // A short name takes only its own width instead of filling the space.
        name.setText("短");
        layout(row, 300, 0);
        assertTrue(name.getWidth() < 100);
    }

    @Test
    public void expandIconIsOffWhenTheTextFitsUnlessAlwaysShown() {
        ScalableTextView fits = scalable("短短一句");
        // Text that fits leaves the icon disabled; needMoreAlways(true) enables it after a new
        // layout, and needMoreButton(false) hides it with GONE.
        assertFalse(fits.mIvIcon.isEnabled());
        fits.needMoreAlways(true);
        layout(fits, 200, 0);
        assertTrue(fits.mIvIcon.isEnabled());
        fits.needMoreButton(false);
        assertEquals(View.GONE, fits.mIvIcon.getVisibility());
    }

    /** 从 position 起的两个位置上显示的头或脚 */
    private static void assertBlocks(SuperRecyclerView list, int position, View first, View second) {
        // Settling first lets the list bind its positions; each item view must then wrap exactly
        // the given block.
        settle();
        assertSame(first, ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(0));
        assertSame(second, ((ViewGroup) list.findViewHolderForAdapterPosition(position + 1).itemView).getChildAt(0));
    }

    private static void settle() {
        // Runs every main-looper task that is due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScalableTextView scalable(String text) {
        ScalableTextView view = new ScalableTextView(activity);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setText(text);
        // Measured 200px wide with unspecified height, so the view picks its own collapsed height.
        layout(view, 200, 0);
        return view;
    }

    private TextView child(CustomLayout row, int id, String text, int margin) {
        TextView view = new TextView(activity);
        view.setId(id);
        view.setSingleLine();
        view.setText(text);
        // -2 is WRAP_CONTENT for both sides; the same margin goes on the left and the right.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.leftMargin = margin;
        params.rightMargin = margin;
        row.addView(view, params);
        return view;
    }

    private static View sized(View view, int height) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    /** 重新量、重新排；height 为 0 时高度随内容 */
    private static void layout(View view, int width, int height) {
        // requestLayout first, so views laid out before are measured again instead of keeping
        // their old sizes; a height of 0 becomes UNSPECIFIED and the layout uses whatever height
        // was measured.
        view.requestLayout();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, height > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    private static Bitmap draw(VoiceDrawable voice) {
        // 48x48 matches the bounds the test sets on the drawable.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        voice.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 记下画出来的文字与基线 */
    private static final class Texts extends Canvas {
        final List<String> drawn = new ArrayList<>();
        final List<Float> ys = new ArrayList<>();

        /**
         * A 300x600 bitmap backs the canvas, the size of the empty list it records, so the real
         * drawing still has somewhere to go.
         */
        Texts() {
            super(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));
        }

        /**
         * Only this String overload is recorded, and the text is still drawn afterwards.
         */
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text);
            ys.add(y);
            super.drawText(text, x, y, paint);
        }
    }
}
