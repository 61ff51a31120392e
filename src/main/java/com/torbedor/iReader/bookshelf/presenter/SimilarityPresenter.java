/*
 * Drives the similar-books screen: it picks the source book, requests pages of similar books
 * through SimilarityBookFetcher, and reports show and expose events. Requests return through
 * SimilarityCallback, whose UI-thread tasks write page and totalCount directly, so those two
 * fields are shared with them. A refresh resets to page 1; a load more advances page before the
 * request, and ErrorTask steps it back on failure.
 */
package com.torbedor.iReader.bookshelf.presenter;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.bookshelf.bean.EventMapData;
import com.torbedor.iReader.bookshelf.cover.EventReporter;
import com.torbedor.iReader.bookshelf.similarity.SimilarityBookFetcher;
import com.torbedor.iReader.bookshelf.ui.fragment.SimilarityBookFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 找相似
 *
 */
public final class SimilarityPresenter extends FragmentPresenter<SimilarityBookFragment> {
    /**
     * Current page number, starting at 1; written here and by ErrorTask.
     */
    int page = 1;
    /**
     * Total match count from the last bound result, used by getTitleDesc.
     */
    int totalCount;

    /**
     * 每页数量
     */
    private int pageSize = 10;
    private String bookId;
    private String bookName ;

    private SimilarityBookFetcher request ;

    private int fromType = 1;
    //fromType 1是全局找相似

    public SimilarityPresenter(SimilarityBookFragment view) {
        super(view);
        request = new SimilarityBookFetcher();
    }



    @Override
    public final void onStart() {
        super.onStart();

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isViewAttached()) {
            int index = getView().getDefaultSelectIndex();
            // Takes the adapter's default-selected book only if the index is in range and its item
            // is non-null; otherwise no fetch starts and bookId stays unset.
            if (index < getView().getTopBookAdapter().getItemCount() && getView().getTopBookAdapter().getData(index) != null) {
                bookId = "" + getView().getTopBookAdapter().getData(index).bookId;
                bookName = getView().getTopBookAdapter().getData(index).bookName;
                fetchSimilarityBooks(true);
            }
        }
        EventMapData showEventMapData = new EventMapData();
        showEventMapData.page_type = "find_similar";
        showEventMapData.page_name = "找相似页面";
        showEventMapData.page_key = "";
        showEventMapData.cli_res_type = "show";
        ArrayMap<String, String> ext = new ArrayMap<>();
        // fromType 1 reports the source as top; any other value reports it as press.
        ext.put("source", isFromTotal() ? "top" : "press");
        showEventMapData.ext = ext;
        EventReporter.showEvent(showEventMapData, false);

    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    public final void setFromType(int from) {
        this.fromType = from;
    }

    public final boolean isFromTotal() {
        return fromType == 1;
    }

    public final void fetchSimilarityBooks(boolean isRefresh) {
        if (isRefresh) {
            //重置page
            page = 1;
        } else {
            // Load more shows the loading footer before advancing the page; a refresh does
            // neither.
            if (isViewAttached() && getView().getLoadingLayout() != null) {
                getView().getLoadingLayout().setViewVisibility(0);
            }
            page++;

        }
        // Each request gets its own callback holding isRefresh, so a later change of mode does not
        // affect replies already on their way.
        request.fetchSimilarityBooks(bookId, page, pageSize, new SimilarityCallback(this, isRefresh));
    }

    public final void showEventFetchSimilarityBook(boolean isResult) {
        EventMapData showEventMapData = new EventMapData();
        showEventMapData.page_type = "find_similar";
        showEventMapData.page_name = "找相似页面";
        showEventMapData.page_key = "";
        showEventMapData.cli_res_type = "expose";

        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("is_result", isResult ? "1" : "0");
        showEventMapData.ext = ext;

        List<EventMapData.Block> blocks = new ArrayList<>();

        EventMapData.Block block = new EventMapData.Block();
        block.type = "bk";
        block.id = bookId;
        block.name = bookName;
        block.pos = "";
        blocks.add(block);
        showEventMapData.blocks = blocks;
        EventReporter.showEvent(showEventMapData, false);
    }

    public final void setBookId(String bookId) {
        // Setting the same id does nothing; a new id restarts from page 1.
        if (!TextUtils.equals(bookId, this.bookId)) {
            this.bookId = bookId;
            fetchSimilarityBooks(true);
        }
    }

    public final String getBookId() {
        return bookId;
    }



    public final void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public final String getBookName() {
        return bookName;
    }

    public final String getTitleDesc() {
        if (isViewAttached()) {
            if (!TextUtils.isEmpty(bookName)) {
                String formattedBookName = bookName;
                //截断取前7位
                int length = formattedBookName.length();
                // Names longer than 7 characters are cut: a 10-character name keeps its first 7
                // and gains an ellipsis, then the title adds totalCount, such as 25. Returns null
                // when the view is detached or the name is empty.
                if (length > 7) {
                    formattedBookName = formattedBookName.substring(0, 7) + "...";
                }
                return "找到《" + formattedBookName + "》的相似书 " + totalCount + " 本";
            }
        }
        return null;
    }
}
