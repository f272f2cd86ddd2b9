/*
 * ListView whose setSelection scrolls smoothly until the chosen row reaches the top, once rows are
 * laid out. With no adapter, no children or a pending layout, it falls back to the plain jump.
 */
package com.dradeto.v1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 选中条目时自动滚动的 ListView：setSelection 把该条目滚到列表顶部。
 * 列表已显示时平滑滚动过去；还未布局时直接定位.
 */
public class AutoScrollListView extends ListView {
    public AutoScrollListView(Context context) {
        super(context);
    }

    public AutoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelection(int position) {
        if (getAdapter() == null || getChildCount() == 0 || isLayoutRequested()) {
            super.setSelection(position);
            return;
        }
        requestPositionToScreen(position);
    }

    /**
     * 把 position 滚到顶部；离得远时先跳到附近再平滑滚动，避免滚过太多条目.
     */
    private void requestPositionToScreen(final int position) {
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        int visible = Math.max(1, last - first + 1);
        // Example: with rows 10 to 14 visible, visible is 5. Position 2 first jumps to 7 and
        // position 25 jumps to 20, and then the posted smooth scroll covers the last five rows.
        // Position 17 scrolls smoothly straight away.
        if (position < first - visible) {
            super.setSelection(position + visible);
        } else if (position > last + visible) {
            super.setSelection(Math.max(0, position - visible));
        } else {
            smoothScrollToPositionFromTop(position, 0);
            return;
        }
        // 跳转后等重新布局完再平滑滚动
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollToPositionFromTop(position, 0);
            }
        });
    }
}
