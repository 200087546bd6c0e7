/*
 * Binds each string of the titles list to a row inflated from the parent's context, so no context
 * is stored. The list is held by reference and never changed here, and this class handles no taps.
 */
package com.dalsato.allevents.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsato.allevents.R;

import java.util.List;

/**
 * The row of quick-reply titles under a story page ("Comment", "Cost", "Stay", ...). The caller
 * handles taps through its RecyclerItemClickListener.
 */
public class TitlesAdapter extends RecyclerView.Adapter<TitlesAdapter.ViewHolder> {

    private List<String> titles;

    public TitlesAdapter(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_story_title, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each row shows its list entry unchanged.
        holder.title.setText(titles.get(position));
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    /**
     * Holds the title view, found once per holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.story_txt_title);
        }
    }
}
