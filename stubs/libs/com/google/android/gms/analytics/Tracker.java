// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics-impl, not served by any
// registry). There is no Analytics service to send to, so send drops the hit.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> hit) {
    }
}
