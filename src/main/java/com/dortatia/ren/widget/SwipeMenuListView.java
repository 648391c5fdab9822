/*
 * Wraps the caller's adapter so that every row is a MenuRow: the caller's view at full width, with
 * the SwipeMenuCreator's buttons just past its right edge. dispatchTouchEvent records the row
 * under a finger-down. When a mostly horizontal drag passes the touch slop, it cancels the list's
 * own handling and slides that row by an offset, then snaps it open or shut on release. mOpenRow
 * is shared between touch handling and the menu buttons: touching another row or clicking a button
 * closes it.
 */
package com.dortatia.ren.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows slide left to show the buttons that the SwipeMenuCreator puts in each
 * row's SwipeMenu. A row opens when dragged past half its menu width; touching another row
 * closes it.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Distance in pixels a finger must move before a drag counts as a swipe.
     */
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * The row's offset at finger-down, so dragging an already open row continues from its open
     * position.
     */
    private int mStartOffset;
    private boolean mSwiping;
    private MenuRow mTouchRow;
    /**
     * The row left open after the last swipe, or null.
     */
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows created before setMenuCreator get empty menus, because the creator is only read
        // when a row is built.
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // pointToPosition gives -1 over empty space, and getChildAt returns null for an
                // index out of range. Header or footer views are not MenuRows, so in all these
                // cases no row is tracked.
                View v = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                mTouchRow = v instanceof MenuRow ? (MenuRow) v : null;
                // A touch anywhere except on the open row closes it; touching the open row keeps
                // it, so it can be dragged shut or its buttons clicked.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.setOffset(0);
                    mOpenRow = null;
                }
                mStartOffset = mTouchRow == null ? 0 : mTouchRow.mOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A swipe starts once the horizontal distance beats both the slop and the vertical
                // distance; for example, dx=-30 and dy=10 with a slop of 16 start one.
                if (!mSwiping && mTouchRow != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    // A cancel copy makes the ListView drop its pressed state and pending click.
                    // The move itself is not passed on, so the list does not scroll vertically
                    // during a swipe.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // Dragging left makes dx negative and raises the offset; from 0, dx=-50 gives
                    // 50, and setOffset clamps the result to the menu width.
                    mTouchRow.setOffset(mStartOffset - (int) dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Snaps at half the menu width using integer division; with a menu 200 wide,
                    // an offset of 120 opens it to 200 and 90 shuts it to 0.
                    boolean open = mTouchRow.mOffset > mTouchRow.mMenuWidth / 2;
                    mTouchRow.setOffset(open ? mTouchRow.mMenuWidth : 0);
                    mOpenRow = open ? mTouchRow : null;
                    // The release is consumed, so a swipe never counts as a click on the row.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnMenuItemClickListener {
        /**
         * Returning true keeps the row open; returning false, or having no listener, closes it
         * after the click.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Wraps the caller's adapter: each row is the caller's view with its menu to the right.
     */
    private class MenuAdapter extends BaseAdapter {

        private ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        /**
         * View types pass through, so the ListView recycles rows only within one type, which
         * matches the type each row's SwipeMenu was built for.
         */
        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        /**
         * Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches the
         * ListView.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every convertView the list hands back was made by this method, so the cast holds.
            MenuRow row = (MenuRow) convertView;
            View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
            // A new row, with a freshly created menu, is built when nothing was recycled or when
            // the caller's adapter returned a different view than the row's content.
            if (row == null || row.mContent != content) {
                SwipeMenu menu = new SwipeMenu(mAdapter.getItemViewType(position));
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(content, menu);
            }
            // A recycled row that now shows another position is closed, so an open menu does not
            // appear on an unrelated item; a new row starts at -1 and is set to 0 as well.
            if (row.mPosition != position) {
                row.setOffset(0);
            }
            row.mPosition = position;
            return row;
        }
    }

    /**
     * Holds the content view and the menu side by side; mOffset slides both to the left together.
     */
    private class MenuRow extends ViewGroup {

        private View mContent;
        private LinearLayout mMenuView;
        /**
         * Sum of the menu item widths, and the largest offset a row can have.
         */
        private int mMenuWidth;
        private int mOffset;
        /**
         * Adapter position currently shown, reported to the menu click listener.
         */
        private int mPosition = -1;

        MenuRow(View content, final SwipeMenu menu) {
            super(content.getContext());
            // A list child needs AbsListView layout params.
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mContent = content;
            mMenuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                button.setText(item.getTitle());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                // A final copy of the loop index, for the click lambda to capture.
                final int index = i;
                button.setOnClickListener(v -> {
                    if (mOnMenuItemClickListener == null
                            || !mOnMenuItemClickListener.onMenuItemClick(mPosition, menu, index)) {
                        setOffset(0);
                        mOpenRow = null;
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            addView(content);
            addView(mMenuView);
        }

        void setOffset(int offset) {
            // Positions the children directly without requesting a layout, so dragging stays
            // cheap; this relies on the row having been measured.
            mOffset = Math.max(0, Math.min(offset, mMenuWidth));
            layoutChildren();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content takes exactly the row's width, and its fixed layout height if it has
            // one; wrap or match heights are negative and give it its natural height.
            int lpHeight = mContent.getLayoutParams() == null ? LayoutParams.WRAP_CONTENT : mContent.getLayoutParams().height;
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), lpHeight >= 0
                    ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = mContent.getMeasuredHeight();
            // The menu is exactly the menu width wide and as tall as the content.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            layoutChildren();
        }

        private void layoutChildren() {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // With a width of 480, an offset of 120 and a menu 200 wide, the content spans -120 to
            // 360 and the menu 360 to 560.
            mContent.layout(-mOffset, 0, width - mOffset, height);
            mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuWidth, height);
        }
    }
}
