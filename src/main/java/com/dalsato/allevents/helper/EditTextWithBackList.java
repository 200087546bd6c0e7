package com.dalsato.allevents.helper;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * EditText that reports the back key pressed while it has focus (keyboard up or not) to a
 * listener. A listener that returns true has handled it and the key goes no further.
 */
public class EditTextWithBackList extends AppCompatEditText {

    private BackButtonListener backButtonListener;

    public EditTextWithBackList(Context context) {
        super(context);
    }

    public EditTextWithBackList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithBackList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackButtonListener(BackButtonListener listener) {
        this.backButtonListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release counts, so one press calls the listener once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && backButtonListener != null && backButtonListener.onBackPressed()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface BackButtonListener {
        boolean onBackPressed();
    }
}
