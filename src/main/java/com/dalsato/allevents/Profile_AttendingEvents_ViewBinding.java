/*
 * Connects Profile_AttendingEvents to its two views: the constructor looks each one up by id with
 * its required type, and unbind sets them back to null.
 */
package com.dalsato.allevents;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

public class Profile_AttendingEvents_ViewBinding implements Unbinder
{
    private Profile_AttendingEvents target;

    public Profile_AttendingEvents_ViewBinding(Profile_AttendingEvents target, View view)
    {
        this.target = target;
        target.noevents = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.profile_events_noevents_txt, "field 'noevents'", TextView.class);
        target.mEventList = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.profile_events_listview, "field 'mEventList'", ListView.class);
    }

    /**
     * Works only once: the first call clears the views and the stored target, and a second call
     * throws IllegalStateException.
     */
    @Override
    public void unbind()
    {
        Profile_AttendingEvents target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.noevents = null;
        target.mEventList = null;
    }
}
