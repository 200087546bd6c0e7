package com.dalsato.allevents.helper;

/**
 * One int result: the button of a dialog (1 for the positive button, anything else cancels) or
 * the position of the row an adapter reports a tap on.
 */
public interface DialogResultListener {
    void onResult(int result);
}
