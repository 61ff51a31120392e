/*
 * Lays out one vertically centred row: a book-name text on the left, an optional tag-operations
 * view just after it, and optional rank and wish-list views pinned to the right edge. onMeasure
 * measures every child, takes the tallest as the row height, and subtracts the width and margins
 * of each visible side view from the row width. If the name is wider than what is left, it is
 * re-measured to exactly that width. onLayout then places the views using those measured sizes, so
 * it depends on onMeasure having run first.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.R;

public class CustomLayout extends FrameLayout {
	public CustomLayout(Context context) {
		super(context);
	}

	public CustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			// AT_MOST lets each child wrap its content up to the row width, and UNSPECIFIED lets
			// it report its natural height, which feeds the row height.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
			maxChildHeight = Math.max(maxChildHeight, getChildAt(i).getMeasuredHeight());
		}
		TextView name = findViewById(R.id.id_tv_book_name);
		View add = findViewById(R.id.tv_tag_operations);
		View rank = findViewById(R.id.tv_rank);
		View addToWishList = findViewById(R.id.tv_add_to_wishes);

		// Example: for a row 1080 wide, a wish-list view 200 wide with margins 10 and 10 leaves
		// 860, a rank view 100 wide with no margins leaves 760, and an add view 150 wide with
		// leftMargin 20 leaves 590. A name measured at 700 is then shrunk to 590.
		int left = parentWidth;
		if (addToWishList != null && addToWishList.getVisibility() != View.GONE) {
			FrameLayout.LayoutParams addToWishListParams = (FrameLayout.LayoutParams) addToWishList.getLayoutParams();
			left = left - (addToWishListParams.leftMargin + addToWishList.getMeasuredWidth()) - addToWishListParams.rightMargin;
		}
		if (rank != null && rank.getVisibility() != View.GONE) {
			FrameLayout.LayoutParams rankParams = (FrameLayout.LayoutParams) rank.getLayoutParams();
			left = left - (rankParams.leftMargin + rank.getMeasuredWidth()) - rankParams.rightMargin;
		}

		if (add != null && add.getVisibility() != View.GONE) {
			FrameLayout.LayoutParams addParams = (FrameLayout.LayoutParams) add.getLayoutParams();
			left = left - (addParams.leftMargin + add.getMeasuredWidth()) - addParams.rightMargin;
		}

		if (name.getMeasuredWidth() > left) {
			// The name's height is forced to the row height, so the centring in onLayout puts it
			// at top 0.
			name.measure(MeasureSpec.makeMeasureSpec(left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY));
		}
		// The height ignores padding and the incoming height spec; it is just the tallest child.
		setMeasuredDimension(parentWidth, maxChildHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		TextView name = findViewById(R.id.id_tv_book_name);
		View add = findViewById(R.id.tv_tag_operations);
		View rank = findViewById(R.id.tv_rank);
		View addToWishList = findViewById(R.id.tv_add_to_wishes);

		if (addToWishList != null && addToWishList.getVisibility() != View.GONE) {
			FrameLayout.LayoutParams addToWishListParams = (FrameLayout.LayoutParams) addToWishList.getLayoutParams();
			// The view is centred vertically: a row 60 high and a child 40 high give a top of 10.
			int nextTop = getMeasuredHeight() / 2 - addToWishList.getMeasuredHeight() / 2;
			// The view is right-aligned against the right padding and its own right margin.
			int left = getMeasuredWidth() - getPaddingRight() - addToWishList.getMeasuredWidth() - addToWishListParams.rightMargin;
			addToWishList.layout(left, nextTop, left + addToWishList.getMeasuredWidth(), nextTop + addToWishList.getMeasuredHeight());
		}

		if (rank != null && rank.getVisibility() != View.GONE) {
			FrameLayout.LayoutParams rankParams = (FrameLayout.LayoutParams) rank.getLayoutParams();
			int nextTop = getMeasuredHeight() / 2 - rank.getMeasuredHeight() / 2;
			int left = getMeasuredWidth() - getPaddingRight() - rank.getMeasuredWidth() - rankParams.rightMargin;
			rank.layout(left, nextTop, left + rank.getMeasuredWidth(), nextTop + rank.getMeasuredHeight());
		}

		if (name != null && name.getVisibility() != View.GONE) {
			LayoutParams nameParams = (LayoutParams) name.getLayoutParams();
			int nextTop = getMeasuredHeight() / 2 - name.getMeasuredHeight() / 2;
			int left = getPaddingLeft() + nameParams.leftMargin;
			// The name's right edge is the anchor for the add view below.
			int right = left + name.getMeasuredWidth();
			name.layout(left, nextTop, right, nextTop + name.getMeasuredHeight());

			if (add != null && add.getVisibility() != View.GONE) {
				LayoutParams addParams = (LayoutParams) add.getLayoutParams();
				int listTop = getMeasuredHeight() / 2 - add.getMeasuredHeight() / 2;
				int addRight = right + addParams.leftMargin + add.getMeasuredWidth();
				// The add view follows the name if it fits inside the row; otherwise it is pinned
				// flush to the row's right edge, overlapping the end of the name.
				if (addRight <= getMeasuredWidth()) {
					add.layout(right + addParams.leftMargin, listTop, right + addParams.leftMargin + add.getMeasuredWidth(), listTop + add.getMeasuredHeight());
				} else {
					add.layout(getMeasuredWidth() - add.getMeasuredWidth(), listTop, getMeasuredWidth(), listTop + add.getMeasuredHeight());
				}
			}
		}
	}
}
