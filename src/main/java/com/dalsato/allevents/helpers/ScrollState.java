package com.dalsato.allevents.helpers;

/**
 * Which way the last drag of an ObservableScrollView moved its content: UP when it scrolled
 * further down the page, DOWN back towards the top, STOP when it did not move.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
