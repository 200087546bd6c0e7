/*
 * ListView adapter for chat bubbles that uses two row layouts selected by view type.
 * getItemViewType marks a message as the user's own when its sender is exactly "me", and getView
 * inflates the matching layout. Own rows show the time plus a seen mark; other rows show the time
 * and load a round avatar with Glide.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalsato.allevents.R;
import com.dalsato.allevents.chat.ChatMessage;

import java.util.ArrayList;

/**
 * The bubbles of a 1:1 chat. The user's own messages (sender "me") stand on the right with their
 * time and whether they were seen; the other person's on the left with their picture.
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * ListView requires view types from 0 to getViewTypeCount() - 1, so these two must stay 0 and
     * 1 while the count is 2.
     */
    private static final int TYPE_ME = 0, TYPE_OTHER = 1;

    private ArrayList<ChatMessage> messages;
    private Context context;
    private LayoutInflater inflater;

    public ChatAdapter(ArrayList<ChatMessage> messages, Context context) {
        this.messages = messages;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The comparison is null-safe: a null or any other sender counts as the other person.
        return "me".equals(messages.get(position).getSender()) ? TYPE_ME : TYPE_OTHER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = messages.get(position);
        boolean mine = getItemViewType(position) == TYPE_ME;
        if (convertView == null) {
            // ListView recycles rows by view type, so a reused convertView always has the layout
            // for the same side.
            convertView = inflater.inflate(mine ? R.layout.item_row_chat_me : R.layout.item_row_chat_other, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.chat_tv_message);
        TextView time = (TextView) convertView.findViewById(R.id.chat_tv_time);
        text.setText(message.getMessage());
        if (mine) {
            String displayTime = message.getDisplayTime() != null ? message.getDisplayTime() : "";
            // hasSeen must be the string "1": a time "T" becomes "T · Seen", and a null time
            // becomes " · Seen".
            time.setText("1".equals(message.getHasSeen()) ? displayTime + " · Seen" : displayTime);
        } else {
            time.setText(message.getDisplayTime());
            ImageView avatar = (ImageView) convertView.findViewById(R.id.chat_iv_avatar);
            // Loads are made circular with a gray placeholder; Glide is tied to the context passed
            // to the constructor.
            Glide.with(context).load(message.getThumbUrl()).apply(new RequestOptions().placeholder(R.drawable.placeholder_gray)
                    .circleCrop()).into(avatar);
        }
        return convertView;
    }
}
