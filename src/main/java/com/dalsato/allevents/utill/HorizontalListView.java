/*
 * A horizontally scrolling adapter view that keeps only the rows on screen as children. Touches go
 * through a GestureDetector, which moves nextX on a drag or starts the Scroller on a fling, then
 * requests layout. onLayout turns the gap between currentX and nextX into a shift dx. It drops
 * rows that leave the view into a reuse queue, asks the adapter for rows that come in, and places
 * them from displayOffset. A fling keeps posting layout passes until the Scroller finishes.
 */
package com.dalsato.allevents.utill;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its adapter's rows out side by side and scrolls and flings horizontally. Only
 * the rows on screen are views; rows scrolled off are handed back to the adapter for reuse. A tap
 * on a row goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    // Adapter positions just outside the rows on screen, on the left and on the right.
    private int leftViewIndex = -1;
    /**
     * rightViewIndex is the next adapter position to add on the right; a tapped child i is at
     * position leftViewIndex + 1 + i.
     */
    private int rightViewIndex = 0;
    // Scroll position in px from the start of the first row, and where it is going.
    private int currentX;
    private int nextX;
    /**
     * Largest scroll position; unbounded until the last row has been laid out, when fillListRight
     * sets it.
     */
    private int maxX = Integer.MAX_VALUE;
    // Left edge of the first row on screen, relative to the view.
    private int displayOffset = 0;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    /**
     * Views taken off screen wait here to be passed to getView as convertView; poll gives null
     * when the queue is empty, so the adapter then makes a new view.
     */
    private final Queue<View> removedViewQueue = new LinkedList<View>();
    private boolean dataChanged = false;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // onChanged keeps the scroll position (see onLayout), while onInvalidated below sends
            // the list back to the start.
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    private final Runnable requestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), onGesture);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    /**
     * Shows the list from the given row. Rows are taken to be as wide as the first one.
     */
    @Override
    public void setSelection(final int position) {
        reset();
        if (position > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Posted because rows exist only after the layout pass that reset requested;
                    // for example, position 4 with rows 120 px wide scrolls to 480.
                    if (getChildCount() > 0) {
                        scrollTo(position * getChildAt(0).getMeasuredWidth());
                    }
                }
            });
        }
    }

    private void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // Passing true adds the view without requesting another layout, since this runs inside
        // onLayout; viewPos -1 appends on the right, 0 puts the view first.
        addViewInLayout(child, viewPos, params, true);
        // A row keeps the width and height its layout gives it, at most the list's own.
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0, params.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // New data is laid out again from the start, keeping the scroll position.
            int oldCurrentX = currentX;
            initView();
            removeAllViewsInLayout();
            nextX = oldCurrentX;
            dataChanged = false;
        }
        // During a fling the Scroller gives the target. nextX is then clamped to 0..maxX, and
        // reaching either edge stops the fling.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }

        // A positive dx moves rows right. Removal and filling test children at their old places
        // plus dx, so they must run before positionItems applies the shift. Example: rows 100 px
        // wide in a 300 px view, dragged 50 px left, give dx = -50. The first row's right edge,
        // 100 - 50, is still on screen; the last right edge, 300 - 50 < 300, adds one row; and the
        // rows are laid out from -50.
        int dx = currentX - nextX;
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;

        if (!scroller.isFinished()) {
            // Each pass moves the fling one step; posting another layout keeps it going until the
            // Scroller is done.
            post(requestLayoutRunnable);
        }
    }

    private void fillList(int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, removedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            // Once the last row is placed, the scroll stops where its right edge meets the view's.
            if (rightViewIndex == adapter.getCount() - 1) {
                // Example: on the first layout at currentX 0, three rows of 100 px in a 250 px
                // view give maxX = 0 + 300 - 250 = 50. Rows narrower in total than the view give
                // 0.
                maxX = Math.max(0, currentX + rightEdge - getWidth());
            }
            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, removedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            // Moving the offset left by the new row's width keeps the rows already shown where
            // they were.
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            // Dropping the first row moves the others' starting point right by its width, so they
            // keep their places; leftViewIndex then names the dropped row.
            displayOffset += child.getMeasuredWidth();
            removedViewQueue.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            removedViewQueue.offer(child);
            removeViewInLayout(child);
            // The dropped row's position becomes the next one added when it scrolls back in.
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    public void scrollTo(int x) {
        // Scrolls by the distance from where the list is heading, not from where it is drawn;
        // onLayout then follows the Scroller.
        scroller.startScroll(nextX, 0, x - nextX, 0);
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the touch first; the detector still sees every event, so drags and taps
        // work over clickable rows.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    private final GestureDetector.OnGestureListener onGesture = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Stops a running fling on touch; returning true makes the detector go on to report
            // the scroll, fling and tap that follow.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a finger moving left scrolls the content toward larger
            // x; the fling is bounded to 0..maxX.
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, which advances the list; limits
            // are applied in onLayout.
            nextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int i = childIndexAt(e);
            if (i >= 0) {
                int position = leftViewIndex + 1 + i;
                performItemClick(getChildAt(i), position, adapter.getItemId(position));
            }
            return true;
        }
    };

    // The index among the children of the row under the touch, or -1.
    private int childIndexAt(MotionEvent e) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                    && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }
}
