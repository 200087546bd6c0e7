/*
 * Binds each Room in the list to a chat-room row, reusing a recycled row when the list view offers
 * one, and loads the room picture into it through Glide. setData replaces the list reference and
 * asks the list view to rebind. The userName given at construction decides whether the last sender
 * is shown as "You". Each bind sets a fresh click listener, so a recycled row opens the room it
 * now shows.
 */
package com.dalsato.allevents.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalsato.allevents.R;
import com.dalsato.allevents.activities.ChatviewNewActivity;
import com.dalsato.allevents.model.Room;

import java.util.List;

/**
 * The inbox rows: room picture, room name, the latest message with its sender ("You" when the
 * sender is the logged-in user) and the unread count. A tap opens the room.
 */
public class RoomsAdapter extends BaseAdapter {

    /**
     * Replaced, not copied, by setData; getCount and getView always read whichever list is
     * current.
     */
    private List<Room> rooms;
    private String userName;
    private Activity activity;

    public RoomsAdapter(List<Room> rooms, String userName, Activity activity) {
        this.rooms = rooms;
        this.userName = userName;
        this.activity = activity;
    }

    /**
     * The list screen builds a new list on each load, so the adapter takes that list in place of
     * the one it holds.
     */
    public void setData(List<Room> rooms) {
        this.rooms = rooms;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching to the parent, since the list view adds the row itself.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_row_chat_room, parent, false);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.room_img_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.room_txt_name);
        TextView lastMessage = (TextView) convertView.findViewById(R.id.room_txt_last_message);
        TextView unread = (TextView) convertView.findViewById(R.id.room_txt_unread);

        final Room room = rooms.get(position);
        name.setText(room.getName());
        Glide.with(activity).load(room.getAvatar()).apply(new RequestOptions().placeholder(R.drawable.placeholder_gray)
                .centerCrop()).into(avatar);

        // A room with no message text shows an empty line rather than keeping the text left over
        // from the recycled row.
        if (room.getMessageText() != null) {
            // Example: accountName "u1" equal to userName "u1" gives "You: hi"; a null accountName
            // leaves sender null, so only "hi" is shown.
            String sender = room.getAccountName() != null && room.getAccountName().equals(userName) ? "You" : room.getAccountName();
            lastMessage.setText(sender != null ? sender + ": " + room.getMessageText() : room.getMessageText());
        } else {
            lastMessage.setText("");
        }

        // The count arrives as a string; null and "0" both hide the badge, and GONE is set
        // explicitly so a recycled row's badge does not linger.
        if (room.getUnreadMessages() != null && !room.getUnreadMessages().equals("0")) {
            unread.setText(room.getUnreadMessages());
            unread.setVisibility(View.VISIBLE);
        } else {
            unread.setVisibility(View.GONE);
        }

        // The listener captures the room from this bind, so it must be set again on every bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChatviewNewActivity.class);
                intent.putExtra("room_id", room.getId());
                intent.putExtra("room_name", room.getName());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
}
