/*
 * Paints a rectangle covering the whole view with a horizontal gradient before drawing the text
 * over it. The fill fades from transparent at the left edge to opaque by 40% of the width.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShaderTextView extends TextView {

    private Paint          mPaint;
    private LinearGradient mLinearGradient;

    public ShaderTextView(Context context) {
        this(context, null);
    }

    public ShaderTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShaderTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFFFcFcFc);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient is created on the first draw from the width measured then, and later size
        // changes keep it.
        if (null == mLinearGradient) {
            mLinearGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0,
                    new int[]{0xFcFcFc, 0xFFFcFcFc, 0xFFFcFcFc}, new float[]{0, 0.4f, 1f}, Shader.TileMode.CLAMP);
            mPaint.setShader(mLinearGradient);
        }
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mPaint);
        super.onDraw(canvas);
    }
}
