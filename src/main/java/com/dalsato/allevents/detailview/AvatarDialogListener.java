package com.dalsato.allevents.detailview;

/**
 * Hears that AvatarDialog closed: true when the avatar changed and should be reloaded.
 */
public interface AvatarDialogListener {
    void onAvatarResult(boolean changed);
}
