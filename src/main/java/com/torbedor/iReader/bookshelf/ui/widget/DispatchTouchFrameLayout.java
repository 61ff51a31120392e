/*
 * Routes each touch gesture either to a header layout or to normal child dispatch. Routing is
 * active only after both setters have been called with non-null views and while the header's
 * mBookRecyclerView is visible. The Y of ACTION_DOWN is stored, and every event of that gesture
 * goes to the header when the down was above the header's bottom edge. Otherwise the events go
 * through the normal FrameLayout dispatch.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DispatchTouchFrameLayout extends FrameLayout {
	private SimilarityBookHeaderLayout mHeaderView;
	private View mScrollView;
	/**
	 * This is kept across events, so moves and ups follow the decision made on the down event.
	 */
	private float mStartY;

	public DispatchTouchFrameLayout(@NonNull Context context) {
		this(context, null);
	}

	public DispatchTouchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DispatchTouchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// mScrollView is only checked for null here; it acts purely as a switch to turn routing
		// on.
		if (mHeaderView != null && mScrollView != null && mHeaderView.mBookRecyclerView.getVisibility() == VISIBLE) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mStartY = ev.getY();
			}
			if (mStartY >= mHeaderView.getBottom()) {
				return super.dispatchTouchEvent(ev);
			} else {
				return mHeaderView.dispatchTouchEvent(ev);
			}
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	public void setHeaderView(SimilarityBookHeaderLayout headerView) {
		mHeaderView = headerView;
	}

	public void setScrollView(View scrollView) {
		mScrollView = scrollView;
	}
}
