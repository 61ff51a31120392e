/*
 * Lays out one horizontal row of equal-sized item views. The item whose left edge sits on centerX
 * gets maxScale and full alpha, and scale and alpha fall off linearly over a range on either side.
 * Item size is measured from position 0; onLayoutChildren builds the row outward from
 * selectPosition, and fillViews re-places every child on each scroll, pushing later items right by
 * the width each enlarged view gains. scrollOffset counts pixels scrolled and is bounded to 0
 * through (itemCount - 1) strides. A fling listener and a scroll listener set up in the
 * constructor turn flings and settled scrolls into smooth scrolls that land an item on centerX,
 * update selectPosition and notify an optional OnSnapViewCallback.
 */
package com.torbedor.iReader.bookshelf.holder.layoutmanager;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.tools.LOG;

public class SimilarityBookLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Unscaled item size, measured from position 0 while not yet positive; itemWidth plus
     * itemMargin is the stride between neighbouring slots.
     */
    int itemWidth;
    private int itemHeight;

    /**
     * itemWidth times maxScale, fixed when the snap metrics are first computed.
     */
    private float scaledItemWidth;

    /**
     * Gap between items; the constructor sets it to 29 dp converted to pixels.
     */
    int itemMargin;

    /**
     * Scale given to the item on centerX; minAlpha is the alpha of items at or beyond the scale
     * ranges.
     */
    private float maxScale = 1.6f;
    private float minAlpha = 0.5f;
    /**
     * Top edge that centres items vertically in the RecyclerView.
     */
    private int topOffset;
    private int sideOffset;
    /**
     * Left edge, not midpoint, of the enlarged item's slot: half the content width less half the
     * scaled width, so a 1080 px row with 200 px items at 1.6 gives 540 - 160 = 380.
     */
    int centerX;
    /**
     * Distances from centerX over which scale and alpha fade: one stride on the left, and scaled
     * width plus margin on the right, where the enlarged item itself takes up that span.
     */
    private int leftScaleRange;
    private int rightScaleRange;

    RecyclerView recyclerView;
    Scroller scroller;

    public SimilarityBookLayoutManager(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        itemMargin = CommonUtils.dipToPixel(this.recyclerView.getContext(),29);
        scroller = new Scroller(this.recyclerView.getContext(),new DecelerateInterpolator());
        // Listeners are installed only when no fling listener exists yet; otherwise the
        // constructor throws.
        if (this.recyclerView.getOnFlingListener() == null) {
            this.recyclerView.addOnScrollListener(scrollListener);
            this.recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                @Override
                public boolean onFling(int velocityX, int velocityY) {
                    // Flings at or below the minimum velocity return false and are left to
                    // RecyclerView's own handling.
                    if (recyclerView != null && (Math
                            .abs(velocityX) > recyclerView.getMinFlingVelocity() || Math
                            .abs(velocityY) > recyclerView.getMinFlingVelocity())) {

                        // Caps horizontal speed at 1600 while keeping its sign, e.g. -3000 becomes
                        // -3000 * 1600 / 3000 = -1600.
                        if (Math.abs(velocityX)>1600) {
                            velocityX = velocityX*1600/Math.abs(velocityX);
                        }


                        // getSnapView returns null when there are no children, and getSnapPosition
                        // then throws.
                        int startPosition = getSnapPosition(getSnapView()) ;

                        int[] resultPosition = new int[]{velocityX,velocityY};
                        // The Scroller only simulates the fling from the origin with no bounds, so
                        // getFinalX is the distance the fling would travel.
                        scroller.fling(0, 0, velocityX, velocityY,
                                Integer.MIN_VALUE,Integer.MAX_VALUE,
                                Integer.MIN_VALUE,Integer.MAX_VALUE);
                        resultPosition[0] = scroller.getFinalX();
                        resultPosition[1] = scroller.getFinalY();

                        // a fling that ends where it started yields no target position
                        int position = (resultPosition[0]==0?-1:(resultPosition[0]/(itemMargin+ itemWidth) + startPosition));
                        // A negative target, such as a fling back past item 0, falls through to
                        // return false.
                        if (position >= 0) {
                            // The fling is too short to leave the current item, so it is settled
                            // on centerX the same way the idle scroll listener does it.
                            if (getSnapPosition(getSnapView()) == position) {
                                int index = getSnapViewIndex(centerX);
                                if (index >= 0 && index < getChildCount()) {
                                    View snapView = getChildAt(index);
                                    if (snapView != null) {
                                        selectPosition = getPosition(snapView);
                                        if (snapViewCallback!=null) snapViewCallback.onSnapViewCallback(snapView,selectPosition);
                                        int[] snap = getDistanceToCenter(snapView);
                                        LOG.E("scrollSimilarity", "snapToTargetExistingView  x = " + snap[0] );
                                       // A negative distance means the snap view sits right of
                                       // centerX, where its left edge includes the overlap of the
                                       // enlarged previous child. The distance is then taken from
                                       // the previous child to the slot one stride left of
                                       // centerX: centerX 380, stride 280 and previous left 140
                                       // give 100 - 140 = -40.
                                       if (snap[0]<0&&index>0) {
                                           View view = getChildAt(index-1);
                                           snap[0] =centerX-itemWidth-itemMargin - view.getLeft();
                                       }
                                        // Already aligned: scrollOffset is reset to the exact slot
                                        // value instead of scrolling.
                                        if (snap[0] == 0) {
                                            scrollOffset = (itemWidth + itemMargin) * selectPosition;
                                        } else {
                                            recyclerView.smoothScrollBy(-snap[0],snap[1]);
                                        }
                                    }
                                }
                            }else {
                                // The target is another item: scroll whole strides to it, less the
                                // current item's own misalignment; stride 280, positions 2 to 5
                                // and snap 20 give 840 - 20 = 820.
                                int index = getSnapViewIndex(centerX);
                                int snap[] = getDistanceToCenter(getChildAt(index));
                                if (snap[0]<0&&index>0) {
                                    View view = getChildAt(index-1);
                                    snap[0] =centerX-itemWidth-itemMargin - view.getLeft();
                                }

                                int x = (position - startPosition)*(itemWidth + itemMargin) - snap[0];
                                recyclerView.smoothScrollBy(x,0);
                            }
                            // Returning true consumes the fling so RecyclerView does not run its
                            // own.
                            return true;
                        }
                    }
                    return false;
                }
            });
        } else {
            throw new IllegalStateException("An instance of OnFlingListener already set!");
        }


    }

    /**
     * Horizontal distance from the view's left edge to centerX, positive when the view lies left
     * of centerX; the vertical part is always 0.
     */
    private int[] getDistanceToCenter(@NonNull View  targetView) {
        return new int[]{centerX - targetView.getLeft(),0};
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
    }

    /**
     * Affects later scale and alpha computations, but scaledItemWidth and centerX keep their first
     * computed values because initSnapMetrics sets them only while they are non-positive.
     */
    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Pre-layout passes are skipped.
        if (getItemCount() <= 0 || state.isPreLayout()) {
            // With no items left, the covers still shown are taken away.
            if (!state.isPreLayout()) {
                removeAndRecycleAllViews(recycler);
            }
            return;
        }
        // Items removed past the selected one leave it on the last item.
        selectPosition = Math.min(selectPosition, getItemCount() - 1);
        // Every attached view is scrapped and the row is rebuilt around selectPosition.
        detachAndScrapAttachedViews(recycler);
        initLayoutMetrics(recycler);
        initSnapMetrics();

        int left = centerX;

        int childCount = getItemCount();

        // Items from selectPosition rightward start at centerX and advance by one stride plus the
        // width their scaling adds, until a left edge passes the content width.
        for (int i = selectPosition; i < childCount; i++) {
            View scrap = recycler.getViewForPosition(i);
            addView(scrap);
            int overLap = applyScaleAndLayout(scrap, left);

            left +=(itemMargin+itemWidth+overLap);

            if (left > getContentWidth()) {
                break;
            }
        }

        // Earlier items go in front of index 0 at plain size, one stride apart leftward, stopping
        // after the first whose left edge is at or below 0; fillViews below sets their scale and
        // alpha.
        if (selectPosition > 0) {
            left = centerX - itemMargin - itemWidth;
            for (int i = selectPosition - 1; i >= 0; i--) {
                final View scrap = recycler.getViewForPosition(i);
                addView(scrap, 0);
                layoutDecorated(scrap, left, topOffset, left + itemWidth,
                        topOffset + itemHeight);
                if (left <= 0) {
                    break;
                }
                left -= (itemWidth + itemMargin);
            }
        }

        // Offset 0 puts item 0 on centerX; maxScrollRange minus the content width is (itemCount -
        // 1) strides, e.g. 9 * 280 = 2520 px for 10 items.
        this.scrollOffset = selectPosition*(itemMargin+itemWidth);
        this.maxScrollRange = getChildCount() <= 0 ? 0 : (getItemCount() - 1) * (itemMargin + itemWidth) + getContentWidth();


        // A zero offset re-places every child from the first child's left with scale and alpha,
        // and may append items if the last child ends inside the content width.
        fillViews(0, recycler, state);
    }

    /**
     * Scales and fades a view by where its left edge falls relative to centerX, lays it out at
     * unscaled size at left, and returns the width the scaling adds so the caller can push the
     * next item right.
     */
    private int applyScaleAndLayout(View scrap, int left) {

        int overLap = 0;
        initSnapMetrics();
        float targetScale = 1f;
        int offset;
        // Right side: scale falls linearly from maxScale at centerX to 1 at rightScaleRange away;
        // with range 400 and maxScale 1.6, left = centerX + 200 gives 200 * 0.6 / 400 + 1 = 1.3.
        if (left>centerX) {
            offset =rightScaleRange+centerX;
            if ((left-centerX)>=rightScaleRange) {
                targetScale = 1f;
            } else {
                targetScale  = (offset-left)*(maxScale-1f)/rightScaleRange + 1f;
            }
        }else if (left<centerX) {
            if ((centerX-left)>=leftScaleRange) {
                targetScale = 1f;
            } else {
                targetScale  = (leftScaleRange+left-centerX )*(maxScale-1f)/leftScaleRange + 1f;
            }
        } else {
            targetScale = maxScale;
        }
        int itemNewWidth = (int)(itemWidth*targetScale);
        // Only enlargement counts as overlap; 200 px at 1.6 becomes 320, an overlap of 120.
        if (itemNewWidth>itemWidth) overLap =itemNewWidth-itemWidth;
        // Pivot at the left edge and vertical middle, so scaling grows the view rightward and
        // evenly up and down while its left edge stays put.
        scrap.setPivotX(0);
        scrap.setPivotY(itemHeight / 2);
        scrap.setScaleX(targetScale);
        scrap.setScaleY(targetScale);
        float targetAlpha= 1f;
        // Alpha uses the same linear fall-off down to minAlpha: range 400, minAlpha 0.5 and left =
        // centerX + 200 give 200 * 0.5 / 400 + 0.5 = 0.75; exactly on centerX it stays 1.
        if (left > centerX) {
            if ((left-centerX)>=rightScaleRange) {
                targetAlpha= minAlpha;
            } else {
                offset =rightScaleRange+centerX;
                targetAlpha = (offset-left)*(1f -minAlpha)/rightScaleRange + minAlpha;
            }
        } else if (left < (centerX )) {
            if ((centerX-left)>=leftScaleRange) {
                targetAlpha = minAlpha;
            }else {
                targetAlpha = (leftScaleRange+left-centerX )*(1f -minAlpha)/ leftScaleRange + minAlpha;
            }
        }

        scrap.setAlpha(targetAlpha);

        // Layout bounds stay at unscaled size; the enlargement is only visual.
        layoutDecorated(scrap, left, topOffset, left + itemWidth, topOffset + itemHeight);

        return overLap;
    }

    /**
     * Item size is read from position 0 only while unknown, so every item is treated as that size.
     */
    private void initLayoutMetrics(RecyclerView.Recycler recycler) {
        if (itemWidth <= 0 || itemHeight <= 0) {
            final View scrap = recycler.getViewForPosition(0);
            if (scrap != null) {
                measureChildWithMargins(scrap, 0, 0);
                itemWidth = getDecoratedMeasuredWidth(scrap);
                itemHeight = getDecoratedMeasuredHeight(scrap);
            }
        }
        if (topOffset <= 0) {
            topOffset = (getHeight() - itemHeight) / 2;
        }
        if (sideOffset <= 0) {
            sideOffset = (int) ((getContentWidth() - (maxScale - 2) * itemWidth) / 2F);
        }
    }

    /**
     * Shifts every attached child by offset, re-laying them left to right with scale, alpha and
     * overlap, then adds unattached neighbours on the side that was uncovered. A positive offset
     * moves content right.
     */
    private void fillViews(int offset, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() <= 0 || state.isPreLayout()) {
            return;
        }
        initLayoutMetrics(recycler);
        int childCount = getChildCount();
        int left = 0;
        int overLap = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child == null) {
                return;
            }
            if (i == 0) {
                left = offset + child.getLeft() ;
            }
            overLap = applyScaleAndLayout(child, left);
            left +=(itemMargin + itemWidth + overLap);
        }
        // Enough new items to cover the shift: offset 450 with 200 px items gives 450 / 200 + 1 =
        // 3.
        int scrapCount = Math.abs(offset) / itemWidth + 1;
        if (offset > 0) {
            View child = getChildAt(0);
            // Items are added on the left only when the first child no longer reaches past the
            // left edge; they go at plain size, whole strides left of it, and never before
            // position 0.
            if (child != null && child.getLeft() >= 0) {
                int position = getPosition(child);
                if (position > 0) {
                    int startPosition = (position - scrapCount) >= 0 ? position - scrapCount : 0;
                    for (int i = position - 1; i >= startPosition; i--) {
                        View scrap = recycler.getViewForPosition(i);
                        addView(scrap, 0);
                        left = child.getLeft() - (position - i) * (itemMargin + itemWidth);
                        layoutDecorated(scrap, left, topOffset, left + itemWidth,
                                topOffset + itemHeight);
                    }
                }
            }
        } else {
            // Zero or negative offset: items are appended after the last child when its right edge
            // is inside the content width, up to the last item.
            View child = getChildAt(getChildCount() - 1);
            if (child != null && child.getRight() <= getContentWidth()) {
                int position = getPosition(child);
                if (position < getItemCount() - 1) {
                    int endPosition =
                            (position + scrapCount) < getItemCount() ? (position + scrapCount)
                                    : getItemCount() - 1;
                    for (int i = position + 1; i <= endPosition; i++) {
                        View scrap = recycler.getViewForPosition(i);
                        addView(scrap);
                        left = child.getLeft() + (i - position) * (itemMargin + itemWidth);
                        layoutDecorated(scrap, left, topOffset, left + itemWidth,
                                topOffset + itemHeight);
                    }
                }
            }
        }
    }

    private void initSnapMetrics() {
        if (scaledItemWidth <= 0) {
            scaledItemWidth = maxScale * itemWidth;
        }
        if (centerX <= 0) {
            centerX = (int)(getContentWidth()/2-scaledItemWidth/2f);
            leftScaleRange  =  itemWidth  + itemMargin;
            rightScaleRange  =  (int) (scaledItemWidth  + itemMargin);
        }
    }

    /**
     * Pixels scrolled from the state with item 0 on centerX; scrollHorizontallyBy keeps it in step
     * and snapping resets it to an exact stride multiple.
     */
    int scrollOffset;
    private int maxScrollRange;
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
                                    RecyclerView.State state) {
        // Clamps dx so scrollOffset stays between 0 and maxScrollRange minus the content width;
        // returning the clamped dx tells RecyclerView how much was consumed.
        if (scrollOffset + dx < 0) {
            dx = -scrollOffset;
        } else if (scrollOffset + dx > maxScrollRange - getContentWidth()) {
            dx = maxScrollRange - getContentWidth() - scrollOffset;
        }
        fillViews(-dx, recycler, state);
        // Runs from the last child down so that removing a child does not shift indices still to
        // be visited.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (dx > 0) {
                if (child.getRight() - dx < 0) {
                    removeAndRecycleView(child, recycler);
                }
            } else {
                if (child.getLeft() - dx > getContentWidth()) {
                    removeAndRecycleView(child, recycler);
                }
            }
        }
        scrollOffset += dx;
        return dx;
    }

    /**
     * Applies the same bounds as scrollHorizontallyBy to tell whether a scroll of offset pixels
     * stays in range.
     */
    public boolean canScrollHorizontally(int offset) {
        if ((offset < 0 && scrollOffset + offset < 0) || (offset > 0
                && (scrollOffset + offset > maxScrollRange - getContentWidth()))) {
            return false;
        }
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    /**
     * Padding is subtracted only when the view clips to its padding.
     */
    private int getContentWidth() {
        return getWidth() - (getClipToPadding() ? getPaddingLeft() + getPaddingRight() : 0);
    }

    public View getSnapView() {
        return getSnapView(centerX);
    }

    /**
     * Returns the child whose left edge is nearest the given x. The search starts from the content
     * width, so index 0 is returned if no child is closer than that; null only with no children.
     */
    public View getSnapView(int centerX) {
        if (getChildCount() <= 0) {
            return null;
        }
        int snapIndex = 0;
        int snapDistance = getContentWidth();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            int distance = Math.abs(centerX - child.getLeft());
            if (distance < snapDistance) {
                snapIndex = i;
                snapDistance = distance;
            }
        }

        return getChildAt(snapIndex);
    }

    /**
     * Same search as getSnapView(int), but returns the child index, or -1 with no children.
     */
    public int getSnapViewIndex(int centerX) {
        if (getChildCount() <= 0) {
            return -1;
        }
        int snapIndex = 0;
        int snapDistance = getContentWidth();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            int distance = Math.abs(centerX - child.getLeft());
            if (distance < snapDistance) {
                snapIndex = i;
                snapDistance = distance;
            }
        }

        return snapIndex;
    }

    /**
     * Adapter position of the view; throws for null, which includes getSnapView() with no
     * children.
     */
    public int getSnapPosition(View view) {
        if (view == null) {
            throw new IllegalStateException("the view is null!");
        }
        return getPosition(view);
    }

    /**
     * Snaps once scrolling comes to rest. The scrolled flag, set by onScrolled on any movement,
     * lets only an idle state that follows movement trigger a snap.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private boolean scrolled = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                scrolled = false;
                int index = getSnapViewIndex(centerX);
                if (index >= 0 && index < getChildCount()) {
                    View snapView = getChildAt(index);
                    if (snapView != null) {
                        // The item nearest centerX becomes the selection, and the callback hears
                        // of it before any correcting scroll starts.
                        selectPosition = getPosition(snapView);
                        if (snapViewCallback!=null) snapViewCallback.onSnapViewCallback(snapView,selectPosition);
                        int[] snap = getDistanceToCenter(snapView);
                        LOG.E("scrollSimilarity", "snapToTargetExistingView  x = " + snap[0] );
                        if (snap[0]<0&&index>0) {
                            View view = getChildAt(index-1);
                            snap[0] =centerX-itemWidth-itemMargin - view.getLeft();
                        }
                        // A nonzero distance starts a smooth scroll; its movement sets scrolled
                        // again, so the next idle state checks alignment once more.
                        if (snap[0] == 0) {
                            scrollOffset = (itemWidth + itemMargin) * selectPosition;
                        } else {
                            recyclerView.smoothScrollBy(-snap[0],snap[1]);
                        }
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                scrolled = true;
            }
        }
    };

    /**
     * Receives the child and adapter position chosen when a scroll or fling settles.
     */
    public interface OnSnapViewCallback{
        void onSnapViewCallback(View centerView, int selectPosition);
    }


    OnSnapViewCallback snapViewCallback;

    public void setOnSnapViewCallback(OnSnapViewCallback callback){
        snapViewCallback  =callback;
    }

    /**
     * Adapter position of the item at centerX; onLayoutChildren builds the row from it, clamped to
     * the last item.
     */
    int selectPosition;

    public void scrollToClickView(View view) {
        if (view!=null) scrollToClickView(getPosition(view));
    }

    /**
     * Smoothly scrolls whole strides from the current snap item to position; a null RecyclerView
     * or an out-of-range position is ignored.
     */
    public void scrollToClickView(int position) {
        if (recyclerView==null || position<0||position>=getItemCount()) {
            return;
        }
        int startPosition = getSnapPosition(getSnapView());
        int x = (position - startPosition)*(itemWidth + itemMargin);
        recyclerView.smoothScrollBy(x,0);

    }

    /**
     * Same distance as scrollToClickView, applied at once with scrollBy.
     */
    public void scrollToPositionWithoutAnim(int position) {
        if (recyclerView==null || position<0||position>=getItemCount()) {
            return;
        }
        int startPosition = getSnapPosition(getSnapView());
        int x = (position - startPosition)*(itemWidth + itemMargin);
        recyclerView.scrollBy(x,0);
    }

    /**
     * Read by the next layout pass; it does not move attached views by itself.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
