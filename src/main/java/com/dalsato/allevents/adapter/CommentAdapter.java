/*
 * RecyclerView adapter for comment rows on a story photo. onBindViewHolder fills the name, text,
 * time and reply count, and loads the avatar with Picasso. It attaches a click listener that
 * reports the row's current adapter position to the shared DialogResultListener. It holds the
 * caller's comment list by reference.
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
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.model.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The comments on a story photo: the commenter's picture and name, the comment, its time and how
 * many replies it has. A tap hands the comment's position to the listener, which opens its replies.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Message> comments;
    private DialogResultListener listener;

    public CommentAdapter(Context context, ArrayList<Message> comments, DialogResultListener listener) {
        this.context = context;
        this.comments = comments;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_row_comment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Message comment = comments.get(position);
        holder.name.setText(comment.getUserName());
        holder.message.setText(comment.getMessage());
        holder.time.setText(comment.getUpdatedOn());
        // getReplies() must not be null for any comment; only its size is read here.
        int replies = comment.getReplies().size();
        // The label depends on the reply count: 0 gives "Reply", 1 gives "1 reply" and 3 gives "3
        // replies".
        holder.replies.setText(replies == 0 ? "Reply" : replies == 1 ? "1 reply" : replies + " replies");
        if (comment.getAvatarUrl() != null) {
            // fit() waits until the image view has been measured, then decodes the image to its
            // size, cropped to fill it.
            Picasso.with(context).load(comment.getAvatarUrl()).placeholder(R.drawable.placeholder_gray).fit().centerCrop()
                    .into(holder.avatar);
        } else {
            // Cancelling matters for recycled holders: a load still pending from the holder's
            // previous comment would otherwise finish later and replace the placeholder with the
            // wrong picture.
            Picasso.with(context).cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.placeholder_gray);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition gives the row's current position even after inserts or
                    // removals made since binding; while the row is being removed it is
                    // RecyclerView.NO_POSITION (-1), and that value is what the listener receives.
                    listener.onResult(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name, message, time, replies;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.comment_img_avatar);
            name = (TextView) itemView.findViewById(R.id.comment_txt_name);
            message = (TextView) itemView.findViewById(R.id.comment_txt_message);
            time = (TextView) itemView.findViewById(R.id.comment_txt_time);
            replies = (TextView) itemView.findViewById(R.id.comment_txt_replies);
        }
    }
}
