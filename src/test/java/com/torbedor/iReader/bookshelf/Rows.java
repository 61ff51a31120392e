/*
 * Minimal RecyclerView adapter for tests that shows count TextViews reading "row i" at a fixed
 * size. Every position reports view type 7, so these rows never take SuperRecyclerView's header or
 * footer types. Because count is a public field, the adapter reads its current value on each call.
 */
package com.torbedor.iReader.bookshelf;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

/** 测试用列表数据：count 行文字 "row i"，固定宽高（px，-1 为占满），视图类型 7（0、1 是 SuperRecyclerView 的头和脚） */
public final class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** 改了之后由调用方通知列表 */
    public int count;
    private final int width;
    private final int height;

    public Rows(int count, int width, int height) {
        this.count = count;
        this.width = width;
        this.height = height;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // Width and height go straight into the layout params, so -1 (MATCH_PARENT) fills the
        // parent along that axis.
        row.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText("row " + position);
    }

    @Override
    public int getItemViewType(int position) {
        return 7;
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
