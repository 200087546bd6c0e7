/*
 * Lists Organizer rows, binding the texts, a Picasso thumbnail and a follow button for each, and
 * changes the follow state in place on the Organizer objects it shares with the caller. Every
 * state change goes through dataChanged, which redraws the list and tells the optional listener. A
 * logged-in tap runs FollowTask with action 1 to follow or 2 to unfollow, and the callback reverts
 * the flag when the result is false. Both listeners are set after construction and may stay null.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.detailview.FollowCallback;
import com.dalsato.allevents.detailview.FollowTask;
import com.dalsato.allevents.organizer.Organizer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The rows of the top organizers: picture, name, location and followers, with a follow button.
 * A logged-in user's tap follows or unfollows at once (the row shows the new state, and goes back
 * if the server does not confirm it); without a login the row is marked followed and the login
 * request is handed to the screen, which follows once the user has logged in.
 */
public class OrganizerListAdapter extends BaseAdapter {

    /**
     * Lets the screen react after any follow state change, in addition to the adapter's own
     * redraw.
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * Receives the row position of a follow tap made without a login.
     */
    public interface OnOrganizerLoginRequest {
        void onLoginRequest(int position);
    }

    private Context context;
    private ArrayList<Organizer> organizers;
    private OnDataChangedListener dataChangedListener;
    private OnOrganizerLoginRequest loginRequest;

    public OrganizerListAdapter(Context context, ArrayList<Organizer> organizers) {
        this.context = context;
        this.organizers = organizers;
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    public void setOnOrganizerLoginRequest(OnOrganizerLoginRequest listener) {
        this.loginRequest = listener;
    }

    @Override
    public int getCount() {
        return organizers.size();
    }

    @Override
    public Object getItem(int position) {
        return organizers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_row_top_organizer, parent, false);
        }
        ImageView thumb = (ImageView) convertView.findViewById(R.id.top_org_img_thumb);
        TextView name = (TextView) convertView.findViewById(R.id.top_org_txt_name);
        TextView location = (TextView) convertView.findViewById(R.id.top_org_txt_location);
        TextView followers = (TextView) convertView.findViewById(R.id.top_org_txt_followers);
        TextView follow = (TextView) convertView.findViewById(R.id.top_org_btn_follow);

        final Organizer organizer = organizers.get(position);
        name.setText(organizer.getName());
        location.setText(organizer.getLocation());
        // A null count shows an empty text rather than "null followers"; a count of 12 shows "12
        // followers".
        followers.setText(organizer.getFollowersCount() != null ? organizer.getFollowersCount() + " followers" : "");
        if (organizer.getThumbUrl() != null && !organizer.getThumbUrl().isEmpty()) {
            Picasso.with(context).load(organizer.getThumbUrl()).placeholder(R.drawable.placeholder_gray).fit().centerCrop()
                    .into(thumb);
        } else {
            Picasso.with(context).cancelRequest(thumb);
            thumb.setImageResource(R.drawable.placeholder_gray);
        }
        follow.setText(organizer.isFollowing() ? "Following" : "Follow");
        // The listener is set again on each bind, so a reused row acts on this row's organizer and
        // position.
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null email means no login; the flag is set to true before the login request,
                // so the row already reads Following.
                String email = LoginSession.getInstance(context).getEmail();
                if (email == null) {
                    organizer.setFollowing(true);
                    dataChanged();
                    if (loginRequest != null) {
                        loginRequest.onLoginRequest(position);
                    }
                } else {
                    toggleFollow(organizer, email);
                }
            }
        });
        return convertView;
    }

    private void toggleFollow(final Organizer organizer, String email) {
        // The new state is set and shown before the request: an organizer being followed becomes
        // unfollowed, the task gets action 2, and a false result sets it back to followed and
        // redraws.
        final boolean follow = !organizer.isFollowing();
        organizer.setFollowing(follow);
        dataChanged();
        new FollowTask(context, follow ? 1 : 2, email, "organizer", organizer.getId(), new FollowCallback() {
            @Override
            public void onResult(boolean result) {
                if (!result) {
                    organizer.setFollowing(!follow);
                    dataChanged();
                }
            }

            @Override
            public void onComplete() {
            }
        }).execute();
    }

    /**
     * notifyDataSetChanged rebinds the rows, so every button text follows the flags.
     */
    private void dataChanged() {
        notifyDataSetChanged();
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged();
        }
    }
}
