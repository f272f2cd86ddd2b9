package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradeto.R;

/**
 * Part of the stand-in for the pull-to-refresh library: the indicator shown at one end while the
 * user pulls (arrow and label) and while the refresh runs (spinner and label). Its visible height
 * is the pull distance; the content keeps its own height and sits against the list's edge.
 */
class LoadingLayout extends FrameLayout {
    private final View mInner;
    private final ImageView mArrow;
    private final ProgressBar mProgress;
    private final TextView mText;
    private final float mArrowRotation;
    private final int mPullLabel, mReleaseLabel, mRefreshingLabel;
    private ValueAnimator mAnimator;
    /** how far the indicator is open; it measures to this height whatever its parent offers */
    private int mPullHeight;

    LoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
        mInner = findViewById(R.id.fl_inner);
        mArrow = (ImageView) findViewById(R.id.pull_to_refresh_image);
        mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
        mText = (TextView) findViewById(R.id.pull_to_refresh_text);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInner.getLayoutParams();
        if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
            // 底部：内容贴着列表的下边缘出现，箭头朝上
            lp.gravity = Gravity.TOP;
            mArrowRotation = 180f;
            mPullLabel = R.string.pull_to_refresh_from_bottom_pull_label;
            mReleaseLabel = R.string.pull_to_refresh_from_bottom_release_label;
            mRefreshingLabel = R.string.pull_to_refresh_from_bottom_refreshing_label;
        } else {
            lp.gravity = Gravity.BOTTOM;
            mArrowRotation = 0f;
            mPullLabel = R.string.pull_to_refresh_pull_label;
            mReleaseLabel = R.string.pull_to_refresh_release_label;
            mRefreshingLabel = R.string.pull_to_refresh_refreshing_label;
        }
        mInner.setLayoutParams(lp);

        if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
            setBackground(attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground));
        }
        if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderTextColor)) {
            mText.setTextColor(attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor));
        }
        reset();
    }

    /** height of the indicator's content: pulling further than this lets go into a refresh */
    int getContentSize() {
        return mInner.getLayoutParams().height;
    }

    int getPullHeight() {
        return mPullHeight;
    }

    void setPullHeight(int height) {
        if (mPullHeight != height) {
            mPullHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mPullHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Moves the height through the given values over duration ms; a running move is dropped.
     */
    void animateHeight(long duration, int... heights) {
        stopAnimation();
        ValueAnimator animator = ValueAnimator.ofInt(heights);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPullHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator = animator;
        animator.start();
    }

    void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    void pullToRefresh() {
        mText.setText(mPullLabel);
        mArrow.setRotation(mArrowRotation);
    }

    void releaseToRefresh() {
        mText.setText(mReleaseLabel);
        mArrow.setRotation(mArrowRotation + 180f);
    }

    void refreshing() {
        mText.setText(mRefreshingLabel);
        mArrow.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
    }

    void reset() {
        mText.setText(mPullLabel);
        mArrow.setRotation(mArrowRotation);
        mArrow.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }
}
