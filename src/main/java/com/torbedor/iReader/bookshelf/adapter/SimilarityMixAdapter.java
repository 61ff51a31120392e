/*
 * Mixes two row kinds from one Book list. View type 12 builds a title holder around a
 * SimilarityBookTitleLayout, and any other type builds a book holder around a
 * SimilarityBookLayout. Each Book's style type is its view type, so the list's contents choose the
 * layout row by row. Both holders share the presenter; setData replaces the list and addData
 * appends to it.
 */
package com.torbedor.iReader.bookshelf.adapter;

import android.view.ViewGroup;

import com.torbedor.iReader.bookshelf.bean.Book;
import com.torbedor.iReader.bookshelf.holder.BaseHolder;
import com.torbedor.iReader.bookshelf.holder.SimilarityBookHolder;
import com.torbedor.iReader.bookshelf.holder.SimilarityBookTitleHolder;
import com.torbedor.iReader.bookshelf.holder.holderview.SimilarityBookLayout;
import com.torbedor.iReader.bookshelf.holder.holderview.SimilarityBookTitleLayout;
import com.torbedor.iReader.bookshelf.presenter.SimilarityPresenter;

import java.util.ArrayList;
import java.util.List;

public final class SimilarityMixAdapter extends BaseBookAdapter<Book, BaseHolder> {

    private List<Book> books;
    private SimilarityPresenter presenter;

    public SimilarityMixAdapter(SimilarityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 12 is the only value mapped to the title holder; every other value, including unexpected
        // ones, gets the book holder.
        return viewType == 12 ?
                new SimilarityBookTitleHolder(presenter, new SimilarityBookTitleLayout(parent.getContext()))
                : new SimilarityBookHolder(presenter, new SimilarityBookLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bindData(books.get(position), position);
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's view type comes from its Book, so mixed title and book rows need no separate
        // index.
        return books.get(position).getStyleType();
    }

    @Override
    public void setData(List<Book> books) {
        if(this.books == null){
            this.books = new ArrayList<>();
        }
        this.books.clear();
        this.books.addAll(books);
    }

    @Override
    public void addData(List<Book> books) {
        if(this.books == null){
            this.books = new ArrayList<>();
        }
        this.books.addAll(books);
    }



    @Override
    public void clearData(){
        // Only calls the empty base method, so the stored list is left as it is.
        super.clearData();
    }

}
