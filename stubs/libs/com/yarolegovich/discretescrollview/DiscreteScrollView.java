// Stand-in for com.yarolegovich.discretescrollview.DiscreteScrollView (DiscreteScrollView 1.2/1.3, not
// served by any registry). Only the members the app calls, on the support library: a LinearLayoutManager
// whose PagerSnapHelper stops one item in the centre. The centred item is the current item; listeners
// hear when it changes and when a scroll starts, goes on and ends; the transformer is applied to every
// child by its distance from the centre.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DiscreteScrollView extends RecyclerView {
    private final LinearLayoutManager layout;
    private final PagerSnapHelper snapHelper;
    private final List<OnItemChangedListener> itemChangedListeners = new ArrayList<>();
    private final List<ScrollStateChangeListener> scrollStateListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer transformer;
    private int transitionMillis = 150;
    private int current = NO_POSITION;
    private int pending = NO_POSITION;
    private boolean scrolling;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layout);
        snapHelper = new PagerSnapHelper() {
            @Override
            protected SmoothScroller createScroller(LayoutManager layoutManager) {
                return new LinearSmoothScroller(getContext()) {
                    @Override
                    protected void onTargetFound(View target, State state, Action action) {
                        int[] distance = calculateDistanceToFinalSnap(layoutManager, target);
                        action.update(distance[0], distance[1], transitionMillis, new DecelerateInterpolator());
                    }
                };
            }
        };
        snapHelper.attachToRecyclerView(this);
        // Added after the snap helper's listener, so it hears each state first (listeners are
        // called last-added first): an idle state that the snap helper will move on from is skipped.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                if (state != SCROLL_STATE_IDLE) {
                    if (!scrolling) {
                        scrolling = true;
                        for (ScrollStateChangeListener listener : scrollStateListeners) {
                            listener.onScrollStart(findViewHolderForAdapterPosition(current), current);
                        }
                    }
                    return;
                }
                View centred = snapHelper.findSnapView(layout);
                int[] distance = centred == null ? new int[2] : snapHelper.calculateDistanceToFinalSnap(layout, centred);
                if (distance[0] != 0 || distance[1] != 0) {
                    return;
                }
                scrolling = false;
                for (ScrollStateChangeListener listener : scrollStateListeners) {
                    listener.onScrollEnd(centred == null ? null : getChildViewHolder(centred),
                            centred == null ? NO_POSITION : getChildAdapterPosition(centred));
                }
                updateCurrentItem();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                transformItems();
                ViewHolder holder = findViewHolderForAdapterPosition(current);
                if (holder == null) {
                    return;
                }
                float position = positionOf(holder.itemView);
                ViewHolder next = findViewHolderForAdapterPosition(current + (position < 0 ? 1 : -1));
                for (ScrollStateChangeListener listener : scrollStateListeners) {
                    listener.onScroll(position, holder, next);
                }
            }
        });
    }

    // Named in full: RecyclerView's own Orientation annotation would shadow it here.
    public void setOrientation(com.yarolegovich.discretescrollview.Orientation orientation) {
        // The argument is ignored and the layout always stays horizontal. The library instead sets
        // the orientation it is given, but this stub's Orientation has only HORIZONTAL, so the
        // result is the same here.
        layout.setOrientation(HORIZONTAL);
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateListeners.add(listener);
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionMillis = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
    }

    /** Jumps to position, centres it at the next layout and reports it as the current item. */
    @Override
    public void scrollToPosition(int position) {
        pending = position;
        current = NO_POSITION;
        super.scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View target = pending == NO_POSITION ? null : layout.findViewByPosition(pending);
        if (target != null) {
            pending = NO_POSITION;
            int[] distance = snapHelper.calculateDistanceToFinalSnap(layout, target);
            scrollBy(distance[0], distance[1]);
        }
        transformItems();
        if (getScrollState() == SCROLL_STATE_IDLE) {
            updateCurrentItem();
        }
    }

    private void updateCurrentItem() {
        View centred = snapHelper.findSnapView(layout);
        int position = centred == null ? NO_POSITION : getChildAdapterPosition(centred);
        if (position != NO_POSITION && position != current) {
            current = position;
            for (OnItemChangedListener listener : itemChangedListeners) {
                listener.onCurrentItemChanged(getChildViewHolder(centred), position);
            }
        }
    }

    private void transformItems() {
        if (transformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            transformer.transformItem(getChildAt(i), positionOf(getChildAt(i)));
        }
    }

    /** The child's distance from the centre in its own widths, -1..1 (negative: left of centre). */
    private float positionOf(View child) {
        float offset = (child.getLeft() + child.getWidth() / 2f - getWidth() / 2f) / child.getWidth();
        return Math.max(-1f, Math.min(1f, offset));
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, T currentHolder, T newCurrent);
    }
}
