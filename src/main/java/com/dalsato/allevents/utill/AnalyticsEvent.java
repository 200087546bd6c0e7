package com.dalsato.allevents.utill;

/**
 * App-wide tracking state and names: the tracking parameters of the link the app was opened from
 * (added to ticket links), the city path of the city page, the name of an analytics event, a
 * request tag, and the preference keys and notification id that several screens share.
 */
public class AnalyticsEvent {

    /** "name=value" pairs of the opening link's tracking parameters, joined with "&". */
    public static String trackingParams = "";

    public static String cityPath = "";

    /** Analytics event of a user search for a new chat room. */
    public static final String SEARCH_USERS = "search users";

    public static final String REQUEST_TAG = "analytics_request";

    /** True until the location prompt has been offered once. */
    public static final String LOCATION_PROMPT_PENDING = "location_prompt_pending";

    public static final String RATING_DONE = "rating_done";

    /** Launches counted toward the next rating prompt. */
    public static final String LAUNCH_COUNT = "launch_count";

    /** The photo-share notification, which the event page cancels when opened from it. */
    public static final int photoShareNotificationId = 3;
}
