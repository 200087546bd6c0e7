package com.dalsato.allevents.callback;

/**
 * Hears how a task ended: status 0 for success, 1 for an error, with the server's message.
 */
public interface TaskResultListener {
    void onResult(int status, String message);
}
