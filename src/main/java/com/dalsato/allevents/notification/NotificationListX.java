/*
 * Shows the signed-in user's notifications as a paged list, first from rows stored in SQLite and
 * then from pages fetched from the server. LoadNotificationsTask parses stored JSON records in the
 * background and fills the shared notifications list, which is also the adapter's backing list.
 * fetchNotifications posts a Volley request, and its response is passed through parseNotifications
 * and parseNotification, which build items, store each supported row back into SQLite and append
 * or replace list contents. The flags isLoading, isLoadingFromDb and isFirstPage decide when
 * scrolling may request another page and when the empty-list message appears. A click opens an
 * event detail, gallery, profile or link screen depending on the item type, then marks the item
 * read locally and on the server.
 */
package com.dalsato.allevents.notification;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.NotificationAdapter;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.list.GalleryListView;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.user.ProfileActivityNew;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.MarkReadTask;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.NetworkUtils2;
import com.dalsato.allevents.utill.OpenFromUrl;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListX extends AppCompatActivity {

    /**
     * Built over the same notifications list, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private NotificationAdapter adapter;
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * spacerHeader is a transparent 50dp row shown while the first page or a refresh loads;
     * loadingFooter stays at the bottom while more pages may exist.
     */
    private View spacerHeader,loadingFooter;
    /**
     * Backs the adapter; it is replaced by database rows, by the first server page or by a
     * refresh, and it grows when scroll paging appends pages.
     */
    private ArrayList<NotificationItem> notifications;
    /**
     * Highest unixtime value seen by parseNotification, across both server and database items.
     */
    private long latestUnixTime;
    private ImageView loadingImage;
    private TextView  noEventsText;
    /**
     * Kept so showToast can cancel the previous toast before showing a new one.
     */
    private Toast toast;
    private CalendarHelper dbHelper;
    /**
     * True when the activity was started or re-targeted from a status-bar notification; it
     * switches the database load to include pending rows and skips the initial server fetch.
     */
    private boolean fromNotification;
    private final String TAG = AppLog.tagFor(NotificationListX.class);
    // number of received items skipped because their type is not supported
    private int skippedCount = 0;
    /**
     * Number of stored records read by the last database load; zero, together with an empty list,
     * allows the empty or offline message to be shown.
     */
    private int dbCount = 0;
    /**
     * Page counter sent as the request's row value; reset to 0 by a refresh and increased by one
     * for each scroll-triggered fetch.
     */
    private int pageRow = 0;
    /**
     * Set while a request is in flight; it is also left true after a short or empty page, which
     * stops onScroll from requesting further pages.
     */
    private boolean isLoading = false;
    /**
     * Stays true until the first non-empty server page arrives, which then replaces the database
     * items and lets parseNotifications clear stale rows.
     */
    private boolean isFirstPage = true;
    /**
     * True while LoadNotificationsTask runs, so scroll paging and the error message wait for the
     * database result.
     */
    private boolean isLoadingFromDb = false;
    /**
     * Item types that are kept, stored and routed by the click handler; any other type, including
     * a missing one, is dropped and counted in skippedCount.
     */
    private ArrayList<String> supportedTypes = new ArrayList<>(Arrays.asList("event-created", "photo-shared", "event-reminder", "friend-joined", "photo-share", "new-follower","curated-list-updated","your-event-added-to-curated-list"));

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_notification_listx);

        setupToolbar();

        // When true, no server fetch is made, and the ClearDbTask queued by clearNotifications
        // runs after the database load on the serial executor, so stored rows are read before they
        // are deleted.
        fromNotification = getIntent().getBooleanExtra("isFromNotification", false);

        // setDefaultSSLSocketFactory is static, so this factory applies to every later
        // HttpsURLConnection in the process, not only to this screen.
        if (fromNotification)
            HttpsURLConnection.setDefaultSSLSocketFactory(new NetworkUtils2.PinnedSocketFactory());

        AppLog.d(TAG, "isfromnotification " + fromNotification );

        notifications = new ArrayList<>();
        listView = (ListView) findViewById(R.id.notif_list);
        loadingImage = (ImageView) findViewById(R.id.notification_back_loading_view);
        noEventsText = (TextView) findViewById(R.id.atl_txt_noevents);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        loadingFooter = getLayoutInflater().inflate(R.layout.item_loading, listView, false);

        // The header height is 50dp converted to pixels for the current screen density.
        spacerHeader = new View(this);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) NetworkUtils.dpToPx(50, NotificationListX.this));
        spacerHeader.setLayoutParams(param);
        spacerHeader.setBackgroundColor(Color.TRANSPARENT);

        // Pull-to-refresh starts disabled; onScroll enables it only when the list is at its top
        // and a network is available.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
            public void onRefresh() {
                // A refresh is ignored while a request is in flight, and it is refused with a
                // toast when there is no network.
                if (NetworkUtils.isNetworkAvailable(NotificationListX.this)) {
                    if (!isLoading) {
                        // add a spacer header while refreshing
                        if (listView.getHeaderViewsCount() == 0) {
                            try {
                                // Before API 19, ListView throws IllegalStateException if a header
                                // is added after an adapter is set, so the adapter is detached,
                                // the header added, then the adapter reattached.
                                if( Build.VERSION.SDK_INT < 19 )
                                    listView.setAdapter( null );
                                listView.addHeaderView(spacerHeader);
                                if( Build.VERSION.SDK_INT < 19 )
                                    listView.setAdapter( adapter );
                            } catch ( IllegalStateException e ) {
                                e.printStackTrace();
                                if( Build.VERSION.SDK_INT < 19 )
                                    listView.setAdapter( adapter );
                            }
                        }
                        swipeRefresh.setRefreshing(true);
                        // A refresh restarts paging from page 0; the true flag makes the response
                        // replace the list rather than append to it.
                        pageRow = 0;
                        AppLog.d(TAG, "getnotification on refresh");
                        fetchNotifications(pageRow, 10, true);
                        clearNotifications();
                    }
                } else
                    showToast("Couldn't Connect to the network.");
            }
		});
        // make the spinner colors transparent
        swipeRefresh.setColorScheme( android.R.color.transparent, android.R.color.transparent,
                                     android.R.color.transparent, android.R.color.transparent );

        // The footer is added before setAdapter so that it also works on versions that reject
        // footers added after an adapter.
        listView.addFooterView(loadingFooter);

        // The adapter receives the activity's own list, so clears and additions made elsewhere in
        // this class show up after notifyDataSetChanged.
        adapter = new NotificationAdapter(getApplicationContext(), notifications, NotificationListX.this);
        listView.setAdapter(adapter);
        dbHelper = new CalendarHelper(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                try {
                    // List positions include the spacer header while it is shown, so one is
                    // subtracted to index the notifications list.
                    if (listView.getHeaderViewsCount() != 0)
                        --position;
                    // A click on the loading footer gives a position past the end of the list; the
                    // resulting exception is caught by the outer handler and nothing opens.
                    NotificationItem item = notifications.get(position);
                    switch (item.getType()) {

                        case "event-created":
                        case "friend-joined":
                        case "event-reminder":
                            // The detail screen takes a list and a position, so the single
                            // converted event is wrapped in a one-element list opened at position
                            // 0, and it is also saved to recent events.
                            ArrayList<Event> eventList = new ArrayList<>();
                            Event evt = toEvent(item.getEvent());
                            saveRecentEvent(evt);
                            eventList.add(evt);

                            Intent i = new Intent(NotificationListX.this, EventDetailSinglePage.class);
                            i.putExtra("position", 0);
                            i.putParcelableArrayListExtra(
                                    "eventListData", eventList);
                            startActivity(i);
                            break;

                        case "photo-shared":
                        case "photo-share":
                            // Both photo types open the gallery for the notification's event id
                            // and name.
                            Intent j = new Intent(NotificationListX.this, GalleryListView.class);
                            j.putExtra("position", 0);
                            j.putExtra("event_id", item.getEvent().getEventId());
                            j.putExtra("eventname", item.getEvent().getEventName());
                            startActivity(j);
                            break;

                        case "new-follower":
                            // The follower's id, name and thumbnail come from fields
                            // parseNotification set for the new-follower type.
                            Intent iUser = new Intent(NotificationListX.this, ProfileActivityNew.class);
                            iUser.putExtra("user_id",
                                    notifications.get(position).getUserId());
                            iUser.putExtra("user_name",
                                    notifications.get(position).getUserName());
                            iUser.putExtra("user_thumb",
                                    notifications.get(position).getThumbUrl());
                            startActivity(iUser);
                            break;
                        case "curated-list-updated":
                            try {
                                Intent intent1 = new Intent(NotificationListX.this,OpenFromUrl.class);
                                // For the two curated-list types the event holds only an id and
                                // endpoint; the endpoint is the link, else it is built from the event id.
                                // Without an event_id there is no event object; the exception is
                                // caught and nothing opens.
                                if (item.getEvent().getEndpoint()!=null) {
                                    String url = item.getEvent().getEndpoint();
                                    intent1.setData(Uri.parse(url));
                                }else
                                    intent1.setData(Uri.parse("http://app.example/e/"+item.getEvent().getEventId()));

                                startActivity(intent1);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        case "your-event-added-to-curated-list":
                            try {
                                Intent intent1 = new Intent(NotificationListX.this,OpenFromUrl.class);
                                if (item.getEvent().getEndpoint()!=null) {
                                    String url = item.getEvent().getEndpoint();
                                    intent1.setData(Uri.parse(url));
                                }else
                                    intent1.setData(Uri.parse("http://app.example/e/"+item.getEvent().getEventId()));

                                startActivity(intent1);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            break;
                    }

                    // mark read as soon as an item is clicked, from database and server
                    if (getEmail() != null && notifications.get(position).getHasSeen().equals("0")) {
                        new MarkReadTask(notifications.get(position).getId(),
                                getEmail()).execute();

                        try {
                            // The local row is marked read as well, so a later database load,
                            // which takes has_seen from the database, shows the item as read.
                            dbHelper.markAsRead(item.getId());
                        } catch ( SQLiteException e ) {
                            e.printStackTrace();
                        }
                    }

                    // mark 'isRead' flag in the list, irrespective of email address.
                    item.setHasSeen("1");
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

			@Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                try {
                    // The list counts as scrolled to the end when the last adapter row, footer
                    // included, is visible and its bottom edge lies within the list's height.
                    if ( listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
                            listView.getChildAt( listView.getChildCount() - 1 ).getBottom() <= listView.getHeight() ) {
                        // Another page is requested only when no request or database load is
                        // running and the list already holds at least one full page of 10.
                        if (!isLoading && !isLoadingFromDb && notifications.size() >= 10) {
                            AppLog.d(TAG, "scroll good !");
                            pageRow = pageRow + 1;
                            AppLog.d(TAG, "notification getnotification on scroll");
                            fetchNotifications(pageRow, 10, false);
                        }
                        else
                            AppLog.w(TAG, "notification list else called " + isLoading + " " + isLoadingFromDb + " " + notifications.size() + " " + 10);
                    }

                    // Swipe-to-refresh is possible only at the very top of the list, so the
                    // gesture does not fight normal upward scrolling.
                    if (firstVisibleItem == 0) {
                        if (NetworkUtils.isNetworkAvailable(NotificationListX.this)) {
                            swipeRefresh.setEnabled(true);
                        }
                    } else
                        swipeRefresh.setEnabled(false);

                } catch ( NullPointerException e ) {
                    // getChildAt can return null while the list has no child views laid out, and
                    // that case lands here.
                    AppLog.w(TAG, "notification ListX scroll exception");
                }
            }
        });

        // show messages from database
        new LoadNotificationsTask().executeOnExecutor( AsyncTask.SERIAL_EXECUTOR );

        // request the server for fresh messages
        if (!fromNotification) {// only when not opened from a notification
            // Offline, the spacer header, loading footer and loading image are removed so the
            // database rows or the offline message show without a spinner.
            if (NetworkUtils.isNetworkAvailable(this)) {
                AppLog.d(TAG, "getnotification on create");
                fetchNotifications(0, 10, false);
            } else {
                swipeRefresh.setEnabled(false);
                if (listView.getHeaderViewsCount() > 0)
                    listView.removeHeaderView(spacerHeader);
                listView.removeFooterView(loadingFooter);
                loadingImage.setVisibility(View.GONE);
            }
        } else
            clearNotifications();

    }

    /**
     * Sets up the toolbar title, back icon and up navigation only when the layout contains a
     * toolbar.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if ( toolbar != null ) {
            toolbar.setTitle("Notifications");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar( toolbar );
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);

        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent( intent );
        AppLog.d(TAG, "notification listx on new intent called");
        // clearNotifications is called before the load here, and SERIAL_EXECUTOR runs tasks one at
        // a time in submission order, so the ClearDbTask finishes before LoadNotificationsTask
        // starts.
        clearNotifications();
        fromNotification = true;
        new LoadNotificationsTask().executeOnExecutor( AsyncTask.SERIAL_EXECUTOR );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests are tagged with this activity in fetchNotifications, so this cancels any still
        // pending and keeps their callbacks from touching destroyed views.
        RequestManager.getInstance(this).getRequestQueue().cancelAll(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    /**
     * Queues a delete of stored rows on the serial executor and dismisses this app's status-bar
     * notifications with ids 72 and 71.
     */
    public void clearNotifications() {
        new ClearDbTask().executeOnExecutor( AsyncTask.SERIAL_EXECUTOR );

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(72);
        notificationManager.cancel(71);
    }

    private void showToast(String text) {
        // Cancelling the previous toast stops repeated messages from queueing one after another.
        if( toast != null )
            toast.cancel();
        toast = Toast.makeText(NotificationListX.this, text, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the framework and app home ids are treated as the up button and behave like back.
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected( item );
        }
        return true;
    }


    /**
     * Fetch a page of notifications from the server
     *
     * @param row        starting from
     * @param count      no of items to fetch.
     * @param isRefresh  refresh is true or load more by scrolling
     */
    public void fetchNotifications(int row, int count, final boolean isRefresh) {
        // Set before the request is sent, so onScroll and onRefresh cannot start a second one
        // until the response or error arrives.
        isLoading = true;

        // show the spacer header while the first page loads
        if (isFirstPage && listView.getHeaderViewsCount() == 0) {
            try {
                if( Build.VERSION.SDK_INT < 19 )
                    listView.setAdapter( null );
                listView.addHeaderView(spacerHeader);
                // The footer is removed while the header spinner is shown; the response handler
                // adds it back.
                listView.removeFooterView(loadingFooter);
                if( Build.VERSION.SDK_INT < 19 )
                    listView.setAdapter( adapter );
            } catch( IllegalStateException e ) {
                e.printStackTrace();
                if( Build.VERSION.SDK_INT < 19 )
                    listView.setAdapter( adapter );
            }
        }

        // The request URL comes from BuggyFile.composeString.
        String reqUrl = new BuggyFile().composeString(33);
        HashMap<String, String> map = new HashMap<String, String>();

        // row and count select the page; the email and, when present, the ae_token identify the
        // user to the server.
        map.put("row", "" + row);
        map.put("count", "" + count);
        map.put("email", getEmail());
        map.put("type", "push-android");
        if ( getAeToken() != null )
            map.put("ae_token", getAeToken());

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, reqUrl, new JSONObject(map),
                new Response.Listener<JSONObject>() {

					@Override
                    public void onResponse(JSONObject response) {

						try {
                            // Reset before parsing so the short-page test below uses skips from
                            // this page alone.
                            skippedCount = 0;
                            JSONArray jArray = response.getJSONArray("data");
                            ArrayList<NotificationItem> notifs = parseNotifications(jArray);

                            isLoading = false;
                            swipeRefresh.setRefreshing(false);

                            // The spacer header is removed and the footer restored on every
                            // successful response, whichever branch follows.
                            if( listView.getHeaderViewsCount() > 0 )
                                listView.removeHeaderView(spacerHeader);
                            if( listView.getFooterViewsCount() == 0 )
                                listView.addFooterView(loadingFooter);

                            if (notifs.size() > 0) {
                                // The first non-empty page replaces any items loaded from the
                                // database before it is appended.
                                if (isFirstPage) {
                                    isFirstPage = false;
                                    notifications.clear();
                                }
                                // Scroll paging appends the page; a refresh, in the else branch,
                                // replaces the whole list with it.
                                if (!isRefresh) {
                                    notifications.addAll( notifs );
                                    adapter.notifyDataSetChanged();
                                    // Example: a page of 10 rows with 2 of an unsupported type
                                    // makes skippedCount 2 and keeps 8; 8 is not below 10 - 2, so
                                    // the footer stays and another page may be requested.
                                    // skippedCount is reset before each page is parsed, so it
                                    // counts skips from this page only.
                                    if (notifs.size() < 10 - skippedCount) {
                                        // A page shorter than a full page after skips means the
                                        // server has no more rows, so the footer goes and
                                        // isLoading stays true to stop paging.
                                        if (listView.getFooterViewsCount() > 0)
                                            listView.removeFooterView(loadingFooter);
                                        isLoading = true;
                                    }
                                } else {
                                    if (notifs.size() < 10 - skippedCount) {
                                        if (listView.getFooterViewsCount() > 0)
                                            listView.removeFooterView(loadingFooter);
                                        isLoading = true;
                                    }
                                    // Example: after a refresh with 4 supported items and no
                                    // skips, 4 is below 10, so the footer is removed and the list
                                    // holds exactly those 4.
                                    notifications.clear();
                                    notifications.addAll(notifs);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty page ends paging the same way as a short one.
                                listView.removeFooterView(loadingFooter);
                                isLoading = true;
                            }

                            // The no-notifications text appears only when neither the server nor
                            // the database produced any rows.
                            if (notifications.size() == 0 && dbCount == 0) {
                                loadingImage.setVisibility(View.GONE);
                                noEventsText.setVisibility(View.VISIBLE);
                                noEventsText.setText("You have no new notifications.");
                            }

                        } catch (NullPointerException | JSONException e) {
                            // A response without a data array lands here; loading flags are reset
                            // so a later refresh or scroll can try again.
                            e.printStackTrace();
                            isLoading = false;
                            swipeRefresh.setRefreshing(false);
                        }


                    }

                },
                new Response.ErrorListener() {

					@Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the header, footer and spinner go away, and isLoading is
                        // reset so paging or refresh may retry.
                        Log.e("NotificationListX", "getNotification volley error");
                        isLoading = false;
                        swipeRefresh.setRefreshing(false);

                        listView.removeHeaderView(spacerHeader);
                        listView.removeFooterView(loadingFooter);

                        // The error text is shown only when the database has nothing to display
                        // and is not still loading.
                        if ( dbCount == 0 && !isLoadingFromDb ) {
                            noEventsText.setText(NetworkUtils.getErrorMessage(error));
                            noEventsText.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // Volley waits 50000 ms and retries up to 3 times; with a backoff multiplier of 1, each
        // retry doubles the timeout, giving 50 s, 100 s, 200 s and 400 s.
        jsObjRequest.setRetryPolicy( (new DefaultRetryPolicy(50000, 3, 1f)) );
        // The tag lets onDestroy cancel this request by the activity instance.
        jsObjRequest.setTag(this);
        RequestManager.getInstance(this).addToRequestQueue( jsObjRequest );
    }

    /**
     * Turns a server data array into items of supported types and stores each one in SQLite;
     * returns an empty list for a null array.
     */
    public ArrayList<NotificationItem> parseNotifications(JSONArray jsonArray) {

        ArrayList<NotificationItem> notifications = new ArrayList<>();
        if ( jsonArray != null ) {
            try {
                // Stale rows are cleared only when the first page arrives with at least one item,
                // so an empty or later page leaves the database alone.
                if( jsonArray.length() > 0 && isFirstPage )
                    dbHelper.clearStale();

                for (int i = 0; i < jsonArray.length(); i++) {
                    NotificationItem item = parseNotification( jsonArray.getJSONObject( i ), "api" );
                    // Unsupported types are neither shown nor stored, and only increase
                    // skippedCount.
                    if (supportedTypes.contains(item.getType())) {
                        notifications.add(item);
                        try {
                            // Stores the item's id, has_seen, unixtime, a fixed "0", the escaped
                            // raw JSON of the row and "internal"; an id that is not an integer
                            // throws NumberFormatException, which reaches the outer catch and ends
                            // parsing of the remaining rows.
                            dbHelper.insertNotification(Integer.parseInt(item.getId()),
                                    item.getHasSeen(),
                                    item.getUnixTime(),
                                    "0",
                                    DatabaseUtils.sqlEscapeString(jsonArray.getJSONObject(i).toString()),
                                    "internal"
                            );
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                    } else
                        skippedCount++;
                }
            } catch (Exception e) {
                // Any failure inside the loop stops it, and the items collected so far are still
                // returned.
                e.printStackTrace();
            }
        }

        return notifications;
    }

    /**
     * Builds one item from a server or database row; source "dba" takes the read status from the
     * local database, any other source takes it from the row. Any exception stops filling fields,
     * and the partly filled item is still returned.
     */
    private NotificationItem parseNotification(JSONObject o, String source) {
        NotificationItem item = new NotificationItem();

        try {
            // The id must be set before has_seen, because the local read status is looked up by
            // this id.
            if (!o.isNull("id"))
                item.setId(o.getString("id"));

            if (!o.isNull("user_id"))
                item.setUserId(o.getString("user_id"));

            if (!o.isNull("has_seen")) {
                // The local status is looked up for both sources but used only for database rows,
                // so a click's local mark-read survives a reload from the database.
                String dbHas = dbHelper.getHasSeenStatus(item.getId());
                if(source.equals("dba")) // get hasSeen status from local database
                    item.setHasSeen(dbHas);
                else // use the server's value when item is from server
                    item.setHasSeen(o.getString("has_seen"));
            }

            if (!o.isNull("scheduled_on"))
                item.setScheduledOn((o.getString("scheduled_on")));

            if (!o.isNull("unixtime")) {
                item.setUnixTime(o.getString("unixtime"));
                // Example: rows with unixtime 100 and then 250 leave latestUnixTime at 250; a
                // later row with 180 does not lower it.
                if (Long.parseLong((o.getString("unixtime"))) > latestUnixTime)
                    latestUnixTime = Long.parseLong(
                            o.getString("unixtime"));
            }

            if (!o.isNull("message")) {

                // The message field holds JSON encoded as a string, so it is parsed a second time
                // here.
                JSONObject message = new JSONObject(
                        o.getString("message"));

                if (!message.isNull("type")) {
                    item.setType(message.getString("type"));
                    // getString throws when a key is missing, so a message without title,
                    // main_title or sub_title ends parsing at that point.
                    item.setTitle(message.getString("title"));
                    item.setMainTitle(message.getString("main_title"));
                    item.setSubTitle(message.getString("sub_title"));

                    // These types carry full event data, which parseEventData reads from the
                    // message's data field.
                    if (message.getString("type").equals("event-created") ||
                            message.getString("type").equals("event-reminder") ||
                            message.getString("type").equals("photo-shared") ||
                            message.getString("type").equals("friend-joined") ||
                            message.getString("type").equals("photo-share")) {

                        item.setEvent(parseEventData(message));
                    }
                    else if (message.getString("type").equals("new-follower")) {
                        // For new-follower, the user id from the message data overrides the row's
                        // top-level user_id.
                        JSONObject dat = new JSONObject(
                                message.getString("data"));
                        item.setUserId(dat.getString("user_id"));
                        item.setUserName(dat.getString("user_name"));
                    }
                    else if(message.getString("type").equals("your-event-added-to-curated-list")){

                        item.setSubTitle(message.getString("sub_title"));
                        item.setTitle(message.getString("title"));

                        // Both curated-list types read data as a JSON object; without an event_id
                        // the item has no event, which the click handler relies on to open
                        // nothing.
                        if(!message.getJSONObject("data").isNull("event_id")) {
                            NotificationEvent eventObj = new NotificationEvent();
                            eventObj.setEventId(message.getJSONObject("data").get("event_id").toString());
                            item.setEvent(eventObj);

                            // optString leaves the endpoint null when the field is missing.
                            // setEvent runs first, so the item keeps its event id anyway.
                            eventObj.setEndpoint(message.getJSONObject("data").optString("endpoint", null));

                        }
                    }
                    else if(message.getString("type").equals("curated-list-updated")){

                        item.setTitle(message.getString("title"));
                        item.setSubTitle(message.getString("sub_title"));


                        if(!message.getJSONObject("data").isNull("event_id")) {
                            NotificationEvent eventObj = new NotificationEvent();
                            eventObj.setEventId(message.getJSONObject("data").get("event_id").toString());
                            item.setEvent(eventObj);

                            eventObj.setEndpoint(message.getJSONObject("data").optString("endpoint", null));

                        }

                    }
                }


                // is_join is read for every message type, including those with no type field.
                if (!message.isNull("is_join"))
                    item.setIsJoin(message.getString("is_join"));
                // use the avatar if present, else the non-empty thumbnail url
                JSONObject dat = new JSONObject(message.getString("data"));
                // The avatar takes priority over the thumbnail, and the thumbnail is set only when
                // it is non-empty; otherwise thumbUrl is set to null.
                if (!dat.isNull("avatar"))
                    item.setAvatar(dat.getString("avatar"));
                else if (dat.getString("thumb_url") != null
                        && !dat.getString("thumb_url").equals(""))
                    item.setThumbUrl(dat.getString("thumb_url"));
                else
                    item.setThumbUrl(null);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Both getters read the current login session each time they are called, so a login or logout
     * takes effect on the next request.
     */
    private String getEmail() {
        return LoginSession.getInstance(this).getEmail();
    }

    private String getAeToken() {
        return LoginSession.getInstance(this).getAeToken();
    }

    /**
     * Copies the event fields from the message's data string into a NotificationEvent; fields are
     * set in order until the first missing one.
     */
    private NotificationEvent parseEventData(JSONObject message) {
        NotificationEvent eventObj = new NotificationEvent();
        JSONObject dat = null;

        try{
            dat = new JSONObject(message.getString("data"));

            // Each getString throws on a missing key, so a missing field leaves it and every later
            // field in this block unset.
            eventObj.setEventId(dat.getString("event_id"));
            eventObj.setEventName(dat.getString("eventname"));
            eventObj.setDescription(dat.getString("description"));
            eventObj.setAffiliateId(dat.getString("affiliate_id"));
            eventObj.setBannerUrl(dat.getString("banner_url"));
            eventObj.setBuyTicket(dat.getString("buy_ticket"));
            eventObj.setCategories(dat.getString("categories"));
            eventObj.setEndTime(dat.getString("end_time"));
            eventObj.setEventUrl(dat.getString("event_url"));
            eventObj.setFeatured(dat.getString("featured"));
            eventObj.setHashtag(dat.getString("hashtag"));
            eventObj.setHtml(dat.getString("html"));
            eventObj.setLabel(dat.getString("label"));
            eventObj.setLocation(dat.getString("location"));

            // Rows of type photo-shared are not expected to carry created_time, so it is read only
            // for the other event types.
            if (!message.getString("type")
                    .equals("photo-shared"))
                eventObj.setCreatedTime(dat.getString("created_time"));
            if ( !dat.isNull("profile_url") )
                eventObj.setProfileUrl(dat.getString("profile_url"));
            if( !dat.isNull("organizer_url") )
                eventObj.setOrganizerUrl(dat.getString("organizer_url"));
            if( !dat.isNull("user_name") )
                eventObj.setUserName(dat.getString("user_name"));
            if( !dat.isNull("organizer_name") )
                eventObj.setOrganizerName(dat.getString("organizer_name"));
            if( !dat.isNull("object") )
                eventObj.setObject(dat.getString("object"));

        }catch (JSONException e){
            e.printStackTrace();
        }

        // This second block runs even when the first stopped early, so these fields are filled
        // whenever they are present.
        try{
            eventObj.setOriginUrl(dat.getString("origin_url"));
            eventObj.setShareUrl(dat.getString("share_url"));
            eventObj.setStartTimeDisplay(dat.getString("start_time_display"));
            eventObj.setTags(dat.getString("tags"));
            eventObj.setThumbUrl(dat.getString("thumb_url"));
            eventObj.setVideoUrl(dat.getString("video_url"));

        }catch (JSONException e){
            e.printStackTrace();
        }



        return eventObj;
    }

    /**
     * Converts a NotificationEvent into the Event the detail screen takes; if parsing a time value
     * fails, the Event is returned with only the fields set before that point.
     */
    public Event toEvent(NotificationEvent eventObj) {
        Event event = new Event();
        try {
            event.setEventId(eventObj.getEventId());
            event.setEventName(eventObj.getEventName());

            event.setThumbUrl(eventObj.getAffiliateId());
            event.setShareUrl(eventObj.getOrganizerName());
            event.setBannerUrl(eventObj.getObject());

            event.setStartTimeDisplay(eventObj.getBuyTicket());

            event.setDescription(eventObj.getHashtag());

            // Long.parseLong throws on a null or non-numeric value, which skips every setter
            // below.
            event.setStartTime(Long.parseLong(eventObj.getBannerUrl()));
            event.setEndTime(Long.parseLong(eventObj.getCategories()));

            event.setLocation(eventObj.getHtml());

            event.setSummary(eventObj.getCreatedTime());
            event.setLabel(eventObj.getUserName());

            // Always sets featured to "false" when no earlier step threw.
            event.setFeatured("false");

        } catch (Exception e) {
            e.printStackTrace();

        }
        return event;
    }


    /**
     * Stores the clicked event in the recent-events table using a separate CalendarHelper;
     * failures are logged and never reach the click handler.
     */
    public void saveRecentEvent(Event event) {
        try {
            CalendarHelper dbHelper = new CalendarHelper(NotificationListX.this);
            String eventEndTime = String.valueOf(event.getEndTime());
            String eventStartTime = String.valueOf(event.getStartTime());

            if (eventStartTime != null)
                try {
                    // fall back to one day after the start time when there is no end time
                    if ("".equals(eventEndTime) || " ".equals(eventEndTime)
                            || eventEndTime == null)
                        eventEndTime = "" + (Long.parseLong(eventStartTime) +
                                (24 * 60 * 60));

                    // Example of the end-time fallback: a start time of 1000 seconds gives 1000 +
                    // 86400 = 87400.
                    dbHelper.addRecentEvent(
                            event.getEventId(), event.getEventName(),
                            event.getShareUrl(), event.getLocation(),
                            event.getBannerUrl(), event.getThumbUrl(),
                            event.getThumbUrlLarge(), event.getStartTimeDisplay(),
                            eventEndTime);


                } catch (Exception e) {
                    e.printStackTrace();
                }


        } catch (Exception e) {
            // Only a failure outside the inner try reaches this warning.
            AppLog.w(TAG, "failed to add event to recent event");
        }
    }

    /**
     * Deletes all stored items.
     */
    public class ClearDbTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs the database delete off the main thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            new CalendarHelper(NotificationListX.this).deleteAll();
            return null;
        }
    }

    /**
     * Loads stored items from SQLite and shows them.
     */
    private class LoadNotificationsTask extends AsyncTask<String, Void, ArrayList<NotificationItem>> {

        @Override
        protected ArrayList<NotificationItem> doInBackground(String... params) {
            // Set on the worker thread before any query, so onScroll sees it while the load runs.
            isLoadingFromDb = true;
            ArrayList<String> records = new ArrayList<>();
            ArrayList<NotificationItem> notifications = new ArrayList<>();
            try {
                // Recent records are loaded in both modes; opened from a notification, pending
                // items are loaded first and the recent records appended after them.
                records = dbHelper.loadRecentJson();

                if (fromNotification) {
                    notifications = dbHelper.loadPendingJson();

                    // de-serialize json to notifications array
                    for (String s : records) {
                        // Each stored record is decoded with NetworkUtils.decodeRecord before it
                        // is parsed as JSON; one bad record ends the loop, and items parsed so far
                        // are kept.
                        JSONObject o = new JSONObject(NetworkUtils.decodeRecord(s));
                        notifications.add(parseNotification(o, "dba"));
                    }
                } else {
                    for (String s : records) {
                        JSONObject o = new JSONObject(NetworkUtils.decodeRecord(s));
                        notifications.add(parseNotification(o, "dba"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            dbCount = records.size(); // if this becomes zero, then show 'no connectivity' empty text
            AppLog.d(TAG, "no of notifications in db " + dbCount);

            return notifications;
        }

        @Override
        protected void onPostExecute(ArrayList<NotificationItem> data) {
            // Delivers the loaded items to showLoaded on the main thread, where views may be
            // changed.
            showLoaded(data);
        }

        protected void showLoaded(ArrayList<NotificationItem> notifications) {
            super.onPostExecute(notifications);
            try {
                // A non-empty result replaces the list; an empty result leaves it as it is, so
                // items already fetched from the server are kept.
                if (notifications.size() > 0) {
                    NotificationListX.this.notifications.clear();
                    NotificationListX.this.notifications.addAll(notifications);
                    adapter.notifyDataSetChanged();
                } else if (dbCount == 0 && !NetworkUtils.isNetworkAvailable(NotificationListX.this)) {
                    // show 'no connectivity' text
                    try {
                        listView.removeFooterView(loadingFooter);
                        loadingImage.setVisibility(View.GONE);

                        noEventsText.setText("Couldn't Connect to the network.");
                        noEventsText.setVisibility(View.VISIBLE);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                // remove the loading footer when there are fewer items than a page
                if (fromNotification && notifications.size() < 10)
                    listView.removeFooterView(loadingFooter);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Cleared last so scroll paging and the server error text can resume once the database
            // result is applied.
            isLoadingFromDb = false;
        }

    }

}
