// Stand-in for com.yarolegovich.discretescrollview.Orientation (DiscreteScrollView, not served by any
// registry). Only the value the app uses.
package com.yarolegovich.discretescrollview;

public enum Orientation {
    HORIZONTAL
}
