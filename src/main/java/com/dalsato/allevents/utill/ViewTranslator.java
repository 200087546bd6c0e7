package com.dalsato.allevents.utill;

import android.view.View;

/**
 * Moves views without changing their layout.
 */
public class ViewTranslator {

    private ViewTranslator() {
    }

    /**
     * Draws the view offset px below (or, negative, above) its laid-out place.
     */
    public static void translateY(View view, int offset) {
        view.setTranslationY(offset);
    }
}
