/*
 * Shows one event's detail screen. It takes the parcelled event from the launching intent and
 * paints what that object already holds, then fills and refreshes the page from a chain of Volley
 * POST requests. onCreate runs the setup methods in a fixed order. The response handled in
 * loadEventDetails drives most of what follows: the description, tickets, map, organizer and
 * banner, and, through updateTicketButtons, the RSVP status, attendee and photo requests. Screen
 * state lives in fields shared by many listeners, such as attending, interested, following, the
 * booking flags and the cached share texts and image URI. Login, permission and booking flows
 * store a callback or flag first and finish the work later in onActivityResult,
 * onRequestPermissionsResult or onResume.
 */
package com.dalsato.allevents.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.CuratedList;
import com.dalsato.allevents.EventsCitypage;
import com.dalsato.allevents.R;
import com.dalsato.allevents.LoginTasks.LoginActivity;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.activities.ChatviewNewActivity;
import com.dalsato.allevents.activities.StyledViewActivity;
import com.dalsato.allevents.adapter.GalleryAdapter;
import com.dalsato.allevents.aestories.PublishStories;
import com.dalsato.allevents.detailview.AttendeesList;
import com.dalsato.allevents.detailview.AvatarDialog;
import com.dalsato.allevents.detailview.AvatarDialogListener;
import com.dalsato.allevents.detailview.EventPhoto;
import com.dalsato.allevents.detailview.FollowCallback;
import com.dalsato.allevents.detailview.FollowTask;
import com.dalsato.allevents.detailview.KenBurnsSupportView;
import com.dalsato.allevents.detailview.LoginCallback;
import com.dalsato.allevents.detailview.RegistrationWebView;
import com.dalsato.allevents.dialogs.ChatNotification;
import com.dalsato.allevents.dialogs.OrganizerMessenger;
import com.dalsato.allevents.dialogs.ProfileNotification;
import com.dalsato.allevents.helper.Analytics;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.BookingInquiry;
import com.dalsato.allevents.helper.LoginDialog;
import com.dalsato.allevents.helper.LoginDialogListener;
import com.dalsato.allevents.helper.LoginResultListener;
import com.dalsato.allevents.images.UrlImageGetter;
import com.dalsato.allevents.list.GalleryListView;
import com.dalsato.allevents.map.MapViewActivityX;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.organizer.OrganizerProfile;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.user.RoundedTransform;
import com.dalsato.allevents.utill.AnalyticsEvent;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.AttendanceTask;
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.HorizontalListView;
import com.dalsato.allevents.utill.LinkExtractor;
import com.dalsato.allevents.utill.NetworkQueue;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.PermissionCallback;
import com.dalsato.allevents.utill.PermissionChecker;
import com.dalsato.allevents.utill.PrefKeys;
import com.dalsato.allevents.utill.ReportSender;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ObservableScrollViewCallbacks so that scrollView, which setupToolbar registers,
 * reports its scroll position to onScrollChanged. That method fades the toolbar in and moves the
 * header image.
 */
public class EventDetailSinglePage extends android.support.v7.app.AppCompatActivity implements ObservableScrollViewCallbacks {

    /**
     * Public RSVP views are bound in setupActions. Their visibility is then switched by
     * fetchAttendingStatus and by markAttending, markMaybe and markNotGoing, so these methods
     * together decide which buttons a user sees.
     */
    public Button attendButton, maybeButton, chatButton;
    public TextView attendText, notGoingView;
    public Dialog imageDialog;

    private Toolbar toolbar;
    private TextView titleView, dateView, venueView, ticketButton;
    private TextView interestedValueView;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private Event event;
    private KenBurnsSupportView kenBurnsView;
    private ObservableScrollView scrollView;
    /**
     * lastRequestUrl holds the cache key of the latest details request; getCacheKey writes it so
     * the error handler can evict that entry. eventId comes from the parcelled event, and
     * eventName is set in onCreate. bannerUrl and thumbUrl feed both the header image and the
     * share image. ticketUrl is what the ticket button opens, and shareMessage keeps the text
     * built on the first share so later shares reuse it.
     */
    private String eventName, lastRequestUrl = "", eventId, bannerUrl, thumbUrl, ticketUrl, shareMessage;
    /**
     * shareImageLoading blocks a second banner download while one is running. following, attending
     * and interested mirror the server state shown on screen. func, showPopup, popupNew,
     * fromNotification and rsvpRequested come from intent extras. descriptionExpanded tracks the
     * more/less toggle. ticketRedirect marks a ticket URL that is opened directly rather than
     * through openBookingLink.
     */
    private boolean shareImageLoading = false, following, func, showPopup, popupNew, attending, interested, fromNotification, rsvpRequested, descriptionExpanded = false, ticketRedirect;
    /**
     * Built fresh by each loadAttendees response and passed whole to AttendeesList when the
     * attendees card is tapped. It stays null until the first response arrives.
     */
    private ArrayList<HashMap<String, String>> attendees;
    private LoadingDialog2 chatHelper;
    /**
     * Backing list for galleryAdapter. Entry 0 is the text "button", which stands for the upload
     * tile; each later entry is a large image URL. That makes it one longer than galleryImages
     * once photos load.
     */
    private ArrayList<String> galleryItems;
    /**
     * One map per photo, with the keys imagelink, avatar, fromname, capstion, thumblink and
     * facebook_photo_id, handed to GalleryListView when a photo is tapped.
     */
    private ArrayList<HashMap<String, String>> galleryImages;
    private Uri shareUri;
    private Uri appLinkUri;
    /**
     * URI of the banner saved through MediaStore by loadShareImage. Once it is set, shareTo shares
     * straight away and the WhatsApp and Twitter paths attach it as EXTRA_STREAM.
     */
    private Uri shareImageUri;
    private Activity thisActivity;
    /**
     * Scroll distance in pixels over which onScrollChanged raises the toolbar alpha from 0 to 1.
     */
    private int parallaxHeight;
    /**
     * Links found in the description after YouTube links were rewritten to thumbnail URLs, in the
     * order found. The description's touch handler maps a tapped image back to an entry here by
     * index.
     */
    private List<String> linkList;
    /**
     * Set when a logged-in booking request starts and cleared in both of its callbacks. While it
     * is set, onResume sends the booking request again.
     */
    private boolean awaitingBookingReturn;
    /**
     * True while a booking request is in flight, so further ticket taps do nothing until a
     * callback clears it.
     */
    private boolean bookingInProgress;
    /**
     * Taken from params.leads_ticket_type_id in the details response and passed to BookingInquiry
     * when the inquiry card is tapped.
     */
    private String ticketTypeId;
    private ProgressBar progressBar;
    /**
     * Stays null until loadReportReasons fills it from preferences or the network. Until then, a
     * tap on the report link shows "Please Wait..." instead of the dialog.
     */
    private CharSequence[] reportReasons = null;
    /**
     * Text of the form "lat,lng" built by setupMap. It is just "," when both values are missing,
     * and it is passed to MapViewActivityX.
     */
    private String venueLatLng;
    private RelativeLayout ticketLayout;
    private CardView uploadPhotoCard, galleryCard, attendieChatCard;
    private CardView curatedListCard, bookingInquiryCard;
    private CardView attendingCard, interestedCard, interestedToggleCard;
    private GalleryAdapter galleryAdapter;
    /**
     * The last toast from showToast. It is cancelled before the next one is shown and in
     * onDestroy, so messages replace each other instead of queueing.
     */
    private Toast currentToast;
    private TextView photosCaption;
    /**
     * Stored by startLogin and answered in onActivityResult for request code 4688 with true or
     * false.
     */
    private LoginCallback loginCallback;
    private ImageView mapImageView;
    /**
     * Built at the end of onCreate from the name and share URL of the intent's event. Only the
     * Twitter app path of shareToTwitter sends it.
     */
    private String eventShareText;
    private PermissionCallback permissionCallback;
    /**
     * Cached on the first WhatsApp share from share_message_wa, share_message or a default text,
     * then reused unchanged.
     */
    private String whatsappText;
    private ShareDialog shareDialog;

    /**
     * The steps run in a set order. setupToolbar loads the typefaces and creates an empty Event
     * before readIntentExtras swaps in the parcelled one, so the steps after it see neither a null
     * event nor a null typeface. All setup methods run on the main thread before any Volley
     * response can be delivered there, so fields such as mapImageView, galleryAdapter and the RSVP
     * cards exist by the time the callbacks of loadEventDetails use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail_new);
        thisActivity = (Activity) this;

        setupToolbar();
        readIntentExtras();
        handleNotificationIntent();
        // appLinkUri and shareUri are built only when the event carries a share URL. onStart
        // indexes the page only when both are set.
        if(event.getShareUrl() != null) {
            String uri = event.getShareUrl();
            appLinkUri = Uri.parse("android-app://com.example.gatherly/http/gatherly.example" + "/" + eventId);
            shareUri = (uri != null) ? Uri.parse(uri) : Uri.parse("");
            eventName = event.getEventName();
        }

        // func holds the shouldDialogSharePhoto extra. When it is set, PublishStories is opened at
        // once, on top of this page.
        if (func) {
            openPublishStories();
        }

        // One try block covers every step, so an exception in any setup method skips all the steps
        // after it, including the share text.
        try {
            setupGallery();
            setupHeader();
            setupActions();
            loadEventDetails();


            setupVenue();
            setupReportButton();


            //setup share event msg
            eventShareText = "Check out \""+event.getEventName()+"\" " +
                    event.getShareUrl();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts PublishStories with a flag marking the launch as coming from the event page, plus the
     * event's id and name. onCreate, the gallery's upload tile and publishPhoto all call it.
     */
    public void openPublishStories() {
        try {
            Intent i = new Intent(EventDetailSinglePage.this, PublishStories.class);
            i.putExtra("is_from_event_page", true);
            i.putExtra("event_id", event.getEventId());
            i.putExtra("event_name", event.getEventName());
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only replaces what getIntent returns; no extra is read again, so a new intent does not
     * change the event already shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Receives tickets.has_tickets from the details response. A logged-in user gets their status
     * from fetchAttendingStatus, which picks the card, and the photo list is loaded too. An
     * anonymous user gets the attending card when the event has no tickets and the interested card
     * when it has them.
     */
    private void updateTicketButtons(boolean isInterested) {

        if (getEmail() != null) {
            fetchAttendingStatus(isInterested);
            loadEventPhotos();

        } else {
            if (!isInterested) {
                setViewVisible(attendingCard, true);
                setViewVisible(interestedCard, false);
            } else {
                setViewVisible(interestedCard, true);
                setViewVisible(attendingCard, false);
            }
        }
    }


    /**
     * POSTs the event id, the email and, when present, the auth token to the URL from
     * BuggyFile().composeString(12). A non-empty result reveals the gallery, hides the upload card
     * and rebuilds both photo lists. An empty or failed result leaves the page as setupGallery
     * left it, with the upload card in place.
     */
    public void loadEventPhotos() {
        String url = new BuggyFile().composeString(12);
        JSONObject jsonBody = new JSONObject();
        final HashMap<String, String> headers = new HashMap<>();

        try {
            jsonBody.put("event_id", eventId);
            // The headers map is never sent. It only feeds getCacheKey, so cached responses are
            // kept apart per event and per user.
            headers.put("event_id", eventId);

            jsonBody.put("email", getEmail());
            headers.put("email", getEmail());

            // The token goes into the body only, so it is not part of the cache key.
            if (getAuthToken() != null) {
                jsonBody.put("ae_token", getAuthToken());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        com.android.volley.toolbox.JsonObjectRequest jsonRequest = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                ArrayList<EventPhoto> photos = parsePhotos(response);
                try {
                    if (photos.size() > 0) {
                        setViewVisible(galleryCard, true);
                        setViewVisible(photosCaption, true);
                        setViewVisible(uploadPhotoCard, false);
                        //gallery uris
                        galleryImages = new ArrayList<>();
                        galleryItems.clear();
                        galleryItems.add("button");
                        for (int i = 0; i < photos.size(); i++) {
                            galleryItems.add(photos.get(i).getLargeImageUrl());
                            HashMap<String, String> map = new HashMap<>();
                            map.put("imagelink", photos.get(i).getLargeImageUrl());
                            map.put("avatar", photos.get(i).getAvatar());
                            map.put("fromname", photos.get(i).getName());
                            map.put("capstion", photos.get(i).getMessage());
                            map.put("thumblink", photos.get(i).getThumbImageUrl());
                            map.put("facebook_photo_id", photos.get(i).getFacebookPhotoId());
                            galleryImages.add(map);
                        }
                        galleryAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e("DetailSlidePageFragment", "get photos volley error");

            }

        }) {
            @Override
            public String getCacheKey() {
                String str = super.getCacheKey();
                for (HashMap.Entry<String, String> entry : headers.entrySet()) {
                    str += entry.getKey() + "=" + entry.getValue();
                }
                return str;
            }
        };

        // DefaultRetryPolicy adds the current timeout times the multiplier on each retry. With 1.0
        // the socket timeout doubles: 50 s, then 100, 200 and 400 s over the three retries.
        jsonRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 3, 1.0F));
        jsonRequest.setShouldCache(true);
        // The tag lets onDestroy call cancelAll(this) and drop any request still pending.
        jsonRequest.setTag(this);
        NetworkQueue.getInstance(this).addToRequestQueue(jsonRequest);
    }

    /**
     * getString throws JSONException for a missing key, and the catch sits outside the loop. So
     * the first item that lacks a field ends parsing, and the photos before it are returned. A
     * missing data array gives an empty list. A JSON null value comes back as the text "null".
     */
    public ArrayList<EventPhoto> parsePhotos(JSONObject response) {
        ArrayList<EventPhoto> attendees = new ArrayList<>();
        try {

            JSONArray data = response.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {
                EventPhoto eventPhoto = new EventPhoto();
                JSONObject jsonObject = data.getJSONObject(i);
                eventPhoto.setLargeImageUrl(jsonObject.getString("large_image_url"));
                eventPhoto.setThumbImageUrl(jsonObject.getString("thumb_image_url"));
                eventPhoto.setAvatar(jsonObject.getString("avatar"));
                eventPhoto.setName(jsonObject.getString("name"));
                eventPhoto.setMessage(jsonObject.getString("message"));
                eventPhoto.setFacebookPhotoId(jsonObject.getString("facebook_photo_id"));
                attendees.add(eventPhoto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attendees;
    }

    /**
     * Sends explicit "1" along with the event id and email, and all three are part of the cache
     * key. The status stays "false" when data is false or unreadable. Otherwise it is data.status;
     * for example, {"status":"maybe"} takes the maybe branch.
     */
    public void fetchAttendingStatus(final boolean isInterested) {

        try {
            String url = new BuggyFile().composeString(11);

            JSONObject jsonBody = new JSONObject();
            final HashMap<String, String> headers = new HashMap<>();

            jsonBody.put("event_id", eventId);
            headers.put("event_id", eventId);

            jsonBody.put("email", getEmail());
            headers.put("email", getEmail());

            jsonBody.put("explicit", "1");
            headers.put("explicit", "1");

            if (getAuthToken() != null) {
                jsonBody.put("ae_token", getAuthToken());
            }

            com.android.volley.toolbox.JsonObjectRequest jsonRequest = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    String status = "false";
                    try {
                        // data is compared as text, so both a JSON false and the string "false"
                        // skip the status read.
                        if (!response.get("data").toString().equals("false")) {
                            status = response.getJSONObject("data").get("status").toString();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // isInterested is the has_tickets value handed through updateTicketButtons.
                    // Only the attending card path loads the attendee list.
                    if (!isInterested) {
                        //fetching attendees only for attending card not for interested card.
                        loadAttendees();
                        setViewVisible(attendingCard, true);
                        setViewVisible(interestedCard, false);

                        // Any other status, such as "false", leaves the buttons as setupActions
                        // set them: YES, MAY BE and the question text.
                        if (status.equals("attending")) {
                            setViewVisible(attendButton, false);
                            setViewVisible(notGoingView, true);
                            setViewVisible(maybeButton, false);
                            attendText.setText("You are attending this event");
                            attending = true;
                            { // expand attendie list
                                expand(attendieChatCard);
                            }

                        } else if (status.equals("maybe")) {
                            setViewVisible(maybeButton, false);
                            setViewVisible(notGoingView, false);
                            // With MAY BE hidden, ALIGN_PARENT_RIGHT moves YES to the right edge.
                            // markNotGoing later clears the rule again.
                            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) attendButton.getLayoutParams();
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            attendButton.setLayoutParams(params);
                            attendText.setText("ARE YOU ATTENDING?");
                            { // expand attendie list
                                expand(attendieChatCard);
                            }
                        }
                    } else {
                        //interested card
                        setViewVisible(interestedCard, true);
                        setViewVisible(attendingCard, false);

                        // Only the "interested" status hides the toggle card and shows the check
                        // label. Any other status leaves the toggle available.
                        if (status.equals("interested")) {
                            interested = true;
                            interestedToggleCard.setEnabled(false);
                            setViewVisible(interestedToggleCard, false);
                            setViewVisible(interestedValueView, true);
                            interestedToggleCard.setEnabled(false);
                        }
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.e("DetailSlidePageFragment", "get attending status volley error");
                }

            }) {
                @Override
                public String getCacheKey() {
                    String str = super.getCacheKey();
                    for (HashMap.Entry<String, String> entry : headers.entrySet()) {
                        str += entry.getKey() + "=" + entry.getValue();
                    }
                    return str;
                }
            };

            jsonRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 3, 1.0F));
            jsonRequest.setShouldCache(true);
            jsonRequest.setTag(this);
            NetworkQueue.getInstance(this).addToRequestQueue(jsonRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the first page of attendees: count 25 from row 0. The caption is cleared and the
     * card hidden first, so no stale count shows while the request runs. A tap on the card opens
     * AttendeesList with the list from the last response.
     */
    public void loadAttendees() {

        final TextView attendeesText = (TextView) findViewById(R.id.dtl_tv_attendeslist_text);
        String url = new BuggyFile().composeString(17);

        attendeesText.setTypeface(boldTypeface);
        attendeesText.setText("");

        final CardView attendeesCard = (CardView) findViewById(R.id.dtl_lay_attendeslist);

        setViewVisible(attendeesCard, false);

        final LinearLayout thumbsLayout = (LinearLayout) findViewById(R.id.dtl_lay_attendeslist_thumb);

        try {
            final HashMap<String, String> headers = new HashMap<>();
            JSONObject jsonBody = new JSONObject();

            jsonBody.put("event_id", eventId);
            headers.put("event_id", eventId);

            if (getAuthToken() != null) {
                jsonBody.put("ae_token", getAuthToken());
            }

            jsonBody.put("email", getEmail());
            headers.put("email", getEmail());
            // count goes into the body as the string "25" and row as the number 0. The cache key
            // holds both as strings.
            jsonBody.put("count", "25");
            headers.put("count", "25");
            jsonBody.put("row", 0);
            headers.put("row", String.valueOf(0));

            com.android.volley.toolbox.JsonObjectRequest jsonRequest = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        attendees = new ArrayList<>();
                        // count is the server's total and is shown as is. data can be shorter,
                        // since 25 rows were asked for, and it only feeds the thumbnails and
                        // AttendeesList.
                        String count = response.getString("count");
                        JSONArray data = response.getJSONArray("data");
                        try {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jObject = data.getJSONObject(i);

                                HashMap<String, String> attendee = new HashMap<>();
                                // A key is stored only when its value is non-null. A missing
                                // avatar therefore reads back as null later, and the thumbnail
                                // gets the placeholder.
                                if (!jObject.isNull("facebook_id"))
                                    attendee.put("facebook_id", jObject.getString("facebook_id"));
                                if (!jObject.isNull("id"))
                                    attendee.put("id", jObject.getString("id"));
                                if (!jObject.isNull("name"))
                                    attendee.put("name", jObject.getString("name"));
                                if (!jObject.isNull("avatar"))
                                    attendee.put("avatar", jObject.getString("avatar"));
                                if (!jObject.isNull("profile_url"))
                                    attendee.put("profile_url", jObject.getString("profile_url"));
                                if (!jObject.isNull("user_id"))
                                    attendee.put("user_id", jObject.getString("user_id"));
                                if (!jObject.isNull("user_type"))
                                    attendee.put("user_type", jObject.getString("user_type"));

                                attendees.add(attendee);
                            }

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        final ArrayList<HashMap<String, String>> attendeeList = attendees;
                        if (attendeeList != null) {
                            // "0" keeps the card hidden. Any other non-null count shows it: "1"
                            // gives the singular text and, for example, "12" gives "12 people are
                            // going".
                            if ("0".equals(count)) {
                                setViewVisible(attendeesCard, false);
                            } else {
                                if (count != null) {
                                    setViewVisible(attendeesCard, true);
                                    if ("1".equals(count)) {
                                        attendeesText.setText("1 person is going");
                                    } else {
                                        attendeesText.setText(count + " people are going");
                                    }
                                    ViewTreeObserver vto = thumbsLayout.getViewTreeObserver();
                                    // The thumbnail size depends on thumbsLayout's real width,
                                    // which is known only after layout, so the drawing waits for a
                                    // global layout pass.
                                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {

                                            try {
                                                int noOfColumns;
                                                // Wide rows get 120 px cells and narrow rows 60 px
                                                // cells. For example, 720 px gives 6 columns. With a
                                                // 5 dp gap that is 10 px at density 2, the side
                                                // below is (720 - 5*10) / 6 = 111 px. A 480 px row
                                                // gives 8 columns of (480 - 70) / 8 = 51 px.
                                                if (thumbsLayout.getWidth() > 500) {
                                                    noOfColumns = thumbsLayout.getWidth() / 120;
                                                } else {
                                                    noOfColumns = thumbsLayout.getWidth() / 60;
                                                }
                                                int gap = (int) NetworkUtils.dpToPx(5.0F, EventDetailSinglePage.this);
                                                int imageSide = (thumbsLayout.getWidth() - ((noOfColumns - 1) * gap)) / noOfColumns;

                                                // The number of thumbnails is capped at the number
                                                // of attendees. Three attendees in a 6-column row
                                                // draw 3 cells at the full-row cell size, so the
                                                // rest of the row stays empty.
                                                int maxCount = noOfColumns;
                                                if (maxCount > attendeeList.size()) {
                                                    maxCount = attendeeList.size();
                                                }

                                                for (int i = 0; i < maxCount; i++) {
                                                    ImageView thumb = new ImageView(EventDetailSinglePage.this);

                                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSide, imageSide);

                                                    // The last cell gets no right margin, so
                                                    // columns*side plus (columns-1)*gap fits inside the
                                                    // row width.
                                                    if (i != maxCount - 1) {
                                                        layoutParams.setMargins(0, 0, gap, 0);
                                                    }
                                                    thumb.setLayoutParams(layoutParams);
                                                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                    thumbsLayout.addView(thumb);

                                                    if (attendeeList.get(i).get("avatar") != null) {
                                                        if (!attendeeList.get(i).get("avatar").isEmpty()) {
                                                            Picasso.with(EventDetailSinglePage.this).load(attendeeList.get(i).get("avatar"))
                                                                    .placeholder(android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.placeholder_gray)).into(thumb);
                                                        } else {
                                                            thumb.setImageResource(R.drawable.placeholder_gray);
                                                        }
                                                    } else
                                                        thumb.setImageResource(R.drawable.placeholder_gray);

                                                }
                                                // The listener is removed after the first pass that
                                                // completes. Otherwise every later layout pass would
                                                // append another set of thumbnails.
                                                removeLayoutListener(thumbsLayout, this);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.e("DetailSlidePageFragment", "get attendees volley error");
                }

            }) {
                @Override
                public String getCacheKey() {
                    String str = super.getCacheKey();
                    for (HashMap.Entry<String, String> entry : headers.entrySet()) {
                        str += entry.getKey() + "=" + entry.getValue();
                    }
                    return str;
                }
            };
            jsonRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 3, 1.0F));
            jsonRequest.setShouldCache(true);
            jsonRequest.setTag(this);
            NetworkQueue.getInstance(this).addToRequestQueue(jsonRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new listener is set on each call. It reads the attendees field when tapped, so it
        // always sends the latest list, with the share URL and event name as strings.
        attendeesCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(EventDetailSinglePage.this, AttendeesList.class);
                    intent.putExtra("users", attendees);
                    intent.putExtra("event_id", eventId);
                    if (shareUri != null) {
                        intent.putExtra("share_url", "" + shareUri);
                        intent.putExtra("event_name", "" + eventName);
                    }
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Wires the horizontal photo strip. Its list starts with only the upload tile, and both the
     * caption and the gallery card stay hidden until loadEventPhotos finds photos.
     */
    private void setupGallery() {

        galleryCard = (CardView) findViewById(R.id.dtl_lay_image_gallery);
        final HorizontalListView lv = (HorizontalListView) findViewById(R.id.dtl_list_gallery);


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "button" entry is the upload tile. It needs a network. A logged-in user goes
                // straight to PublishStories; otherwise a successful login leads through the
                // avatar dialog in publishAfterLogin first.
                if (galleryItems.get(position).equals("button")) {

                    if (NetworkUtils.isNetworkAvailable(EventDetailSinglePage.this)) {
                        if (getEmail() != null) {
                            openPublishStories();
                        } else {
                            showLoginOptions(new LoginResultListener() {
                                @Override
                                public void onLoginResult(boolean success) {
                                    if (success) {
                                        publishAfterLogin();
                                    }
                                }
                            });
                        }
                    } else {
                        showToast("Couldn't Connect to the network.");
                    }
                } else {
                    Intent i = new Intent(EventDetailSinglePage.this, GalleryListView.class);
                    i.putExtra("images", galleryImages);
                    i.putExtra("eventname", event.getEventName());
                    i.putExtra("event_id", eventId);
                    // requested_position is the adapter position, which counts the upload tile.
                    // The first photo arrives as 1, although it sits at index 0 of galleryImages.
                    i.putExtra("requested_position", position);
                    startActivity(i);
                }

            }
        });

        final float currentDragX = 0;
        final float currentDragY = 0;
        galleryItems = new ArrayList<>();

        photosCaption = (TextView) findViewById(R.id.dtl_tv_cap_event_photo);
        photosCaption.setTypeface(boldTypeface);
        photosCaption.setText("EVENT PHOTOS");

        galleryAdapter = new GalleryAdapter(getApplicationContext(), galleryItems);
        lv.setAdapter(galleryAdapter);
        // Decides whether the vertical scroll parent may take over a gesture that starts on the
        // horizontal strip.
        lv.setOnTouchListener(new View.OnTouchListener() {

            float current_drag_x = currentDragX;
            float current_drag_y = currentDragY;
            int touchSlop = ViewConfiguration.get(EventDetailSinglePage.this).getScaledTouchSlop();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // On touch-down the parent is barred from intercepting, and the start
                        // point is kept for the slop checks below.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        current_drag_x = event.getRawX();
                        current_drag_y = event.getRawY();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        current_drag_x = 0;
                        current_drag_y = 0;
                        break;

                    case MotionEvent.ACTION_UP:

                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        current_drag_x = 0;
                        current_drag_y = 0;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Horizontal travel is checked first. For example, with a slop of 16 px,
                        // moving 20 px sideways and 30 px down keeps the strip in control, while
                        // moving 30 px down and 5 px sideways hands the gesture back to the
                        // parent.
                        if (Math.abs(current_drag_x - event.getRawX()) > touchSlop) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);

                        } else if (Math.abs(current_drag_y - event.getRawY()) > touchSlop) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);

                        }
                        break;
                }

                // Returning false lets the list still handle its own taps and scrolling after this
                // listener has run.
                return false;
            }
        });

        galleryItems.add("button");
        galleryAdapter.notifyDataSetChanged();

        setViewVisible(photosCaption, false);
        setViewVisible(galleryCard, false);

    }

    /**
     * Builds the description Spanned. YouTube links become thumbnail images, every other link
     * found becomes an img tag, the text collapses to three lines, and taps are routed to links,
     * videos or the more/less toggle. A missing description_html key throws JSONException to the
     * caller.
     */
    private void setupDescription(JSONObject eventdata, final TextView descriptionView, final TextView moreView) throws JSONException {

        final ArrayList<Integer> place = new ArrayList<>();
        String ytIframe = null;
        String description = null;
        String html;

        if (eventdata != null) {
            description = eventdata.getString("description_html").trim();
        }

        if (description != null && !description.equals("") && !description.equals(" ")) {

            List<String> ytLinks = LinkExtractor.extractYoutubeLinks(description);

            // The last 11 characters of each YouTube link are used as the video id and spliced
            // into a thumbnail URL ending in "/0.jpg", padded with spaces. For example, a link
            // ending in ABCDEFGHIJK becomes a thumbnail URL containing ABCDEFGHIJK/0.jpg.
            for (int i = 0; i < ytLinks.size(); i++) {
                String tempstr = ytLinks.get(i).trim();
                description = description.replace(tempstr, " " +
                        "http://img.youtube.com/vi/" + tempstr.substring(tempstr.length() - 11, tempstr.length()) + "/0.jpg" + " ");
            }

            try {
                // video_url is optional: a missing key throws and is ignored. When present, the
                // same 11-character rule turns it into a thumbnail URL, which is appended to the
                // description.
                String ytLinkiframe = eventdata.getString("video_url");
                ytIframe = ytLinkiframe.replace(ytLinkiframe, " " +
                        "http://img.youtube.com/vi/" + ytLinkiframe.substring(ytLinkiframe.length() - 11, ytLinkiframe.length()) + "/0.jpg" + " ");
            } catch (Exception ignored) {

            }

            if (ytIframe != null) {
                description += " " + ytIframe;
            }

            // Links are extracted after the rewriting, so the thumbnail URLs are among them and
            // are turned into images below.
            linkList = LinkExtractor.extractLinks(description);
            List<String> db = new ArrayList<>();
            // images are inserted into a copy, positions are taken from the plain text
            html = description;
            int prevLinkLength = 0;
            for (int i = 0; i < linkList.size(); i++) {

                String tempstr = linkList.get(i).trim();
                boolean isRepeated = false;

                // html.replace swaps every occurrence at once. Replacing the same link a second
                // time would also hit the URL inside the img tag already written, so repeats are
                // skipped through db.
                for (int j = 0; j < db.size(); j++) {
                    String tempstr2 = db.get(j);
                    if (tempstr2.equals(tempstr)) {
                        isRepeated = true;
                    }
                }
                if (isRepeated == false) {
                    html = html.replace(tempstr, " <br></br> <img src='" + tempstr + "'/> <br></br>");
                    db.add(tempstr);
                }
                // Each position is shifted left by the total length of the earlier links. For
                // example, links at 10 (30 chars long) and at 60 (25 chars) are stored as 10 and
                // 30. indexOf finds the first occurrence, so a repeated link stores the same
                // position again.
                int temp = description.indexOf(tempstr);
                int temp2 = temp - prevLinkLength;
                place.add(temp2);
                prevLinkLength += tempstr.length();
            }
        } else {
            // With no description, the message depends on connectivity, and the more link is
            // hidden either way.
            if (isNetworkAvailable()) {
                html = "Details not available";
                setViewVisible(moreView, false);
            } else {
                html = "Couldn't Connect to the network.";
                setViewVisible(moreView, false);
            }
        }

        try {

            // The HTML, with its img tags, is stored through setCategory. copyDescription,
            // addToCalendar and indexForAppSearch read it back through getCategory.
            event.setCategory(html);
            descriptionView.setTypeface(regularTypeface);
            descriptionView.setLineSpacing(20, 1);

            // The HTML parser treats raw newlines as plain spaces, so they are turned into <br />
            // to keep the line breaks.
            String htmlText = html.replaceAll("(\r\n|\n\r|\r|\n)", "<br />");

            // UrlImageGetter receives the view and getScreenWidth for the img tags in the text.
            final Spanned sp = NetworkUtils.fromHtml(htmlText, new UrlImageGetter(descriptionView, getApplicationContext(), getScreenWidth()));

            descriptionView.setMaxLines(3);
            descriptionView.setLines(3);

            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            descriptionView.setText(sp);

            // Handles touch-down and touch-up on the description itself. For those two actions it
            // returns true before LinkMovementMethod sees the event.
            descriptionView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    TextView widget = descriptionView;
                    Object text = descriptionView.getText();
                    if (text instanceof Spanned) {
                        try {
                            Spannable buffer = (Spannable) descriptionView.getText();

                            int action = event.getAction();

                            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

                                int x = (int) event.getX();
                                int y = (int) event.getY();

                                // Turns the touch point into text coordinates by removing the
                                // padding and adding the scroll offset, so getOffsetForHorizontal
                                // returns the character under the finger.
                                x -= widget.getTotalPaddingLeft();
                                y -= widget.getTotalPaddingTop();

                                x += widget.getScrollX();
                                y += widget.getScrollY();

                                Layout layout = widget.getLayout();
                                int line = layout.getLineForVertical(y);
                                int off = layout.getOffsetForHorizontal(line, x);


                                // A ClickableSpan under the finger wins: touch-up runs it and
                                // touch-down selects its range as the pressed highlight. Both
                                // consume the event.
                                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                                try {

                                    if (link.length != 0) {

                                        if (action == MotionEvent.ACTION_UP) {
                                            link[0].onClick(widget);
                                        } else if (action == MotionEvent.ACTION_DOWN) {
                                            Selection.setSelection(buffer,

                                                    buffer.getSpanStart(link[0]),
                                                    buffer.getSpanEnd(link[0]));
                                        }
                                        return true;

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // A touch-up that is not on a link is either a tap on an image or
                                // a tap that toggles the text.
                                if (action == MotionEvent.ACTION_UP) {

                                    try {
                                        Layout layout0 = ((TextView) v).getLayout();

                                        int x0 = (int) event.getX();
                                        int y0 = (int) event.getY();

                                        x0 -= descriptionView.getTotalPaddingLeft();
                                        y0 -= descriptionView.getTotalPaddingTop();

                                        x0 += descriptionView.getScrollX();
                                        y0 += descriptionView.getScrollY();

                                        int line0 = 0;

                                        if (layout0 != null) {
                                            line0 = layout0.getLineForVertical(y0);
                                        }
                                        int off0 = 0;
                                        if (layout0 != null) {
                                            off0 = layout0.getOffsetForHorizontal(line0, x0);

                                        }

                                        boolean iscontains = false;
                                        int index = 0;

                                        // An img tag becomes an ImageSpan over the object
                                        // replacement character U+FFFC. The tapped character and
                                        // both of its neighbours are checked, so a tap just beside
                                        // an image still counts.
                                        String alpha = "" + descriptionView.getText().charAt(off0);
                                        String beta = "" + descriptionView.getText().charAt(off0 + 1);
                                        String gamma = "" + descriptionView.getText().charAt(off0 - 1);

                                        if (alpha.equals("\ufffc") || alpha.equals("\ufffc" + " ")) {
                                            iscontains = true;
                                            Log.v("index 00", "" + off0);
                                            // The chosen index is the last stored position at or
                                            // before the tap. For example, positions [10, 30] and
                                            // a tap at offset 31 give index 1.
                                            for (int i = 0; i < place.size(); i++) {
                                                if (off0 >= place.get(i)) {
                                                    index = i;
                                                }
                                            }
                                            Log.v("index 00 id :", "" + index);
                                        } else if (beta.equals("\ufffc") || beta.equals("\ufffc" + " ")) {
                                            iscontains = true;
                                            Log.v("index 001", "" + off0);
                                            for (int i = 0; i < place.size(); i++) {
                                                if (off0 >= place.get(i)) {
                                                    index = i;
                                                }
                                            }
                                            Log.v("index 001 id :", "" + index);
                                        } else if (gamma.equals("\ufffc") || gamma.equals("\ufffc" + " ")) {
                                            iscontains = true;
                                            Log.v("index 002", "" + off0);
                                            for (int i = 0; i < place.size(); i++) {
                                                if (off0 >= place.get(i)) {
                                                    index = i;
                                                }
                                            }
                                            Log.v("index 002 id :", "" + index);
                                        }

                                        if (linkList.size() > 0) {
                                            // Thumbnail URLs end with the 11-character id followed
                                            // by "/0.jpg", which is 6 characters. The substring
                                            // from length-17 to length-6 is therefore the id, and
                                            // it is used to open the watch page. Any other tap
                                            // toggles the text.
                                            if (linkList.get(index).contains("http://img.youtube.com/") && iscontains == true) {
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                                browserIntent.setData(Uri.parse("http://www.youtube.com/watch?v=" + linkList.get(index).substring(linkList.get(index).length() - 17, linkList.get(index).length() - 6)));
                                                startActivity(browserIntent);
                                            } else {
                                                toggleDescription(descriptionView, moreView, sp);
                                            }
                                        } else {
                                            toggleDescription(descriptionView, moreView, sp);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Touch-down and touch-up are always consumed while the text is
                                // Spanned. Other actions return false.
                                return true;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            moreView.setTypeface(regularTypeface);
            moreView.setText(R.string.more);
            setViewVisible(moreView, false);
            // The 100-character limit is measured on the HTML source, tags included, not on the
            // text shown. A short text with one img tag can therefore still get the more link.
            if (htmlText.length() > 100) {
                setViewVisible(moreView, true);
                descriptionView.setMaxLines(3);
                descriptionView.setLines(3);
                descriptionView.setText(sp);

                moreView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toggleDescription(descriptionView, moreView, sp);
                    }
                });
            } else {
                descriptionView.setText(sp);
                setViewVisible(moreView, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used by setupDescription to choose between its two empty-description messages. It is true
     * only when an active network exists and is connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * getLineCount is the line count of the current layout, so the text opens to its full length
     * at the present width. descriptionExpanded is shared by the more link and the text tap, so
     * both toggle the same state.
     */
    private void toggleDescription(TextView desc, TextView more, Spanned sp) {
        if (!descriptionExpanded) {
            desc.setMaxLines(desc.getLineCount());
            desc.setLines(desc.getLineCount());
            desc.setText(sp);
            more.setText(R.string.less);
            descriptionExpanded = true;
        } else {
            desc.setMaxLines(3);
            desc.setLines(3);
            desc.setText(sp);
            more.setText(R.string.more);
            descriptionExpanded = false;
        }

    }

    /**
     * Sends the HIGH-priority details request. Each step of a successful response runs in its own
     * try block, so one part failing does not stop the others, except the redirect, which finishes
     * the screen. Order matters: updateTicketButtons runs first, setupDescription must store the
     * HTML before the more-menu check, and setupMap relies on mapImageView from setupVenue.
     */
    public void loadEventDetails() {
        final TextView descView = (TextView) findViewById(R.id.dtl_tv_description);
        TextView desCaption = (TextView) findViewById(R.id.dtl_tv_cap_description);
        final TextView more = (TextView) findViewById(R.id.dtl_tv_more);
        final ImageView imgMore = (ImageView) findViewById(R.id.dtl_iv_more_description);


        desCaption.setTypeface(boldTypeface);
        desCaption.setText("EVENT DETAILS");


        String url = new BuggyFile().composeString(125);

        try {

            final HashMap<String, String> jsonParams = new HashMap<>();
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("event_id", eventId);
            jsonParams.put("event_id", eventId);
            // Sent as the number 1 in the body and as "1" in the cache key.
            jsonBody.put("description_html", 1);
            jsonParams.put("description_html", String.valueOf(1));

            com.android.volley.toolbox.JsonObjectRequest jsonRequest = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // error "0" means success. Any other value shows the server's message in a
                        // toast and closes the screen.
                        if (response.getString("error").equals("0")) {


                            JSONObject eventdata = response.optJSONObject("data");

                            try {
                                // The cast expects has_tickets to be a JSON boolean. A string
                                // value throws ClassCastException, which the catch below swallows,
                                // and the redirect check after it is then skipped.
                                if (!eventdata.isNull("tickets") && !eventdata.getJSONObject("tickets").isNull("has_tickets")) {
                                    updateTicketButtons(((Boolean) eventdata.optJSONObject("tickets").opt("has_tickets")).booleanValue());
                                }

                                // When params.redir_url is present, the page hands off to that URL
                                // in a custom tab and finishes, so none of the steps below run.
                                if (!eventdata.isNull("params") && !eventdata.getJSONObject("params").isNull("redir_url")) {


                                    String myUrl = eventdata.getJSONObject("params").get("redir_url").toString();
                                    android.support.customtabs.CustomTabsIntent customTabsIntent = new android.support.customtabs.CustomTabsIntent.Builder().setShowTitle(true).build();
                                    CustomTabsHelper.openCustomTab(EventDetailSinglePage.this, customTabsIntent, Uri.parse(myUrl), new CustomTabFallback());
                                    finish();
                                    return;


                                }

                            } catch (Exception ex) {
                                ex.getLocalizedMessage();
                            }


                            try {
                                if (!eventdata.isNull("share_message_wa")) {
                                    event.setShareMessageWa(eventdata.opt("share_message_wa").toString());
                                }
                                if (!eventdata.isNull("share_message")) {
                                    event.setShareMessage(eventdata.opt("share_message").toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                setupDescription(eventdata, descView, more);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // event title , venue  , event date
                            try {

                                // The server's title, venue and dates replace the values painted
                                // from the intent. A missing key throws and skips the rest of this
                                // block, including the updates to the event object.
                                titleView.setText(eventdata.getString("eventname"));
                                venueView.setText(eventdata.getString("location"));
                                dateView.setText(formatDateRange(eventdata.getString("start_time_display"), eventdata.getString("end_time_display")));
                                if (!eventdata.isNull("eventname")) {
                                    event.setEventName(eventdata.optString("eventname"));
                                }
                                // The end-time display string is stored through setDescription.
                                // setupHeader and addToCalendar read it back through
                                // getDescription as the end time.
                                event.setDescription(eventdata.optString("end_time_display"));
                                event.setStartTimeDisplay(eventdata.getString("start_time_display"));//start_time_display
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            //ticket
                            try {
                                setupTickets(eventdata);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            //map view related
                            setupMap(eventdata);

                            //event cancelled
                            try {
                                RelativeLayout rl01 = (RelativeLayout) findViewById(R.id.btn_event_cancelled);
                                TextView cancelView = (TextView) rl01.findViewById(R.id.cancel_textviewtitle);
                                cancelView.setText(NetworkUtils.fromHtml("This event has been <b>cancelled/removed</b> from Facebook."));

                                // The banner shows only when params is an object whose cancelled
                                // value reads "1". A cancelled key with any other value leaves the
                                // banner as it is. With no key, or no params object, it is hidden.
                                if (eventdata.get("params") instanceof JSONObject) {
                                    if (eventdata.getJSONObject("params").has("cancelled")) {
                                        if (eventdata.getJSONObject("params").get("cancelled").toString().equals("1")) {
                                            rl01.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        rl01.setVisibility(View.GONE);
                                    }

                                } else {
                                    rl01.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                setupOrganizer(eventdata);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }

                            try {
                                // A banner from the intent's event wins. setupBanner runs only
                                // when none was given, and a NullPointerException from it gets one
                                // more attempt.
                                if (bannerUrl == null || bannerUrl.equals("") || bannerUrl.equals(" ")) {
                                    setupBanner(eventdata);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                try {
                                    setupBanner(eventdata);
                                } catch (NullPointerException | JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            // booking inquiry card
                            try {
                                // The booking inquiry card appears only when params carries
                                // leads_ticket_type_id. The id is saved for the card's click.
                                if (eventdata.get("params") instanceof JSONObject && !eventdata.getJSONObject("params").isNull("leads_ticket_type_id")) {
                                    ticketTypeId = eventdata.getJSONObject("params").get("leads_ticket_type_id").toString();
                                    if (bookingInquiryCard.getVisibility() == View.GONE) {
                                        bookingInquiryCard.setVisibility(View.VISIBLE);
                                    }

                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            //calender
                            CardView calCard = (CardView) findViewById(R.id.dtl_lay_addtocalender);
                            // The add-to-calendar card is revealed once details have loaded.
                            if (calCard.getVisibility() == View.GONE) {
                                calCard.setVisibility(View.VISIBLE);
                            }

                            // The overflow menu opens only after setupDescription has stored
                            // non-empty HTML.
                            imgMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    //popup menu
                                    if (event.getCategory() != null && !event.getCategory().equals("")) {
                                        showShareMenu(v);
                                    }
                                }
                            });

                            // Uses the same rule as setupOrganizer: an organizer counts only with
                            // a non-null org_id other than "0". Otherwise tracking gets a null id.
                            String organizerId = null;
                            if (!eventdata.isNull("organizer") && !eventdata.optJSONObject("organizer").isNull("org_id")
                                    && !eventdata.optJSONObject("organizer").opt("org_id").toString().equals("0")) {
                                organizerId = eventdata.optJSONObject("organizer").opt("org_id").toString();
                            }

                            // tracking event viewed
                            new EventViewTask(event.getEventName(),
                                    event.getEventId(),
                                    eventdata.opt("categories").toString(),
                                    eventdata.optInt("is_past_event"),
                                    eventdata.optJSONObject("venue"),
                                    organizerId,
                                    eventdata.opt("affiliate_id").toString(),
                                    (JSONObject) eventdata.opt("params")).execute();


                        } else {
                            Toast.makeText(EventDetailSinglePage.this, "" + response.opt("message").toString(),
                                    Toast.LENGTH_LONG).show();
                            finish();
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }


            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Removes whatever is cached under the key that getCacheKey last recorded, so
                    // the next request for this event reads from the network.
                    descView.setText("Can't load details at the moment.");
                    try {

                        NetworkQueue.getInstance(EventDetailSinglePage.this.getApplicationContext()).getRequestQueue().getCache().remove(lastRequestUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }) {
                @Override
                public String getCacheKey() {
                    String str = super.getCacheKey();
                    for (HashMap.Entry<String, String> entry : jsonParams.entrySet()) {
                        str += entry.getKey() + "=" + entry.getValue();
                    }
                    // Recorded here because the anonymous request's key is needed again in the
                    // error handler.
                    lastRequestUrl = str;
                    return str;
                }

                @Override
                public Request.Priority getPriority() {
                    return Request.Priority.HIGH;
                }
            };
            jsonRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 3, 1.0F));

            jsonRequest.setShouldCache(true);
            jsonRequest.setTag(EventDetailSinglePage.this);
            NetworkQueue.getInstance(EventDetailSinglePage.this).addToRequestQueue(jsonRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * venue may arrive as an object or as a string. optString gives its text, and new JSONObject
     * parses either form. optString returns "" for missing coordinates, so a venueLatLng of ","
     * means there is no map. The map is the screen width by 30% of it; for example, 960 by 288.
     */
    private void setupMap(JSONObject eventdata) {
        try {
            JSONObject venueObj = new JSONObject(eventdata.optString("venue"));
            venueLatLng = venueObj.optString("latitude") + "," + venueObj.optString("longitude");
            if (!venueLatLng.equals(",")) {
                String url = "http://maps.googleapis.com/maps/api/staticmap?center=" + venueLatLng + "&zoom=12&size=" + getScreenWidth() + "x" + (int)(getScreenWidth() * 0.3)
                        + "&scale=1&markers=color:blue%7C" + venueLatLng + "&maptype=roadmap&sensor=true&key=" + new BuggyFile().composeString(127).substring(35);
                mapImageView.setTag(url);
                Picasso.with(this).load(url)
                        .resize(getScreenWidth(), (int) (getScreenWidth() * 0.3))
                        .centerCrop()
                        .into(mapImageView);
            }
            try {
                // The coordinates are stored on the event as text for the directions link, which
                // refuses "0.0".
                event.setLatitude(eventdata.optJSONObject("venue").opt("latitude").toString());
                event.setLongitude(eventdata.optJSONObject("venue").opt("longitude").toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ticketUrl defaults to origin_url, and a missing origin_url throws to the caller. When
     * has_tickets is "true", ticket_url replaces it; or, if params holds redir_url, that URL does
     * and the tap opens it directly. Any exception in the ticket part hides the ticket layout.
     */
    private void setupTickets(JSONObject eventdata) throws JSONException {
        ticketUrl = eventdata.getString("origin_url");
        try {
            JSONObject ticketObject = eventdata.getJSONObject("tickets");
            String hasTickets = ticketObject.getString("has_tickets");
            String ticketCta = ticketObject.getString("cta");
            if (hasTickets.equals("true")) {
                String tempUrl = ticketObject.getString("ticket_url");

                if (eventdata.get("params") instanceof JSONObject) {
                    if (eventdata.getJSONObject("params").has("redir_url")) {
                        ticketRedirect = true;
                        ticketUrl = eventdata.getJSONObject("params").get("redir_url").toString();
                    } else {
                        ticketUrl = tempUrl;
                        ticketRedirect = false;
                        // Tracking params are joined with & when the URL already has a query and
                        // with ? otherwise. For example, path?id=7 plus a=b gives path?id=7&a=b,
                        // and path plus a=b gives path?a=b.
                        if (!TextUtils.isEmpty(AnalyticsEvent.trackingParams)) {
                            ticketUrl = ticketUrl + (ticketUrl.contains("?") ? "&" : "?") + AnalyticsEvent.trackingParams;
                        }
                    }
                } else {
                    // When params is not an object, ticketUrl stays origin_url and a tap still
                    // goes through openBookingLink.
                    ticketRedirect = false;
                }

                ticketButton.setText(ticketCta);
                // Replaces the plain opener set in setupHeader, but only when the event has
                // tickets.
                ticketButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // A non-redirect tap starts a booking only when none is in flight and
                            // a network is up. The button is disabled before the request starts.
                            if (!ticketRedirect) {
                                if (!bookingInProgress) {
                                    if (NetworkUtils.isNetworkAvailable(EventDetailSinglePage.this)) {
                                        setBookingButtonState(false);
                                        openBookingLink(ticketUrl);
                                    } else {
                                        showToast("Couldn't Connect to the network.");
                                    }
                                }

                            } else {
                                try {

                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ticketUrl));
                                    startActivity(intent);
                                } catch (SecurityException ex) {
                                    Toast.makeText(EventDetailSinglePage.this, "Couldn't open the ticket link.", Toast.LENGTH_LONG).show();
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(EventDetailSinglePage.this, "No apps found to open the ticket link.", Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                setViewVisible(ticketLayout, true);

            } else {
                // Without tickets, buy_ticket "1" shows the layout with setupHeader's listener,
                // which opens origin_url with ACTION_VIEW.
                String buy_ticket = eventdata.getString("buy_ticket");
                if (buy_ticket.equals("1")) {
                    setViewVisible(ticketLayout, true);
                } else {
                    setViewVisible(ticketLayout, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            setViewVisible(ticketLayout, false);
        }
    }

    /**
     * A logged-in user's booking first POSTs the email, user id and token to the URL from
     * BuggyFile().composeString(108). The page opened is always myUrl; the response only supplies
     * a header. An anonymous user gets myUrl opened directly, and no booking flags are set.
     */
    private void openBookingLink(final String myUrl) {
        try {
            if (getEmail() != null) {
                // Both flags are set before the request. If the user leaves and returns while it
                // is pending, onResume sends it again.
                bookingInProgress = true;
                awaitingBookingReturn = true;
                String UrlGot = new BuggyFile().composeString(108);
                String userid = LoginSession.getInstance(this).getUserId();

                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("email", getEmail());
                    jsonBody.put("user_id", userid);
                    if (LoginSession.getInstance(this).getAuthToken() != null) {
                        jsonBody.put("ae_token", LoginSession.getInstance(this).getAuthToken());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // POST the data to the server
                ApiRequest apiRequest = new ApiRequest(this, new ApiRequest.ApiCallback() {
                    @Override
                    public void onSuccess(int i, JSONObject jsonObject) {
                        awaitingBookingReturn = false;
                        if (jsonObject != null) {
                            try {
                                // The response's data text is sent as the x-trace header through
                                // the browser headers extra on the custom tab intent. The
                                // RegistrationWebView fallback receives only the URL.
                                if (jsonObject.get("data").toString() != null) {
                                    final String myUrl0 = jsonObject.get("data").toString();
                                    Bundle headers = new Bundle();
                                    headers.putString("x-trace", myUrl0);

                                    android.support.customtabs.CustomTabsIntent customTabsIntent = new android.support.customtabs.CustomTabsIntent.Builder().setShowTitle(true).build();
                                    customTabsIntent.intent.putExtra("com.android.browser.headers", headers);

                                    CustomTabsHelper.openCustomTab(thisActivity, customTabsIntent, Uri.parse(myUrl), new CustomTabsHelper.CustomTabFallback() {
                                        @Override
                                        public void onFallback(Activity activity, Uri uri) {
                                            Intent intent = new Intent(getApplicationContext(), RegistrationWebView.class);
                                            intent.putExtra("url", myUrl);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // On success the in-flight flag is cleared and the button comes back
                        // whether or not data could be used.
                        bookingInProgress = false;
                        setBookingButtonState(true);
                    }

                    @Override
                    public void onFailure(int i, String err) {
                        bookingInProgress = false;
                        awaitingBookingReturn = false;
                        setBookingButtonState(true);
                    }
                });
                apiRequest.post(jsonBody, UrlGot);


            } else {
                android.support.customtabs.CustomTabsIntent customTabsIntent = new android.support.customtabs.CustomTabsIntent.Builder().setShowTitle(true).build();

                CustomTabsHelper.openCustomTab(this, customTabsIntent, Uri.parse(myUrl), new CustomTabFallback());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Disabling is immediate. Re-enabling waits 1000 ms and resets the label to "Book Tickets",
     * not to the cta text from setupTickets.
     */
    private void setBookingButtonState(boolean state) {
        if (ticketButton != null) {
            if (state) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ticketButton.setText("Book Tickets");
                        ticketButton.setEnabled(true);
                        ticketButton.setAlpha(1);
                    }
                }, 1000);

            } else {
                ticketButton.setText("Please wait...");
                ticketButton.setEnabled(false);
                ticketButton.setAlpha(.5f);
            }
        }
    }

    /**
     * Only the copy item does anything; every item click is reported as handled.
     */
    private void showShareMenu(View v) {

        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_event_copy_text, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.event_descp_copy) {
                    copyDescription();

                }
                return true;
            }
        });
        popup.show();
    }


    /**
     * getCategory holds the description HTML from setupDescription, so the clipboard gets that
     * markup as plain text, img tags included.
     */
    private void copyDescription() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Event Description", event.getCategory());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(EventDetailSinglePage.this, "Text copied", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The organizer card is shown only for an org_id that is non-null and not "0", and a
     * facebook_id of "0" hides it again. For a logged-in user the follow state is checked; the
     * click handlers for messaging, the curated list, following and the profile all close over
     * eventdata and oid.
     */
    private void setupOrganizer(final JSONObject eventdata) {
        try {
            //setup organizers card

            final CardView orgCardView = (CardView) findViewById(R.id.dtl_ly_organizetion);
            if (!eventdata.isNull("organizer") && !eventdata.optJSONObject("organizer").isNull("org_id")
                    && !eventdata.optJSONObject("organizer").opt("org_id").toString().equals("0")) {

                TextView CreadBy = (TextView) findViewById(R.id.dtl_tv_cap_organizetion);
                final ImageView thumbOrg = (ImageView) findViewById(R.id.dtl_iv_organizethumb);
                TextView nameOrg = (TextView) findViewById(R.id.dtl_tv_organizename);
                ImageView isVerify = (ImageView) findViewById(R.id.img_org_verified);
                final TextView follow_btn = (TextView) findViewById(R.id.tv_event_detail_org_follow);
                boolean isAffiliate = false;
                try {

                    if (!eventdata.optJSONObject("organizer").isNull("is_verified") && eventdata.optJSONObject("organizer").opt("is_verified").toString().equals("1")) {
                        isVerify.setVisibility(View.VISIBLE);
                    }
                    // Boolean.parseBoolean counts only the text "true", in any case, as affiliate;
                    // affiliates get no follow button.
                    isAffiliate = Boolean.parseBoolean(eventdata.getString("is_affiliate"));

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                final String facebook_id = eventdata.getJSONObject("organizer").getString("facebook_id");
                final String oid = eventdata.getJSONObject("organizer").getString("org_id");
                CreadBy.setTypeface(boldTypeface);
                CreadBy.setText("CREATED BY");

                follow_btn.setClickable(false);
                if (isAffiliate) {
                    setViewVisible(follow_btn, false);
                    setViewVisible(follow_btn, false);
                }


                // A facebook_id of "0" hides the card and its caption, though the click handlers
                // below are still attached.
                if (facebook_id.equals("0")) {
                    setViewVisible(CreadBy, false);
                    setViewVisible(orgCardView, false);
                } else {
                    try {
                        setViewVisible(CreadBy, true);
                        setViewVisible(orgCardView, true);
                        nameOrg.setText(eventdata.getJSONObject("organizer").getString("name"));

                        String thumb = eventdata.getJSONObject("organizer").getString("thumb_url");

                        if (thumb != null) {
                            Picasso.with(EventDetailSinglePage.this).load(thumb).resize(100, 100).centerCrop()
                                    .error(R.drawable.placeholder_gray).placeholder(R.drawable.placeholder_gray).into(thumbOrg);
                        }

                        if (getEmail() != null) {
                            // FollowTask runs with mode 0 and the type organizer_with_id. A true
                            // result switches the button to the Following look and sets following,
                            // so a later tap unfollows.
                            new FollowTask(this, 0, getEmail(), "organizer_with_id", oid, new FollowCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success) {
                                        try {
                                            follow_btn.setText("Following");
                                            follow_btn.setBackgroundResource(R.drawable.rounded_border_following);
                                            follow_btn.setTextColor(android.support.v4.content.ContextCompat.getColor(EventDetailSinglePage.this, R.color.gray1));
                                            following = true;
                                        } catch (OutOfMemoryError e) {
                                            System.gc();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            }).execute();
                        }

                        TextView postMessage = (TextView) findViewById(R.id.dtl_tv_org_message_text);
                        postMessage.setTypeface(boldTypeface);
                        final CardView messageLayout = (CardView) findViewById(R.id.dtl_lay_org_message);
                        // The message card appears when has_email is "1". Its tap needs a network,
                        // and an anonymous user must log in before OrganizerMessenger opens.
                        if (eventdata.getJSONObject("organizer").getString("has_email").equals("1") && messageLayout.getVisibility() == View.GONE) {
                            messageLayout.setVisibility(View.VISIBLE);
                        }
                        messageLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                try {
                                    if (NetworkUtils.isNetworkAvailable(EventDetailSinglePage.this)) {
                                        if (getEmail() != null) {
                                            new OrganizerMessenger(EventDetailSinglePage.this, eventdata.getJSONObject("organizer").getString("org_id"), eventdata.getJSONObject("organizer").getString("name"), event.getEventId());
                                        } else {
                                            showLoginOptions(new LoginResultListener() {
                                                @Override
                                                public void onLoginResult(boolean success) {
                                                    if (success) {
                                                        try {
                                                            new OrganizerMessenger(EventDetailSinglePage.this, eventdata.getJSONObject("organizer").getString("org_id"), eventdata.getJSONObject("organizer").getString("name"), event.getEventId());
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                }
                                            });
                                        }
                                    } else {
                                        showToast("Couldn't Connect to the network.");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                curatedListCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isNetworkAvailable(EventDetailSinglePage.this)) {
                            if (getEmail() != null) {
                                try {
                                    Intent k = new Intent(EventDetailSinglePage.this, CuratedList.class);
                                    k.putExtra("eventid", eventId);
                                    k.putExtra("event_obj", event);

                                    if (oid != null && !oid.equals("")) {
                                        k.putExtra("organizerid", oid);
                                        k.putExtra("organizername", eventdata.getJSONObject("organizer").getString("name"));
                                    }
                                    startActivity(k);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // After a login, the curated list opens through
                                // openOrganizerEvents, which shows the avatar dialog and starts
                                // CuratedList without event_obj. Nothing opens when oid is empty.
                                showLoginOptions(new LoginResultListener() {
                                    @Override
                                    public void onLoginResult(boolean success) {
                                        if (success) {

                                            if (oid != null && !oid.equals("")) {
                                                try {
                                                    openOrganizerEvents(oid, eventdata.getJSONObject("organizer").getString("name"));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            showToast("Couldn't Connect to the network.");
                        }
                    }
                });

                follow_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isNetworkAvailable(EventDetailSinglePage.this)) {
                            if (getEmail() != null) {
                                toggleFollow(oid, follow_btn);
                            } else {
                                // An anonymous tap goes login, then avatar dialog, then
                                // toggleFollow. The avatar result itself is ignored.
                                showLoginOptions(new LoginResultListener() {
                                    @Override
                                    public void onLoginResult(boolean status) {
                                        if (status) {
                                            new AvatarDialog(EventDetailSinglePage.this, new AvatarDialogListener() {
                                                @Override
                                                public void onAvatarResult(boolean success) {
                                                    try {
                                                        toggleFollow(oid, follow_btn);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }

                                });
                            }

                        } else {
                            showToast("Couldn't Connect to the network.");
                        }
                    }
                });

                // The organizer profile opens only while online. An offline tap does nothing and
                // shows no toast.
                orgCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (NetworkUtils.isNetworkAvailable(EventDetailSinglePage.this)) {
                                Intent i = new Intent(EventDetailSinglePage.this, OrganizerProfile.class);
                                i.putExtra("organizer_id", oid);
                                try {
                                    i.putExtra("organizer_name", eventdata.getJSONObject("organizer").getString("name"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                startActivity(i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            } else {
                setViewVisible(orgCardView, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows the avatar dialog, then opens CuratedList with the event id and, when both are
     * non-null, the organizer's id and name. The dialog's result is ignored.
     */
    private void openOrganizerEvents(final String oid, final String oname) {
        new AvatarDialog(this, new AvatarDialogListener() {
            @Override
            public void onAvatarResult(boolean success) {
                try {
                    Intent k = new Intent(EventDetailSinglePage.this, CuratedList.class);
                    k.putExtra("eventid", eventId);
                    if (oid != null && oname != null) {
                        k.putExtra("organizerid", oid);
                        k.putExtra("organizername", oname);
                    }
                    startActivity(k);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The button switches look before the request. Mode 1 is used when not following and mode 2
     * when following. Only the flag follows the result: true with mode 1 sets following, and true
     * with mode 2 clears it. The button keeps its new look either way.
     */
    private void toggleFollow(final String oid, final TextView follow_btn) {

        try {

            if (!following) {
                follow_btn.setText("Following");
                follow_btn.setBackgroundResource(R.drawable.rounded_border_following);
                follow_btn.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gray1));

                new FollowTask(this, 1, getEmail(), "organizer", oid, new FollowCallback() {
                    @Override
                    public void onResult(boolean b) {
                        EventDetailSinglePage.this.following = b;
                    }

                    @Override
                    public void onComplete() {

                    }
                }).execute();

            } else {
                follow_btn.setText("Follow");
                follow_btn.setBackgroundResource(R.drawable.rounded_border_follow);
                follow_btn.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));

                new FollowTask(this, 2, getEmail(), "organizer", oid, new FollowCallback() {
                    @Override
                    public void onResult(boolean b) {
                        EventDetailSinglePage.this.following = !b;
                    }

                    @Override
                    public void onComplete() {

                    }
                }).execute();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A JSON null banner_url leaves bannerUrl unchanged. The text "null" or "" falls back to the
     * thumbnail. thumb_url is read first, so a missing thumbnail throws before either image is
     * shown.
     */
    private void setupBanner(JSONObject eventdata) throws JSONException {
        if (!eventdata.isNull("banner_url")) {
            bannerUrl = eventdata.get("banner_url").toString();
        }
        thumbUrl = eventdata.getString("thumb_url");

        if (bannerUrl != null && !bannerUrl.equals("null") && !bannerUrl.equals("")) {
            showBanner(bannerUrl);
        } else {
            showFallbackImage(eventdata.getString("thumb_url"));
        }
    }

    /**
     * Shows the venue name from the intent's event. The directions link reads the coordinates that
     * setupMap stores, so before details arrive they are null and a tap does nothing.
     */
    private void setupVenue() {
        TextView venueView = (TextView) findViewById(R.id.dtl_tv_mapview_venue);
        TextView vanceView = (TextView) findViewById(R.id.dtl_tv_location);
        TextView directions = (TextView) findViewById(R.id.dtl_tv_mapview_get_directions);
        mapImageView = (ImageView) findViewById(R.id.dtl_iv_mapview);

        venueView.setTypeface(regularTypeface);
        venueView.setLineSpacing(20, 1);

        vanceView.setTypeface(boldTypeface);
        vanceView.setText("VENUE");

        venueView.setText(event.getLocation());

        directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    try {

                        if (event.getLatitude() != null && event.getLongitude() != null) {
                            if (!event.getLatitude().equals("0.0") && !event.getLongitude().equals("0.0")) {
                                try {
                                    Intent cIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?&daddr=" + event.getLatitude() + "," + event.getLongitude()));
                                    startActivity(cIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(EventDetailSinglePage.this, "Couldn't find the exact location", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        // If MapViewActivityX cannot be loaded, NoClassDefFoundError falls back to a maps URL
        // opened with ACTION_VIEW.
        mapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i = new Intent(EventDetailSinglePage.this, MapViewActivityX.class);
                    i.putExtra("str", venueLatLng);
                    i.putExtra("venue", event.getLocation());
                    startActivity(i);
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                    Intent cIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + venueLatLng));
                    startActivity(cIntent);
                }
            }
        });
    }

    /**
     * Starts loading the reasons right away. A tap needs both a network and loaded reasons, and
     * each choice sends the event id and the chosen reason through ReportSender.
     */
    private void setupReportButton() {
        final TextView reportEvent = (TextView) findViewById(R.id.dtl_tv_reportevent);
        reportEvent.setText(NetworkUtils.fromHtml("<u>Report a problem</u>"));

        loadReportReasons();

        reportEvent.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {

                if (NetworkUtils.isNetworkAvailable(EventDetailSinglePage.this)) {

                    if (reportReasons != null) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(EventDetailSinglePage.this);
                        builder.setCancelable(true);
                        builder.setTitle("Report Event");

                        builder.setItems(reportReasons, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                new ReportSender().report(EventDetailSinglePage.this, eventId, "" + reportReasons[which]);

                            }
                        });

                        builder.create().show();
                    } else {
                        Toast.makeText(EventDetailSinglePage.this, "Please Wait...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showToast("Couldn't Connect to the network.");
                }

            }
        });
    }


    /**
     * shareMessage is built once: share_message when the server sent one, otherwise a default text
     * with the name and share URL. Subject and body are encoded into a mailto URI for
     * ACTION_SENDTO.
     */
    private void shareByEmail() {
        try {
            if (shareMessage == null) {
                if (event.getShareMessage() != null) {
                    shareMessage = event.getShareMessage();

                } else {
                    shareMessage = "Check it out! \nI just found this great event on Gatherly.example, Let's Go! \n\n" +
                            event.getEventName() + " \n" + event.getShareUrl();
                }
            }
            //send using email
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:?subject=" + Uri.encode("Gatherly in City : Event Invitation")
                            + "&body=" + Uri.encode(shareMessage)

            ));
            startActivity(Intent.createChooser(emailIntent, "Share via"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Text priority is share_message_wa, then share_message, then a default that wraps the name in
     * asterisks. getPackageInfo throws NameNotFoundException when the package is absent, which
     * gives the "not Installed" toast. Any other exception retries as plain text.
     */
    private void shareToWhatsapp() {
        try {
            final PackageManager pm = getPackageManager();
            try {
                if (whatsappText == null) {
                    if (event.getShareMessageWa() != null) {
                        whatsappText = event.getShareMessageWa();

                    } else if (event.getShareMessage() != null) {
                        whatsappText = event.getShareMessage();

                    } else {
                        whatsappText = "Check it out! \nI just found this great event on Gatherly.example, Let's Go! \n\n*" +
                                event.getEventName() + "* \n" + event.getShareUrl();
                    }
                }

                Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA); //Check if package exists or not.
                whatsappIntent.setPackage("com.whatsapp");

                //send using whatsapp
                if (shareImageUri != null) {
                    // The saved banner is attached as an image when shareTo has produced one;
                    // otherwise only text is sent.
                    whatsappIntent.setType("image/*");
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);

                } else {
                    whatsappIntent.setType("text/plain");
                }

                whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, whatsappText);
                startActivity(Intent.createChooser(whatsappIntent, "Share with"));
            } catch (PackageManager.NameNotFoundException ex) {
                Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                ex.printStackTrace();
                Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                try {
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA); //Check if package exists or not.
                } catch (PackageManager.NameNotFoundException ex1) {
                    ex1.printStackTrace();
                }
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.setType("text/plain");
                whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, whatsappText);
                startActivity(Intent.createChooser(whatsappIntent, "Share with"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The app path sends eventShareText, while the web fallback sends shareMessage, so the two can
     * differ.
     */
    private void shareToTwitter() {
        try {
            if (shareMessage == null) {
                if (event.getShareMessage() != null) {

                    shareMessage = event.getShareMessage();
                } else {
                    shareMessage = "Check it out! \nI just found this great event on Gatherly.example, Let's Go! \n\n" +
                            event.getEventName() + " \n" + event.getShareUrl();
                }

            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            if (shareImageUri != null) {
                //send using text with image Uri
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
            } else {
                //send using text only
                intent.setType("text/plain");
            }
            intent.putExtra(android.content.Intent.EXTRA_TEXT, eventShareText);
            // Lists the activities that accept the share intent, and the first whose package
            // starts with the Twitter prefix becomes the explicit target.
            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean twitter_found = false;
            for (ResolveInfo info : matches) {
                if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    twitter_found = true;
                    break;
                }
            }

            if (twitter_found) {
                startActivity(intent);
            } else {
                // launch twitter from browser if twitter was not found
                Intent intent1 = new Intent();
                intent1.putExtra(Intent.EXTRA_TEXT, shareMessage);
                intent1.setAction(Intent.ACTION_VIEW);
                // Without the app, the tweet web intent opens with shareMessage as its text
                // parameter.
                intent1.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + shareMessage));
                startActivity(intent1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The SDK ShareDialog is used when it can show link content, with the quote taken from
     * getAddress. Otherwise the first ACTION_SEND activity whose class name contains "facebook" is
     * launched in a new task. If there is none, the web share dialog opens in a browser.
     */
    private void shareToFacebook() {

        try {

            if (!ShareDialog.canShow(ShareLinkContent.class)) {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, event.getShareUrl());
                intent.putExtra(Intent.EXTRA_STREAM, "share_url");
                final PackageManager pm = getPackageManager();
                final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
                boolean facebook_found = false;
                for (final ResolveInfo info : matches) {
                    if (info.activityInfo.name.contains("facebook")) {
                        facebook_found = true;
                        final ComponentName cn = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.setComponent(cn);
                        startActivity(intent);
                        break;
                    }
                }

                if (!facebook_found) {
                    Intent intent1 = new Intent();
                    intent1.setAction(Intent.ACTION_VIEW);
                    intent1.setData(Uri.parse("https://www.facebook.com/dialog/share?app_id=YOUR_FACEBOOK_APP_ID&" + "display=popup&href=" + event.getShareUrl() + "&redirect_uri=" + event.getShareUrl()));
                    startActivity(intent1);
                }

            } else {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(event.getAddress())
                        .setContentUrl(Uri.parse(event.getShareUrl()))
                        .build();
                shareDialog.show(content);
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }

    }


    /**
     * Paints the title, venue, dates and banner from the intent's event so the page shows content
     * before details arrive, and loadEventDetails later overwrites the text. It also sets the
     * default ticket opener and the date and location taps.
     */
    private void setupHeader() {
        titleView = (TextView) findViewById(R.id.dtl_tv_title);
        TextView timeCaption = (TextView) findViewById(R.id.dtl_tv_time_cap);
        dateView = (TextView) findViewById(R.id.dtl_tv_date);
        TextView dateCaption = (TextView) findViewById(R.id.dtl_tv_date_cap);
        venueView = (TextView) findViewById(R.id.dtl_tv_venue_top);

        titleView.setTypeface(boldTypeface);
        dateView.setTypeface(regularTypeface);
        venueView.setTypeface(regularTypeface);
        venueView.setLineSpacing(12, 1);
        dateView.setLineSpacing(12, 1);

        timeCaption.setTypeface(boldTypeface);
        dateCaption.setTypeface(boldTypeface);

        timeCaption.setText("DATE");
        dateCaption.setText("LOCATION");

        ticketLayout = (RelativeLayout) findViewById(R.id.dtl_lay_ticketlink);
        ticketButton = (TextView) findViewById(R.id.dtl_btn_getticket);
        ticketButton.setTypeface(boldTypeface);
        ticketButton.setClickable(false);
        setViewVisible(ticketLayout, false);
        ticketButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ticketUrl));
                    startActivity(intent);
                } catch (SecurityException ex) {
                    Toast.makeText(EventDetailSinglePage.this, "Couldn't open the ticket link.", Toast.LENGTH_LONG).show();
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(EventDetailSinglePage.this, "No apps found to open the ticket link.", Toast.LENGTH_LONG).show();
                }
            }
        });
        titleView.setText(event.getEventName());
        venueView.setText(event.getLocation());
        // getDescription holds the end-time display string here as well, the same as after
        // loadEventDetails stores it.
        dateView.setText(formatDateRange(event.getStartTimeDisplay(), event.getDescription()));

        bannerUrl = event.getBannerUrl();
        if (event.getThumbUrl() != null) {
            thumbUrl = event.getThumbUrl();
        }

        if (bannerUrl != null && !bannerUrl.equals("") && !bannerUrl.equals(" ")) {
            showBanner(bannerUrl);
        }
        //location onclick
        RelativeLayout locationLay = (RelativeLayout) findViewById(R.id.dtl_lay_location);
        RelativeLayout dateLay = (RelativeLayout) findViewById(R.id.dtl_lay_date);

        locationLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps on the location show a toast. A missing MapViewActivityX class is
                // logged and nothing opens.
                if (NetworkUtils.isNetworkAvailable(EventDetailSinglePage.this)) {
                    try {
                        Intent i = new Intent(EventDetailSinglePage.this, MapViewActivityX.class);
                        i.putExtra("str", venueLatLng);
                        i.putExtra("venue", event.getLocation());
                        startActivity(i);
                    } catch (NoClassDefFoundError e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(EventDetailSinglePage.this, "Couldn't Connect to the network.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //Date onclick
        dateLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    requestPermission(new PermissionCallback() {
                        @Override
                        public void onPermissionResult(int result) {
                            // Results 0, 1 and 3 add the event. Result 2 goes to the denial
                            // handling below. A later 4 from onRequestPermissionsResult does
                            // nothing.
                            if (result == 0 || result == 1 || result == 3) {

                                addToCalendar(event);

                            } else if (result == 2) {
                                // The first denial only clears is_1st_cal_perm. On later ones,
                                // shouldShowRequestPermissionRationale is false once the user has
                                // chosen not to be asked again, and only then does the settings
                                // dialog appear.
                                boolean isFirsttime = PrefsHelper.getBoolean(EventDetailSinglePage.this, "is_1st_cal_perm", true);
                                if (isFirsttime) {
                                    PrefsHelper.putBoolean(EventDetailSinglePage.this, "is_1st_cal_perm", false);
                                } else if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(EventDetailSinglePage.this, "android.permission.WRITE_CALENDAR")) {
                                    String message = getResources().getString(R.string.str_calender_turn_on);
                                    showSettingsDialog(message);
                                }
                            }
                        }
                    }, "android.permission.WRITE_CALENDAR");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills a calendar insert intent from the event and hands it to the calendar app. A start that
     * fails to parse leaves startTime null; the end step then throws NullPointerException, which
     * is caught, so neither time extra is set.
     */
    public void addToCalendar(Event event) {

        try {
            Date startTime = null, endTime;
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType("vnd.android.cursor.item/event");

            try {
                startTime = parseEventDate(event.getStartTimeDisplay());
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getTime());
            } catch (ParseException | NullPointerException ex) {
                ex.printStackTrace();
            }

            try {
                endTime = parseEventDate(event.getDescription());
                // A missing end, or one equal to the start, ends one hour after the start; for
                // example, 19:00 becomes 20:00.
                if (endTime == null || endTime.getTime() == startTime.getTime()) {
                    //adding one hour with start time as endtime
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startTime.getTime() + (60 * 60 * 1000));
                } else {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTime());
                }
            } catch (ParseException | NullPointerException ex) {
                ex.printStackTrace();
            }

            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
            intent.putExtra(CalendarContract.Events.TITLE, event.getEventName() + " ( via gatherly.example )");
            // The description is the stored HTML followed by the share URL. HAS_ALARM and STATUS
            // are both set to 1, and the device's default time zone is used.
            String description = event.getCategory() + " \n \n More details : " + event.getShareUrl();
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation() + "");
            intent.putExtra(CalendarContract.Events.HAS_ALARM, 1);
            intent.putExtra(CalendarContract.Events.STATUS, 1);
            intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Expects text shaped like weekday, month, day, year, then " at " followed by hh:mm and AM/PM.
     * Removing " at " lets the first format parse it. Without " at " only the date is parsed, at
     * midnight. It uses the default locale and time zone, and null input throws
     * NullPointerException.
     */
    private Date parseEventDate(String strDate) throws ParseException {
        if (strDate.contains(" at ")) {
            strDate = strDate.replace(" at ", " ");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd yyyy hh:mm a");
            return simpleDateFormat.parse(strDate.trim());
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd yyyy");
            return simpleDateFormat.parse(strDate);
        }
    }

    /**
     * Binds the RSVP, chat, calendar, upload and inquiry views and sets every tap. The mark*
     * methods and fetchAttendingStatus later switch these views, so they must be bound before the
     * details response arrives.
     */
    private void setupActions() {
        attendButton = (Button) findViewById(R.id.dtl_bt_attendevent);
        maybeButton = (Button) findViewById(R.id.dtl_bt_maybe);
        chatButton = (Button) findViewById(R.id.btn_join_chat);
        attendText = (TextView) findViewById(R.id.dtl_tv_attendevent_text);
        notGoingView = (TextView) findViewById(R.id.dtl_bt_not_going);

        attendButton.setTypeface(boldTypeface);
        maybeButton.setTypeface(boldTypeface);
        attendText.setTypeface(boldTypeface);

        attendButton.setText("YES");
        maybeButton.setText("MAY BE");
        attendText.setText("ARE YOU ATTENDING?");

        attendingCard = (CardView) findViewById(R.id.dtl_layout_attending);
        interestedCard = (CardView) findViewById(R.id.dtl_layout_interested);
        interestedToggleCard = (CardView) findViewById(R.id.card_interested_or_not);
        attendieChatCard = (CardView) findViewById(R.id.dtl_attendie_chat_lay);
        bookingInquiryCard = (CardView) findViewById(R.id.dtl_lay_booking_inqury);

        interestedValueView = (TextView) findViewById(R.id.txt_interested_value);

        interestedValueView.setCompoundDrawablesWithIntrinsicBounds(android.support.v7.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24_n),
                null, null, null);

        TextView txtInt = (TextView) findViewById(R.id.dtl_bt_interested);
        txtInt.setCompoundDrawablesWithIntrinsicBounds(android.support.v7.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_star_border_24),
                null, null, null);

        // The attendee chat card only asks an anonymous user to log in while online; otherwise the
        // tap does nothing.
        attendieChatCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttendieChatClick();
            }
        });

        bookingInquiryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ticketTypeId is null until the details response supplies leads_ticket_type_id.
                new BookingInquiry(EventDetailSinglePage.this, ticketTypeId, eventId);
            }
        });


        TextView calTxt = (TextView) findViewById(R.id.dtl_tv_addtocalender_text);
        TextView uploadTxt = (TextView) findViewById(R.id.dtl_tv_uploadphoto_text);


        curatedListCard = (CardView) findViewById(R.id.dtl_lay_list_card);
        TextView curatedListTxt = (TextView) findViewById(R.id.dtl_tv_list);

        calTxt.setTypeface(boldTypeface);
        uploadTxt.setTypeface(boldTypeface);
        curatedListTxt.setTypeface(boldTypeface);

        //add to calender
        CardView calCard = (CardView) findViewById(R.id.dtl_lay_addtocalender);
        uploadPhotoCard = (CardView) findViewById(R.id.dtl_lay_uploadphoto);

        calCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    requestPermission(new PermissionCallback() {
                        @Override
                        public void onPermissionResult(int result) {
                            if (result == 0 || result == 1 || result == 3) {

                                addToCalendar(event);

                            } else if (result == 2) {
                                boolean isFirsttime = PrefsHelper.getBoolean(EventDetailSinglePage.this, "is_1st_cal_perm", true);
                                if (isFirsttime) {
                                    PrefsHelper.putBoolean(EventDetailSinglePage.this, "is_1st_cal_perm", false);
                                } else if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(EventDetailSinglePage.this, "android.permission.WRITE_CALENDAR")) {
                                    String message = getResources().getString(R.string.str_calender_turn_on);
                                    showSettingsDialog(message);
                                }
                            }
                        }
                    }, "android.permission.WRITE_CALENDAR");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        uploadPhotoCard.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                if (NetworkUtils.isNetworkAvailable(EventDetailSinglePage.this)) {
                    if (getEmail() != null) {
                        publishPhoto();
                    } else {
                        showLoginOptions(new LoginResultListener() {
                            @Override
                            public void onLoginResult(boolean success) {
                                if (success) {
                                    publishAfterLogin();
                                }
                            }
                        });
                    }

                } else {
                    showToast("Couldn't Connect to the network.");
                }
            }
        });

        chatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (NetworkUtils.isNetworkAvailable(EventDetailSinglePage.this)) {
                        if (getEmail() != null) {
                            // LoadingDialog2 is shown before startChat, and startChat dismisses it
                            // when the chat request answers. The login path starts the chat
                            // without the dialog.
                            chatHelper = LoadingDialog2.getInstance();
                            if (chatHelper != null) {
                                chatHelper.show(EventDetailSinglePage.this);
                                startChat();
                            }
                        } else {
                            showLoginOptions(new LoginResultListener() {
                                @Override
                                public void onLoginResult(boolean success) {
                                    if (success) {
                                        startChat();
                                    }
                                }
                            });

                        }
                    } else {
                        showToast("Couldn't Connect to the network.");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        maybeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(EventDetailSinglePage.this)) {
                    // YES and MAY BE are ignored while attending; the user must tap "not going"
                    // first.
                    if (!attending) {
                        if (getEmail() != null) {
                            markMaybe();
                        } else {
                            showLoginOptions(new LoginResultListener() {
                                @Override
                                public void onLoginResult(boolean success) {
                                    if (success) {
                                        retryMaybeAfterLogin();
                                    }
                                }

                            });
                        }
                    }
                } else {
                    showToast("Couldn't Connect to the network.");
                }
            }
        });
        attendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(EventDetailSinglePage.this)) {
                    if (!attending) {
                        if (getEmail() != null) {
                            markAttending();
                        } else {

                            showLoginOptions(new LoginResultListener() {
                                @Override
                                public void onLoginResult(boolean success) {
                                    if (success) {
                                        retryAttendAfterLogin();
                                    }
                                }

                            });
                        }
                    }

                } else {
                    showToast("Couldn't Connect to the network.");
                }
            }
        });

        notGoingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (NetworkUtils.isNetworkAvailable(EventDetailSinglePage.this)) {
                        // Not going needs a logged-in user. An anonymous tap shows no login
                        // prompt.
                        if (getEmail() != null) {
                            markNotGoing();
                        }
                    } else {
                        showToast("Couldn't Connect to the network.");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.dtl_relative_interested).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Once interested, further taps do nothing.
                            if (!interested) {
                                if (NetworkUtils.isNetworkAvailable(EventDetailSinglePage.this)) {
                                    if (getEmail() != null) {
                                        markInterested();
                                    } else {
                                        showLoginOptions(new LoginResultListener() {
                                            @Override
                                            public void onLoginResult(boolean success) {
                                                if (success) {
                                                    markInterested();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    showToast("Couldn't Connect to the network.");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * POSTs the email, token and event id to the URL from BuggyFile().composeString(126). A
     * room_id in the reply opens ChatviewNewActivity for that room. The loading dialog is
     * dismissed unless the screen is finishing, and a failure shows the server's text in a toast.
     */
    private void startChat() {
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("email", getEmail());
                jsonObject.put("ae_token", getAuthToken());
                jsonObject.put("event_id", event.getEventId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiRequest apireq = new ApiRequest(this, new ApiRequest.ApiResponseListener() {
                @Override
                public void onSuccess(int id, JSONObject jsonObject) {
                    String roomID;
                    if (jsonObject != null) {
                        try {
                            if (!jsonObject.isNull("room_id")) {
                                roomID = jsonObject.opt("room_id").toString();
                                Intent i = new Intent(EventDetailSinglePage.this, ChatviewNewActivity.class);
                                i.putExtra("room_id", roomID);
                                i.putExtra("chat_type", "user");
                                i.putExtra("room_name", event.getEventName());
                                startActivity(i);
                            }
                            if (chatHelper != null && !isFinishing()) {
                                chatHelper.dismiss();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int i, String err) {
                    Toast.makeText(getApplicationContext(), "" + err, Toast.LENGTH_LONG).show();
                    if (chatHelper != null && !isFinishing()) {
                        chatHelper.dismiss();
                    }
                }
            });

            String url = new BuggyFile().composeString(126);
            apireq.post(jsonObject, url);

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Facebook and Google options run startLogin and report true only on success. Privacy and
     * terms open in a custom tab. A dismissed dialog reports false.
     */
    private void showLoginOptions(final LoginResultListener listener) {

        new LoginDialog(this, new LoginDialogListener() {
            @Override
            public void onOptionSelected(String option) {
                switch (option) {
                    case "fb":
                    case "google":
                        startLogin(new LoginCallback() {
                            @Override
                            public void onLoginResult(boolean isSuccess) {
                                if (isSuccess) {
                                    if (listener != null) {
                                        listener.onLoginResult(true);
                                    }
                                }
                            }
                        }, option);
                        break;

                    case "privacy":
                        openUrlInTab("https://gatherly.example/privacy");
                        break;
                    case "terms":
                        openUrlInTab("https://gatherly.example/conditions");
                        break;
                }
            }

            @Override
            public void onDismissed() {
                if (listener != null) {
                    listener.onLoginResult(false);
                }
            }
        });
    }

    /**
     * Shares shareMessage as plain text, building it once the same way shareByEmail does.
     */
    private void shareGeneric() {
        try {
            if (shareMessage == null) {
                if (event.getShareMessage() != null) {
                    shareMessage = event.getShareMessage();
                } else {
                    shareMessage = "Check it out! \nI just found this great event on Gatherly.example, Let's Go! \n\n" +
                            event.getEventName() + " \n" + event.getShareUrl();
                }
            }
            Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);

            // From KitKat the intent is started directly and the system picks or asks; older
            // versions always get a chooser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //send using any supported app on selection
                startActivity(whatsappIntent);
            } else {
                //send using  chooser dialog
                startActivity(Intent.createChooser(whatsappIntent, "Share using"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "something went wrong.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gives the Ken Burns view a two-entry array holding the same URL. A loaded image becomes
     * tappable and opens StyledViewActivity with that single image. A failed load falls back to
     * the thumbnail when one is known.
     */
    private void showBanner(final String myUrl) {
        try {

            KenBurnsSupportView.LoadListener listener;
            listener = new KenBurnsSupportView.LoadListener() {
                @Override
                public void onLoaded() {
                    kenBurnsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                HashMap<String, String> item2 = new HashMap<>();
                                item2.put("imagelink", myUrl);
                                item2.put("fromname", event.getEventName());
                                item2.put("capstion", "");

                                ArrayList<HashMap<String, String>> imgs = new ArrayList<>();

                                imgs.add(item2);
                                Intent i = new Intent(EventDetailSinglePage.this, StyledViewActivity.class);
                                i.putExtra("images", imgs);
                                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onError() {
                    if (thumbUrl != null) {
                        showFallbackImage(thumbUrl);
                    }
                }
            };

            kenBurnsView.setImages(new String[]{myUrl, myUrl}, listener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Hides the Ken Burns view and shows the thumbnail in the fallback ImageView with a
     * RoundedTransform of radius 10.
     */
    private void showFallbackImage(String imgUrl) {
        try {
            ImageView alternativeImageView = (ImageView) findViewById(R.id.alternativeTopImage);
            alternativeImageView.setVisibility(View.VISIBLE);
            KenBurnsSupportView kenburns = (KenBurnsSupportView) findViewById(R.id.kenBurnsSupportView1);
            kenburns.setVisibility(View.GONE);
            Picasso
                    .with(EventDetailSinglePage.this)
                    .load(imgUrl)
                    .transform(new RoundedTransform(10))
                    .into(alternativeImageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Volley debug logging is turned off here. Indexing runs only when onCreate built both URIs.
     */
    @Override
    public void onStart() {
        super.onStart();
        com.android.volley.VolleyLog.DEBUG = false;
        if (shareUri != null && appLinkUri != null) {
            indexForAppSearch();
        }

    }

    /**
     * getCategory is filled by setupDescription, so on a first start it is set only if the
     * parcelled event already carried it. When set, the page is indexed under its deep link with
     * the description, and a view action is started that onStop ends.
     */
    public void indexForAppSearch() {
        try {

            if (event.getCategory() != null && event.getShareUrl() != null) {
                //click to start deep link
                com.google.firebase.appindexing.Indexable indexable = new com.google.firebase.appindexing.Indexable.Builder().setName(eventName)
                        .setUrl("android-app://com.example.gatherly/http/gatherly.example/" + eventId)
                        .setDescription(event.getCategory() + " ").build();

                com.google.android.gms.tasks.Task<Void> indexUpdate = com.google.firebase.appindexing.FirebaseAppIndex.getInstance().update(indexable);

                indexUpdate.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                });

                indexUpdate.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });


                com.google.firebase.appindexing.FirebaseUserActions.getInstance().start(buildAppIndexable());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private com.google.firebase.appindexing.Action buildAppIndexable() {
        String title = event.getEventName();
        String urlStr = event.getShareUrl();
        return com.google.firebase.appindexing.builders.Actions.newView(title, urlStr);
    }

    /**
     * Downloads the banner with Glide, saves it to MediaStore and keeps the URI in shareImageUri.
     * A URL that is null, empty or "null", or a finishing activity, does nothing and never calls
     * back.
     */
    private void loadShareImage(String imgUrl, final ProgressBar pb, final ResultCallback shareResult) {
        try {
            if (shareImageUri == null) {
                if (!isFinishing() && imgUrl != null && !imgUrl.equals("") && !imgUrl.equals("null")) {
                    shareImageLoading = true;
                    if (pb != null) {
                        pb.setVisibility(View.VISIBLE);
                    }

                    com.bumptech.glide.request.target.BaseTarget bitmapTarget = new com.bumptech.glide.request.target.BaseTarget<BitmapDrawable>() {
                        @Override
                        public void onResourceReady(BitmapDrawable resource, com.bumptech.glide.request.transition.Transition<? super BitmapDrawable> transition) {

                            try {
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                resource.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

                                // insertImage returns the saved image's content URI as text, with
                                // the title event_ followed by the id. onResult(true) is called
                                // even if saving threw; shareImageUri then stays null and the
                                // share goes out as text only.
                                String path = MediaStore.Images.Media.insertImage(EventDetailSinglePage.this.getContentResolver(), resource.getBitmap(), "event_"+event.getEventId(), null);
                                shareImageUri = Uri.parse(path);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            shareImageLoading = false;
                            if (shareResult != null) {
                                shareResult.onResult(true);
                            }
                            if (pb != null) {
                                pb.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadFailed(android.graphics.drawable.Drawable errorDrawable) {
                            // A failed load clears the flag and the spinner without calling back,
                            // so that tap shares nothing.
                            super.onLoadFailed(errorDrawable);
                            shareImageLoading = false;
                            if (pb != null) {
                                pb.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void getSize(com.bumptech.glide.request.target.SizeReadyCallback sizeCallback) {
                            // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the bitmap is decoded
                            // at full size.
                            sizeCallback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                        }

                        @Override
                        public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback sizeCallback) {
                        }
                    };
                    com.bumptech.glide.Glide
                            .with(this)
                            .load(imgUrl)
                            .into(bitmapTarget);

                }
            } else {
                if (shareResult != null) {
                    shareResult.onResult(false);
                }
            }

        } catch (Exception ex) {
            if (shareResult != null) {
                shareResult.onResult(false);
            }
            ex.printStackTrace();
        }
    }

    /**
     * Reads the flags from readIntentExtras, so it must run after that method. showPopup is
     * checked first: it opens ProfileNotification and cancels notification 71. popupNew opens
     * ChatNotification and cancels 10. func only cancels the photo-share notification.
     */
    private void handleNotificationIntent() {

        if (fromNotification) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (showPopup) {
                new ProfileNotification(this, getIntent().getStringExtra("notif_thumb_url"),
                        getIntent().getStringExtra("notif_user_name"),
                        getIntent().getStringExtra("notif_user_id"),
                        getEmail());

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(71);
            } else if (popupNew) {

                new ChatNotification(this,
                        getIntent().getStringExtra("notif_thumb_url"),
                        getIntent().getStringExtra("notif_user_name"),
                        getIntent().getStringExtra("notif_user_id"),
                        getEmail());

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(10);
            } else if (func) {
                nm.cancel(AnalyticsEvent.photoShareNotificationId);
            }
        }

    }


    /**
     * Takes the first event of the parcelled list. Without a list, finish is called but onCreate
     * carries on with the empty Event from setupToolbar.
     */
    private void readIntentExtras() {
        try {
            ArrayList<Event> list = getIntent().getParcelableArrayListExtra("eventListData");
            if (list != null) {
                event = (Event) getIntent().getParcelableArrayListExtra("eventListData").get(0);
                eventId = event.getEventId();
                getSupportActionBar().setTitle("");
            } else {
                finish();
            }
            func = getIntent().getBooleanExtra("shouldDialogSharePhoto", false);
            fromNotification = getIntent().getBooleanExtra("isFromNotification", false);
            popupNew = getIntent().getBooleanExtra("shouldDialogPopupNew", false);
            showPopup = getIntent().getBooleanExtra("shouldDialogPopup", false);
            func = getIntent().getBooleanExtra("shouldDialogSharePhoto", false);


            // rsvpRequested changes only when the extra is present, and true cancels notification
            // 71.
            if (getIntent().getExtras().containsKey("shouldRequestRSVP")) {
                rsvpRequested = getIntent().getBooleanExtra("shouldRequestRSVP", false);
            }
            if (rsvpRequested) {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(71);
            }


            //cache warmup
            if (fromNotification) {
                // Only notification launches run CacheWarmupTask.
                runCacheTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_event_page, menu);
        return true;
    }

    /**
     * Must run first: it creates the typefaces, the empty Event, the ShareDialog and the scroll
     * callbacks that later steps use. The toolbar starts at alpha 0, fully transparent.
     */
    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, android.support.v4.content.ContextCompat.getColor(this, android.R.color.transparent)));
        toolbar.setNavigationIcon(R.drawable.logo_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Semibold.otf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Regular.otf");
        kenBurnsView = (KenBurnsSupportView) findViewById(R.id.kenBurnsSupportView1);
        scrollView = (ObservableScrollView) findViewById(R.id.scroll);
        event = new Event();


        parallaxHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
        scrollView.setScrollViewCallbacks(this);
        shareDialog = new ShareDialog(this);

        imageDialog = new Dialog(this, R.style.Theme_Transparent);
        // Removing the dialog title
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.setContentView(R.layout.activity_image_explore);

        progressBar = (ProgressBar) findViewById(R.id.pbShareSaveImg);
    }


    /**
     * executeOnExecutor runs the task on the thread pool rather than the serial executor that
     * EventViewTask's execute uses, so neither waits for the other.
     */
    public void runCacheTask() {
        new EventDetailSinglePage.CacheWarmupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Calls CalendarHelper's cleanUp and close off the main thread; any exception is only logged.
     */
    public class CacheWarmupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... unused) {
            try {
                CalendarHelper calendarHelper = new CalendarHelper(EventDetailSinglePage.this);
                calendarHelper.cleanUp();
                calendarHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return (null);
        }
    }

    /**
     * Restored scroll state does not call onScrollChanged on its own, so the toolbar colour and
     * header offset are applied again for the restored position.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        onScrollChanged(scrollView.getCurrentScrollY(), false, false);
    }


    /**
     * The toolbar alpha grows with scroll up to parallaxHeight. For example, 300 px of a 600 px
     * height gives 0.5, and 900 px is capped at 1.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary);
        float alpha = Math.min(1, (float) scrollY / parallaxHeight);
        toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // scrollY / 2 is integer division before the float conversion, so 301 gives 150. The
        // header moving at half the scroll speed gives the parallax effect.
        float y=scrollY / 2;
        com.nineoldandroids.view.ViewHelper.setTranslationY(kenBurnsView, y);
        // The event name appears in the toolbar only after 425 px of scroll and is cleared again
        // below that.
        if(scrollY>425){
            toolbar.setTitle(event.getEventName());
        }
        else{
            toolbar.setTitle("");
        }
    }


    /**
     * Switches only between GONE and VISIBLE; an INVISIBLE view is left unchanged by both calls.
     */
    public void setViewVisible(View v, boolean makeVisible) {
        if (makeVisible) {
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the callback, then calls it at once with PermissionChecker's result. The stored callback
     * is what onRequestPermissionsResult answers later for request 123, with 3 for a grant and 4
     * for a denial.
     */
    public void requestPermission(PermissionCallback callback, String permissionString) {
        permissionCallback = callback;
        int result = PermissionChecker.checkPermission(this, permissionString);
        if (callback != null) {
            callback.onPermissionResult(result);
        }
    }

    /**
     * Every result is forwarded to LoginSession first. Request 4688 comes from startLogin. Result
     * 0, RESULT_CANCELED, shows the failure toast and reports false; RESULT_OK reports true; other
     * codes report nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginSession lSession = LoginSession.getInstance(EventDetailSinglePage.this);
        lSession.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 4688) {
            try {
                if (resultCode == 0) {
                    Toast.makeText(this, getString(R.string.str_msg_login_failed), Toast.LENGTH_LONG).show();
                    if (loginCallback != null) {
                        loginCallback.onLoginResult(false);
                    }
                } else if (resultCode == Activity.RESULT_OK) {
                    if (loginCallback != null) {
                        loginCallback.onLoginResult(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (permissionCallback != null) {
                        permissionCallback.onPermissionResult(3);
                    }

                } else {
                    // permission denied,
                    if (permissionCallback != null) {
                        permissionCallback.onPermissionResult(4);
                    }
                }
                return;
            }
        }
    }


    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Ends the view action that indexForAppSearch starts, then cancels queued requests tagged
     * "x_trace_cookie" on every stop.
     */
    @Override
    public void onStop() {
        com.google.firebase.appindexing.FirebaseUserActions.getInstance().end(buildAppIndexable());
        super.onStop();
        NetworkQueue.getInstance(this).getRequestQueue().cancelAll("x_trace_cookie");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }


    /**
     * onResume also runs after onCreate, when awaitingBookingReturn is still false. Only a booking
     * left pending, without a redirect, is sent again, and only while online.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (awaitingBookingReturn && !ticketRedirect) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    openBookingLink(ticketUrl);
                    setBookingButtonState(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels every request tagged with this activity and any toast still showing. Notification
     * launches also clear the tracking params and use a slide-down exit instead of slide-to-right.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkQueue.getInstance(this).getRequestQueue().cancelAll(this);
        if (currentToast != null) {
            currentToast.cancel();
        }


        if (fromNotification) {
            resetTrackingParams();
            overridePendingTransition(R.anim.no_change, R.anim.slide_down_detail);
        } else {
            overridePendingTransition(R.anim.no_change, R.anim.detail_slide_to_right);
        }
    }

    /**
     * Clears the static AnalyticsEvent.trackingParams that setupTickets appends to ticket URLs.
     */
    private void resetTrackingParams() {
        try {
            if (!TextUtils.isEmpty(AnalyticsEvent.trackingParams)) {
                AnalyticsEvent.trackingParams = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * WhatsApp and Twitter ask for storage permission first because shareTo may save the banner
     * through MediaStore; results 0, 1 and 3 go on to share. Facebook, email and generic sharing
     * need no permission. Both home ids are handled the same way.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.item_share_event_wtsp:
                    requestPermission(new PermissionCallback() {
                        @Override
                        public void onPermissionResult(int result) {
                            if (result == 0 || result == 1 || result == 3) {
                                shareTo(0);
                            }
                        }
                    }, "android.permission.WRITE_EXTERNAL_STORAGE");
                    break;
                case R.id.item_share_event_twiter:
                    requestPermission(new PermissionCallback() {
                        @Override
                        public void onPermissionResult(int result) {
                            if (result == 0 || result == 1 || result == 3) {
                                shareTo(1);
                            }
                        }
                    }, "android.permission.WRITE_EXTERNAL_STORAGE");

                    break;
                case R.id.item_share_event_fb:
                    shareToFacebook();

                    break;
                case R.id.item_share_event_more:
                    shareGeneric();
                    break;

                case R.id.item_share_event_email:
                    shareByEmail();
                    break;

                case R.id.home:
                    // A screen opened from a notification starts EventsCitypage before finishing;
                    // otherwise it only finishes.
                    if (fromNotification) {
                        Intent goToCitySelect = new Intent(getApplicationContext(), EventsCitypage.class);
                        startActivity(goToCitySelect);
                        finish();
                    } else {
                        finish();
                    }

                    break;
                case android.R.id.home:
                    if (fromNotification) {
                        Intent goToCitySelect = new Intent(getApplicationContext(), EventsCitypage.class);
                        startActivity(goToCitySelect);
                        finish();
                    } else {
                        finish();
                    }

                    break;


                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Handled items, and those whose handling threw, all report true.
        return true;
    }

    /**
     * Mode 0 is WhatsApp and mode 1 is Twitter. A saved image shares at once. Otherwise a usable
     * bannerUrl is downloaded first and the share follows its callback. Without a banner, the
     * share goes out as text.
     */
    private void shareTo(final int mode) {
        try {
            if (shareImageUri != null) {
                switch (mode) {
                    case 0:
                        shareToWhatsapp();
                        break;
                    case 1:
                        shareToTwitter();
                        break;
                }
            } else if (!shareImageLoading) {

                //set spinner while loading image
                if (bannerUrl != null && !bannerUrl.equals("") && !bannerUrl.equals("null")) {
                    loadShareImage(bannerUrl, progressBar, new ResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                switch (mode) {
                                    case 0:
                                        shareToWhatsapp();
                                        break;
                                    case 1:
                                        shareToTwitter();
                                        break;
                                }
                            }
                        }
                    });
                } else {
                    switch (mode) {
                        case 0:
                            shareToWhatsapp();
                            break;
                        case 1:
                            shareToTwitter();
                            break;
                    }
                }
            }

        } catch (Exception ex) {
            Toast.makeText(this, "something went wrong.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Stores the callback that onActivityResult answers, then starts LoginActivity for result 4688
     * with the login type chosen in the dialog.
     */
    public void startLogin(LoginCallback callback, String loginType) {
        loginCallback = callback;
        Intent i = new Intent(EventDetailSinglePage.this, LoginActivity.class);
        i.putExtra("screen", "detailpage");
        i.putExtra("login_type", loginType);
        startActivityForResult(i, 4688);
    }

    /**
     * Screen width minus 40 dp. For example, 1080 px at density 3 gives 1080 - 120 = 960.
     */
    public int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float covertPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        return (int)(metrics.widthPixels - covertPixels);
    }

    /**
     * Null means not logged in; every login check on this screen uses it.
     */
    private String getEmail() {
        return LoginSession.getInstance(this).getEmail();
    }

    /**
     * Below API 16 only the older removeGlobalOnLayoutListener name exists.
     */
    @SuppressLint("NewApi")
    public static void removeLayoutListener(final View unbindableView, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < 16)
            unbindableView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        else
            unbindableView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void showToast(String message) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        currentToast.show();
    }

    /**
     * Shows the avatar dialog, then publishes whatever result it reports.
     */
    private void publishAfterLogin() {
        try {
            new AvatarDialog(this, new AvatarDialogListener() {
                @Override
                public void onAvatarResult(boolean success) {
                    publishPhoto();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as publishAfterLogin: the avatar dialog first, then markAttending regardless of
     * its result.
     */
    private void retryAttendAfterLogin() {
        try {
            new AvatarDialog(this, new AvatarDialogListener() {
                @Override
                public void onAvatarResult(boolean success) {
                    markAttending();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, ending in markMaybe.
     */
    private void retryMaybeAfterLogin() {
        try {
            new AvatarDialog(this, new AvatarDialogListener() {
                @Override
                public void onAvatarResult(boolean success) {
                    markMaybe();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The UI and flag switch before AttendanceTask answers, and nothing reverts them if the task
     * fails.
     */
    private void markInterested() {
        try {
            interested = true;
            new AttendanceTask(eventId, getEmail(), AttendanceTask.Status.INTERESTED).execute(new String[0]);
            setViewVisible(attendingCard, false);
            setViewVisible(interestedCard, true);
            setViewVisible(interestedToggleCard, false);
            setViewVisible(interestedValueView, true);
            interestedToggleCard.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same optimistic pattern as markInterested. MAY BE is hidden and YES moves to the right edge,
     * while the attendee chat card always expands.
     */
    private void markMaybe() {
        attending = false;
        new AttendanceTask(eventId, getEmail(), AttendanceTask.Status.MAYBE).execute(new String[0]);
        setViewVisible(attendButton, true);
        setViewVisible(maybeButton, false);
        setViewVisible(notGoingView, false);
        expand(attendieChatCard);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) attendButton.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        attendButton.setLayoutParams(params);
        attendText.setText("You might attend this event");
    }

    /**
     * Measures the view, starts it at height 0 and grows it to the measured height. At the end it
     * switches to WRAP_CONTENT so later content changes resize it. The duration is 1 ms per dp;
     * for example, 300 px at density 2 takes 150 ms.
     */
    public void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1.0F
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(animation);
    }

    /**
     * Publishing a photo opens PublishStories through openPublishStories.
     */
    private void publishPhoto() {
        openPublishStories();
    }

    /**
     * addRule with 0 removes ALIGN_PARENT_RIGHT, so YES returns beside MAY BE; then the chat card
     * collapses.
     */
    private void markNotGoing() {
        new AttendanceTask(eventId, getEmail(), AttendanceTask.Status.NOTGOING).execute(new String[0]);
        attending = false;
        setViewVisible(maybeButton, true);
        setViewVisible(attendButton, true);
        setViewVisible(notGoingView, false);
        collapse(attendieChatCard);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) attendButton.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        attendButton.setLayoutParams(params);
        attendText.setText("ARE YOU ATTENDING?");
    }

    /**
     * Shrinks from the current measured height to GONE, with 1 ms per dp as in expand. Any
     * exception hides the view at once.
     */
    private void collapse(final View v) {
        try {
            final int initialHeight = v.getMeasuredHeight();
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1.0F) {
                        v.setVisibility(View.GONE);
                    } else {
                        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                        layoutParams.height = initialHeight - (int) (initialHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
            v.startAnimation(animation);
        } catch (Exception e) {
            v.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * The chat card expands only when the ATTENDEE_CHAT_ENABLED preference is set, unlike the
     * status response, which expands it for any attending status.
     */
    private void markAttending() {
        new AttendanceTask(eventId, getEmail(), AttendanceTask.Status.ATTENDING).execute(new String[0]);
        attending = true;
        setViewVisible(attendButton, false);
        setViewVisible(maybeButton, false);
        setViewVisible(notGoingView, true);
        if (PrefsHelper.getBoolean(this, PrefKeys.ATTENDEE_CHAT_ENABLED, false)) {
            expand(attendieChatCard);
        }
        attendText.setText("You are attending this event");
    }

    private String getAuthToken() {
        return LoginSession.getInstance(this).getAuthToken();
    }

    /**
     * Only an anonymous user who is online gets the login prompt; otherwise the tap does nothing.
     */
    public void onAttendieChatClick() {
        if (NetworkUtils.isNetworkAvailable(this) && getEmail() == null) {
            showLoginPrompt();
        }
    }

    private void openUrlInTab(String url) {
        try {
            CustomTabsHelper.openCustomTab(this, new android.support.customtabs.CustomTabsIntent.Builder().setShowTitle(true).build(), Uri.parse(url), new CustomTabFallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showLoginOptions, the login result is ignored here. The dialog gets a flag and a
     * message about sharing.
     */
    private void showLoginPrompt() {
        new LoginDialog(this, new LoginDialogListener() {
            @Override
            public void onOptionSelected(String option) {
                switch (option) {
                    case "terms":
                        openUrlInTab("https://gatherly.example/conditions");
                        break;
                    case "privacy":
                        openUrlInTab("https://gatherly.example/privacy");
                        break;
                    case "google":
                    case "fb":
                        startLogin(new LoginCallback() {
                            @Override
                            public void onLoginResult(boolean isSuccess) {
                            }
                        }, option);
                        break;
                }
            }

            @Override
            public void onDismissed() {
            }
        }, true, "Login with Facebook to share this event with friends on Facebook.");
    }

    /**
     * Splits "date at time" into two parts. Text without " at " gives one part, so index 1 throws
     * and the caller keeps the time empty.
     */
    private String[] splitDateTime(String dateTime) {
        return dateTime.trim().split(" at ");
    }

    /**
     * Builds a multi-line date range and leaves out repeated parts. With start D1 at 7 PM and end
     * D1 at 9 PM it gives D1, 7 PM, "to", 9 PM. With no end it gives D1 and 7 PM. For all-day D1
     * to D2 it gives D1, "to", D2. A null end throws inside the second try and counts as no end.
     */
    private String formatDateRange(String start, String end) {
        String startDate = "";
        String endDate = "";
        String endTime = "";
        String result = "";
        String startTime = "";
        try {
            startDate = splitDateTime(start)[0].trim();
            startTime = splitDateTime(start)[1].trim();
        } catch (Exception ignored) {
        }
        try {
            if (!end.equals("")) {
                endDate = splitDateTime(end)[0].trim();
                endTime = splitDateTime(end)[1].trim();
            }
        } catch (Exception ignored) {
        }
        if (!startDate.equals("") && !startDate.equals(" ")) {
            if (!startTime.equals("") && !startTime.equals(" ")) {
                if (!endDate.equals("") && !endDate.equals(" ")) {
                    if (!endTime.equals("") && !endTime.equals(" ")) {
                        if (startDate.equals(endDate)) {
                            if (startTime.equals(endTime)) {
                                result = startDate + "\n" + startTime;
                            } else {
                                result = startDate + "\n" + startTime + "\nto \n" + endTime;
                            }
                        } else {
                            result = startDate + "\n" + startTime + "\nto \n" + endDate + "\n" + endTime;
                        }
                    } else {
                        result = startDate + "\n" + startTime + "\nto \n" + endDate;
                    }
                } else {
                    result = startDate + "\n" + startTime;
                }
            } else {
                if (!endDate.equals("") && !endDate.equals(" ")) {
                    if (!endTime.equals("") && !endTime.equals(" ")) {
                        return startDate + "\nto \n" + endDate + "\n" + endTime;
                    }
                    if (!startDate.equals(endDate)) {
                        return startDate + "\nto \n" + endDate;
                    }
                }
                result = startDate;
            }
        }
        return result;
    }

    /**
     * Uses cached reasons when they are present and less than a day old. Otherwise it fetches them
     * from the URL from BuggyFile().composeString(13), and stale cached reasons are not shown
     * while the fetch runs. Each response refreshes the saved array and its timestamp.
     */
    private void loadReportReasons() {
        long savedTime = 0L;
        String savedReasons = null;
        try {
            savedReasons = PrefsHelper.getString(this, "resonsLocal", null);
            savedTime = PrefsHelper.getLong(this, "resonsLocal_time", 0L);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (savedReasons == null) {
            String url = new BuggyFile().composeString(13);
            com.android.volley.toolbox.JsonArrayRequest arrayRequest = new com.android.volley.toolbox.JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray array) {
                    try {
                        reportReasons = new CharSequence[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                reportReasons[i] = array.getString(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        PrefsHelper.putString(EventDetailSinglePage.this, "resonsLocal", array.toString());
                        PrefsHelper.putLong(EventDetailSinglePage.this, "resonsLocal_time", System.currentTimeMillis());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.e("DetailSlidePageFragment", "get report event reasons volley error");
                }
            });
            arrayRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 3, 1.0F));
            NetworkQueue.getInstance(this).addToRequestQueue(arrayRequest);
        } else if (System.currentTimeMillis() - savedTime > 86400000L) {
            // cached reasons are older than a day
            String url = new BuggyFile().composeString(13);
            com.android.volley.toolbox.JsonArrayRequest arrayRequest = new com.android.volley.toolbox.JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray array) {
                    try {
                        reportReasons = new CharSequence[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                reportReasons[i] = array.getString(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        PrefsHelper.putString(EventDetailSinglePage.this, "resonsLocal", array.toString());
                        PrefsHelper.putLong(EventDetailSinglePage.this, "resonsLocal_time", System.currentTimeMillis());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.e("DetailSlidePageFragment", "get event reporting reasons volley error");
                }
            });
            arrayRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 3, 1.0F));
            NetworkQueue.getInstance(this).addToRequestQueue(arrayRequest);
        } else {
            try {
                JSONArray array = new JSONArray(savedReasons);
                reportReasons = new CharSequence[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    try {
                        reportReasons[i] = array.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "Turn on" opens this app's details page in the system settings, where the permission can be
     * granted; "Cancel" just closes the dialog.
     */
    private void showSettingsDialog(String message) {
        try {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyleGray);
            builder.setMessage(message);
            builder.setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the details response fields to a background thread and records one "event viewed"
     * analytics event.
     */
    public class EventViewTask extends AsyncTask<String, Void, String> {
        private String eventName;
        private String eventId;
        private String categories;
        private JSONObject venueInfo;
        private int eventStatusCode;
        private String organizerId;
        private String affiliateId;
        private JSONObject ticketParams;

        public EventViewTask(String eventName,
                             String eventId,
                             String categories,
                             int eventStatusCode,
                             JSONObject venueInfo,
                             String organizerId,
                             String affiliateId,
                             JSONObject ticketParams
        ) {

            this.eventName = eventName;
            this.eventId = eventId;
            this.categories = categories;
            this.venueInfo = venueInfo;
            this.eventStatusCode = eventStatusCode;
            this.organizerId = organizerId;
            this.affiliateId = affiliateId;
            this.ticketParams = ticketParams;
        }

        /**
         * Each value is added only when present, so the property map varies per event. For
         * example, categories "music, jazz ,live,outdoor" split on commas and surrounding spaces
         * into category_tag_1 to category_tag_3 as music, jazz and live, while
         * category_tag_combined keeps the original text.
         */
        protected String buildTrackingMap(String... urls) {
            try {
                HashMap<String, Object> props = new HashMap<>();

                //parse the categories to array
                //parse around max 3 only

                if (!categories.isEmpty()) {
                    List<String> categoryList = Arrays.asList(categories.split("\\s*,\\s*"));
                    for (int i = 0; i < Math.min(3, categoryList.size()); i++) {
                        props.put("category_tag_" + (i + 1), categoryList.get(i));
                    }
                    props.put("category_tag_combined", categories);
                }

                // The name is run through the HTML parser so entities and tags become plain text.
                eventName = NetworkUtils.fromHtml(eventName.trim()).toString();
                // Names over 500 characters are cut to 500 and given "...", so 620 characters
                // become 503.
                if (eventName.trim().length() > 500) {
                    eventName = eventName.substring(0,Math.min(eventName.trim().length(),500))+"...";
                }
                props.put("eventname", eventName);

                props.put("event_id", eventId);
                // is_past_event 0 is reported as upcoming and any other value as past.
                props.put("event_status", eventStatusCode == 0 ? "upcoming" : "past");
                if (affiliateId != null) {
                    props.put("event_aff_id", affiliateId);
                }
                if (organizerId != null) {
                    props.put("organizer_id", organizerId);
                }

                try {
                    if (ticketParams != null) {

                        if (!ticketParams.isNull("has_tickets")) {
                            props.put("has_tickets", ticketParams.opt("has_tickets").toString());
                        }
                        if (!ticketParams.isNull("ticket_currency")) {
                            props.put("currency", ticketParams.opt("ticket_currency").toString());
                        }
                        if (!ticketParams.isNull("listing_type")) {
                            props.put("listing_type", ticketParams.opt("listing_type").toString());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    if (venueInfo != null) {
                        if (!venueInfo.isNull("city") && venueInfo.opt("city").toString().trim().length() != 0) {
                            String city = venueInfo.opt("city").toString();
                            props.put("city", city);
                        }
                        if (!venueInfo.isNull("state") && venueInfo.opt("state").toString().trim().length() != 0) {
                            String state = venueInfo.opt("state").toString();
                            props.put("region", state);
                        }
                        if (!venueInfo.isNull("country") && venueInfo.opt("country").toString().trim().length() != 0) {
                            String country = venueInfo.opt("country").toString();
                            props.put("country", country);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Analytics anTrack = Analytics.getInstance(EventDetailSinglePage.this.getApplicationContext());
                anTrack.track("event viewed", props);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * All the work happens in buildTrackingMap; it always returns null, and the result is
         * never read.
         */
        @Override
        protected String doInBackground(String... urls) {
            return this.buildTrackingMap(urls);
        }
    }
}
