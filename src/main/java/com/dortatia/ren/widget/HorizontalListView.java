/*
 * Lays the adapter's views out side by side in one row and scrolls them sideways with the finger.
 * setAdapter registers an observer and resets the cached views and the scroll; onMeasure then
 * binds every item into mViews, one view per position, and onLayout clamps mScrollX and attaches
 * only the views that overlap the visible width. Touches go through dispatchTouchEvent to a
 * GestureDetector, whose drags change mScrollX and request a new layout, and whose taps map an x
 * position back to an item with indexAt. mViews and mScrollX are shared by measuring, layout and
 * gesture handling.
 */
package com.dortatia.ren.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that lays its items out in one row and scrolls sideways with the finger. Taps and long
 * presses on an item reach the item listeners.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Index equals adapter position; filled by onMeasure, and read by onLayout and indexAt.
     */
    private List<View> mViews = new ArrayList<>();
    /**
     * Pixels scrolled from the left edge; onScroll may push it out of range, and onLayout clamps
     * it back.
     */
    private int mScrollX;
    private GestureDetector mGesture;
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A new layout runs onMeasure again, which rebinds every item using its cached view.
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Drops the cached views, so the next onMeasure asks the adapter for every item
            // without a view to reuse.
            mViews.clear();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this view;
                // without it, scrolls and taps would not be detected.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so a finger moving left from
                // 200 to 180 adds 20 and moves the content left; fractions of a pixel are dropped.
                mScrollX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // indexAt gives -1 for a tap to the right of the last item, and such taps are
                // ignored.
                int i = indexAt(e);
                if (i >= 0) {
                    performItemClick(mViews.get(i), i, mAdapter.getItemId(i));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int i = indexAt(e);
                if (i >= 0 && getOnItemLongClickListener() != null) {
                    getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, mViews.get(i), i, mAdapter.getItemId(i));
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter must stop notifying this view before the new one is taken.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // The adapter must be non-null, since the observer is registered on it directly.
        mAdapter.registerDataSetObserver(mObserver);
        // Views built by the previous adapter are not reused, and the row starts scrolled fully to
        // the left.
        mViews.clear();
        mScrollX = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The non-short-circuit | makes both run, so children still get the event and the detector
        // sees every event, even when a child handles it.
        return super.dispatchTouchEvent(ev) | mGesture.onTouchEvent(ev);
    }

    /**
     * Binds every item (reusing its earlier view) and measures it to the row's height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an adapter the count is 0, so the view measures as its given width and a height
        // of 0 unless the height is exact.
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // A bounded parent height becomes an upper limit for each child; for example, EXACTLY 120
        // becomes AT_MOST 120, while an unspecified height is passed on as it is.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < count; i++) {
            // The view cached for the same position is offered as convertView, so a rebind can
            // update it in place.
            View child = mAdapter.getView(i, i < mViews.size() ? mViews.get(i) : null, this);
            if (i < mViews.size()) {
                mViews.set(i, child);
            } else {
                mViews.add(child);
            }
            LayoutParams lp = child.getLayoutParams();
            // A fixed width in the layout params is used exactly; wrap or match widths are
            // negative, so the child gets an unspecified width and takes its natural size.
            child.measure(lp != null && lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Trims views for positions the adapter no longer has after it shrank.
        while (mViews.size() > count) {
            mViews.remove(mViews.size() - 1);
        }
        // An exact height wins; otherwise the row is as tall as its tallest item.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int total = 0;
        for (View child : mViews) {
            total += child.getMeasuredWidth();
        }
        // Keeps the scroll between 0 and content width minus view width; for example, 900 px of
        // items in a 360 px view allows 0 to 540. If the content is narrower than the view, the
        // negative limit is overridden by the max, giving 0.
        mScrollX = Math.max(0, Math.min(mScrollX, total - getWidth()));
        // Every pass detaches all the items and attaches only the visible ones, so off-screen
        // items are never children.
        removeAllViewsInLayout();
        int x = -mScrollX;
        for (View child : mViews) {
            int w = child.getMeasuredWidth();
            // An item is visible when its right edge is past 0 and its left edge is before the
            // view's width; with a scroll of 100, a first item 80 wide spans -100 to -20 and is
            // skipped.
            if (x + w > 0 && x < getWidth()) {
                // Adding in layout avoids requesting yet another layout from inside onLayout.
                addViewInLayout(child, -1, child.getLayoutParams() == null ? generateDefaultLayoutParams() : child.getLayoutParams(), true);
                child.layout(x, 0, x + w, child.getMeasuredHeight());
            }
            x += w;
        }
    }

    /**
     * Walks the items' right edges, starting from -mScrollX, and returns the first item whose edge
     * lies past the tap. For example, with widths 100 and 100, a scroll of 50 and a tap at x=60,
     * the edges are 50 and 150, giving index 1; a tap beyond the last edge gives -1.
     */
    private int indexAt(MotionEvent e) {
        int x = -mScrollX;
        for (int i = 0; i < mViews.size(); i++) {
            x += mViews.get(i).getMeasuredWidth();
            if (e.getX() < x) {
                return i;
            }
        }
        return -1;
    }
}
