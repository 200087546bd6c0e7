/*
 * RecyclerView adapter that draws each Category as a tile with its name and icon. It holds the
 * caller's list by reference. The click listener is attached during binding and reports the
 * category object rather than its position. The callback interface is declared here so callers can
 * implement it.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsato.allevents.R;
import com.dalsato.allevents.model.Category;

import java.util.ArrayList;

/**
 * The category tiles of the search screen (icon and name); a tap hands the category to the
 * listener.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    public interface CategoryClickListener {
        void onCategoryClick(Category category);
    }

    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Context context;
    private ArrayList<Category> categories;
    private CategoryClickListener listener;

    public CategoryAdapter(Context context, ArrayList<Category> categories, CategoryClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_grid_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Category category = categories.get(position);
        holder.name.setText(category.getName());
        // getIconRes returns a boxed value; the null check skips a category without an icon, which
        // would otherwise fail when unboxed.
        if (category.getIconRes() != null) {
            holder.icon.setImageResource(category.getIconRes());
        }
        // A new listener is set on every bind and captures the category bound at that moment,
        // replacing the one from the row's previous use.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps are ignored.
                if (listener != null) {
                    listener.onCategoryClick(category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.cgr_iv_icon);
            name = (TextView) itemView.findViewById(R.id.cgr_tv_name);
        }
    }
}
