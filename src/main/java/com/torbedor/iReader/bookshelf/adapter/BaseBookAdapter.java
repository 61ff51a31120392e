/*
 * Abstract RecyclerView adapter base that makes subclasses supply setData and addData for a list
 * of items. Its clearData does nothing unless a subclass overrides it.
 */
package com.torbedor.iReader.bookshelf.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class BaseBookAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView
        .Adapter<H> {

    public abstract void setData(List<T> books);

    public abstract void addData(List<T> books);

    public void clearData() {
        
    }
}
