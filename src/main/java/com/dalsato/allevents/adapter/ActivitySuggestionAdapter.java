/*
 * RecyclerView adapter that shows each StoryActivity's name in a one-line row. It holds the
 * caller's list by reference, so the caller changes the list and notifies the adapter to refresh.
 * It sets no click handling of its own.
 */
package com.dalsato.allevents.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsato.allevents.R;
import com.dalsato.allevents.model.StoryActivity;

import java.util.ArrayList;

/**
 * The activities the server suggests while the user types one on the publish screen; the caller
 * handles taps.
 */
public class ActivitySuggestionAdapter extends RecyclerView.Adapter<ActivitySuggestionAdapter.ViewHolder> {

    private ArrayList<StoryActivity> activities;

    public ActivitySuggestionAdapter(ArrayList<StoryActivity> activities) {
        this.activities = activities;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_activity_suggestion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rebinding sets only the name, the row's single piece of data, so a recycled row never
        // keeps stale text.
        holder.name.setText(activities.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            // The text view is looked up once per holder rather than on every bind.
            name = (TextView) itemView.findViewById(R.id.asr_tv_name);
        }
    }
}
