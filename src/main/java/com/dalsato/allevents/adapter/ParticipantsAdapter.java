/*
 * Binds Participant rows with a name, a Glide avatar and a remove button, from a list that setData
 * can swap. A tap on remove does not change the list itself; it only passes the participant's
 * details and position to the ParticipantRemovalListener.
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
import com.dalsato.allevents.callbacks.ParticipantRemovalListener;
import com.dalsato.allevents.model.Participant;

import java.util.List;

/**
 * The members of a chat room. Each row but the user's own has a remove button, which hands the
 * participant's name, id, type and row position to the listener.
 */
public class ParticipantsAdapter extends BaseAdapter {

    private List<Participant> participants;
    private Context context;
    private ParticipantRemovalListener listener;

    /**
     * The list is held as given; the context is used both to inflate rows and for Glide loads.
     */
    public ParticipantsAdapter(List<Participant> participants, Context context, ParticipantRemovalListener listener) {
        this.participants = participants;
        this.context = context;
        this.listener = listener;
    }

    /**
     * The screen builds a new list on each load and later removes rows from it, so the adapter
     * shows that list from now on.
     */
    public void setData(List<Participant> participants) {
        // The previous list is dropped, not merged; getCount and getView read whichever list was
        // set last.
        this.participants = participants;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public Object getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_row_participant, parent, false);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.participant_img_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.participant_txt_name);
        TextView remove = (TextView) convertView.findViewById(R.id.participant_btn_remove);

        final Participant participant = participants.get(position);
        name.setText(participant.getName());
        // Glide replaces any earlier request on this image view, so a reused row does not keep
        // another participant's avatar.
        Glide.with(context).load(participant.getAvatarUrl()).apply(new RequestOptions()
                .placeholder(R.drawable.placeholder_gray).centerCrop()).into(avatar);

        // Visibility is set in both branches because a reused row may come from the user's own row
        // or from someone else's.
        if (participant.isMe()) {
            remove.setVisibility(View.GONE);
        } else {
            // A reused row gets a fresh listener on each bind, so the captured participant and
            // position belong to this row.
            remove.setVisibility(View.VISIBLE);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the button shows but does nothing.
                    if (listener != null) {
                        listener.removeParticipant(participant.getName(), participant.getId(), participant.getType(), position);
                    }
                }
            });
        }
        return convertView;
    }
}
