/*
 * Wraps a caller's adapter so the list can show header views before its items and footer views
 * after them, and can make chosen items span a whole row. setAdapter installs an AutoLoadAdapter
 * that maps each list position to a header, a wrapped item (index minus the enabled header count)
 * or a footer. setLayoutManager records the manager kind, which drives the visible-position
 * lookups and the full-width spans for grid and staggered layouts. The scroll listener added in
 * init calls LoadMoreListener.onLoadMore near the end of the list; mIsLoadingMore blocks repeat
 * calls until notifyMoreFinish clears it. onDraw can also paint a no-data message under the first
 * child and a logo band at the bottom.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.bookshelf.cover.MemoryUtil;
import com.torbedor.iReader.bookshelf.listener.BitmapScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName：SuperRecyclerView.java
 * @Description：可拓展的RecycleView
 */

public class SuperRecyclerView extends RecyclerView {
    /** 待添加的是header */
    public static final int BLOCK_VIEW_TYPE_HEADER  = 0;
    /** 待添加的是footer */
    public static final int BLOCK_VIEW_TYPE_FOOTER  = 1;
    /** 待添加是特殊类型-例如横行的 */
    public static final int BLOCK_VIEW_TYPE_SPECIAL = 2;
    /** 待添加的是内部adapter声明的*/
    public static final int BLOCK_VIEW_TYPE_DEFAULT = -1;
    /** 默认不足5条数据时加载更多*/
    public static final int DEFAULT_PRELOAD_COUNT = 5;

    /**
     * The wrapper actually handed to RecyclerView, so getAdapter() returns it; it is null while no
     * adapter is set.
     */
    AutoLoadAdapter mAutoLoadAdapter;
    /**
     * The caller's adapter, the same object the wrapper holds; isFooterPosition reads its count.
     */
    private RecyclerView.Adapter mItemAdapter;
    //basic config
    ELayoutManagerType mLayoutManagerType = ELayoutManagerType.LayoutManager_List;//layoutmanager type
    private boolean mIsHeaderEnable = true;//是否启用头部(headerlayout)
    boolean mIsFooterEnable = true;//是否启用footer(footerlayout)

    /**
     * Kept in step with mHeaderList by addHeaderView. Counts only grow, and each add counts even
     * if the same view is added twice.
     */
    private int mHeaderCount = 0;//headerview的数量
    private int mFooterCount = 0;//footerview的数量
    private List<View> mHeaderList = new ArrayList<>();//headerview的集合
    private List<View> mFooterList = new ArrayList<>();//footerview的集合

    /**
     * The dy of the latest onScrolled call; a negative value means the last movement was upward.
     */
    int mLocationY;
    //listener
    LocationChangeListener mLocationListener;//滑动时监听，实时拿到sy
    OnScrollStateChangeListener mScrollStateChangeListener;//滑动seatechange监听
    boolean mIsLoadingMore;//是否正在加载更多？防止onscroll中触发重复请求
    LoadMoreListener mListener;//加载更多的listener，需要外部处理
    boolean mIsNoMoreData;//是否还有更多数据
    /**
     * Reused output buffer for the staggered manager's per-span first and last positions,
     * reallocated when the span count changes.
     */
    private int[] mLastPositionArray;
    //支持行布局
    private List<Integer> mSpecialPositions;
    private boolean mIsDrawNoneDataText = false; //是否显示没结果文案

    private String mNoneDataText;

    private boolean mIsDrawBottomLogo = false; //是否显示底部logo

    private Paint mPaint;
    private int   mDp16;

    private int mLogoHeight;
    private int mLogoTopLineColor;
    private int mLogoTextColor;

    private int    mLogoTextSize;
    private String mLogoText;

    public SuperRecyclerView(Context context) {
        super(context);
        init();
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The item animator is turned off, and every scroll event first passes through the
     * memory-dependent wrapper built by setPauseOnScrollListener.
     */
    private void init() {
        setItemAnimator(null);
        setPauseOnScrollListener(this, new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mScrollStateChangeListener != null)
                    mScrollStateChangeListener.onScrollStateChange(recyclerView, newState);
                // Only for staggered layouts after an upward scroll: once the first visible
                // position is below 15, span assignments are invalidated so items near the top are
                // laid out into their columns again.
                if (mLayoutManagerType == ELayoutManagerType.LayoutManager_Staggered && mLocationY < 0) {
                    if (getFirstVisiblePosition() < 15) {
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
                        staggeredGridLayoutManager.invalidateSpanAssignments();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stored before anything else so that onScrollStateChanged can tell the direction
                // of the last scroll.
                mLocationY = dy;
                // The preload check compares the last visible position against the end of the list.
                int lastVisiblePosition = getLastVisiblePosition();
                int firstVisiblePosition = getFirstVisiblePosition();

                //到了底部时请求下一页，上拉时才会去请求
                if (mListener != null && mIsFooterEnable && !mIsLoadingMore && !mIsNoMoreData
                        && dy > 0 && lastVisiblePosition >= mAutoLoadAdapter.getItemCount() - 1 - DEFAULT_PRELOAD_COUNT) {
                    setLoadingMore(true);
                    mListener.onLoadMore();
                }

                if (mLocationListener != null) {
                    mLocationListener.onChanged(firstVisiblePosition, dy);
                }
            }
        });

        // The paint is shared by the no-data text and the logo, so size and color changes made for
        // one carry over to the other.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getContext().getResources().getColor(R.color.color_59222222));
        mPaint.setTextSize(CommonUtils.spToPixel(getContext(), 13));
        mPaint.setTextAlign(Paint.Align.CENTER);

    }

    /**
     * 设置没结果提示 无数据
     *
     * @param isShow
     * @param noneDataTip
     */
    public void setDrawNoneDataText(boolean isShow, String noneDataTip) {
        mIsDrawNoneDataText = isShow;
        mNoneDataText = noneDataTip;
    }

    /**
     * Besides setting the flag, caches the pixel sizes, colors and text that onDraw needs. It also
     * sets the shared paint to 11sp, which the no-data text then uses too.
     */
    public void setIsDrawBottomLogo(boolean show) {
        mIsDrawBottomLogo = show;
        mDp16 = CommonUtils.dipToPixel(getContext(), 16);
        mLogoHeight = CommonUtils.dipToPixel(getContext(), 51);
        mLogoTopLineColor = getContext().getResources().getColor(R.color.color_26222222);
        mLogoTextColor = getContext().getResources().getColor(R.color.color_59222222);
        mLogoTextSize = CommonUtils.spToPixel(getContext(), 11);
        mLogoText = getContext().getResources().getString(R.string.knowledge_logo);
        mPaint.setTextSize(mLogoTextSize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsDrawNoneDataText && !TextUtils.isEmpty(mNoneDataText)) {

            // 没有一条数据的时候,用这里的数据绘制没有数据提示.
            if (getChildCount() > 0) {
                View view = getChildAt(0);
                // Free height is the space below the first child, minus the logo band when it is
                // drawn. The text is drawn only if that space is taller than one line.
                int showDrawTextHeight = this.getMeasuredHeight() - view.getBottom() - (mIsDrawBottomLogo? mLogoHeight : 0);
                if (showDrawTextHeight > (mPaint.getFontMetrics().bottom - mPaint.getFontMetrics().top)) {
                    // Centres the text in the free space: baseline = childBottom + free/2 -
                    // (descent - ascent)/2 - ascent. Example: height 1000, child bottom 200, no
                    // logo gives free 800; with ascent -30 and descent 10 the baseline is 200 +
                    // 400 - 20 + 30 = 610, so the glyphs run from 580 to 620, centred on 600.
                    canvas.drawText(mNoneDataText, this.getMeasuredWidth() / 2, view.getBottom()
                            + showDrawTextHeight / 2 - (mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent) / 2
                            - mPaint.getFontMetrics().ascent, mPaint);
                }
            }
        }

        //底部logo
        if (mIsDrawBottomLogo && !TextUtils.isEmpty(mLogoText)) {
            // The band is the bottom mLogoHeight pixels: a separator line inset 16dp on each side,
            // then the text centred inside the band.
            int top = getMeasuredHeight() - mLogoHeight;
            mPaint.setColor(mLogoTopLineColor);
            canvas.drawLine(mDp16, top, getMeasuredWidth() - mDp16, top, mPaint);
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            // Same centring as above, applied within the logo band of height mLogoHeight.
            float baseLine = top + (mLogoHeight - (fontMetrics.descent - fontMetrics.ascent)) / 2 - fontMetrics.ascent;
            // The paint is left in the logo text color, which is the same resource the no-data
            // text starts with.
            mPaint.setColor(mLogoTextColor);
            canvas.drawText(mLogoText, getMeasuredWidth() / 2, baseLine, mPaint);
        }
    }

    /**
     * Reads the app's memory level and wraps scrollListener in a BitmapScrollListener. Level 3
     * passes (false, false), level 2 passes (false, true) and level 1 passes (true, true). The
     * wrapper, not scrollListener itself, is registered on the view.
     */
    private void setPauseOnScrollListener(RecyclerView recyclerView, OnScrollListener scrollListener) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("view 不能为空");
        }
        OnScrollListener onScrollListener = null;
        int memoryLevel = MemoryUtil.getAppMemoryLevel(APP.getAppContext());
        if (memoryLevel == 3) {
            onScrollListener = new BitmapScrollListener(false, false, scrollListener);
        } else if (memoryLevel == 2) {
            onScrollListener = new BitmapScrollListener(false, true, scrollListener);
        } else if (memoryLevel == 1) {
            onScrollListener = new BitmapScrollListener(true, true, scrollListener);
        }
        recyclerView.addOnScrollListener(onScrollListener);
    }

    private void setItemType(ELayoutManagerType type) {
        this.mLayoutManagerType = type;
    }

    /** 当前只支持横行，且一行内只有一个view */
    public void setSpecialItem(List<Integer> positions) {
        mSpecialPositions = positions;
    }

    /**
     * Nothing is notified here, so a header added after the adapter is attached appears only once
     * the adapter is told its data changed.
     */
    public void addHeaderView(View view) {
        mHeaderCount++;
        mHeaderList.add(view);
    }

    public void addFooterView(View view) {
        mFooterCount++;
        mFooterList.add(view);
    }

    /**
     * Raw totals that ignore the header and footer enable flags.
     */
    public int getFooterAndHeadCount() {
        return mFooterCount + mHeaderCount;
    }

    /** 头部关掉时不占位置 */
    private int getHeaderCount() {
        // When headers are disabled they take no positions, so wrapped item 0 sits at list
        // position 0.
        return mIsHeaderEnable ? mHeaderCount : 0;
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public boolean isFooterPosition(int position) {
        // Any position past the headers and wrapped items counts as a footer, whether or not
        // footers are enabled.
        return position >= getHeaderCount() + mItemAdapter.getItemCount();
    }

    public boolean isSpecialItem(int position) {
        // Linear scan of the special list; a null list means no item is special.
        if (mSpecialPositions != null) {
            for (int p : mSpecialPositions)
                if (p == position)
                    return true;
        }
        return false;
    }

    /**
     * 头或脚 holder 的布局：每个 holder 一个新的，同一个布局不能同时放在列表的两个位置上
     */
    private LinearLayout newBlockLayout() {
        // Each header or footer holder needs its own container, because one view can have only one
        // parent. Staggered layout params are set up front so the full-span setup in
        // onBindViewHolder can use them.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * 把头或脚放进 holder 的布局：复用的 holder 先清掉别的位置的；它还在别的 holder 里时先取出来
     */
    private static void showBlock(LinearLayout contentLayout, View block) {
        // Clearing first drops a block left over from the position this recycled holder showed
        // before. Detaching the block from its current parent lets it move between holders without
        // an exception.
        contentLayout.removeAllViews();
        if (block.getParent() != null) {
            ((ViewGroup) block.getParent()).removeView(block);
        }
        contentLayout.addView(block);
    }

    public void setLoadMoreListener(LoadMoreListener l) {
        this.mListener = l;
    }

    public void setLocationChangeListener(LocationChangeListener l) {
        this.mLocationListener = l;
    }

    public void setOnScrollStateChangeListener(OnScrollStateChangeListener listener) {
        this.mScrollStateChangeListener = listener;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first or grids would
        // be recorded as lists. Grids also get a span lookup that makes headers, footers and
        // special items fill the row.
        if (layout instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layout;
            gridLayoutManager.setSpanSizeLookup(new BaseSpanSizeLookup(gridLayoutManager.getSpanCount()));
            setItemType(ELayoutManagerType.LayoutManager_Grid);
        } else if (layout instanceof LinearLayoutManager) {
            setItemType(ELayoutManagerType.LayoutManager_List);
        } else if (layout instanceof StaggeredGridLayoutManager) {
            setItemType(ELayoutManagerType.LayoutManager_Staggered);
        }
        super.setLayoutManager(layout);
    }

    /**
     * Gives full width to header positions, footer positions and special items, and one span to
     * every other item. Example: 3 spans and 1 header: position 0 gets 3, and position 5 (item 4)
     * gets 3 only if 4 is in the special list, otherwise 1.
     */
    class BaseSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        private int mSpanSize;

        public BaseSpanSizeLookup(int spanSize) {
            this.mSpanSize = spanSize;
        }

        @Override
        public int getSpanSize(int position) {
            if (isHeaderPosition(position) || isFooterPosition(position) || isSpecialItem(position - getHeaderCount())) {
                return mSpanSize;
            }
            return 1;
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface LocationChangeListener {
        void onChanged(int first, int delta);
    }

    public interface OnScrollStateChangeListener {
        void onScrollStateChange(RecyclerView recyclerView, int newState);
    }

    public void setIsNoMoreData(boolean isNoMoreData) {
        this.mIsNoMoreData = isNoMoreData;
    }

    public boolean isNoMoreData() {
        return mIsNoMoreData;
    }

    /**
     * Callers that load outside the scroll trigger can set this to stop onScrolled from requesting
     * again.
     */
    public void setLoadingMore(boolean isLoadingMore) {
        this.mIsLoadingMore = isLoadingMore;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter leaves no wrapper, so the header, footer and load-more logic has nothing
        // to act on.
        if (adapter != null)
            mAutoLoadAdapter = new AutoLoadAdapter(adapter);
        else
            mAutoLoadAdapter = null;
        this.mItemAdapter = adapter;
        // swapAdapter with true removes and recycles the views already shown, so holders from the
        // old adapter are not reused with the new one.
        super.swapAdapter(mAutoLoadAdapter, true);
    }

    enum ELayoutManagerType {
        LayoutManager_List,
        LayoutManager_Grid,
        LayoutManager_Staggered
    }

    /**
     * The first visible position is read before the manager and its recorded type change, then
     * restored. Staggered managers are left at their own scroll position.
     */
    public void switchLayoutManager(RecyclerView.LayoutManager layout) {
        int position = getFirstVisiblePosition();
        setLayoutManager(layout);
        if (!(layout instanceof StaggeredGridLayoutManager))
            getLayoutManager().scrollToPosition(position);
    }

    public int getFirstVisiblePosition() {
        int position = 0;
        if (getLayoutManager() != null) {
            // The instanceof guard means a List type with a manager of another kind falls through
            // to 0.
            if (mLayoutManagerType == ELayoutManagerType.LayoutManager_List && getLayoutManager() instanceof LinearLayoutManager) {
                position = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            } else if (mLayoutManagerType == ELayoutManagerType.LayoutManager_Grid) {
                position = ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            } else if (mLayoutManagerType == ELayoutManagerType.LayoutManager_Staggered) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
                // One array, sized by the current span count, is reused for both first and last
                // lookups.
                if (mLastPositionArray == null || mLastPositionArray.length != layoutManager.getSpanCount()) {
                    mLastPositionArray = new int[layoutManager.getSpanCount()];
                }
                // The smallest first-visible position across all spans is the top of the list.
                position = getMinPositions(layoutManager.findFirstVisibleItemPositions(mLastPositionArray));
            }
        }
        return position;
    }

    private int getMinPositions(int[] positions) {
        // A null or empty array leaves Integer.MAX_VALUE as the result.
        int size = positions == null ? 0 : positions.length;
        int minPosition = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            minPosition = Math.min(minPosition, positions[i]);
        }
        return minPosition;
    }

    public int getLastVisiblePosition() {
        int position;
        // Unlike getFirstVisiblePosition, this reads the layout manager without checking it for
        // null.
        if (mLayoutManagerType == ELayoutManagerType.LayoutManager_List && getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (mLayoutManagerType == ELayoutManagerType.LayoutManager_Grid) {
            position = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (mLayoutManagerType == ELayoutManagerType.LayoutManager_Staggered) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            if (mLastPositionArray == null || mLastPositionArray.length != layoutManager.getSpanCount()) {
                mLastPositionArray = new int[layoutManager.getSpanCount()];
            }
            // The largest last-visible position across all spans is the bottom of the list.
            position = getMaxPosition(layoutManager.findLastVisibleItemPositions(mLastPositionArray));
        } else {
            // Reached when the type is List but the manager is not a LinearLayoutManager. The last
            // item is reported as visible, so the preload check treats the end as reached.
            position = getLayoutManager().getItemCount() - 1;
        }
        return position;
    }

    private int getMaxPosition(int[] positions) {
        int size = positions == null ? 0 : positions.length;
        // A null or empty array leaves Integer.MIN_VALUE as the result.
        int maxPosition = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            maxPosition = Math.max(maxPosition, positions[i]);
        }
        return maxPosition;
    }

    public void setHeaderEnable(boolean enable) {
        // Goes through the wrapper, so setAdapter with a non-null adapter must come first.
        mAutoLoadAdapter.setHeaderEnable(enable);
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        // The same flag gates both the footer rows in getItemCount and the load-more trigger, so
        // turning it off hides the footers too.
        mIsFooterEnable = enable;
    }

    public void notifyMoreFinish(boolean hasMore) {
        notifyMoreFinish(hasMore, 0);

    }

    public void notifyMoreFinish(boolean hasMore, int loadmoreIndex) {
        // hasMore false removes the footers and stops preloading. The loading flag is cleared
        // either way so the next trigger can fire.
        setAutoLoadMoreEnable(hasMore);
        mIsLoadingMore = false;
        // The page may add any number of rows and drop the footers, so the whole list is refreshed.
        getAdapter().notifyDataSetChanged();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Maps list positions to headers, wrapped items and footers using the enable flags and counts
     * of the outer view, which it reads live on every call.
     */
    public class AutoLoadAdapter extends Adapter<RecyclerView.ViewHolder> {
        private RecyclerView.Adapter mInternalAdapter;
        private HeaderViewHolder      headerHolder;
        private FooterViewHolder      footerHolder;

        public AutoLoadAdapter(Adapter adapter) {
            mInternalAdapter = adapter;
        }

        public void setHeaderEnable(boolean enable) {
            mIsHeaderEnable = enable;
        }

        @Override
        public int getItemCount() {
            // Example: 20 wrapped items, 2 headers and 1 footer give 23 rows with both enabled,
            // and 21 once footers are disabled.
            int count = mInternalAdapter.getItemCount();
            if (mIsHeaderEnable)
                count += mHeaderCount;
            if (mIsFooterEnable)
                count += mFooterCount;//加上footer的数量
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Wrapped view types are returned unchanged, so the wrapped adapter must avoid 0 and
            // 1, which onCreateViewHolder claims for header and footer holders. Special items
            // report type 2, which that adapter must handle itself.
            if (mHeaderCount > 0 && position < mHeaderCount && mIsHeaderEnable) {
                return BLOCK_VIEW_TYPE_HEADER;
            } else if (position >= getHeaderCount() && position < getHeaderCount() + mInternalAdapter.getItemCount()) {
                if (isSpecialItem(position - getHeaderCount())) return BLOCK_VIEW_TYPE_SPECIAL;
                return mInternalAdapter.getItemViewType(position - getHeaderCount());
            }
            // Everything after the wrapped items falls here.
            return BLOCK_VIEW_TYPE_FOOTER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only header and footer types get a holder built here; special type 2 and all other
            // types go to the wrapped adapter.
            if (viewType == BLOCK_VIEW_TYPE_HEADER) {
                return new HeaderViewHolder(newBlockLayout());
            } else if (viewType == BLOCK_VIEW_TYPE_FOOTER) {
                return new FooterViewHolder(newBlockLayout());
            }
            return mInternalAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof HeaderViewHolder) {
                // The last bound header holder is kept in this field.
                headerHolder = (HeaderViewHolder) holder;
                if (mLayoutManagerType == ELayoutManagerType.LayoutManager_Staggered) {
                    // The container normally already carries staggered params from newBlockLayout;
                    // this check covers holders whose params were replaced.
                    if (!(headerHolder.contentLayout.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams))
                        headerHolder.contentLayout.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) headerHolder.itemView.getLayoutParams();
                    params.setFullSpan(true);
                }
                // 还未添加过该位置的headerview时才添加
                if (headerHolder.contentLayout.findViewWithTag(position) == null
                        && mHeaderList.size() > 0
                        && (position >= 0 && position < mHeaderList.size())) {
                    mHeaderList.get(position).setTag(position);
                    showBlock(headerHolder.contentLayout, mHeaderList.get(position));
                }
            } else if (holder instanceof FooterViewHolder) {
                footerHolder = (FooterViewHolder) holder;
                if (mLayoutManagerType == ELayoutManagerType.LayoutManager_Staggered) {
                    if (!(footerHolder.contentLayout.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams))
                        footerHolder.contentLayout.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) footerHolder.itemView.getLayoutParams();
                    params.setFullSpan(true);
                }
                // Converts a list position into a footer index. Example: 1 header and 20 items
                // make position 21 footer 0.
                int tag = position - mInternalAdapter.getItemCount() - getHeaderCount();
                // 还未添加过该位置的footerview时才添加
                if (footerHolder.contentLayout.findViewWithTag(tag) == null
                        && mFooterList.size() > 0
                        && (tag >= 0 && tag < mFooterList.size())) {
                    mFooterList.get(tag).setTag(tag);
                    showBlock(footerHolder.contentLayout, mFooterList.get(tag));
                }
            } else {
                // In staggered layouts a special item is forced full width; when its params are of
                // another kind they are replaced, keeping its current height.
                if (mLayoutManagerType == ELayoutManagerType.LayoutManager_Staggered && isSpecialItem(position - getHeaderCount())) {
                    if (!(holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams))
                        holder.itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(LayoutParams.MATCH_PARENT, holder.itemView.getHeight()));
                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                    params.setFullSpan(true);
                }
                // The wrapped adapter sees positions without the headers.
                mInternalAdapter.onBindViewHolder(holder, position - getHeaderCount());
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            super.onViewRecycled(holder);
            // Header and footer holders need no clean-up; only wrapped items are passed on.
            if (holder instanceof HeaderViewHolder) {

            } else if (holder instanceof FooterViewHolder) {

            } else {
                if (mInternalAdapter != null) {
                    mInternalAdapter.onViewRecycled(holder);
                }
            }
        }

        //把headerview放到recycleview中
        public class HeaderViewHolder extends ViewHolder {
            private LinearLayout contentLayout;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                contentLayout = (LinearLayout) itemView;
            }
        }

        //把footerview放到recycleview中
        public class FooterViewHolder extends ViewHolder {
            private LinearLayout contentLayout;

            public FooterViewHolder(View itemView) {
                super(itemView);
                contentLayout = (LinearLayout) itemView;
            }
        }
    }

    public interface OnItemTouchListener {
        void onClickListener(int position);

        void onLongClickListener(int position);
    }

    /**
     * Forwards clicks and long clicks on the item view to an optional listener, with the position
     * stored in the public position field; the holder does not set that field itself.
     */
    public static class ClickViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private OnItemTouchListener listener;
        public int position;

        /**
         * With no listener, click and long-click handlers are still installed but do nothing.
         */
        public ClickViewHolder(View itemView) {
            this(itemView, null);
        }

        public ClickViewHolder(View itemView, OnItemTouchListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClickListener(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onLongClickListener(position);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    /**
     * Returns the first header added, or null when there are none.
     */
    public View getHeadView() {
        return mHeaderList != null && mHeaderList.size() > 0 ? mHeaderList.get(0) : null;
    }
}
