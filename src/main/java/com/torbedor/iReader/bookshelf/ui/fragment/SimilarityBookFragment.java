/*
 * Shows a screen of books similar to a chosen source book, made of a header strip of source books,
 * a scrolling list of results, and an empty or error page that takes the list's place. The
 * arguments read in onCreate decide which source books fill the strip and which one is
 * preselected. Whenever the strip reports a book, its name and id go to the presenter and its
 * cover is loaded. Refresh, load-more and retry each ask the presenter to fetch, while bindData,
 * setLoadingError and setLoadingNoData apply results to the views. An invisible first list row
 * tracks scrolling, so the header collapses and a floating cover snapshot moves with it.
 */
package com.torbedor.iReader.bookshelf.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.extend.swipeRefreshLayout.NumbSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.adapter.HeaderFooterAdapter;
import com.torbedor.iReader.bookshelf.adapter.SimilarityBookAdapter;
import com.torbedor.iReader.bookshelf.adapter.SimilarityMixAdapter;
import com.torbedor.iReader.bookshelf.bean.Book;
import com.torbedor.iReader.bookshelf.bean.EventMapData;
import com.torbedor.iReader.bookshelf.bean.SimilarityBookBean;
import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.bookshelf.cover.EventReporter;
import com.torbedor.iReader.bookshelf.cover.ImageUtils;
import com.torbedor.iReader.bookshelf.holder.SimilaritySingleBookHolder;
import com.torbedor.iReader.bookshelf.item.SimilarityBook;
import com.torbedor.iReader.bookshelf.presenter.SimilarityPresenter;
import com.torbedor.iReader.bookshelf.ui.widget.DispatchTouchFrameLayout;
import com.torbedor.iReader.bookshelf.ui.widget.EmptyViewGroup;
import com.torbedor.iReader.bookshelf.ui.widget.LoadingLayout;
import com.torbedor.iReader.bookshelf.ui.widget.MultiShapeView;
import com.torbedor.iReader.bookshelf.ui.widget.SimilarityBookHeaderBg;
import com.torbedor.iReader.bookshelf.ui.widget.SimilarityBookHeaderLayout;
import com.torbedor.iReader.bookshelf.ui.widget.SimilarityBookShowAnimator;
import com.torbedor.iReader.bookshelf.ui.widget.SuperRecyclerView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 找相似页面
 */
public class SimilarityBookFragment extends BaseFragment<SimilarityPresenter> implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * 根布局
     */
    FrameLayout rootLayout;
    /**
     * 触摸布局，分发事件
     */
    private DispatchTouchFrameLayout touchLayout;
    /**
     * 头布局
     */
    SimilarityBookHeaderLayout headerLayout;
    /**
     * 内容布局
     */
    SuperRecyclerView recyclerView;
    /**
     * RecyclerView的布局管理器
     */
    private LinearLayoutManager layoutManager;
    /**
     * 空布局
     */
    EmptyViewGroup emptyView;
    /**
     * 用于跟拖动效果，占位头
     */
    View headerPlaceholderView;
    /**
     * RecyclerView脚布局-加载更多，展示没有更多数据
     */
    LoadingLayout loadingLayout;
    /**
     * 视图适配
     */
    private HeaderFooterAdapter headerFooterAdapter;
    /**
     * 找相似适配器
     */
    private SimilarityMixAdapter similarityAdapter;
    /**
     * 顶部书籍适配器
     */
    private SimilarityBookAdapter topBookAdapter;
    /**
     * 顶部展示的书籍列表
     */
    private List<SimilarityBook> books;
    /**
     * 八角的图片
     */
    MultiShapeView snapView;
    /**
     * 默认选中书籍的位置
     */
    private int defaultSelectIndex;
    /**
     * 下拉刷新
     */
    NumbSwipeRefreshLayout swipeRefreshLayout;
    /**
     * 点击的书本位置
     */
    private int[] animLocation;
    /**
     * 展示动画
     */
    private SimilarityBookShowAnimator showAnimator;
    /**
     * 临时保存用户当前看的相似书
     */
    SimilarityBook tempSimilarityBook;

    /**
     * Binds the presenter at construction so onCreate and every listener can reach mPresenter
     * before any view exists.
     */
    public SimilarityBookFragment() {
        setPresenter(new SimilarityPresenter(this));
    }

    /**
     * Chooses the source books for the header strip from the arguments. With key_similarity_book
     * and fromType 2, it first tries books tied to the selected id, or the shelf's selected books
     * when there is no id, and falls back to the whole shelf when that yields nothing; any other
     * fromType takes the whole shelf. The preselected index becomes the position of the book whose
     * id matches key_similarity_book_select_id, and stays 0 when none match. With similaritySelect
     * instead, the strip holds just that one parcelled book and fromType is 1.
     */
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取参数
        if (getArguments() != null) {
            if (getArguments().containsKey("key_similarity_book")) {
                int fromType = getArguments().getInt("key_similarity_book", 1);
                int selectedBook = getArguments().getInt("key_similarity_book_select_id", -1);
                // Screen position the entrance animation starts from; onCreateView reads only its
                // second entry, the Y value.
                animLocation = getArguments().getIntArray("animLocation");
                //设置来源入口
                mPresenter.setFromType(fromType);
                if (fromType == 2) {
                    if (selectedBook > 0) {
                        books = PluginRely.getSelectOneSimilarityBooks(100, selectedBook);
                    } else {
                        books = PluginRely.getShelfSelectBooks();
                    }
                    if (books == null || books.size() <= 0) {
                        books = PluginRely.getShelfTotalBooks();
                    }
                } else {
                    books = PluginRely.getShelfTotalBooks();
                }
                if (books != null && books.size() > 0) {
                    if (selectedBook > 0) {
                        //选中书籍所在的位置作为默认选中位置
                        int size = books.size();
                        for (int i = 0; i < size; i++) {
                            if (books.get(i).bookId == selectedBook) {
                                defaultSelectIndex = i;
                                // Returning here only ends the search, since nothing follows the
                                // loop in onCreate.
                                return;
                            }
                        }
                    }
                }
            } else if (getArguments().containsKey("similaritySelect")) {
                SimilarityBook selectSimilarityBook = getArguments().getParcelable("similaritySelect");
                if (selectSimilarityBook != null) {
                    mPresenter.setFromType(1);
                    books = new ArrayList<>();
                    books.add(selectSimilarityBook);
                }
            }
        }
    }

    /**
     * Builds the whole view tree in code. touchLayout holds the header on top and the refresh
     * layout with the list below it, while snapView and emptyView are added to rootLayout after
     * touchLayout so they draw over it. Several listeners set here read headerLayout,
     * recyclerView, headerPlaceholderView and snapView when they fire, so those fields must be
     * assigned before scrolling starts.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        //根布局
        rootLayout = new FrameLayout(getActivity());
        rootLayout.setBackgroundColor(getResources().getColor(R.color.color_fcfcfc));
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //触摸布局
        touchLayout = new DispatchTouchFrameLayout(getActivity());
        rootLayout.addView(touchLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        headerLayout = new SimilarityBookHeaderLayout(getActivity());
        //顶部头布局
        touchLayout.addView(headerLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerLayout.mHeaderBg.getMaxHeight()));
        //顶部书籍适配器
        topBookAdapter = new SimilarityBookAdapter(mPresenter);
        //点击书籍时滚动到对应位置
        topBookAdapter.setOnSelectPositionCallback(new SimilaritySingleBookHolder.OnSelectPositionCallback() {
            @Override
            public void callback(int position) {
                // Clicking a book in the strip asks the strip's layout manager to scroll that
                // position into its selected place.
                if (headerLayout.mLayoutManager != null) {
                    headerLayout.mLayoutManager.scrollToClickView(position);
                }
            }
        });
        //返回直接关闭页面
        headerLayout.mTitleLayout.mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // Skipped while PluginRely.inQuickClick() is true, so a repeated tap does not call
                // finish again.
                if (!PluginRely.inQuickClick()) {
                    finish();
                }
            }
        });
        headerLayout.mBookRecyclerView.setAdapter(topBookAdapter);
        headerLayout.setOnSnapBookCallback(new SimilarityBookHeaderLayout.OnSnapBookInfoCallback() {
            @Override
            public void callback(SimilarityBook book) {
                // The book is stored even when null, so a later null snap clears the choice and
                // the title-click handler falls back to headerLayout.getSnapSimilarityBook().
                tempSimilarityBook = book;
                if (book != null && mPresenter != null) {
                    mPresenter.setBookName(book.bookName);
                    mPresenter.setBookId(String.valueOf(book.bookId));
                    updateCoverImage();
                }
            }
        });
        // Strip data is set only when onCreate found books; the selected position goes to the
        // layout manager before the adapter is filled and refreshed.
        if (books != null) {
            //给默认的选中书籍位置
            headerLayout.mLayoutManager.setSelectPosition(defaultSelectIndex);
            topBookAdapter.setData(books);
            topBookAdapter.notifyDataSetChanged();
        }
        //动态避开沉浸
        if(getIsImmersive()){
            // In immersive mode the title bar is pushed down by the status bar height; the cast
            // requires the title bar's layout params to be RelativeLayout.LayoutParams.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.mTitleLayout.getLayoutParams();
            layoutParams.topMargin = PluginRely.getStatusBarHeight();
            headerLayout.mTitleLayout.setLayoutParams(layoutParams);
        }
        recyclerView = new SuperRecyclerView(getActivity());
        recyclerView.setLocationChangeListener(new SuperRecyclerView.LocationChangeListener() {
            @Override
            public void onChanged( int dx, int dy) {
                // Keeps the header in step with the list. While the placeholder is the first
                // visible child, progress is its visible share: a bottom of 300 on a 600-pixel
                // placeholder gives 0.5. The header background is sized to status bar plus
                // placeholder bottom plus collapsed height. Because the list starts that collapsed
                // height, plus any status bar, below the top, the background's lower edge lines up
                // with the placeholder's lower edge; with min 150 and no status bar that is 450.
                if (recyclerView != null && headerLayout != null && headerPlaceholderView != null) {
                    // Skips work until the header has been measured, since the sizes below come
                    // from its layout.
                    if (headerLayout.getMeasuredHeight() > 0) {
                        //第一个必须为headerPlaceView
                        View firstView = recyclerView.getChildAt(0);
                        if (firstView != null) {
                            //沉浸式时需要计算一个状态栏的高度
                            int statusBarHeight = 0;
                            if(getIsImmersive()){
                                statusBarHeight = PluginRely.getStatusBarHeight();
                            }
                            //如果是headerView
                            if (firstView == headerPlaceholderView) {
                                // The snapshot moves only on actual vertical movement; a dy of 0
                                // still resizes the background below.
                                if (Math.abs(dy) > 0) {
                                    snapView.setVisibility(View.VISIBLE);
                                    //意味着开始滚动RecyclerView的内容
                                    float progress = (float) firstView.getBottom() / (float) firstView.getMeasuredHeight();
                                    updateSnapProgress(progress);
                                }
                                SimilarityBookHeaderBg headerBg = headerLayout.mHeaderBg;
                                int headerMinHeight = headerLayout.mHeaderBg.getMinHeight();
                                headerBg.setHeight(statusBarHeight + (firstView.getBottom() + headerMinHeight));
                            } else {
                                //占位头已滚出屏幕，头部收起
                                updateSnapProgress(0);
                                // Once the placeholder has scrolled off, progress 0 hides the
                                // snapshot and the background is held at its collapsed height.
                                headerLayout.mHeaderBg.setHeight(statusBarHeight + headerLayout.mHeaderBg.getMinHeight());
                            }
                        }
                    }
                }
            }
        });
        recyclerView.setOnScrollStateChangeListener(new SuperRecyclerView.OnScrollStateChangeListener() {
            @Override
            public void onScrollStateChange( RecyclerView view, int newState) {
                if (recyclerView != null && headerLayout != null && headerPlaceholderView != null) {
                    if (headerLayout.getMeasuredHeight() > 0) {
                        // When scrolling stops with the placeholder still first, the header snaps
                        // to a full state. If the placeholder's bottom is past half the header's
                        // maximum height, scrolling by bottom minus height, which is zero or
                        // negative, brings the whole placeholder back. Otherwise, scrolling by
                        // bottom pushes it fully off. With max 600 and height 600, bottom 400
                        // scrolls by -200 and expands, while bottom 200 scrolls by 200 and
                        // collapses.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            View child = recyclerView.getChildAt(0);
                            if (child != null && child == headerPlaceholderView) {
                                if (child.getBottom() > headerLayout.getHeaderMaxHeight() / 2) {
                                    recyclerView.smoothScrollBy(0, child.getBottom() - child.getHeight());
                                } else {
                                    recyclerView.smoothScrollBy(0, child.getBottom());
                                }
                            }
                        }
                    }
                }
            }
        });
        recyclerView.setAutoLoadMoreEnable(true);
        recyclerView.setLoadMoreListener(new SuperRecyclerView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Fetches the next page only while the list is not marked as out of data;
                // otherwise the footer shows state 2, the state bindData and setLoadingNoData use
                // when paging has ended.
                if (mPresenter != null && !recyclerView.isNoMoreData()) {
                    //加载更多
                    mPresenter.fetchSimilarityBooks(false);
                } else {
                    loadingLayout.setViewVisibility(2);
                }
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        //下拉刷新包裹layout
        FrameLayout.LayoutParams lpRefresh = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        swipeRefreshLayout = new NumbSwipeRefreshLayout(getActivity());
        swipeRefreshLayout.setColorSchemeColors(0xffe8554d);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setSwipeableChildren(recyclerView);
        //移动内容
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int headerMinHeight = headerLayout.mHeaderBg.getMinHeight();
        //动态避开沉浸
        int statusBarHeight = 0;
        if(getIsImmersive()){
            statusBarHeight = PluginRely.getStatusBarHeight();
        }
        // The list area starts below the collapsed header and any status bar; the expanded part of
        // the header is covered by the placeholder row instead.
        contentLp.topMargin = headerMinHeight+statusBarHeight;
        swipeRefreshLayout.addView(recyclerView, lpRefresh);
        touchLayout.addView(swipeRefreshLayout, contentLp);

        touchLayout.setHeaderView(headerLayout);
        touchLayout.setScrollView(swipeRefreshLayout);

        similarityAdapter = new SimilarityMixAdapter(mPresenter);
        // The result adapter is wrapped so the placeholder header and the loading footer sit
        // around its rows; this wrapper is what recyclerView.getAdapter() returns in bindData.
        headerFooterAdapter = new HeaderFooterAdapter(similarityAdapter);
        recyclerView.setAdapter(headerFooterAdapter);

        //添加头布局
        headerPlaceholderView = new View(getActivity());
        // The placeholder matches the header's maximum height, less the status bar in immersive
        // mode. bindData reapplies the same value on each refresh, and the refresh spinner is
        // offset to start at it.
        int headerMaxHeight = headerLayout.getHeaderMaxHeight();
        if(getIsImmersive()){
            headerMaxHeight = headerLayout.getHeaderMaxHeight() - PluginRely.getStatusBarHeight();
        }
        headerPlaceholderView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, headerMaxHeight));

        //添加脚布局
        loadingLayout = new LoadingLayout(getActivity());
        // The footer is 72 dp tall, converted to pixels for the current display.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, CommonUtils.dipToPixel(getActivity(), 72));
        loadingLayout.setLayoutParams(layoutParams);
        headerFooterAdapter.addHeaderView(headerPlaceholderView);
        headerFooterAdapter.addFooterView(loadingLayout);
        loadingLayout.setRecommendMoreListener(new LoadingLayout.OnRecommendMoreListener() {
            @Override
            public void recommendMore() {
                // The footer's recommend-more action asks the presenter for another page, not a
                // refresh.
                if (mPresenter != null) {
                    mPresenter.fetchSimilarityBooks(false);
                }
            }
        });

        //设置下拉刷新的偏移量大小，重点
        swipeRefreshLayout.setProgressViewOffset(false, headerMaxHeight, headerMaxHeight + 100);


        //动画以及切换不同的八角或书籍时，会使用的View
        snapView = new MultiShapeView(getActivity());
        // The snapshot starts at zero size and hidden; the first updateSnapProgress call gives it
        // its real size and start position.
        rootLayout.addView(snapView, new FrameLayout.LayoutParams(0, 0));
        snapView.setVisibility(View.GONE);

        //标题栏选中书籍
        headerLayout.mTitleLayout.mSelectSimilarityBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                if (PluginRely.inQuickClick()) {
                    return;
                }
                if (mPresenter != null) {
                    // Uses the book last reported by the strip, or else the header's current snap
                    // book; with neither, nothing opens. The picker page receives the current
                    // book's id, and its result comes back through handleSelectResult via
                    // onActivityResult or onFragmentResult.
                    if (tempSimilarityBook == null) {
                        tempSimilarityBook = headerLayout.getSnapSimilarityBook();
                        if (tempSimilarityBook == null) {
                            return;
                        }
                    }
                    //转场--三级页选择的书籍
                    Bundle bundle = new Bundle();
                    bundle.putInt("jumpFrom", 1);
                    bundle.putString("selectedBookId",String.valueOf(tempSimilarityBook.bookId));
                    PluginRely.startActivityOrFragmentForResult(getActivity(), "plugin://pluginwebdiff_group/InsertBookFragment", bundle, 65536,false);
                    EventMapData mapData = new EventMapData();
                    mapData.page_type = "find_similar";
                    mapData.page_name = "找相似页面";
                    mapData.page_key = "";
                    mapData.cli_res_type = "search";
                    EventReporter.clickEvent(mapData, false);
                }
            }
        });
        //空布局
        emptyView = new EmptyViewGroup(getActivity());

        FrameLayout.LayoutParams emptyViewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        //空布局跟内容一样--动态避开沉浸
        // The empty view starts below the fully expanded header, unlike the list, which starts
        // below the collapsed one.
        emptyViewLp.topMargin = headerLayout.mHeaderBg.getMaxHeight()+statusBarHeight;
        // Added last, so it draws above the snapshot and the list.
        rootLayout.addView(emptyView, emptyViewLp);
        emptyView.setReFetchListener(new EmptyViewGroup.IReFetchDataListener() {
            @Override
            public void reFetchData() {
                if (mPresenter != null) {
                    // Retry from the empty or error page asks for a refresh fetch, the same call
                    // onRefresh makes.
                    mPresenter.fetchSimilarityBooks(true);
                }
            }
        });

        //添加听书入口
        handleAudioPlayEntry(false);

        //处理动画兼容
        if (animLocation != null && animLocation.length > 1) {
            //开启动画
            rootLayout.setBackgroundColor(getResources().getColor(R.color.color_00fcfcfc));
            //Y轴位置
            int y = animLocation[1];


            //先把原位置隐藏掉
            headerLayout.mBookRecyclerView.setVisibility(View.GONE);
            // Along with the strip above, the title and the whole header are hidden and the empty
            // page made transparent; onAnimationEnd below restores each of these.
            headerLayout.mTitleLayout.setVisibility(View.INVISIBLE);
            headerLayout.setVisibility(View.GONE);
            emptyView.setAlpha(0);


            // The start Y is shifted by a fixed offset and, in immersive mode, by the status bar
            // height before going to the animator.
            int newY = y - 348 + (getIsImmersive() ? PluginRely.getStatusBarHeight() : 0);

            // The animator is created once and kept in a field so onDestroy can stop it.
            if (showAnimator == null) {
                showAnimator = new SimilarityBookShowAnimator();
            }
            //重置位置
            showAnimator.showAnimation(headerLayout.mBookRecyclerView);

            //设置透明度为0
            swipeRefreshLayout.setAlpha(0);
            // The list container is made visible but fully transparent, so it starts the animation
            // unseen.
            swipeRefreshLayout.setVisibility(View.VISIBLE);

            //一起开始动画
            showAnimator.startAnimator(newY, headerLayout, swipeRefreshLayout, emptyView, new SimilarityBookShowAnimator.CallBack() {
                @Override
                public void onAnimationEnd() {
                    // Returns early if the header is gone by the time the animation ends.
                    if (headerLayout == null) {
                        return;
                    }
                    // Restores the opaque root background and gives the list the color_00fcfcfc
                    // resource that the root used during the animation.
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.color_fcfcfc));
                    recyclerView.setBackgroundColor(getResources().getColor(R.color.color_00fcfcfc));
                    headerLayout.mBookRecyclerView.setVisibility(View.VISIBLE);
                    emptyView.setAlpha(1);
                    swipeRefreshLayout.setAlpha(1);
                    if (headerLayout.mTitleLayout != null) {
                        headerLayout.mTitleLayout.setVisibility(View.VISIBLE);
                    }
                }
            }, rootLayout);
        }
        return rootLayout;
    }

    /**
     * Only delegates; no fragment fields are saved, so the source books and selection are rebuilt
     * from the arguments in onCreate.
     */
    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored( Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * 根据头部展开进度更新封面快照的位置、缩放与透明度
     *
     * @param progress
     */
    private void updateSnapProgress(float progress) {
        // Does nothing until the header reports it is initialised, or while neither a stored book
        // nor the header's temporary book exists.
        if (headerLayout.isInit()) {
            if (tempSimilarityBook == null) {
                tempSimilarityBook = headerLayout.getTempSimilarityBook();
                if (tempSimilarityBook == null) {
                    return;
                }
            }
            headerLayout.setProgress(progress);
            // The snapshot is visible only strictly between 0 and 1 and is hidden at both ends.
            if (progress >= 1) {
                snapView.setVisibility(View.GONE);
            } else if (progress <= 0) {
                snapView.setVisibility(View.GONE);
            } else {
                snapView.setVisibility(View.VISIBLE);
            }
            // A zero width or height means the snapshot has not been laid out since it was added
            // at 0 x 0. This first call therefore sets its pivot to the top-left corner, its start
            // scale and position, and its real size, and loads the cover.
            if (snapView.getWidth() == 0 || snapView.getHeight() == 0) {
                snapView.setPivotX(0);
                snapView.setPivotY(0);
                snapView.setScaleX(headerLayout.mSnapViewScale);
                snapView.setScaleY(headerLayout.mSnapViewScale);
                snapView.setX(headerLayout.mSnapViewStartX);
                snapView.setY(headerLayout.mSnapViewStartY);
                ViewGroup.LayoutParams layoutParams = snapView.getLayoutParams();
                layoutParams.width = headerLayout.mSnapViewWidth;
                layoutParams.height = headerLayout.mSnapViewHeight;
                snapView.setLayoutParams(layoutParams);
                updateCoverImage();
            }
            // Position and scale interpolate linearly from the end values at progress 0 to the
            // start values at progress 1: with startX 40, endX 200 and progress 0.25, x is 200 +
            // (40 - 200) * 0.25 = 160. Alpha follows progress directly.
            snapView.setX(headerLayout.mSnapViewEndX + (headerLayout.mSnapViewStartX - headerLayout.mSnapViewEndX) * progress);
            snapView.setY(headerLayout.mSnapViewEndY + (headerLayout.mSnapViewStartY - headerLayout.mSnapViewEndY) * progress);
            float scale = headerLayout.mSnapEndScale + (headerLayout.mSnapViewScale - headerLayout.mSnapEndScale) * progress;
            snapView.setScaleX(scale);
            snapView.setScaleY(scale);
            snapView.setAlpha(progress);
            // The title bar's book name is refreshed from the presenter on every progress update.
            headerLayout.mTitleLayout.mBookName.setText(mPresenter.getBookName());
        }
    }

    /**
     * Shows the default cover on both the floating snapshot and the title bar's book view, then
     * starts loading the stored book's cover into each. Does nothing without a stored book, header
     * and snapshot.
     */
    final void updateCoverImage() {
        if (tempSimilarityBook != null && headerLayout != null && snapView != null) {
            snapView.setBgDrawable(headerLayout.getContext().getResources().getDrawable(R.drawable.cover_default2));
            headerLayout.mTitleLayout.mBookView.setBgDrawable(headerLayout.getContext().getResources().getDrawable(R.drawable.cover_default2));
            //使用quick方式加载封面
            ImageUtils.loadImageQuick(snapView, tempSimilarityBook.bookCoverPath);
            ImageUtils.loadImageQuick(headerLayout.mTitleLayout.mBookView, tempSimilarityBook.bookCoverPath);
        }
    }


    /**
     * 绑定数据
     *
     * @param isRefresh
     * @param data
     */
    public void bindData(boolean isRefresh, SimilarityBookBean data) {
        // Both loading indicators are cleared first, whatever the outcome.
        recyclerView.setLoadingMore(false);
        swipeRefreshLayout.setRefreshing(false);
        // A null result or a null book list counts as no data and goes to setLoadingNoData in the
        // same mode.
        if (data != null && data.books != null) {
            setEmptyViewVisibility(false);
            if (isRefresh) {
                recyclerView.setIsNoMoreData(false);
                //由于沉浸适配，这里需要单独更新一下头布局的高度
                int maxHeight = headerLayout.getHeaderMaxHeight() - (getIsImmersive() ? PluginRely.getStatusBarHeight() : 0);
                // Resets the placeholder height through the wrapper adapter, using the value the
                // placeholder got in onCreateView.
                headerFooterAdapter.setHeaderHeight(maxHeight);
                // A title row, styleType 12 and named from the presenter's title text, is inserted
                // at index 0 of the received list itself before it becomes the adapter's data;
                // this is the row the paging check below subtracts.
                Book book = new Book();
                book.name = mPresenter.getTitleDesc();
                book.styleType = 12;
                data.books.add(0, book);
                similarityAdapter.setData(data.books);
                if (mPresenter != null) {
                    mPresenter.showEventFetchSimilarityBook(true);
                }
            } else {
                // Appended pages get no title row, so only the first page of a refresh adds one.
                similarityAdapter.addData(data.books);
                // Paging ends once the book rows, the adapter's item count less the title row,
                // reach the server's totalCount. The footer then switches to the same state used
                // when no more data is found.
                if (similarityAdapter.getItemCount() - 1 >= data.totalCount) {
                    recyclerView.setIsNoMoreData(true);
                    loadingLayout.setViewVisibility(2);
                } else {
                    // Otherwise the footer shows state 3 and load-more stays enabled.
                    recyclerView.setIsNoMoreData(false);
                    loadingLayout.setViewVisibility(3);
                }
            }
            // Refreshes through the header-footer wrapper, so the placeholder, the rows and the
            // footer are all rebound.
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            setLoadingNoData(isRefresh);
        }
    }

    /**
     * 加载过程中出现错误
     * @param isRefresh
     */
    public void setLoadingError(boolean isRefresh) {
        // On a refresh error, the list gives way to the network-error page with a retry tip; on a
        // load-more error, the list stays and the footer shows state 1.
        if (isRefresh) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (emptyView != null) {
                setEmptyViewVisibility(true);
                //展示网络错误页面
                emptyView.handleEmptyView(EmptyViewGroup.EMPTY_VIEW_STATE_NET_ERROR, "点击重新加载");
            }
            if (mPresenter != null) {
                mPresenter.showEventFetchSimilarityBook(false);
            }
        } else {
            if (loadingLayout != null) {
                setEmptyViewVisibility(false);
                loadingLayout.setViewVisibility(1);
            }
        }
    }

    /**
     * 记载获取到的找相似书籍内容为空
     * @param isRefresh
     */
    public void setLoadingNoData(boolean isRefresh) {
        // On a refresh, the empty page shows a tip naming the current book; on load-more, the list
        // stays and the footer switches to state 2.
        if (isRefresh) {
            if (emptyView != null) {
                setEmptyViewVisibility(true);
                //展示空数据页面，书名太长时截断并加上省略号
                String tip = "未找到《%s》的相似书\n换本书试试吧";
                String bookName = mPresenter.getBookName();
                if (bookName != null) {
                    // Names longer than 8 characters are cut to their first 8 plus "...", so a
                    // 10-character name shows 8 characters and the dots. A null name is left as
                    // is, and String.format prints it as null.
                    bookName = bookName.length() > 8 ? bookName.substring(0, 8) + "..." : bookName;
                }
                tip = String.format(tip, bookName);
                emptyView.handleEmptyView(EmptyViewGroup.EMPTY_VIEW_STATE_NO_DATA_ONLY_TIPS, tip);
            }
            if (mPresenter != null) {
                mPresenter.showEventFetchSimilarityBook(false);
            }
        } else {
            if (loadingLayout != null) {
                setEmptyViewVisibility(false);
                loadingLayout.setViewVisibility(2);
            }
        }
    }

    /**
     * 设置空布局的可见属性
     *
     * @param visible
     */
    public void setEmptyViewVisibility(boolean visible) {
        // The list and the empty page are kept mutually exclusive, one visible and the other gone.
        recyclerView.setVisibility(visible ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the strip adapter, which stays null until onCreateView has run.
     */
    public SimilarityBookAdapter getTopBookAdapter() {
        return topBookAdapter;
    }

    /**
     * Returns the stored book, null until the strip, the title click or a picker result supplies
     * one.
     */
    public SimilarityBook getTempSimilarityBook() {
        return tempSimilarityBook;
    }

    /**
     * Results from both an activity and a fragment route into handleSelectResult; the request code
     * is not checked.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleSelectResult(resultCode, data);
    }

    @Override
    protected void onFragmentResult( int requestCode, int resultCode,  Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        handleSelectResult(resultCode, data);
    }


    /**
     * Applies a book picked on the page opened from the title bar. Only result code 16777222 with
     * a similaritySelect book in the extras is handled; anything else is ignored.
     */
    private void handleSelectResult(int resultCode, Intent data) {
        switch (resultCode) {
            case 16777222:
                if (data != null && data.getExtras() != null) {
                    if (mPresenter != null && headerLayout != null) {
                        Bundle b = data.getExtras();
                        if (b.containsKey("similaritySelect")) {
                            final SimilarityBook similarityBook = b.getParcelable("similaritySelect");
                            if (similarityBook != null) {
                                if (topBookAdapter != null) {
                                    //是否已经添加过了
                                    boolean hasSave = false;
                                    //更新一次适配器的内容，一样加入进去，需要判断选择返回的数据在了不在适配器里
                                    int resultPosition = 0;
                                    // Searches the strip for a book with the same id, skipping
                                    // null entries; the first match gives the position to select.
                                    if (topBookAdapter.getList() != null) {
                                        int size = topBookAdapter.getList().size();
                                        SimilarityBook loopBook;
                                        for (int i = 0; i < size; i++) {
                                            loopBook = topBookAdapter.getList().get(i);
                                            if (loopBook == null) {
                                                continue;
                                            }
                                            //返回那本书是在适配器里面的
                                            if (similarityBook.bookId == loopBook.bookId) {
                                                resultPosition = i;
                                                hasSave = true;
                                                break;
                                            }
                                        }
                                    }
                                    //更新tempSimilarityBook
                                    tempSimilarityBook = similarityBook;
                                    // The list is scrolled to its top and the header set to full
                                    // progress, showing the strip again.
                                    if (recyclerView != null) {
                                        recyclerView.scrollToPosition(0);
                                        headerLayout.setProgress(1);
                                        headerLayout.mBookRecyclerView.setVisibility(View.VISIBLE);
                                    }
                                    // A book not already in the strip replaces the strip's whole
                                    // list as its only entry, selected at position 0.
                                    if (!hasSave) {
                                        List<SimilarityBook> books = new ArrayList<>();
                                        books.add(similarityBook);
                                        //set select 高亮 - 上浮
                                        headerLayout.mLayoutManager.setSelectPosition(0);
                                        topBookAdapter.setData(books);
                                        headerLayout.mBookRecyclerView.getAdapter().notifyDataSetChanged();
                                    } else {
                                        //已在适配器里，直接选中
                                        if (getHandler() != null) {
                                            // An existing book is reselected only while
                                            // getHandler() returns non-null.
                                            headerLayout.mLayoutManager.setSelectPosition(resultPosition);
                                            headerLayout.mBookRecyclerView.getAdapter().notifyDataSetChanged();
                                        }
                                    }
                                    // As with a snap from the strip, the presenter receives the
                                    // new name and id, and both covers are reloaded.
                                    mPresenter.setBookName(similarityBook.bookName);
                                    mPresenter.setBookId(String.valueOf(similarityBook.bookId));
                                    updateCoverImage();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running entrance animation, then removes the audio entry that onCreateView
        // added.
        if (showAnimator != null) {
            showAnimator.stopAnimator();
        }
        //移除听书入口
        handleAudioPlayEntry(true);
    }


    @Override
    public void onRefresh() {
        // Called by the swipe layout on pull-down; asks the presenter to fetch with true, the same
        // call the empty page's retry makes.
        if (mPresenter != null) {
            mPresenter.fetchSimilarityBooks(true);
        }
    }

    /**
     * Shows the refresh spinner without a pull gesture.
     */
    public void setRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    /**
     * 听书入口 - 添加或移除
     * */
    public void handleAudioPlayEntry(boolean isEnable){
        //版本号不低于680时才有听书入口
        if(CommonUtils.getVersionCode() >= 680 && headerLayout.mTitleLayout.mVoiceLayout != null){
            // True removes the entry from the title bar's voice layout and false adds it;
            // onCreateView passes false and onDestroy passes true. Both need a version code of 680
            // or higher and a voice layout, and headerLayout must already exist.
            if(isEnable){
                PluginRely.removeViewAudioPlayEntry(headerLayout.mTitleLayout.mVoiceLayout);
            }else{
                PluginRely.addViewAudioPlayEntry(headerLayout.mTitleLayout.mVoiceLayout);
            }
        }
    }

    /**
     * Index chosen in onCreate for the strip's first selection; 0 when no id matched.
     */
    public int getDefaultSelectIndex() {
        return defaultSelectIndex;
    }
}
