/*
 * Binds a SimilarityBook to a MultiShapeView cover: it tags the view with the bean and loads the
 * cover image built from the book type and id. On click it notifies the optional position
 * callback, then sends a click event for the bookshelf-book block. The callback is set separately
 * through setOnSelectPositionCallback and is read only at click time, so it can be set after
 * binding.
 */
package com.torbedor.iReader.bookshelf.holder;

import android.view.View;

import com.torbedor.iReader.bookshelf.bean.EventMapData;
import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.bookshelf.cover.EventReporter;
import com.torbedor.iReader.bookshelf.cover.ImageUtils;
import com.torbedor.iReader.bookshelf.item.SimilarityBook;
import com.torbedor.iReader.bookshelf.presenter.SimilarityPresenter;
import com.torbedor.iReader.bookshelf.ui.widget.MultiShapeView;
import com.torbedor.iReader.plugin.PluginRely;

public class SimilaritySingleBookHolder extends BaseHolder<MultiShapeView, SimilarityBook, SimilarityPresenter> {
	OnSelectPositionCallback positionCallback;

	public SimilaritySingleBookHolder(SimilarityPresenter presenter, MultiShapeView view) {
		super(presenter, view);
	}

	@Override
	public void bindData(final SimilarityBook bean, final int position) {
		super.bindData(bean, position);
		// A null bean leaves the previous tag, image and listener in place on a recycled view.
		if (bean != null) {
			mItemView.setTag(bean);
			ImageUtils.loadImageQuick(mItemView, CommonUtils.getBookImageUrl(bean.bookType, bean.bookId));

			mItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (PluginRely.inQuickClick())
						return;

					// The callback is optional, so it is null-checked; the event below is reported
					// either way.
					if (positionCallback != null) {
						positionCallback.callback(position);
					}
					EventMapData mapData = new EventMapData();
					mapData.page_type = "find_similar";
					mapData.page_name = "找相似页面";
					mapData.page_key = "";
					mapData.cli_res_type = "bk";
					mapData.cli_res_id = String.valueOf(bean.bookId);
					mapData.cli_res_name = bean.bookName;
					mapData.cli_res_pos = String.valueOf(position);
					mapData.block_type = "bs_bk";
					mapData.block_id = "";
					mapData.block_name = "书架书籍模块";
					mapData.block_pos = "";
					EventReporter.clickEvent(mapData, false);
				}
			});

			// 有声书类型显示收听图标
			mItemView.setIsDrawTingIcon(bean.bookType == 26 || bean.bookType == 27);
		}
	}

	public void setOnSelectPositionCallback(OnSelectPositionCallback selectPositionCallback) {
		this.positionCallback = selectPositionCallback;
	}

	/**
	 * Receives the position captured when bindData ran, not the holder's current adapter position.
	 */
	public interface OnSelectPositionCallback {
		void callback(int position);
	}
}
