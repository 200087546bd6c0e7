/*
 * Binds NotificationItem rows into one inflated row layout, keeping a ViewHolder as the row's tag
 * so reused rows skip the view lookups. Each bind rewrites all three texts, the picture and the
 * background, because a reused row keeps whatever the previous item left there.
 */
package com.dalsato.allevents.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalsato.allevents.R;
import com.dalsato.allevents.notification.NotificationItem;

import java.util.ArrayList;

/**
 * Rows of the notification list: the picture (the sender's avatar, else the thumbnail), the
 * title, the main title and the sub title. An unread row ("has_seen" 0) keeps a tinted
 * background. The adapter reads the list its caller refills, and the caller handles row clicks.
 */
public class NotificationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NotificationItem> notifications;
    private LayoutInflater inflater;

    /**
     * The inflater comes from the activity, while Glide and the colours use the context; the
     * activity must not be null.
     */
    public NotificationAdapter(Context context, ArrayList<NotificationItem> notifications, Activity activity) {
        this.context = context;
        this.notifications = notifications;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its holder attached as its tag, and a reused row reads it back; this
        // holds because every row in this adapter is created in this branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_row_notification, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NotificationItem item = notifications.get(position);
        holder.title.setText(item.getTitle());
        holder.mainTitle.setText(item.getMainTitle());
        holder.subTitle.setText(item.getSubTitle());
        // The parser keeps the avatar when the message has one, else the thumbnail url.
        String picture = item.getAvatar() != null ? item.getAvatar() : item.getThumbUrl();
        Glide.with(context).load(picture).apply(new RequestOptions().placeholder(R.drawable.placeholder_gray)
                .centerCrop()).into(holder.thumb);
        // Comparing from the literal "0" also covers a null has-seen value, which then counts as
        // seen and gets the white background.
        if ("0".equals(item.getHasSeen())) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.notification_unread));
        } else {
            // The white branch is needed because a reused row may still carry the unread tint.
            convertView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        }
        return convertView;
    }

    /**
     * Caches the four child views of one row so that each bind sets them directly.
     */
    class ViewHolder {
        ImageView thumb;
        TextView title, mainTitle, subTitle;

        ViewHolder(View view) {
            thumb = (ImageView) view.findViewById(R.id.notif_img_thumb);
            title = (TextView) view.findViewById(R.id.notif_txt_title);
            mainTitle = (TextView) view.findViewById(R.id.notif_txt_main_title);
            subTitle = (TextView) view.findViewById(R.id.notif_txt_sub_title);
        }
    }
}
