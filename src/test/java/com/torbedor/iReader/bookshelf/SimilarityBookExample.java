/*
 * Runnable example that hosts the similarity page like PageHarness does, but takes its options
 * from system properties. It waits for the first load, then prints the carousel books, the snapped
 * book, and the empty-view tip when the list is hidden. It also prints every title and book row by
 * binding fresh holders from the list adapter. Finally it renders the decor view into a PNG, using
 * native graphics mode so the drawing produces real pixels.
 */
package com.torbedor.iReader.bookshelf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.holder.holderview.SimilarityBookLayout;
import com.torbedor.iReader.bookshelf.holder.holderview.SimilarityBookTitleLayout;
import com.torbedor.iReader.bookshelf.item.SimilarityBook;
import com.torbedor.iReader.bookshelf.ui.fragment.SimilarityBookFragment;
import com.torbedor.iReader.bookshelf.ui.widget.EmptyViewGroup;
import com.torbedor.iReader.bookshelf.ui.widget.SimilarityBookHeaderLayout;
import com.torbedor.iReader.bookshelf.ui.widget.SuperRecyclerView;
import com.torbedor.iReader.plugin.PluginRely;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import bookserver.BookServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动示例：做宿主的那部分（起书城替身、开 Activity、加找相似页面），然后打印页面上显示的内容。
 * mvn -q test -Dtest=SimilarityBookExample -Dsurefire.failIfNoSpecifiedTests=false
 * 设置：example.fromType（1 书架全部，2 选中的书）、example.selectId、example.select（单本书进入）、example.animY（入场动画）。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarityBookExample {

    @Test
    public void open() throws Exception {
        // Prints whatever ensureRunning returns before the page is created.
        System.out.println("book server: " + BookServer.ensureRunning());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(0x7f7f0001);
        activity.setContentView(container);

        SimilarityBookFragment fragment = new SimilarityBookFragment();
        fragment.setArguments(arguments());
        activity.getFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();

        SuperRecyclerView list = find(fragment.getView(), SuperRecyclerView.class);
        // Loops while only the placeholders exist and the list is visible, the same rule as
        // PageHarness.open. 400 rounds of at least 20 ms real sleep give the network at least 8
        // seconds.
        for (int i = 0; i < 400 && (list.getAdapter().getItemCount() <= 2 && list.getVisibility() == View.VISIBLE); i++) {
            settle();
        }
        // One more settle lets the messages that the load's completion posted run.
        settle();

        // getList may be null, in which case the carousel section prints no books.
        List<SimilarityBook> shelf = fragment.getTopBookAdapter().getList();
        System.out.println("carousel:");
        if (shelf != null) {
            for (SimilarityBook book : shelf) {
                System.out.println("  " + book.bookId + " " + book.bookName);
            }
        }
        SimilarityBook selected = find(fragment.getView(), SimilarityBookHeaderLayout.class).getSnapSimilarityBook();
        // When no book is snapped, "-" is printed instead.
        System.out.println("selected: " + (selected == null ? "-" : selected.bookId + " " + selected.bookName));
        if (list.getVisibility() != View.VISIBLE) {
            EmptyViewGroup empty = find(fragment.getView(), EmptyViewGroup.class);
            // Prints the first TextView inside the empty view in preorder. If the empty view or
            // its text is missing, a placeholder label is printed.
            TextView tip = empty == null ? null : find(empty, TextView.class);
            System.out.println("page shows: " + (tip == null ? "(empty view)" : tip.getText()));
        }
        printRows(list);
        writePicture(activity);
    }

    private static Bundle arguments() {
        Bundle bundle = new Bundle();
        String select = System.getProperty("example.select");
        // example.select takes precedence, and the other properties are ignored. If no shelf book
        // has that id, the bundle stays empty; if several match, the last one wins.
        if (select != null) {
            for (SimilarityBook book : PluginRely.getShelfTotalBooks()) {
                if (String.valueOf(book.bookId).equals(select)) {
                    bundle.putParcelable("similaritySelect", book);
                }
            }
            return bundle;
        }
        // fromType defaults to "1". A non-numeric value makes Integer.parseInt throw
        // NumberFormatException and fails the run.
        bundle.putInt("key_similarity_book", Integer.parseInt(System.getProperty("example.fromType", "1")));
        String selectId = System.getProperty("example.selectId");
        if (selectId != null) {
            bundle.putInt("key_similarity_book_select_id", Integer.parseInt(selectId));
        }
        String animY = System.getProperty("example.animY");
        if (animY != null) {
            // Only the y coordinate is configurable; x is always 0.
            bundle.putIntArray("animLocation", new int[]{0, Integer.parseInt(animY)});
        }
        return bundle;
    }

    /** 让主线程跑完已到的消息，给网络线程一点时间 */
    private static void settle() throws InterruptedException {
        // This sleeps 20 ms of real time per round, versus 10 ms in PageHarness.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }

    /** 按列表适配器逐行绑定（与 RecyclerView 绑定时一样），打印每一行显示的文字 */
    private static void printRows(SuperRecyclerView list) {
        // Fresh holders are created and bound off-screen, so rows print even when they are not
        // laid out.
        RecyclerView.Adapter rows = list.getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            int type = rows.getItemViewType(i);
            // Only view types 11 and 12 are bound. Every other type, including the placeholders,
            // is skipped.
            if (type != 11 && type != 12) {
                continue;
            }
            RecyclerView.ViewHolder holder = rows.createViewHolder(list, type);
            rows.bindViewHolder(holder, i);
            View row = holder.itemView;
            if (row instanceof SimilarityBookTitleLayout) {
                System.out.println("title: " + ((SimilarityBookTitleLayout) row).mTitleView.getText());
            } else if (row instanceof SimilarityBookLayout) {
                SimilarityBookLayout book = (SimilarityBookLayout) row;
                StringBuilder tags = new StringBuilder();
                for (int t = 0; t < book.mSimilarityTagLayout.getChildCount(); t++) {
                    // Tag texts are joined with "/", so tags A and B print as "A/B".
                    tags.append(t > 0 ? "/" : "").append(((TextView) book.mSimilarityTagLayout.getChildAt(t)).getText());
                }
                // The tag list is shown when its layout is visible; otherwise the book description
                // is shown.
                String detail = book.mSimilarityTagLayout.getVisibility() == View.VISIBLE
                        ? "tags " + tags : "desc " + book.mBookDesc.getText();
                System.out.println("  " + book.mBookName.getText() + " | " + detail + " | "
                        + book.mBookOtherInfo.getText() + " | [" + book.mBookReadBtn.getText() + "]");
            }
        }
    }

    /** 把页面画成 PNG，写到 target/ */
    private static void writePicture(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView();
            // At least 1 px on each side, because Bitmap.createBitmap rejects a zero width or
            // height.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target", "similarity-page.png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("picture: " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("picture not written: " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return (V) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
