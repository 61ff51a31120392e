/*
 * Shows SimilarityBook items as fixed-size MultiShapeView covers. Each cover is bound through a
 * SimilaritySingleBookHolder that shares this adapter's presenter and selection callback. Items
 * live in one list that is created on the first setData or addData; setData replaces its contents
 * and addData appends. Neither method notifies the RecyclerView, and getItemViewType returns -1
 * for every position, so all rows share one type.
 */
package com.torbedor.iReader.bookshelf.adapter;

import android.view.ViewGroup;

import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.bookshelf.holder.SimilaritySingleBookHolder;
import com.torbedor.iReader.bookshelf.item.SimilarityBook;
import com.torbedor.iReader.bookshelf.presenter.SimilarityPresenter;
import com.torbedor.iReader.bookshelf.ui.widget.MultiShapeView;

import java.util.ArrayList;
import java.util.List;

public final class SimilarityBookAdapter extends BaseBookAdapter<SimilarityBook, SimilaritySingleBookHolder> {


    private SimilarityPresenter presenter;
    private SimilaritySingleBookHolder.OnSelectPositionCallback callback;
    private List<SimilarityBook> books;

    public SimilarityBookAdapter(SimilarityPresenter presenter) {
        this.presenter = presenter;
    }

    public void setOnSelectPositionCallback(SimilaritySingleBookHolder.OnSelectPositionCallback callback){
        this.callback = callback;
    }

    @Override
    public SimilaritySingleBookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view is built in code with the default cover as its background and a size of 51 by
        // 68.33 dip, converted to pixels.
        MultiShapeView view = new MultiShapeView(parent.getContext());
        view.setBgDrawable(parent.getContext().getResources().getDrawable(R.drawable.cover_default2));
        int widthPX = CommonUtils.dipToPixel(parent.getContext(), 51);
        int heightPX = CommonUtils.dipToPixel(parent.getContext(), 68.33f);
        view.setLayoutParams(new ViewGroup.LayoutParams(widthPX, heightPX));
        return new SimilaritySingleBookHolder(presenter, view);
    }

    @Override
    public void onBindViewHolder(SimilaritySingleBookHolder holder, int position) {
        // The callback is reapplied on every bind, so a callback set later reaches each holder
        // when it next binds.
        holder.setOnSelectPositionCallback(callback);
        holder.bindData(books.get(position), position);
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    @Override
    public void setData(List<SimilarityBook> books) {
        if(this.books == null){
            this.books = new ArrayList<>();
        }
        this.books.clear();
        this.books.addAll(books);
    }

    @Override
    public void addData(List<SimilarityBook> books) {
        if(this.books == null){
            this.books = new ArrayList<>();
        }
        this.books.addAll(books);
    }

    public SimilarityBook getData(int pos){
        // Returns null when no data was set or when pos is at or past the end.
        if(books != null && books.size() > pos){
            return books.get(pos);
        }
        return null;
    }

    /**
     * Returns the stored list itself, or null before any data has been set.
     */
    public List<SimilarityBook> getList(){
        return books;
    }


}
