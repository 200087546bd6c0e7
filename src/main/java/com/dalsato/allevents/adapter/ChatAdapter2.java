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
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.model.Room;

import java.util.List;

/**
 * The messages of a room chat. The caller marks each message: mine is the user's own (shown on
 * the right), same-sender-as-previous follows a message of the same sender (no picture or name
 * again), sending is the local copy still being sent. A long press hands the row's position to
 * the listener.
 */
public class ChatAdapter2 extends BaseAdapter {

    private static final int TYPE_ME = 0, TYPE_OTHER = 1;

    private List<Room> rooms;
    private Context context;
    private DialogResultListener listener;
    private LayoutInflater inflater;

    public ChatAdapter2(List<Room> rooms, Context context, DialogResultListener listener) {
        this.rooms = rooms;
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Takes the given list in place of the one held and redraws.
     */
    public void setRooms(List<Room> rooms) {
        this.rooms = rooms;
        notifyDataSetChanged();
    }

    /**
     * Redraws after messages were appended to the list; takes the list too, in case it is another.
     */
    public void refreshRooms(List<Room> rooms) {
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
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rooms.get(position).isMine() ? TYPE_ME : TYPE_OTHER;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Room room = rooms.get(position);
        boolean mine = room.isMine();
        if (convertView == null) {
            convertView = inflater.inflate(mine ? R.layout.item_row_chat_me : R.layout.item_row_chat_other, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.chat_tv_message);
        TextView time = (TextView) convertView.findViewById(R.id.chat_tv_time);
        text.setText(room.getMessageText());
        time.setText(room.isSending() ? "Sending…" : room.getCreatedOn());
        if (!mine) {
            ImageView avatar = (ImageView) convertView.findViewById(R.id.chat_iv_avatar);
            TextView name = (TextView) convertView.findViewById(R.id.chat_tv_name);
            if (room.isSameSenderAsPrevious()) {
                avatar.setVisibility(View.INVISIBLE);
                name.setVisibility(View.GONE);
            } else {
                avatar.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                name.setText(room.getAccountName());
                Glide.with(context).load(room.getAccountAvatar()).apply(new RequestOptions().placeholder(R.drawable.placeholder_gray)
                        .circleCrop()).into(avatar);
            }
        }
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onResult(position);
                }
                return true;
            }
        });
        return convertView;
    }
}
