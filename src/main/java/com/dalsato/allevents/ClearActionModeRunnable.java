/*
 * Finishes the page's active action mode, if any; its destroy callback then hides the city search
 * panel.
 */
package com.dalsato.allevents;

class ClearActionModeRunnable implements Runnable {
    final EventsCitypage activity;

    ClearActionModeRunnable(EventsCitypage eventsCitypage) {
        this.activity = eventsCitypage;
    }

    @Override
    public void run() {
        if (this.activity.actionMode != null) {
            this.activity.actionMode.finish();
        }
    }
}
