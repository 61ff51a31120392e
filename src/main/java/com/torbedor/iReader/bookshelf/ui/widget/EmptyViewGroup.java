/*
 * Shows a loading, empty or error placeholder over content. init builds a centred vertical column
 * of icon above tips text, plus a centred BallProgressBar that starts animating, so the view opens
 * in the loading look. handleEmptyView records a state and either hides the whole group or shows
 * the icon and tips and stops the ball. Tapping the column while in the network-error state
 * switches back to the loading look and asks the listener to fetch again.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.R;
import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;

public class EmptyViewGroup extends RelativeLayout {

	/**
	 * These are the state codes for handleEmptyView. Any other value skips the icon change but
	 * still stops the ball and shows the tips.
	 */
	public static final int  EMPTY_VIEW_STATE_SUCCESS      		       		        = 0;
	public static final int  EMPTY_VIEW_STATE_NET_ERROR    		             	    = 1;
	public static final int  EMPTY_VIEW_STATE_NO_DATA                               = 2;
	public static final int  EMPTY_VIEW_STATE_NO_DATA_ONLY_TIPS 	                = 3;

	IReFetchDataListener	 mReFetchListener;
	public BallProgressBar  mLoadingBall;
	public ImageView        mIvIcon;
	public TextView         mTips;
	/**
	 * This holds the last state given to handleEmptyView and is read by the click handler. It
	 * starts at 0 (success), so taps do nothing until an error state is set.
	 */
	int						 mState;
	
	private String mBgColor = "#fcfcfc";
	
	public EmptyViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public EmptyViewGroup(Context context) {
		this(context, null);
	}

	public EmptyViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		// 15 dp converted to pixels, used as both the top and bottom margin of the tips text.
		int tipsMargin = CommonUtils.dipToPixel(context, 15);
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLoadingBall = new BallProgressBar(context);
		mLoadingBall.setMaxRadius(7);
		mLoadingBall.setMinRadius(3);
		mLoadingBall.setDistance(10);
		mLoadingBall.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		((RelativeLayout.LayoutParams)mLoadingBall.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mTips = new TextView(context);
		mTips.setTextSize(13);
		mTips.setTextColor(Color.parseColor("#A6222222"));
		mTips.setGravity(Gravity.CENTER);
		// These are LinearLayout params because mTips lives inside the vertical LinearLayout root,
		// not in this RelativeLayout.
		mTips.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams)mTips.getLayoutParams()).topMargin = tipsMargin;
		((LinearLayout.LayoutParams)mTips.getLayoutParams()).bottomMargin = tipsMargin;
		mIvIcon = new ImageView(context);
		mIvIcon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		final LinearLayout root = new LinearLayout(getContext());
		root.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.addView(mIvIcon, 0);
		root.addView(mTips, 1);
		((RelativeLayout.LayoutParams)root.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		addView(root);
		// The ball is added after the root, so it is drawn above it.
		addView(mLoadingBall);

		mLoadingBall.setVisibility(View.VISIBLE);
		mLoadingBall.startBallAnimation();
		root.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( !PluginRely.inQuickClick() ) {
					if (mState == EMPTY_VIEW_STATE_NET_ERROR) {
						// Only handleEmptyView leaves this loading look again; the listener's
						// fetch must end by calling it.
						mTips.setVisibility(View.GONE);
						mLoadingBall.setVisibility(View.VISIBLE);
						mLoadingBall.startBallAnimation();
						mIvIcon.setVisibility(View.GONE);
						if (mReFetchListener != null) {
							mReFetchListener.reFetchData();
						}
					}
				}
			}
		});
	}

	public void handleEmptyView(int state, String tips) {
		Bitmap bmp = null;
		mState = state;
		if(state == EMPTY_VIEW_STATE_NO_DATA){
			bmp =VolleyLoader.getInstance().get(PluginRely.getAppContext(),R.drawable.book_description_empty_icon);
		} else if(state == EMPTY_VIEW_STATE_SUCCESS){
			// Success hides the whole group and returns early, leaving the ball's animation
			// untouched.
			setVisibility(GONE);
			return;
		} else if(state == EMPTY_VIEW_STATE_NET_ERROR){
			bmp =VolleyLoader.getInstance().get(PluginRely.getAppContext(),R.drawable.icon_loading_error);
		} else if(state == EMPTY_VIEW_STATE_NO_DATA_ONLY_TIPS) {
			// bmp stays null here, so the check below does not make the icon visible again.
			mIvIcon.setVisibility(View.GONE);
		}

		// If no bitmap came back, the icon keeps its previous visibility and image.
		if(mIvIcon != null  && bmp != null){
			mIvIcon.setVisibility(View.VISIBLE);
			mIvIcon.setImageBitmap(bmp);
		}
		if(mLoadingBall != null){
			mLoadingBall.setVisibility(View.INVISIBLE);
			mLoadingBall.stopBallAnimation();
		}
		setVisibility(View.VISIBLE);

		if(mTips != null){
			mTips.setVisibility(View.VISIBLE);
			mTips.setText(tips);
		}

	}
	
	public void setReFetchListener(IReFetchDataListener reFetchListener){
		mReFetchListener = reFetchListener;
	}
	
	public interface IReFetchDataListener{
		public void reFetchData();
	}
}
