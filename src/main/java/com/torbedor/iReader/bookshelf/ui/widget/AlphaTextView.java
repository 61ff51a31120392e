/*
 * TextView whose opacity follows its pressed state, giving touch feedback without a selector
 * drawable.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 按下时半透明的 TextView
 */
public class AlphaTextView extends TextView {

    public AlphaTextView(Context context) {
        this(context, null);
    }

    public AlphaTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Any alpha set elsewhere on this view is overwritten on the next pressed-state change.
        super.setPressed(pressed);
        // 按下 0.7，松开 1.0
        setAlpha(pressed ? 0.7f : 1.0f);
    }
}
