package com.dalsato.allevents.detailview;

/**
 * Gets the flag the page's JavaScript sets through JsBridge; 1 lets the page close without asking.
 */
public interface FlagListener {
    void onFlagChanged(int flag);
}
