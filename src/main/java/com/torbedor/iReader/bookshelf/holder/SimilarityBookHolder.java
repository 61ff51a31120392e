/*
 * Binds one Book into a SimilarityBookLayout row: cover, name, tags or description, a count line,
 * and a listen or read button chosen by book.isTing(). A click on the row or the cover opens
 * book.url. A click on the button opens book.playUrl for audiobooks or calls parseBookENC for
 * other books. Each handled click sends a click event built the same way, differing only in
 * cli_res_type ("bk" versus "read"). Both listeners drop rapid repeat clicks through
 * PluginRely.inQuickClick and act only while the presenter's view is attached.
 */
package com.torbedor.iReader.bookshelf.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.bean.Book;
import com.torbedor.iReader.bookshelf.bean.EventMapData;
import com.torbedor.iReader.bookshelf.cover.EventReporter;
import com.torbedor.iReader.bookshelf.cover.ImageUtils;
import com.torbedor.iReader.bookshelf.holder.holderview.SimilarityBookLayout;
import com.torbedor.iReader.bookshelf.presenter.SimilarityPresenter;
import com.torbedor.iReader.drawable.ThemeCompat;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 相似书单个书籍 Holder
 */
public class SimilarityBookHolder extends BaseHolder<SimilarityBookLayout, Book, SimilarityPresenter> {

	public SimilarityBookHolder(SimilarityPresenter presenter, SimilarityBookLayout itemView) {
		super(presenter, itemView);
	}

	@Override
	public void bindData(final Book book, final int position) {
		// A null book returns before anything is reset, so a recycled row keeps whatever the
		// previous bind set.
		if (book == null || mItemView == null) {
			return;
		}

		// Runs on every bind and replaces the item background drawable that the layout's
		// constructor set.
		mItemView.setBackgroundColor(APP.getResources().getColor(R.color.color_fcfcfc));
		ImageUtils.loadImageQuick(mItemView.mBookView, book.pic);
		mItemView.mBookName.setText(book.name);
		mItemView.setTagList(book.tagList, book.desc);

		mItemView.mBookView.bindTag(true, book.icon);

		// One listener is shared by the whole row and the cover view, so both open the same page
		// and send the same report.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PluginRely.inQuickClick())
					return;
				// The attach check comes first because getView() gives the fragment for its
				// activity. An empty url skips both the navigation and the report.
				if (isViewAttached() && book != null && !TextUtils.isEmpty(book.url)) {
					PluginRely.startActivityOrFragment(mPresenter.getView().getActivity(), book.url, null);

					EventMapData mapData = new EventMapData();
					mapData.page_type = "find_similar";
					mapData.page_name = "找相似页面";
					mapData.page_key = "";
					mapData.cli_res_type = "bk";
					mapData.cli_res_id = String.valueOf(book.id);
					mapData.cli_res_name = book.name;
					mapData.cli_res_pos = String.valueOf(position);
					mapData.block_type = "similar_bk";
					mapData.block_id = "";
					mapData.block_name = "相似书模块";
					mapData.block_pos = "";
					EventReporter.clickEvent(mapData, false);
				}
			}
		};

		mItemView.setOnClickListener(listener);
		mItemView.mBookView.setOnClickListener(listener);

		// Audiobooks get cover type 2 and the listen icon, and other books get type 0 and the read
		// icon. Both branches set the type, the text and the drawable, so a recycled row never
		// keeps the other kind's button.
		if (book.isTing()) {
			mItemView.mBookView.bindType(2);
			mItemView.mBookReadBtn.setText("试听");
			Drawable drawable = ThemeCompat.getDrawable(mItemView.getContext(), R.drawable.icon_similarity_book_listener);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mItemView.mBookReadBtn.setCompoundDrawables(drawable, null, null, null);
		} else {
			mItemView.mBookView.bindType(0);
			mItemView.mBookReadBtn.setText("试读");
			Drawable drawable = ThemeCompat.getDrawable(mItemView.getContext(), R.drawable.icon_similarity_book_read);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mItemView.mBookReadBtn.setCompoundDrawables(drawable, null, null, null);
		}

		mItemView.mBookOtherInfo.setText(book.getCount());

		mItemView.mBookReadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PluginRely.inQuickClick()) {
					return;
				}
				// The report below is sent on both the listen path and the read path, after the
				// navigation or parse call.
				if (isViewAttached() && book != null) {
					if (book.isTing()) {
						PluginRely.startActivityOrFragment(mPresenter.getView().getActivity(), book.playUrl, null);
					} else {
						// Non-audio books are handled by the bean's own parseBookENC rather than
						// by a url.
						book.parseBookENC();
					}

					EventMapData mapData = new EventMapData();
					mapData.page_type = "find_similar";
					mapData.page_name = "找相似页面";
					mapData.page_key = "";
					mapData.cli_res_type = "read";
					mapData.cli_res_id = String.valueOf(book.id);
					mapData.cli_res_name = book.name;
					mapData.cli_res_pos = String.valueOf(position);
					mapData.block_type = "similar_bk";
					mapData.block_id = "";
					mapData.block_name = "相似书模块";
					mapData.block_pos = "";
					EventReporter.clickEvent(mapData, false);
				}
			}
		});
	}
}
