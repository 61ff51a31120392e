/*
 * Wraps another RecyclerView adapter and adds at most one header view before its items and at most
 * one footer view after them. When a header is set it takes position 0, and when a footer is set
 * it takes the last position. Every other position goes to the inner adapter, reduced by one if a
 * header exists. View types 101 and 102 mark the two fixed views, so the inner adapter's own types
 * must differ from them. Lifecycle callbacks are passed straight to the inner adapter.
 */
package com.torbedor.iReader.bookshelf.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reserved view types; an inner view type equal to either would be built as a header or footer
     * holder instead.
     */
    private static final int HEAD_VIEW = 101;
    private static final int FOOT_VIEW = 102;
    private View headerView;
    private View footerView;
    private RecyclerView.Adapter innerAdapter;
    public HeaderFooterAdapter(RecyclerView.Adapter adapter){
        this.innerAdapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer each get a FixedViewHolder around their single stored view. Null comes
        // back only when no inner adapter is set and the type is not a fixed one.
        if(viewType == HEAD_VIEW){
            return new FixedViewHolder(headerView);
        }else if(viewType == FOOT_VIEW){
            return new FixedViewHolder(footerView);
        }else{
            if(innerAdapter != null){
                return innerAdapter.onCreateViewHolder(parent, viewType);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(!isHeaderPosition(position) && !isFooterPosition(position)){
            if(innerAdapter != null){
                // Removes the header offset. Example: with a header, wrapper position 3 binds
                // inner position 2.
                int pos = haveHeaderView() ? position - 1 : position;
                innerAdapter.onBindViewHolder(holder, pos);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if(!isHeaderPosition(position) && !isFooterPosition(position)){
            if(innerAdapter != null){
                int pos = haveHeaderView() ? position - 1 : position;
                innerAdapter.onBindViewHolder(holder, pos, payloads);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: an inner count of 10 with both header and footer gives 12.
        int count = innerAdapter == null ? 0 : innerAdapter.getItemCount();
        if(haveHeaderView()){
            count++;
        }
        if(hasFooterView()){
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if(isHeaderPosition(position)){
            return HEAD_VIEW;
        }else if(isFooterPosition(position)){
            return FOOT_VIEW;
        }else{
            // Uses the same header offset as binding, so the inner adapter sees types for its own
            // positions.
            int pos = haveHeaderView() ? position - 1 : position;
            return innerAdapter.getItemViewType(pos);
        }
    }

    public void addHeaderView(View headerView){
        if(haveHeaderView()){
            throw new IllegalStateException("headview has already exists");
        }else{
            this.headerView = headerView;
            // The header always sits at position 0, so a single insertion there is announced.
            notifyItemInserted(0);
        }
    }


    public void removeHeadView(){
        if(haveHeaderView()){
            headerView = null;
            notifyItemRemoved(0);
        }
    }

    public void addFooterView(View footerView){
        if(hasFooterView()){
            throw new IllegalStateException("footerview has already exists");
        }else{
            this.footerView = footerView;
            // The field is set before this call, so getItemCount already includes the footer and
            // count minus one is the footer's new position.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public boolean haveHeaderView(){
        return headerView != null;
    }

    private boolean hasFooterView(){
        return footerView != null;
    }

    private boolean isHeaderPosition(int position){
        return haveHeaderView() && position == 0;
    }

    private boolean isFooterPosition(int position){
        // Relies on getItemCount, so the footer position follows the inner list's current size.
        return hasFooterView() && position == getItemCount() - 1;
    }

    public void setHeaderHeight(int height){
        if(headerView != null){
            // Acts only when both the measured height and the layout-param height differ from the
            // request, which avoids a relayout and a full refresh when nothing would change.
            if(headerView.getHeight() != height && headerView.getLayoutParams().height != height){
                headerView.getLayoutParams().height = height;
                headerView.requestLayout();
                notifyDataSetChanged();
            }
        }
    }

    public void setFooterHeight(int height){
        if(footerView != null){
            if(footerView.getHeight() != height && footerView.getLayoutParams().height != height){
                footerView.getLayoutParams().height = height;
                footerView.requestLayout();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Forwarded for every holder, including header and footer holders that the inner adapter
        // never created.
        innerAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
    }

    public final RecyclerView.Adapter getInnerAdapter(){
        return innerAdapter;
    }

    public final View getHeader(){
        return headerView;
    }

    public final View getFooter(){
        return footerView;
    }


    /**
     * Holder for a header or footer view; onBindViewHolder skips these positions, so it is never
     * bound.
     */
    public static final class FixedViewHolder extends RecyclerView.ViewHolder {

        public FixedViewHolder(View itemView) {
            super(itemView);
        }

    }


}
