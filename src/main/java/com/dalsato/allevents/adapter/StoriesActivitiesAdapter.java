/*
 * Lists story activities by name in a RecyclerView with a single row layout. onCreateViewHolder
 * and onBindViewHolder forward to the public createHolder and bindHolder. Those methods inflate
 * item_row_activity and set the activity's name on the holder's text view.
 */
package com.dalsato.allevents.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.R;
import com.dalsato.allevents.model.StoryActivity;

import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder receives a plain ViewHolder and casts
 * it. Every holder here comes from createHolder, so the cast matches.
 */
public class StoriesActivitiesAdapter extends RecyclerView.Adapter {

    /**
     * Used by reference; getItemCount and bindHolder index it directly.
     */
    private List<StoryActivity> activities;

    public StoriesActivitiesAdapter(List<StoryActivity> activities) {
        this.activities = activities;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        bindHolder(viewHolder, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so one layout serves every row.
        return createHolder(parent, viewType);
    }

    public MyViewHolder createHolder(ViewGroup parent, int viewType) {
        View linkItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_activity, parent, false);
        return new MyViewHolder(linkItemView);
    }

    public void bindHolder(MyViewHolder holder, int position) {
        StoryActivity activity = activities.get(position);
        holder.story_title.setText(activity.getName());
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ustory_act_name)
        TextView story_title;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
