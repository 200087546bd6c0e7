/*
 * Feeds a RecyclerView one reply row per SubMessage, inflating rows from the context given at
 * construction. The list is held by reference, so appending to it and notifying is enough for new
 * rows to appear. The text fields are set straight from the model, and the avatar is either loaded
 * through Picasso or reset to the placeholder.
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
import com.dalsato.allevents.model.SubMessage;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The replies to a story comment: the replier's avatar and name, the reply and its time. The
 * caller appends new replies to the same list and notifies.
 */
public class SubMessageAdapter extends RecyclerView.Adapter<SubMessageAdapter.ViewHolder> {

    private Context context;
    private List<SubMessage> messages;

    public SubMessageAdapter(Context context, List<SubMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_row_subcomment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SubMessage message = messages.get(position);
        holder.name.setText(message.getUserName());
        holder.message.setText(message.getMessage());
        // The time is shown as the model's string, with no formatting here.
        holder.time.setText(message.getUpdatedOn());
        if (message.getAvatarUrl() != null) {
            Picasso.with(context).load(message.getAvatarUrl()).placeholder(R.drawable.placeholder_gray).fit().centerCrop()
                    .into(holder.avatar);
        } else {
            // Holders are recycled, so any load still pending for this holder's previous reply is
            // cancelled first; otherwise it could land after the placeholder is set.
            Picasso.with(context).cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.placeholder_gray);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Looks up the four views once per holder, so binds do not search the view tree.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name, message, time;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.subcomment_img_avatar);
            name = (TextView) itemView.findViewById(R.id.subcomment_txt_name);
            message = (TextView) itemView.findViewById(R.id.subcomment_txt_message);
            time = (TextView) itemView.findViewById(R.id.subcomment_txt_time);
        }
    }
}
