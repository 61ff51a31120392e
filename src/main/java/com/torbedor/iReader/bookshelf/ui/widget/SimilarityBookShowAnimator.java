/*
 * Builds and runs one entry AnimatorSet at a time. The header slides from startY to its resting
 * position while the content, the empty view and a plain-colour root background fade to full
 * opacity, all together over 300 ms with deceleration. Each part is optional: the with helper
 * makes the first present animator the anchor and joins later ones to it. mAnimatorSet holds the
 * running set; starting again or calling stopAnimator cancels it, and then the listener skips the
 * callback but still resets the header's translation. showAnimation is separate and only stops
 * scrolling and resets a RecyclerView's transforms.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 找相似页面的入场动画：头部从点击的位置移到顶部，内容与空布局同时渐显
 */
public class SimilarityBookShowAnimator {

    private static final long DURATION = 300;

    private AnimatorSet mAnimatorSet;

    public interface CallBack {
        void onAnimationEnd();
    }

    /**
     * 动画前重置顶部书籍列表：停止滚动，去掉位移、缩放与透明度
     */
    public void showAnimation(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.stopScroll();
        recyclerView.setTranslationX(0);
        recyclerView.setTranslationY(0);
        recyclerView.setScaleX(1f);
        recyclerView.setScaleY(1f);
        recyclerView.setAlpha(1f);
    }

    /**
     * @param startY   头部动画开始的 Y 位置（px）
     * @param header   头部布局，从 startY 移到原位置
     * @param content  内容布局，渐显
     * @param emptyView 空布局，渐显
     * @param callback 动画正常结束时回调，stopAnimator 不会回调
     * @param root     根布局，背景一起渐显
     */
    public void startAnimator(int startY, final SimilarityBookHeaderLayout header, final View content,
                              final View emptyView, final CallBack callback, final View root) {
        // An earlier set is cancelled first, so its callback is skipped and only the newest run
        // can report completion.
        stopAnimator();

        AnimatorSet set = new AnimatorSet();
        AnimatorSet.Builder builder = null;
        if (header != null) {
            header.setVisibility(View.VISIBLE);
            // The header is moved to startY before the set starts, so it is already there when it
            // becomes visible.
            header.setTranslationY(startY);
            builder = set.play(ObjectAnimator.ofFloat(header, View.TRANSLATION_Y, startY, 0f));
        }
        if (content != null) {
            // Fading starts from the current alpha, so a view that is already partly visible does
            // not jump back to 0.
            builder = with(set, builder, ObjectAnimator.ofFloat(content, View.ALPHA, content.getAlpha(), 1f));
        }
        if (emptyView != null) {
            builder = with(set, builder, ObjectAnimator.ofFloat(emptyView, View.ALPHA, emptyView.getAlpha(), 1f));
        }
        // 根布局背景色由透明渐变为不透明
        if (root != null) {
            Drawable background = root.getBackground();
            // Backgrounds of any other kind are left as they are.
            if (background instanceof ColorDrawable) {
                final int color = ((ColorDrawable) background).getColor();
                // Only the alpha animates and the RGB of the original colour is kept, so a colour
                // with alpha 0 ends as the same colour fully opaque.
                ValueAnimator bgAnimator = ValueAnimator.ofInt(Color.alpha(color), 255);
                bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int alpha = (Integer) animation.getAnimatedValue();
                        root.setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
                    }
                });
                builder = with(set, builder, bgAnimator);
            }
        }
        // A duration set on the AnimatorSet overrides each child's own, so every part runs the
        // same 300 ms.
        set.setDuration(DURATION);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            // The flag belongs to this run only; cancelling a set also calls onAnimationEnd
            // afterwards, so this flag tells the two cases apart.
            private boolean mIsCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is cleared only if it still points to this set, since a newer run may
                // already own it.
                if (mAnimatorSet == animation) {
                    mAnimatorSet = null;
                }
                if (header != null) {
                    // The header always ends at rest, even when the run was cancelled halfway.
                    header.setTranslationY(0);
                }
                // 被取消时不回调
                if (!mIsCanceled && callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        mAnimatorSet = set;
        set.start();
    }

    private AnimatorSet.Builder with(AnimatorSet set, AnimatorSet.Builder builder, Animator animator) {
        if (builder == null) {
            // When there is no anchor yet, for example because header is null, the first animator
            // becomes the one the set plays.
            return set.play(animator);
        }
        return builder.with(animator);
    }

    /**
     * 停止动画，不回调 onAnimationEnd
     */
    public void stopAnimator() {
        if (mAnimatorSet != null) {
            AnimatorSet set = mAnimatorSet;
            // The field is cleared before cancel, so the end listener's identity check finds
            // nothing left to clear.
            mAnimatorSet = null;
            set.cancel();
        }
    }
}
