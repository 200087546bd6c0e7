/*
 * Binds each user map to a grid cell: first and last name joined by a space, the location, and the
 * avatar loaded through Glide. The list is held by reference, so refreshData only notifies and
 * neither rereads nor copies anything. Each bind sets a click listener that captures that bind's
 * map and joined name. On a tap, the listener passes them to the profile screen together with the
 * avatar url.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalsato.allevents.R;
import com.dalsato.allevents.user.ProfileActivityNew;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The grid of users on the "Make New Friends" screen, over the maps its caller fills (user_id,
 * first_name, last_name, location, avatar, ...). The caller filters that same list in place and
 * calls refreshData. A tap opens the user's profile.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {

    private Context context;
    private ArrayList<HashMap<String, String>> users;

    public UserAdapter(Context context, ArrayList<HashMap<String, String>> users) {
        this.context = context;
        this.users = users;
    }

    public void refreshData() {
        // A full rebind, since an in-place filter can remove or reorder any rows.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_network_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final HashMap<String, String> user = users.get(position);
        // Example: first_name "First" and last_name "Last" give "First Last", the same string that
        // is sent as user_name on a tap.
        final String name = user.get("first_name") + " " + user.get("last_name");
        holder.name.setText(name);
        holder.location.setText(user.get("location"));
        Glide.with(context).load(user.get("avatar")).apply(new RequestOptions().placeholder(R.drawable.placeholder_gray)
                .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.avatar);
        // Set on every bind, because holders are recycled and must open the user they now show.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ProfileActivityNew.class);
                i.putExtra("user_id", user.get("user_id"));
                i.putExtra("user_name", name);
                i.putExtra("user_thumb", user.get("avatar"));
                // Users from this grid are always sent with isfacebook set to false.
                i.putExtra("isfacebook", false);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name, location;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.network_img_avatar);
            name = (TextView) itemView.findViewById(R.id.network_txt_name);
            location = (TextView) itemView.findViewById(R.id.network_txt_location);
        }
    }
}
