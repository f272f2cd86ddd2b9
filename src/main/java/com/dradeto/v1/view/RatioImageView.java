/*
 * ImageView that reads a ratio attribute once in its constructor and, after the normal
 * measurement, sets its height to width times that ratio.
 */
package com.dradeto.v1.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dradeto.R;

/**
 * 按比例显示的图片：高 = 宽 × ratio（布局属性 ratio，如 1.0 为正方形）。ratio 不大于 0 时按普通 ImageView 测量.
 */
public class RatioImageView extends ImageView {
    private float mRatio;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        mRatio = a.getFloat(R.styleable.RatioImageView_ratio, 0f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a measured width of 301 with ratio 0.5 gives a height of 150, because the cast
        // truncates 150.5. The height spec passed in is ignored whenever the ratio is positive.
        if (mRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width * mRatio));
        }
    }
}
