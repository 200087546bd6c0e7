// Stand-in for com.yarolegovich.discretescrollview.InfiniteScrollAdapter (DiscreteScrollView, not
// served). Wraps an adapter of more than one item into an endless one that starts in the middle, on
// a position whose real position is 0.
package com.yarolegovich.discretescrollview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private final RecyclerView.Adapter<T> wrapped;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        this.wrapped = wrapped;
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    public int getRealPosition(int position) {
        return isInfinite() ? position % wrapped.getItemCount() : position;
    }

    private boolean isInfinite() {
        return wrapped.getItemCount() > 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        int middle = Integer.MAX_VALUE / 2;
        recyclerView.scrollToPosition(isInfinite() ? middle - middle % wrapped.getItemCount() : 0);
    }

    /**
     * View types are not passed on, so each position gets type 0 here, unlike the library, which
     * asks the wrapped adapter at the real position.
     */
    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        wrapped.onBindViewHolder(holder, getRealPosition(position));
    }

    @Override
    public int getItemCount() {
        return isInfinite() ? Integer.MAX_VALUE : wrapped.getItemCount();
    }
}
