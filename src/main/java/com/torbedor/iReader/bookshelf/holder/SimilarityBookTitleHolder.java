/*
 * Holder for the section title row of the similarity list; it shows a Book's name in a
 * SimilarityBookTitleLayout, or hides the row when there is no name.
 */
package com.torbedor.iReader.bookshelf.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.bean.Book;
import com.torbedor.iReader.bookshelf.holder.holderview.SimilarityBookTitleLayout;
import com.torbedor.iReader.bookshelf.presenter.SimilarityPresenter;

public class SimilarityBookTitleHolder extends BaseHolder<SimilarityBookTitleLayout, Book, SimilarityPresenter> {

	public SimilarityBookTitleHolder(SimilarityPresenter presenter, SimilarityBookTitleLayout itemView) {
		super(presenter, itemView);
		// 默认 MATCH_PARENT 宽度
		itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void bindData(Book bean, int position) {
		super.bindData(bean, position);

		// A null bean or an empty name collapses the row with GONE so it takes no space. The other
		// branch sets VISIBLE again because a recycled holder may have been hidden earlier.
		if (bean == null || TextUtils.isEmpty(bean.name)) {
			mItemView.setVisibility(View.GONE);
		} else {
			mItemView.setVisibility(View.VISIBLE);
			mItemView.setBackgroundColor(APP.getResources().getColor(R.color.color_fcfcfc));
			mItemView.mTitleView.setText(bean.name);
		}
	}
}
