package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.dradeto.R;

/**
 * Stand-in for the pull-to-refresh library's PullToRefreshBase: a vertical container around a
 * refreshable view. When the view is at its top and the user drags down (Mode PULL_FROM_START or
 * BOTH) a header grows in; at its bottom, dragging up (PULL_FROM_END or BOTH) grows a footer.
 * Letting go past the indicator's height starts a refresh: the indicator stays open, showing a
 * spinner, and the OnRefreshListener is called with getCurrentMode() telling which end it was.
 * onRefreshComplete() closes it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** the drag moves the indicator by this fraction of the finger's distance */
    private static final float FRICTION = 2.0f;
    private static final long SMOOTH_DURATION_MS = 200;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /** the ptrMode attribute's numbers: 0 disabled, 1 start, 2 end, 3 both */
        static Mode mapIntToValue(int value) {
            switch (value) {
                case 0:
                    return DISABLED;
                case 2:
                    return PULL_FROM_END;
                case 3:
                    return BOTH;
                default:
                    return PULL_FROM_START;
            }
        }

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    protected T mRefreshableView;
    LoadingLayout mHeaderLayout;
    LoadingLayout mFooterLayout;

    private Mode mMode;
    private Mode mCurrentMode;
    private State mState = State.RESET;
    private boolean mOverScrollEnabled;
    private OnRefreshListener<T> mOnRefreshListener;

    private final int mTouchSlop;
    private float mInitialMotionY, mLastMotionY;
    private boolean mIsBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 1));
        mOverScrollEnabled = a.getBoolean(R.styleable.PullToRefresh_ptrOverScroll, true);

        mRefreshableView = createRefreshableView(context, attrs);
        if (a.hasValue(R.styleable.PullToRefresh_ptrRefreshableViewBackground)) {
            mRefreshableView.setBackground(a.getDrawable(R.styleable.PullToRefresh_ptrRefreshableViewBackground));
        }
        mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START, a);
        mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END, a);
        a.recycle();

        addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addHeaderLayout(mHeaderLayout);
        addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        updateUIForMode();
    }

    /**
     * Creates the view that scrolls inside; the layout's attributes are handed on to it.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** true when the refreshable view shows its first content, so a drag down may start a pull */
    protected abstract boolean isReadyForPullStart();

    /** true when the refreshable view shows its last content, so a drag up may start a pull */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Puts the header above the refreshable view; a list carries it as its own header view instead.
     */
    void addHeaderLayout(LoadingLayout header) {
        addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        if (mode != mMode) {
            mMode = mode;
            updateUIForMode();
        }
    }

    /**
     * The end the current (or last) pull came from; with Mode BOTH it is PULL_FROM_START until the
     * first pull from the end.
     */
    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Whether flinging the refreshable view past its first or last item briefly shows the
     * indicator of that end.
     */
    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
        mOverScrollEnabled = enabled;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    /**
     * Ends the running refresh: the indicator closes. Does nothing when no refresh runs.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    private void updateUIForMode() {
        mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_FROM_START;
        if (mState != State.RESET) {
            setState(State.RESET);
        }
    }

    private LoadingLayout currentIndicator() {
        return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
    }

    private void setState(State state) {
        mState = state;
        LoadingLayout indicator = currentIndicator();
        switch (state) {
            case RESET:
                mHeaderLayout.reset();
                mFooterLayout.reset();
                smoothHeightTo(mHeaderLayout, 0);
                smoothHeightTo(mFooterLayout, 0);
                break;
            case PULL_TO_REFRESH:
                indicator.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                indicator.releaseToRefresh();
                break;
            case REFRESHING:
                indicator.refreshing();
                smoothHeightTo(indicator, indicator.getContentSize());
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh(this);
                }
                break;
        }
    }

    private void smoothHeightTo(LoadingLayout indicator, int height) {
        if (indicator.getPullHeight() != height) {
            indicator.animateHeight(SMOOTH_DURATION_MS, indicator.getPullHeight(), height);
        }
    }

    private boolean isPullToRefreshEnabled() {
        return mMode != Mode.DISABLED;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isPullToRefreshEnabled() || isRefreshing()) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = mLastMotionY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                float diff = y - mLastMotionY;
                if (Math.abs(diff) > mTouchSlop) {
                    if (diff > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        mCurrentMode = Mode.PULL_FROM_START;
                    } else if (diff < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        mCurrentMode = Mode.PULL_FROM_END;
                    } else {
                        break;
                    }
                    mInitialMotionY = mLastMotionY = y;
                    mIsBeingDragged = true;
                }
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isPullToRefreshEnabled() || isRefreshing()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = mLastMotionY = ev.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = ev.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Opens the indicator by the drag distance and switches its label once it is fully out.
     */
    private void pullEvent() {
        float distance = mCurrentMode == Mode.PULL_FROM_END
                ? mInitialMotionY - mLastMotionY : mLastMotionY - mInitialMotionY;
        int height = Math.round(Math.max(0f, distance) / FRICTION);
        LoadingLayout indicator = currentIndicator();
        indicator.stopAnimation();
        indicator.setPullHeight(height);
        if (height >= indicator.getContentSize()) {
            if (mState != State.RELEASE_TO_REFRESH) {
                setState(State.RELEASE_TO_REFRESH);
            }
        } else if (mState != State.PULL_TO_REFRESH) {
            setState(State.PULL_TO_REFRESH);
        }
    }

    /**
     * Called by the refreshable view when a fling runs past its first (deltaY < 0) or last item:
     * with overscroll enabled the indicator of that end bounces out and back.
     */
    final void onRefreshableViewOverScrolled(int deltaY, boolean isTouchEvent) {
        if (!mOverScrollEnabled || isTouchEvent || mState != State.RESET || deltaY == 0) {
            return;
        }
        LoadingLayout indicator;
        if (deltaY < 0 && mMode.permitsPullFromStart()) {
            indicator = mHeaderLayout;
        } else if (deltaY > 0 && mMode.permitsPullFromEnd()) {
            indicator = mFooterLayout;
        } else {
            return;
        }
        if (indicator.getPullHeight() != 0) {
            return;
        }
        int height = Math.min(Math.abs(deltaY), indicator.getContentSize());
        indicator.animateHeight(SMOOTH_DURATION_MS * 2, 0, height, 0);
    }
}
