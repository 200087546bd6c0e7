package com.dalsato.allevents.detailview;

/**
 * Hears the answer of a ConfirmDialog: true when the positive button was chosen.
 */
public interface ConfirmListener {
    void onResult(boolean confirmed);
}
