/*
 * Builds a header with three stacked parts: a background view, a title bar, and a centered
 * horizontal row that holds a book RecyclerView driven by a SimilarityBookLayoutManager. The
 * layout manager reports its snapped item through a callback. The header caches that view and its
 * position, and passes the SimilarityBook stored in the view's tag to an OnSnapBookInfoCallback
 * listener. isInit works out the start point, end point and scale for moving the snapped cover
 * from the list into the slot beside the title's back button. setProgress shows the full list at
 * 1, the compact title at 0, and cross-fades the title views in between.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.bookshelf.holder.layoutmanager.SimilarityBookLayoutManager;
import com.torbedor.iReader.bookshelf.item.SimilarityBook;
import com.torbedor.iReader.plugin.PluginRely;

public class SimilarityBookHeaderLayout extends RelativeLayout {

    public SimilarityBookHeaderBg mHeaderBg;
    public RecyclerView mBookRecyclerView;
    public SimilarityBookTitleLayout mTitleLayout;


    /**
     * Last snapped item. The snap callback updates it, and getSnapSimilarityBook and isInit also
     * refresh it from the layout manager.
     */
    public View mSnapView;
    public SimilarityBookLayoutManager mLayoutManager;
    /**
     * Position of the snapped item inside the RecyclerView, recorded only when the snapped item
     * changes.
     */
    public float mSnapViewX, mSnapViewY;
    /**
     * Start values are in this header's coordinates, and the end point sits beside the back
     * button. A start or end X of zero or less means "not measured yet", which makes isInit
     * recompute every one of these.
     */
    public float mSnapViewStartX, mSnapViewStartY, mSnapViewEndX, mSnapViewEndY, mSnapViewScale, mSnapEndScale;
    /**
     * The snap callback only ever raises these, so they hold the largest item size seen. isInit
     * overwrites them with the current item's size.
     */
    public int mSnapViewWidth, mSnapViewHeight;

    public LinearLayout mContentLayout;
    /**
     * Stays null until setOnSnapBookCallback is called. While it is null, snap changes are cached
     * without notifying anyone.
     */
    OnSnapBookInfoCallback mCallback;

    public SimilarityBookHeaderLayout(@NonNull Context context) {
        this(context, null);
    }

    public SimilarityBookHeaderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimilarityBookHeaderLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The title must get its id before the content row's BELOW rule refers to it, so these steps
     * keep this order.
     */
    private void init(Context context) {
        mHeaderBg = new SimilarityBookHeaderBg(context);
        addView(mHeaderBg, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTitleLayout = new SimilarityBookTitleLayout(context);
        mTitleLayout.setId(R.id.id_similarity_header_title);
        // The title's height equals the background's minimum height, so the title covers the part
        // of the background that always stays visible.
        addView(mTitleLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderBg.getMinHeight()));
        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        mContentLayout.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, mTitleLayout.getId());
        addView(mContentLayout, params);
        // Every touch that reaches the list first calls PluginRely.enableGesture(false) and then
        // dispatches normally. Nothing in this class turns the gesture back on.
        mBookRecyclerView = new RecyclerView(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                PluginRely.enableGesture(false);
                return super.dispatchTouchEvent(ev);
            }
        };
        // Clipping is off so that items the layout manager scales up can draw past the list's
        // bounds and padding.
        mBookRecyclerView.setClipChildren(false);
        mBookRecyclerView.setClipToPadding(false);
        mLayoutManager = new SimilarityBookLayoutManager(mBookRecyclerView);
        mLayoutManager.setOnSnapViewCallback(new SimilarityBookLayoutManager.OnSnapViewCallback() {
            @Override
            public void onSnapViewCallback(View snapView, int pos) {
                if (null == mLayoutManager) {
                    mSnapView = null;
                } else {
                    // Only a change of snapped view updates the cache and notifies the listener.
                    // Repeated reports for the same view are ignored.
                    if (mSnapView != snapView) {
                        mSnapView = snapView;
                        mSnapViewX = mSnapView.getX();
                        mSnapViewY = mSnapView.getY();
                        if (mSnapView.getWidth() > mSnapViewWidth) {
                            mSnapViewWidth = mSnapView.getWidth();
                        }
                        if (mSnapView.getHeight() > mSnapViewHeight) {
                            mSnapViewHeight = mSnapView.getHeight();
                        }
                        if (null != mCallback) {
                            // The listener fires only when the tag holds a SimilarityBook. Items
                            // without a book tag change the cache but send no callback.
                            if ((null != mSnapView.getTag()) && (mSnapView.getTag() instanceof SimilarityBook)) {
                                mCallback.callback((SimilarityBook) mSnapView.getTag());
                            }
                        }
                    }
                }
            }
        });
        mBookRecyclerView.setLayoutManager(mLayoutManager);
        // The list is a fixed 123dp tall, with a 10dp bottom margin inside the centered row.
        LinearLayout.LayoutParams bookListParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dipToPixel(context, 123));
        bookListParams.bottomMargin = CommonUtils.dipToPixel(context, 10);
        mContentLayout.addView(mBookRecyclerView, bookListParams);
    }


    /**
     * This is how far the background can shrink. For example, a maximum of 300px and a minimum of
     * 100px give 200px.
     */
    public int getHeaderMaxHeight() {
        return mHeaderBg.getMaxHeight() - mHeaderBg.getMinHeight();
    }

    public interface OnSnapBookInfoCallback {
        void callback(SimilarityBook similarityBook);
    }

    public void setOnSnapBookCallback(OnSnapBookInfoCallback callback) {
        mCallback = callback;
    }

    /**
     * Unlike getTempSimilarityBook, this asks the layout manager for the current snap view and
     * stores it in mSnapView before reading the tag. It returns null when the tag is not a
     * SimilarityBook.
     */
    public SimilarityBook getSnapSimilarityBook() {
        SimilarityBook book = null;
        if (null != mLayoutManager) {
            mSnapView = mLayoutManager.getSnapView();
            if ((null != mSnapView.getTag()) && (mSnapView.getTag() instanceof SimilarityBook)) {
                book = (SimilarityBook) mSnapView.getTag();
            }
        }
        return book;
    }

    /**
     * The start and end values are filled in lazily, and the method returns true only once both X
     * values are positive. Before layout, positions can read as zero, so callers may need to call
     * it again later.
     */
    public boolean isInit() {
        boolean result = false;
        if (null == mSnapView) {
            mSnapView = mLayoutManager.getSnapView();
        }
        if (null != mSnapView) {
            if (mSnapViewStartX <= 0 || mSnapViewEndX <= 0) {
                mSnapViewScale = mSnapView.getScaleX();
                mSnapViewStartX = mSnapView.getX();
                mSnapViewStartY = mSnapView.getY() + mBookRecyclerView.getY() + mContentLayout.getY();
                mSnapViewWidth = mSnapView.getWidth();
                mSnapViewHeight = mSnapView.getHeight();

                // The end scale shrinks the item to the title's cover width. For example, a 90px
                // cover slot and a 270px item give 0.333.
                mSnapEndScale = mTitleLayout.mBookWidth / (float) mSnapViewWidth;
                // Scaling happens around the view's center, so a view scaled by s has its top edge
                // (s-1)*h/2 above its unscaled top. For example, with h=200 and s=1.2, the start Y
                // moves up by 20px. The int cast drops any fraction.
                mSnapViewStartY = (int) (mSnapViewStartY - ((mSnapViewScale - 1) * mSnapViewHeight / 2));
                // The end point is 8dp right of the back button and 5dp below the title's top
                // edge.
                mSnapViewEndX = mTitleLayout.mBackBtn.getRight() + CommonUtils.dipToPixel(getContext(), 8);
                mSnapViewEndY = mTitleLayout.getY() + CommonUtils.dipToPixel(getContext(), 5);
                if (mSnapViewStartX <= 0 || mSnapViewEndX <= 0) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                // The values are already measured, so the method reports ready without
                // recomputing.
                result = true;
            }
        }
        return result;
    }

    /**
     * With progress between 0 and 1, the search pill fades in while the select button and book
     * name fade out. For example, 0.25 gives alphas of 0.25, 0.75 and 0.75.
     */
    public void setProgress(float progress) {
        if (progress >= 1) {
            mBookRecyclerView.setVisibility(VISIBLE);
            mTitleLayout.mSearchSimilarityBook.setVisibility(VISIBLE);
            mTitleLayout.mSearchSimilarityBook.setAlpha(1);
            mTitleLayout.mSelectSimilarityBook.setVisibility(GONE);
            mTitleLayout.mBookView.setVisibility(GONE);
            mTitleLayout.mTempTitleName.setVisibility(VISIBLE);
            mTitleLayout.mBookName.setVisibility(GONE);
        } else if (progress <= 0) {
            mBookRecyclerView.setVisibility(INVISIBLE);
            mTitleLayout.mSearchSimilarityBook.setVisibility(GONE);
            mTitleLayout.mSelectSimilarityBook.setVisibility(VISIBLE);
            mTitleLayout.mSelectSimilarityBook.setAlpha(1);
            mTitleLayout.mBookView.setVisibility(VISIBLE);
            mTitleLayout.mTempTitleName.setVisibility(GONE);
            mTitleLayout.mBookName.setVisibility(VISIBLE);
            mTitleLayout.mBookName.setAlpha(1);
        } else {
            mBookRecyclerView.setVisibility(INVISIBLE);
            mTitleLayout.mSearchSimilarityBook.setVisibility(VISIBLE);
            mTitleLayout.mSelectSimilarityBook.setVisibility(VISIBLE);
            mTitleLayout.mSearchSimilarityBook.setAlpha(progress);
            mTitleLayout.mSelectSimilarityBook.setAlpha(1 - progress);

            // INVISIBLE rather than GONE keeps the cover's space, so the book name, laid out to
            // its right, stays in place during the fade.
            mTitleLayout.mBookView.setVisibility(INVISIBLE);
            mTitleLayout.mTempTitleName.setVisibility(GONE);
            mTitleLayout.mBookName.setVisibility(VISIBLE);
            mTitleLayout.mBookName.setAlpha(1 - progress);
        }
    }

    /**
     * Reads only the cached mSnapView and never queries the layout manager. It returns null if
     * nothing has snapped yet or the tag is not a SimilarityBook.
     */
    public SimilarityBook getTempSimilarityBook() {
        SimilarityBook book = null;
        if (null != mSnapView && (null != mSnapView.getTag()) && (mSnapView.getTag() instanceof SimilarityBook)) {
            book = (SimilarityBook) mSnapView.getTag();
        }
        return book;
    }
}
