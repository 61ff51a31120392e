/*
 * Builds the 50dp title row used by SimilarityBookHeaderLayout. From left to right it holds a back
 * button, a book-cover slot with two overlapping title texts, and a right-aligned group. That
 * group stacks a search pill and a "select other" button in one FrameLayout, followed by a
 * PlayTrendsView. All views are created in init and start in the search state: the cover, the
 * select button and the book name are hidden. Views and sizes are public fields so the header can
 * toggle visibility and alpha, and read mBookWidth and mBackBtn's right edge to place the moving
 * cover.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.bookshelf.cover.DrawableUtils;
import com.torbedor.iReader.drawable.ThemeCompat;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

public class SimilarityBookTitleLayout extends FrameLayout {

    public ImageView mBackBtn;

    public LinearLayout mSearchSimilarityBook;
    public AlphaTextView mSelectSimilarityBook;
    public MultiShapeView mBookView;
    public TextView mTempTitleName;
    public TextView mBookName;

    /**
     * The left offset of the cover slot: the 44dp back button plus its 8dp right margin, which is
     * 52dp.
     */
    public int mBookMarginLeft;
    /**
     * The cover slot's width of 30dp in pixels. The header divides it by the snapped item's width
     * to get the end scale.
     */
    public int mBookWidth;
    public FrameLayout mSelectSimilarityBookLayout;

    public PlayTrendsView mVoiceLayout;

    public SimilarityBookTitleLayout(Context context) {
        this(context, null);
    }

    public SimilarityBookTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimilarityBookTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every size is converted from dp once, and several are reused for unrelated dimensions, so
     * changing one value can move more than one view.
     */
    private void init(Context context) {
        // Despite its name, this value sets the row height, not the back button's width.
        int backWidth = CommonUtils.dipToPixel(context, 50);
        int bookHeight = CommonUtils.dipToPixel(context, 40);
        mBookWidth = CommonUtils.dipToPixel(context, 30);
        int backDrawableWidth = CommonUtils.dipToPixel(context, 24);
        int selectHeight = CommonUtils.dipToPixel(context, 23);
        int paddingRightWidth = CommonUtils.dipToPixel(context, 20);
        int closeSize = CommonUtils.dipToPixel(context, 16);
        int closeRightPadding = CommonUtils.dipToPixel(context, 13);
        int searchRightMargin = CommonUtils.dipToPixel(context, 8);
        int searchLeftMargin = CommonUtils.dipToPixel(context, 4);

        RelativeLayout allTitleLayout = new RelativeLayout(context);
        // The row is 50dp tall (backWidth), not the header's 60dp. The header's snap end Y assumes
        // this 50dp row.
        addView(allTitleLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, backWidth));
        mBackBtn = new ImageView(context);
        mBackBtn.setId(R.id.id_back);
        mBackBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mBackBtn.setImageDrawable(ThemeCompat.getDrawable(context, R.drawable.titlebar_navi_back_icon));
        // With 20dp left padding, 13dp vertical padding and none on the right, the 24dp icon sits
        // at the right end of the 44dp-wide button, centered by CENTER_INSIDE.
        mBackBtn.setPadding(paddingRightWidth, closeRightPadding, 0, closeRightPadding);


        // The button fills the row's height, so the 13dp vertical padding leaves 24dp for the icon
        // in a 50dp row.
        RelativeLayout.LayoutParams backBtnParam = new RelativeLayout.LayoutParams(backDrawableWidth + paddingRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        backBtnParam.addRule(RelativeLayout.CENTER_VERTICAL);
        backBtnParam.rightMargin = searchRightMargin;
        allTitleLayout.addView(mBackBtn, backBtnParam);
        mBackBtn.setColorFilter(context.getResources().getColor(R.color.color_fff5f5f5));
        // Computed from the same values as the back button's width and margin, so it matches where
        // RIGHT_OF places the cover.
        mBookMarginLeft = paddingRightWidth + backDrawableWidth + searchRightMargin;
        mBookView = new MultiShapeView(context);
        mBookView.setId(R.id.id_book_cover);
        RelativeLayout.LayoutParams bookViewParam = new RelativeLayout.LayoutParams(mBookWidth, bookHeight);
        // RIGHT_OF uses mBackBtn's id, which must be set before this rule is added.
        bookViewParam.addRule(RelativeLayout.RIGHT_OF, mBackBtn.getId());
        bookViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
        allTitleLayout.addView(mBookView, bookViewParam);
        // Hidden at first. The header shows it when progress is 0 or less and makes it INVISIBLE
        // during the fade.
        mBookView.setVisibility(View.GONE);

        LinearLayout rightContent = new LinearLayout(context);
        // The id is needed because both title texts use LEFT_OF against this group.
        rightContent.setId(R.id.id_similarity_header_title_right_content);
        rightContent.setGravity(Gravity.CENTER_VERTICAL);
        rightContent.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams rightContentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightContentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightContentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightContent.setPadding(0, 0, paddingRightWidth, 0);
        allTitleLayout.addView(rightContent, rightContentParams);

        mSelectSimilarityBookLayout = new FrameLayout(context);
        mSelectSimilarityBookLayout.setId(R.id.id_select_similarity_book_layout);
        LinearLayout.LayoutParams selectSimilarityBookLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightContent.addView(mSelectSimilarityBookLayout, selectSimilarityBookLayoutParams);

        mVoiceLayout = new PlayTrendsView(context);
        mVoiceLayout.setId(R.id.id_voice_parent_layout);
        LinearLayout.LayoutParams voiceParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The voice view sits 20dp right of the search/select frame. The group's 20dp right
        // padding keeps it off the row edge.
        voiceParams.leftMargin = paddingRightWidth;
        rightContent.addView(mVoiceLayout, voiceParams);
        mVoiceLayout.setColorFilter(context.getResources().getColor(R.color.color_fff5f5f5));
        // Pressing dims the pill to 0.7 alpha, and releasing sets it back to 1.0.
        mSearchSimilarityBook = new LinearLayout(context) {

            @Override
            public void setPressed(boolean pressed) {
                super.setPressed(pressed);
                setAlpha(pressed ? 0.7f : 1.0f);
            }
        };

        mSearchSimilarityBook.setOrientation(LinearLayout.HORIZONTAL);
        mSearchSimilarityBook.setGravity(Gravity.CENTER);
        // A 17dp corner radius on a 24dp-tall pill is more than half the height, so the ends are
        // fully round.
        mSearchSimilarityBook.setBackgroundDrawable(DrawableUtils.getShapeRoundBg(0, 0, CommonUtils.dipToPixel(context, 17), 0x59FFFFFF));
        mSearchSimilarityBook.setPadding(searchRightMargin, 0, closeRightPadding, 0);
        // The pill's height reuses the 24dp back-icon size.
        mSelectSimilarityBookLayout.addView(mSearchSimilarityBook, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, backDrawableWidth));
        ImageView searchIconImageView = new ImageView(context);
        searchIconImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        searchIconImageView.setImageResource(R.drawable.icon_search);
        // The search icon is 16dp square, with a 4dp gap before the label.
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(closeSize, closeSize);
        imageViewParams.rightMargin = searchLeftMargin;
        mSearchSimilarityBook.addView(searchIconImageView, imageViewParams);
        TextView searchSimilarityBookTitle = new TextView(context);
        searchSimilarityBookTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        searchSimilarityBookTitle.setTextColor(context.getResources().getColor(R.color.color_A6222222));
        searchSimilarityBookTitle.setText(R.string.similarity_book_search);
        mSearchSimilarityBook.addView(searchSimilarityBookTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSelectSimilarityBook = new AlphaTextView(context);
        mSelectSimilarityBook.setGravity(Gravity.CENTER);
        mSelectSimilarityBook.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mSelectSimilarityBook.setTextColor(context.getResources().getColor(R.color.white));
        mSelectSimilarityBook.getPaint().setFakeBoldText(true);
        mSelectSimilarityBook.setPadding(searchRightMargin, 0, searchRightMargin, 0);
        mSelectSimilarityBook.setBackgroundDrawable(DrawableUtils.getShapeRoundBg(0, 0,
                CommonUtils.dipToPixel(context, 11.5f), context.getResources().getColor(R.color.color_FF60A6F8)));
        // The select button is 23dp tall, right-aligned in the same frame, so it sits over the
        // search pill. Its 11.5dp radius is exactly half of 23dp, which gives rounded ends.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, selectHeight);
        layoutParams.gravity = Gravity.RIGHT;
        mSelectSimilarityBookLayout.addView(mSelectSimilarityBook, layoutParams);
        mSelectSimilarityBook.setText(R.string.similarity_book_select_other);
        // Hidden at first. The header shows it when progress is below 1 and fades it against the
        // search pill.
        mSelectSimilarityBook.setVisibility(GONE);
        mTempTitleName = new TextView(context);
        mTempTitleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTempTitleName.setTextColor(context.getResources().getColor(R.color.white));
        mTempTitleName.setMaxLines(1);
        mTempTitleName.setEllipsize(TextUtils.TruncateAt.END);
        mTempTitleName.setText(R.string.similarity_book_title);
        RelativeLayout.LayoutParams tempTitleNameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tempTitleNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tempTitleNameParams.addRule(RelativeLayout.RIGHT_OF, mBackBtn.getId());
        // Placed between the back button and the right group, with a 42dp right margin that keeps
        // long titles, shortened to one line with an ellipsis, clear of the right group.
        tempTitleNameParams.addRule(RelativeLayout.LEFT_OF, rightContent.getId());
        tempTitleNameParams.rightMargin = CommonUtils.dipToPixel(context, 42);
        allTitleLayout.addView(mTempTitleName, tempTitleNameParams);

        mBookName = new TextView(context);
        mBookName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mBookName.setTextColor(context.getResources().getColor(R.color.white));
        mBookName.setMaxLines(1);
        mBookName.setEllipsize(TextUtils.TruncateAt.END);
        mBookName.setText(R.string.similarity_book_title);
        RelativeLayout.LayoutParams bookNameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bookNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Anchored to the cover slot rather than the back button, so the book name starts 8dp
        // after the 30dp cover.
        bookNameParams.addRule(RelativeLayout.RIGHT_OF, mBookView.getId());
        bookNameParams.addRule(RelativeLayout.LEFT_OF, rightContent.getId());
        bookNameParams.leftMargin = searchRightMargin;
        bookNameParams.rightMargin = CommonUtils.dipToPixel(context, 42);
        allTitleLayout.addView(mBookName, bookNameParams);
        // Hidden at first. The header shows it when progress is below 1, fading with 1 minus
        // progress.
        mBookName.setVisibility(GONE);
    }
}
