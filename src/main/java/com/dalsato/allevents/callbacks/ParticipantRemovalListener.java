package com.dalsato.allevents.callbacks;

/**
 * Asked by a participants row to remove that participant (its name, id and account type) from the
 * room.
 */
public interface ParticipantRemovalListener {
    void removeParticipant(String title, String id, String type, int position);
}
