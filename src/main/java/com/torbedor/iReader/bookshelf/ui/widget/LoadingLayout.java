/*
 * Shows a list footer's loading state inside a fixed 72dp strip: five stacked children are built
 * once in init and all start invisible (an error or prompt text, a ball progress bar, an
 * end-of-data tip, an empty-data panel with image and text, and a 1px bottom divider). Callers
 * then pick a state with setViewVisibility, passing a tag from 0 to 5 that is also stored as the
 * view's tag. States 1 and 5 share one TextView, which setErrorTxtConfig restyles each time. Taps
 * on that text go to the registered OnRecommendMoreListener in both of those states.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.torbedor.iReader.plugin.PluginRely;

public class LoadingLayout extends FrameLayout {

    private static final String RECOMMEND_MORE_TIPS = "关注更多的人";
    private static final String NET_ERROR_TIPS = "加载失败，点击重试";

    private TextView mEndViewTips;
    public TextView mErrorTxt;
    public BallProgressBar mBallView;
    public RelativeLayout mEndViewLayout;
    public View mLine;
    /**
     * Holds 72dp converted to pixels; init uses it as the layout height and getDefaultHeight
     * returns it.
     */
    private int mDefaultHeight;
    /**
     * Arrow shown to the right of the prompt text in tag 5; its bounds are set once in init and
     * reused.
     */
    private Drawable mArrowNext;
    /**
     * Gap between the prompt text and the arrow in tag 5, and 0 otherwise.
     */
    private int mDp8;
    private LinearLayout mNoneDataLayout;

    public LoadingLayout(@NonNull Context context) {
        this(context, null);
    }

    public LoadingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public interface OnRecommendMoreListener {
        void recommendMore();
    }

    /**
     * When this is null, taps on the error text do nothing.
     */
    OnRecommendMoreListener mRecommendMoreListener;

    public void setRecommendMoreListener(OnRecommendMoreListener listener) {
        mRecommendMoreListener = listener;
    }

    /**
     * Only delegates to FrameLayout, so measuring follows the 72dp height set in init.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context) {
        mDp8 = CommonUtils.dipToPixel(getContext(), 8);
        mDefaultHeight = CommonUtils.dipToPixel(context, 72);
        mArrowNext = context.getResources().getDrawable(R.drawable.more_arrow);
        // setCompoundDrawables draws a drawable only within its bounds, so without this line the
        // arrow in tag 5 would not appear.
        mArrowNext.setBounds(0, 0, mArrowNext.getIntrinsicWidth(), mArrowNext.getIntrinsicHeight());
        // These params only apply until a parent adds the view with its own LayoutParams, which
        // replace them.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mDefaultHeight);
        setLayoutParams(params);
        setBackgroundDrawable(null);

        mErrorTxt = new TextView(context);
        mErrorTxt.setVisibility(View.INVISIBLE);
        mErrorTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mErrorTxt.setTextColor(0xFF222222);
        mErrorTxt.setIncludeFontPadding(false);
        mErrorTxt.setText(NET_ERROR_TIPS);
        // The same handler serves the retry text (tag 1) and the recommend prompt (tag 5); the
        // listener cannot tell them apart except by reading getTag().
        mErrorTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecommendMoreListener != null) {
                    mRecommendMoreListener.recommendMore();
                }
            }
        });

        //add errorlayout
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Full height with CENTER gravity keeps the text centred in the strip both vertically and
        // horizontally.
        lp.gravity = Gravity.CENTER;
        addView(mErrorTxt, lp);

        mBallView = new BallProgressBar(context);
        mBallView.setVisibility(View.INVISIBLE);

        //add ballprogressbar
        LayoutParams ballParams = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dipToPixel(context, 15));
        ballParams.gravity = Gravity.CENTER;
        addView(mBallView, ballParams);

        // Multiplying before dividing keeps integer precision; with a display width of 1080 px
        // this gives 1080 * 15 / 360 = 45 px on each side, and with 720 px it gives 30 px.
        int margin = PluginRely.getDisplayWidth() * 15 / 360;
        LayoutParams relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayoutParams.leftMargin = margin;
        relativeLayoutParams.rightMargin = margin;
        // Children are drawn in the order they are added, so later ones sit above earlier ones
        // where they overlap.
        addView(getEndViewLayout(context), relativeLayoutParams);

        LayoutParams noneDataLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(getNoneDataLayout(context), noneDataLayoutParams);

        mLine = new View(context);
        mLine.setBackgroundColor(0x1A222222);
        mLine.setVisibility(View.INVISIBLE);
        //add mline
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM);
        // Added last, so the 1px divider is drawn above the other children along the bottom edge.
        addView(mLine, lineParams);

        // Tag -1 marks that no state has been chosen yet; setViewVisibility overwrites it with the
        // chosen tag.
        setTag(-1);
    }

    private RelativeLayout getEndViewLayout(Context context) {
        mEndViewLayout = new RelativeLayout(context);

        mEndViewTips = new TextView(context);
        mEndViewTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mEndViewTips.setTextColor(0x59222222);
        mEndViewTips.setText(R.string.footer_none_more_data);
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mEndViewLayout.addView(mEndViewTips, tipsParams);

        mEndViewLayout.setVisibility(View.INVISIBLE);
        return mEndViewLayout;
    }

    private LinearLayout getNoneDataLayout(Context context) {
        mNoneDataLayout = new LinearLayout(context);
        mNoneDataLayout.setOrientation(LinearLayout.VERTICAL);
        mNoneDataLayout.setGravity(Gravity.CENTER);

        ImageView emptyImage = new ImageView(context);
        emptyImage.setImageResource(R.drawable.empty_loading_error);
        // Fixed 140 x 93.33dp image, using the float form of dipToPixel for the fractional height.
        mNoneDataLayout.addView(emptyImage, new LinearLayout.LayoutParams(CommonUtils.dipToPixel(getContext(), 140), CommonUtils.dipToPixel(getContext(), 93.33f)));

        TextView textView = new TextView(context);
        textView.setTextColor(0x59222222);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setText("暂时没有章节哦~");
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = CommonUtils.dipToPixel(context, 16);

        mNoneDataLayout.addView(textView, textParams);

        mNoneDataLayout.setVisibility(View.INVISIBLE);
        return mNoneDataLayout;
    }

    /**
     * Null or empty text falls back to the string resource used at creation.
     */
    public void setEndViewTips(String tips) {
        if (TextUtils.isEmpty(tips)) {
            mEndViewTips.setText(R.string.footer_none_more_data);
        } else {
            mEndViewTips.setText(tips);
        }
    }

    /**
     * -1 restores the default colour; because opaque white 0xFFFFFFFF is also -1 as an int,
     * passing it gives the default colour too.
     */
    public void setEndViewColor(int color) {
        if (color == -1) {
            mEndViewTips.setTextColor(0x59222222);
        } else {
            mEndViewTips.setTextColor(color);
        }
    }

    /**
     * Tags 0 to 5 select a state; any other tag only hides the divider and shows this layout,
     * leaving the children as they were.
     */
    public void setViewVisibility(int viewTag) {
        if (mErrorTxt == null || mBallView == null || mEndViewLayout == null) {
            return;
        }
        // The divider is hidden first so that only tag 5 (through setErrorTxtConfig) ends with it
        // visible.
        mLine.setVisibility(View.INVISIBLE);
        setTag(viewTag);
        this.setVisibility(View.VISIBLE);
        if (viewTag == 0) { //转圈
            mErrorTxt.setVisibility(View.INVISIBLE);
            mBallView.setVisibility(View.VISIBLE);
            mEndViewLayout.setVisibility(View.INVISIBLE);
            // The animation starts after the bar is made visible; every other state stops it.
            mBallView.startBallAnimation();
            mNoneDataLayout.setVisibility(View.INVISIBLE);
        } else if (viewTag == 1) { //错误
            // Tag 1 resets size, colour, text, gravity and arrow in full, since an earlier tag 5
            // may have changed all of them on the shared TextView.
            setErrorTxtConfig(11, 0xFF222222, NET_ERROR_TIPS, false);
        } else if (viewTag == 2) { // 暂时没有更多数据了 提示文案
            mErrorTxt.setVisibility(View.INVISIBLE);
            mBallView.setVisibility(View.INVISIBLE);
            mBallView.stopBallAnimation();
            mEndViewLayout.setVisibility(View.VISIBLE);
            mNoneDataLayout.setVisibility(View.INVISIBLE);
        } else if (viewTag == 3) { // 走到底了
            // With every child hidden, the layout still takes up its height as a blank strip,
            // because it was set VISIBLE above.
            mErrorTxt.setVisibility(View.INVISIBLE);
            mBallView.setVisibility(View.INVISIBLE);
            mBallView.stopBallAnimation();
            mEndViewLayout.setVisibility(View.INVISIBLE);
            mNoneDataLayout.setVisibility(View.INVISIBLE);
        } else if (viewTag == 4) {// 数据为空
            mErrorTxt.setVisibility(View.INVISIBLE);
            mBallView.setVisibility(View.INVISIBLE);
            mBallView.stopBallAnimation();
            mEndViewLayout.setVisibility(View.INVISIBLE);
            mNoneDataLayout.setVisibility(View.VISIBLE);
        } else if (viewTag == 5) { // 关注更多的人
            setErrorTxtConfig(13, 0xA6222222, RECOMMEND_MORE_TIPS, true);
        }
    }

    /**
     * isNext selects the tag 5 style: vertically centred text with the arrow 8dp to its right and
     * the divider shown; false gives centred text with no arrow and no divider.
     */
    private void setErrorTxtConfig(int textSize, int textColor, String text, boolean isNext) {
        mErrorTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        mErrorTxt.setTextColor(textColor);
        mErrorTxt.setText(text);
        mErrorTxt.setGravity(isNext ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
        mErrorTxt.setCompoundDrawablePadding(isNext ? mDp8 : 0);
        mErrorTxt.setCompoundDrawables(null, null, isNext ? mArrowNext : null, null);
        mErrorTxt.setVisibility(View.VISIBLE);
        mBallView.setVisibility(View.INVISIBLE);
        mEndViewLayout.setVisibility(View.INVISIBLE);
        // Stopping the animation here ensures that a spinner left from tag 0 does not keep running
        // while hidden.
        mBallView.stopBallAnimation();
        mLine.setVisibility(isNext ? View.VISIBLE : View.INVISIBLE);
    }

    public int getDefaultHeight() {
        return mDefaultHeight;
    }

    public boolean isEndViewVisible() {
        // Is true only after tag 2 has been set and no other tag since, because every other path
        // to this view hides it.
        return mEndViewLayout.getVisibility() == View.VISIBLE;
    }
}
