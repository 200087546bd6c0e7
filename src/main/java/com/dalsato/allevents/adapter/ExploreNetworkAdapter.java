/*
 * Shows a row of NetworkUser entries, each with a name and a Glide-loaded avatar. A tap on a row
 * starts ProfileActivityNew with that user's name, avatar and id. getView reuses a recycled row
 * through the holder in its tag, and sets a new click listener on every bind so the tap opens the
 * user now shown. Padding depends on the position, so the first and last items get wider outer
 * edges than the others.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalsato.allevents.R;
import com.dalsato.allevents.model.NetworkUser;
import com.dalsato.allevents.user.ProfileActivityNew;

import java.util.ArrayList;

public class ExploreNetworkAdapter extends BaseAdapter {

    private ArrayList<NetworkUser> users;
    private LayoutInflater inflater;
    private Context context;

    public ExploreNetworkAdapter(Context context, ArrayList<NetworkUser> users) {

        this.users = users;
        inflater = LayoutInflater.from(context);

        this.context = context;

    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell users apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final NetworkUser user = users.get(position);

        viewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.explore_network, null);
            holder = new viewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        try {
            holder.title.setText(user.getName());

            // Decodes each avatar at 150 by 150 pixels, and Glide caches both the source and the
            // resized images on disk.
            Glide.with(context).load(user.getAvatar()).apply(new RequestOptions().placeholder(R.drawable.place_holder_thumb_org).override(150, 150).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder.thumb);

            // convertView is never null at this point, because it was inflated above when none was
            // passed in.
            if (convertView != null) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent i = new Intent(context, ProfileActivityNew.class);
                            i.putExtra("user_name", user.getName());
                            i.putExtra("user_thumb", user.getAvatar());
                            i.putExtra("user_id", user.getUserId());
                            i.putExtra("isfacebook", false);
                            // This flag lets startActivity work when the context passed to the
                            // adapter is not an Activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                });
            }

            // First and last items get extra outer padding
            if (position == 0 || position == users.size() - 1) {
                // The last-item test comes first, so a list of 1 gives its only row 15 pixels on
                // both sides. With 5 users, row 0 gets 20 on the left, row 4 gets 15 on both
                // sides, and rows 1 to 3 get 15 on the left.
                if (position == users.size() - 1)
                    convertView.setPadding(15, 0, 15, 0);
                else
                    convertView.setPadding(20, 0, 0, 0);

            } else
                convertView.setPadding(15, 0, 0, 0);

        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return convertView;
    }

    class viewHolder {

        @BindView(R.id.org_name)
        TextView title;
        @BindView(R.id.org_profile)
        ImageView thumb;

        /**
         * Looks up the name and image views once per inflated row so that recycled rows skip the
         * lookups.
         */
        public viewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
