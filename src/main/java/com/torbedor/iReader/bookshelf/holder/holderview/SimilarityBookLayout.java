/*
 * Builds in code the row that SimilarityBookHolder binds: a shadowed book cover on the left and,
 * to its right, the name, a wrapper, and a bottom bar with an info line and a read button. The
 * wrapper holds either a flow of tag chips or a description of up to three lines. All sizes are
 * dip values converted to pixels once in the constructor, and paddings and margins subtract
 * BookView's shadow sizes so the drawn cover, not its shadow, lines up with them. setTagList must
 * run on each bind: it picks tags or description and rebuilds the bottom bar's layout params. The
 * bar sits level with the cover's bottom when the estimated tag width fits tagMaxWidth, and below
 * the wrapper otherwise.
 */
package com.torbedor.iReader.bookshelf.holder.holderview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.bookshelf.cover.DrawableUtils;
import com.torbedor.iReader.bookshelf.ui.widget.AlphaTextView;
import com.torbedor.iReader.bookshelf.ui.widget.BookView;
import com.torbedor.iReader.bookshelf.ui.widget.FlowLayout;
import com.torbedor.iReader.drawable.ThemeCompat;
import com.torbedor.iReader.plugin.PluginRely;

public class SimilarityBookLayout extends RelativeLayout {

	private int horizontalPadding;
	private int verticalPadding;
	private int textMarginLeft;
	private int coverGap;
	private int tagSpacing;
	private int tagRadius;
	private int tagHeight;
	/**
	 * Used for the description text and for the text of each tag chip.
	 */
	private int descColor;
	private int tagBgColor;
	/**
	 * Width budget for one line of tags, computed in the constructor from the display width;
	 * setTagList compares its summed tag estimate against it.
	 */
	private int tagMaxWidth;
	/**
	 * Also reused in setTagList as the bottom bar's top margin when the tags do not fit.
	 */
	private int drawablePadding;
	/**
	 * Also used in setTagList to offset the bar's bottom margin by the button's own vertical
	 * padding.
	 */
	private int buttonPaddingVertical;

	public BookView mBookView;
	public TextView mBookName;
	public RelativeLayout mSimilarityLayout;
	public FlowLayout mSimilarityTagLayout;
	public TextView mBookDesc;
	public RelativeLayout mBottomLayout;
	public TextView mBookOtherInfo;
	public AlphaTextView mBookReadBtn;

	public SimilarityBookLayout(Context context) {
		this(context, null);
	}

	public SimilarityBookLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimilarityBookLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setBackgroundDrawable(CommonUtils.getItemBackground());
		horizontalPadding = CommonUtils.dipToPixel(context, 20);
		verticalPadding = CommonUtils.dipToPixel(context, 15);
		tagRadius = CommonUtils.dipToPixel(context, 11.33f);
		tagHeight = CommonUtils.dipToPixel(context, 23);

		int descTopMargin = CommonUtils.dipToPixel(context, 10);
		textMarginLeft = CommonUtils.dipToPixel(context, 10.3f);
		coverGap = CommonUtils.dipToPixel(context, 8.3f);
		tagSpacing = CommonUtils.dipToPixel(context, 8);
		drawablePadding = CommonUtils.dipToPixel(context, 4);
		buttonPaddingVertical = CommonUtils.dipToPixel(context, 6);

		// The cover box is the 81 x 108 dp content plus BookView's shadow on each side.
		int coverWidth = CommonUtils.dipToPixel(context, 81) + BookView.sBookShadowL + BookView.sBookShadowR;
		int coverHeight = CommonUtils.dipToPixel(context, 108) + BookView.sBookShadowTop + BookView.sBookShadowBottom;

		// Left, top and bottom padding shrink by the shadow sizes, so the shadow spills into the
		// padding and the drawn cover edge sits 20 dp from the left and 15 dp from the top.
		setPadding(horizontalPadding - BookView.sBookShadowL,
				verticalPadding - BookView.sBookShadowTop,
				horizontalPadding,
				verticalPadding - BookView.sBookShadowBottom);
		// Display width minus the cover box, the right padding, the left padding and the wrapper's
		// left margin; the result is correct only while the row spans the full display width.
		tagMaxWidth = PluginRely.getDisplayWidth() - coverWidth - horizontalPadding - (horizontalPadding - BookView.sBookShadowL) - (coverGap - BookView.sBookShadowR);

		// 封面
		mBookView = new BookView(context);
		mBookView.setId(R.id.id_book_cover);
		LayoutParams lpBookView = new LayoutParams(coverWidth, coverHeight);
		addView(mBookView, lpBookView);

		// 书名
		mBookName = new TextView(context);
		mBookName.setId(R.id.id_tv_book_name);
		mBookName.setTextColor(ThemeCompat.getColor(context, R.color.color_222222));
		mBookName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mBookName.setLines(1);
		mBookName.setEllipsize(TextUtils.TruncateAt.END);
		mBookName.getPaint().setFakeBoldText(true);
		LayoutParams lpBookName = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A top margin equal to the top shadow lines the name up with the visible top of the
		// cover.
		lpBookName.topMargin = BookView.sBookShadowTop;
		lpBookName.leftMargin = (textMarginLeft - BookView.sBookShadowR);
		lpBookName.addRule(RelativeLayout.RIGHT_OF, mBookView.getId());
		addView(mBookName, lpBookName);

		// tag（外层：标签+文字描述）
		mSimilarityLayout = new RelativeLayout(context);
		mSimilarityLayout.setId(R.id.id_similarity_layout);
		LayoutParams lpSimilarityLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The wrapper uses coverGap (8.3 dp) where the name uses textMarginLeft (10.3 dp), so the
		// tags start 2 dp further left than the name.
		lpSimilarityLayout.leftMargin = (coverGap - BookView.sBookShadowR);
		lpSimilarityLayout.addRule(RelativeLayout.RIGHT_OF, mBookView.getId());
		lpSimilarityLayout.addRule(RelativeLayout.BELOW, mBookName.getId());
		addView(mSimilarityLayout, lpSimilarityLayout);

		descColor = context.getResources().getColor(R.color.color_A6222222);
		tagBgColor = context.getResources().getColor(R.color.color_0D222222);

		// 标签
		mSimilarityTagLayout = new FlowLayout(context);
		mSimilarityTagLayout.setId(R.id.id_similarity_book_tag_layout);
		LayoutParams lpSimilarityTagLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpSimilarityTagLayout.topMargin = descTopMargin;
		mSimilarityTagLayout.setHorizontalSpacing(tagSpacing);
		mSimilarityTagLayout.setVerticalSpacing(tagSpacing);
		mSimilarityLayout.addView(mSimilarityTagLayout, lpSimilarityTagLayout);

		// 描述
		mBookDesc = new TextView(context);
		mBookDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mBookDesc.setTextColor(descColor);
		mBookDesc.setMaxLines(3);
		mBookDesc.setEllipsize(TextUtils.TruncateAt.END);
		mBookDesc.setLineSpacing(0, 1.2f);
		LayoutParams lpBookDesc = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The tag flow and the description are both children of the wrapper with no relative
		// rules, so they would overlap; switchTagAndDesc keeps only one of them visible.
		lpBookDesc.topMargin = tagSpacing;
		// The extra 2 dp moves the description back to the name's indent, since the wrapper starts
		// 2 dp left of the name.
		lpBookDesc.leftMargin = CommonUtils.dipToPixel(context, 2);
		mSimilarityLayout.addView(mBookDesc, lpBookDesc);

		// 底部布局（书籍其它信息 + 试听/试读）
		mBottomLayout = new RelativeLayout(context);
		// These default params hold only until setTagList, which replaces them on every call.
		LayoutParams lpBottomLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpBottomLayout.addRule(RelativeLayout.BELOW, mSimilarityLayout.getId());
		lpBottomLayout.addRule(RelativeLayout.RIGHT_OF, mBookView.getId());
		lpBottomLayout.leftMargin = (textMarginLeft - BookView.sBookShadowR);
		addView(mBottomLayout, lpBottomLayout);

		mBookOtherInfo = new TextView(context);
		mBookOtherInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mBookOtherInfo.setTextColor(ThemeCompat.getColor(context, R.color.color_59222222));
		mBookOtherInfo.setMaxLines(1);
		LayoutParams lpBookOtherInfo = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpBookOtherInfo.addRule(RelativeLayout.CENTER_VERTICAL);
		mBottomLayout.addView(mBookOtherInfo, lpBookOtherInfo);

		mBookReadBtn = new AlphaTextView(context);
		mBookReadBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mBookReadBtn.setTextColor(ThemeCompat.getColor(context, R.color.color_FF60A6F8));
		mBookReadBtn.setCompoundDrawablePadding(drawablePadding);
		// The left padding reuses the 10 dp descTopMargin value.
		mBookReadBtn.setPadding(descTopMargin, buttonPaddingVertical, 0, buttonPaddingVertical);
		Drawable drawable = ThemeCompat.getDrawable(context, R.drawable.icon_similarity_book_read);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mBookReadBtn.setCompoundDrawables(drawable, null, null, null);
		LayoutParams lpBookReadBtn = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpBookReadBtn.addRule(RelativeLayout.CENTER_VERTICAL);
		lpBookReadBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mBottomLayout.addView(mBookReadBtn, lpBookReadBtn);
	}

	private void switchTagAndDesc(boolean isShowDesc) {
		mSimilarityTagLayout.setVisibility(isShowDesc ? View.GONE : View.VISIBLE);
		mBookDesc.setVisibility(isShowDesc ? View.VISIBLE : View.GONE);
	}

	/**
	 * Must be called on every bind, because this is the only place that chooses tags or
	 * description and positions the bottom bar.
	 */
	public void setTagList(String[] tagList, String desc) {
		// tagList 不为空，显示 tag
		if (tagList != null && tagList.length > 0) {
			switchTagAndDesc(false);
			// Old chips are removed first; otherwise a recycled row would keep adding chips after
			// the previous ones.
			mSimilarityTagLayout.removeAllViews();
			int len = tagList.length;
			int allMeasureWidth = 0;
			for (int i = 0; i < len; i++) {
				TextView tagView = new TextView(getContext());
				tagView.setId(R.id.id_similarity_book_tag);
				tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				tagView.setTextColor(descColor);
				tagView.setGravity(Gravity.CENTER);
				tagView.setPadding(tagSpacing, 0, tagSpacing, 0);
				tagView.setMaxLines(1);
				tagView.setEllipsize(TextUtils.TruncateAt.END);
				tagView.setText(tagList[i]);
				tagView.setBackgroundDrawable(DrawableUtils.getShapeRoundBg(0, 0, tagRadius, tagBgColor));
				ViewGroup.LayoutParams lpTagView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tagHeight);
				mSimilarityTagLayout.addView(tagView, lpTagView);
				// Estimate per chip: text width, plus left and right padding, plus one gap. The
				// compound assignment truncates the float sum to int at each step. Example with
				// tagSpacing 8 px and tags measuring 40 and 60 px: (40+16+8) + (60+16+8) = 148.
				allMeasureWidth += tagView.getPaint().measureText(tagList[i]) + tagSpacing * 2 + tagSpacing;
			}
			// Drops the gap counted after the last chip, so the example above gives 140 px.
			allMeasureWidth -= tagSpacing;
			RelativeLayout.LayoutParams lpBottomLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// When the tags fit, the bar aligns with the cover's bottom, offset by the bottom
			// shadow minus the button's vertical padding. When they do not fit, the bar goes below
			// the wrapper with a 4 dp gap.
			if (allMeasureWidth <= tagMaxWidth) {
				lpBottomLayout.addRule(RelativeLayout.ALIGN_BOTTOM, mBookView.getId());
				lpBottomLayout.addRule(RelativeLayout.RIGHT_OF, mBookView.getId());
				lpBottomLayout.leftMargin = coverGap - BookView.sBookShadowR;
				lpBottomLayout.bottomMargin = BookView.sBookShadowBottom - buttonPaddingVertical;
			} else {
				lpBottomLayout.addRule(RelativeLayout.BELOW, mSimilarityLayout.getId());
				lpBottomLayout.addRule(RelativeLayout.RIGHT_OF, mBookView.getId());
				lpBottomLayout.leftMargin = coverGap - BookView.sBookShadowR;
				lpBottomLayout.topMargin = drawablePadding;
			}
			mBottomLayout.setLayoutParams(lpBottomLayout);
		} else {
			// tagList 为空时，显示简介
			switchTagAndDesc(true);
			RelativeLayout.LayoutParams lpBottomLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpBottomLayout.addRule(RelativeLayout.BELOW, mSimilarityLayout.getId());
			lpBottomLayout.addRule(RelativeLayout.RIGHT_OF, mBookView.getId());
			lpBottomLayout.leftMargin = textMarginLeft - BookView.sBookShadowR;
			lpBottomLayout.topMargin = 0;
			mBottomLayout.setLayoutParams(lpBottomLayout);
			mBookDesc.setText(desc);
		}
	}
}
