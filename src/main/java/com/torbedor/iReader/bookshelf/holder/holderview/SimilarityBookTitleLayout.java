package com.torbedor.iReader.bookshelf.holder.holderview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.cover.CommonUtils;

public class SimilarityBookTitleLayout extends FrameLayout {

	public TextView mTitleView;

	public SimilarityBookTitleLayout(@NonNull Context context) {
		this(context, null);
	}

	public SimilarityBookTitleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimilarityBookTitleLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		int horizontalPadding = CommonUtils.dipToPixel(context, 30);
		int height = CommonUtils.dipToPixel(context, 50);

		// mTitleView is public because SimilarityBookTitleHolder sets its text directly on each
		// bind.
		mTitleView = new TextView(context);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mTitleView.setTextColor(context.getResources().getColor(R.color.color_222222));
		mTitleView.getPaint().setFakeBoldText(true);
		mTitleView.setGravity(Gravity.CENTER);
		mTitleView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
		mTitleView.setMaxLines(1);
		mTitleView.setBackgroundResource(R.drawable.shape_similarity_book_title);
		LayoutParams lpTitleView = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		addView(mTitleView, lpTitleView);
	}
}
