/*
 * Base RecyclerView holder that keeps the item view and the presenter; subclasses override
 * bindData and clearData, which do nothing here, and call isViewAttached before using the
 * presenter's view.
 */
package com.torbedor.iReader.bookshelf.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class BaseHolder<T extends View, D, P extends FragmentPresenter> extends RecyclerView.ViewHolder {

	public P mPresenter;
	public T mItemView;

	public BaseHolder(P presenter, T view) {
		super(view);
		mItemView = view;
		mPresenter = presenter;
	}

	public void bindData(D bean, int position) {
	}

	public void clearData() {
	}

	/**
	 * False when there is no presenter, so this one check is enough to guard presenter use.
	 */
	public boolean isViewAttached() {
		return mPresenter != null && mPresenter.isViewAttached();
	}
}
