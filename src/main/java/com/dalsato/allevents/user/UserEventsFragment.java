/*
 * Shows one user's events in a list fed by paged POST requests. Each response's upcoming and past
 * arrays are parsed into Event objects labeled ATTENDING or ATTENDED and merged into one list,
 * upcoming first, which the adapter displays. The events list is shared by the adapter, the
 * response handler and parseEvents. prevAttendingCnt and prevAttendedCnt record how many of its
 * items form the upcoming head and the past tail, so each new page is spliced into the right
 * segment. The first load, made in onViewCreated, fills both segments, and the adapter's load-more
 * callback then requests the next page of one segment. A touch listener decides when the parent
 * may take over a drag, and a tap opens a detail screen for the chosen event.
 */
package com.dalsato.allevents.user;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment displays the events a user is attending or has attended.
 */

public class UserEventsFragment extends Fragment {

    /**
     * Bound by ButterKnife in onCreateView, together with noText, and set back to null in
     * onDestroyView.
     */
    @BindView(R.id.list_users_listview)
    ListView mListView;

    @BindView(R.id.list_users_alt_txt)
    TextView noText;

    private EventAdapterPage adapter;
    private Bundle arguments;
    /**
     * Backs the adapter, so the same instance is cleared and refilled on each response rather than
     * replaced. The upcoming segment comes first, then the past segment.
     */
    private ArrayList<Event> events;
    /**
     * Footer row shown while the first request is pending; every successful response removes it,
     * while errors leave it in place.
     */
    private View loadingView;
    private String viewType;
    /**
     * page counts responses that brought events; mAttendingPage and mAttendedPage are the page
     * numbers sent as row when more upcoming or past events are requested.
     */
    private int page = 0, mAttendingPage = 0, mAttendedPage = 0;
    private String userName = "";
    private String noEventsMessage;
    /**
     * Position of the last ACTION_DOWN, used to tell a horizontal drag from a vertical one.
     */
    private float touchDownX;
    private float touchDownY;
    Unbinder binding;
    /**
     * Limit the featured mark to the first event of each segment across all pages, since
     * parseEvents sets it only while the matching flag is false.
     */
    private boolean isAttendingSet = false;
    private boolean isAttendedSet = false;
    /**
     * True until the adapter first asks for more; while it is true, parseEvents takes both the
     * upcoming and past arrays whatever type is passed. It is not saved, so a recreated fragment
     * starts with it true.
     */
    private boolean atStart = true;
    /**
     * Set by the scroll listener while the list flings and read on ACTION_DOWN to stop the fling.
     */
    private boolean flinging = false;
    /**
     * Sizes of the upcoming head and the past tail of events; for example, with 20 and 5 the list
     * holds 25 items, and indices 20 to 24 are past events.
     */
    private int prevAttendingCnt = 0, prevAttendedCnt = 0;
    /**
     * Copied from the activity's intent extra; when true, a tap resets the stored preference of
     * the same name.
     */
    private boolean shouldDestroyProfile = false;

    public UserEventsFragment() {
    }


    /**
     * Arguments are stored as char sequences; onViewCreated reads view, user_name and user_id back
     * with toString, so each must be non-null.
     */
    public static UserEventsFragment newInstance(CharSequence type, String user_id, String view, String user_name) {

        Bundle bundle = new Bundle();
        bundle.putCharSequence("title", type);
        bundle.putCharSequence("user_id", user_id);
        bundle.putCharSequence("view", view);
        bundle.putCharSequence("user_name", user_name);

        UserEventsFragment fragmentFirst = new UserEventsFragment();
        fragmentFirst.setArguments(bundle);

        return fragmentFirst;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the list and every paging counter so onViewCreated can restore them instead of
        // reloading; atStart and flinging are not saved.
        outState.putSerializable("data", events);
        outState.putInt("page", page);
        outState.putInt("mAttendingPage", mAttendingPage);
        outState.putInt("mAttendedPage", mAttendedPage);
        outState.putBoolean("isAttendedSet", isAttendedSet);
        outState.putBoolean("isAttendingSet", isAttendingSet);
        outState.putInt("prevAttending", prevAttendingCnt);
        outState.putInt("prevAttended", prevAttendedCnt);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_users_tab, container, false);
        binding = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Requests are tagged with this fragment in loadEvents, so this drops any that are still
        // queued or running.
        if (getActivity() != null)
            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets mListView and noText to null; they are bound again by the next onCreateView.
        binding.unbind();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        arguments = getArguments();

        if (arguments != null) {
            viewType = arguments.getCharSequence("view").toString();
            userName = arguments.getCharSequence("user_name").toString();
        }

        // Any exception from reading the activity's intent is printed, and the flag stays false.
        try {
            shouldDestroyProfile = getActivity().getIntent().getBooleanExtra("shouldUserProfileDestroy", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On restore, the saved list and counters are used and no request is made below; on a
        // fresh start, every counter is reset.
        if (savedInstanceState != null) {
            events = (ArrayList<Event>) savedInstanceState.getSerializable("data");

            page = savedInstanceState.getInt("page");
            mAttendingPage = savedInstanceState.getInt("mAttendingPage");
            mAttendedPage = savedInstanceState.getInt("mAttendedPage");

            prevAttendingCnt = savedInstanceState.getInt("prevAttending");
            prevAttendedCnt = savedInstanceState.getInt("prevAttended");

            isAttendedSet = savedInstanceState.getBoolean("isAttendedSet");
            isAttendingSet = savedInstanceState.getBoolean("isAttendingSet");

            super.onSaveInstanceState(savedInstanceState);

        } else {

            events = new ArrayList<>();
            page = 0;
            atStart = true;
            prevAttendingCnt = 0;
            prevAttendedCnt = 0;
            isAttendedSet = false;
            isAttendingSet = false;
        }

        // The font is read from the app's assets on each view creation and applied to the message
        // text.
        Typeface mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNova-Regular.otf");

        // Added before setAdapter, so it shows at the bottom of the list until a response removes
        // it.
        loadingView = getActivity().getLayoutInflater().inflate(R.layout.item_loading, mListView, false);
        if (loadingView != null)
            mListView.addFooterView(loadingView);

        adapter = new EventAdapterPage(getActivity().getApplicationContext(), events);
        mListView.setAdapter(adapter);

        // The matching page number is advanced before the request, so the first load-more of
        // upcoming events sends row 1 after the initial row 0.
        adapter.setOnLoadMoreListener(new EventAdapterPage.OnLoadMoreListener() {
            @Override
            public void onLoadMore(String type) {
                // From now on, parseEvents only adds to the segment named by type.
                atStart = false;
                if (type.equals("ATTENDING")) {
                    mAttendingPage++;
                    loadEvents(viewType, mAttendingPage + "", arguments.getCharSequence("user_id").toString(), type);
                } else {
                    mAttendedPage++;
                    loadEvents(viewType, mAttendedPage + "", arguments.getCharSequence("user_id").toString(), type);
                }
            }
        });


        // Only a fresh start with a stored email loads here. Type 1 matches neither segment name,
        // but atStart is true, so both arrays are parsed.
        if (savedInstanceState == null && getUserEmail() != null) {
            System.out.println("calling asynctask for the first time");
            loadEvents(viewType, "0", arguments.getCharSequence("user_id").toString(), "1");
        }

        noText.setTypeface(mediumFont);
        if (noText.getVisibility() == View.VISIBLE)
            noText.setVisibility(View.GONE);
        //Following code checks if the scroll is vertical or horizontal
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // By default the parent is asked not to intercept; the move branch below lifts
                // that for horizontal drags and for drags the list should not keep.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        touchDownX = event.getX();
                        touchDownY = event.getY();

                        // A touch during a fling stops the fling and returns false. Otherwise true
                        // is returned, which keeps the list's own touch handling from seeing this
                        // down event.
                        if (flinging) {
                            flinging = false;
                            cancelFling(mListView);
                            return false;
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getX();
                        float moveY = event.getY();

                        float diffX = touchDownX - moveX;
                        float diffY = touchDownY - moveY;

                        // Example: down at (100,100) and a move to (160,110) give diffX -60 and
                        // diffY -10; 60 outweighs 10, so the drag counts as horizontal and the
                        // parent may take it.
                        if (Math.abs(diffX) > Math.abs(diffY)) {
                            // Horizontal scroll

                            v.getParent().requestDisallowInterceptTouchEvent(false);

                        } else {
                            // Vertical scroll

                            if (moveY - touchDownY > 0.0) // DOWN
                            {

                                // Dragging down with the first row at the top edge means the list
                                // cannot scroll further up, so the parent gets the gesture.
                                if (isListAtTop()) {
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                } else {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                }

                            } else if (moveY - touchDownY < 0.0) // UP
                            {
                                // Reads a static flag of UserProfile; only while it is true does
                                // the list keep an upward drag.
                                if (UserProfile.atBottom) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                } else {
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                }
                            }

                        }
                        break;
                }
                return false;
            }
        });
        //Following code tracks whether the list is flinging
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // True only in the fling state; touch scrolling and idle both set it to false.
                flinging = scrollState == SCROLL_STATE_FLING && scrollState != SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, final View v, int position, long arg3) {
                // The footer row's position equals events.size(), so tapping it throws
                // IndexOutOfBoundsException, which is caught and ignored.
                try {
                    ArrayList<Event> list = new ArrayList<>();
                    list.add(events.get(position));

                    if (shouldDestroyProfile) {

                        PrefsHelper.putBoolean(getActivity(), "shouldUserProfileDestroy", false);
                    }

                    // The detail screen receives a one-item list holding the tapped event,
                    // together with its position in the full list.
                    Intent intent = new Intent(getActivity(), EventDetailSinglePage.class);
                    intent.putExtra("position", position);
                    intent.putParcelableArrayListExtra("eventListData", list);
                    getActivity().startActivity(intent);

                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * True when no rows are laid out or when the first visible child's top sits at the list's top
     * edge.
     */
    private boolean isListAtTop() {
        if (mListView.getChildCount() == 0) return true;
        return mListView.getChildAt(0).getTop() == 0;
    }

    /**
     * row is the page number as text, and type selects which segment parseEvents extends.
     * Responses and errors are handled in Volley callbacks after this method returns.
     */
    public void loadEvents(String view, String row, String user_id, final String type) {


        view = view.trim();
        final String viewType = view;

        BuggyFile mBuggyFile = new BuggyFile();
        // The POST target URL is whatever composeString(31) returns.
        String base_api = mBuggyFile.composeString(31);


        noEventsMessage = userName + " has not attended any event yet.";

        // This page size of 20 is the same bound parseEvents uses to recognise a short, final
        // page.
        String countToDisplay = "20";

        Map<String, String> postParam = new HashMap<>();
        postParam.put("user_id", user_id);
        postParam.put("count", countToDisplay);
        postParam.put("row", row);
        postParam.put("email", getUserEmail());

        JSONObject jsonObject = new JSONObject(postParam);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, base_api, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ArrayList<Event> listEvents = null;
                try {
                    // data is turned into text and parsed again as an object; a missing field or
                    // malformed text leaves listEvents null.
                    listEvents = parseEvents(new JSONObject(response.get("data") + ""), type);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (listEvents != null) {

                    // evaluate events count

                    if (listEvents.size() > 0) {
                        // parseEvents already returned the earlier items of both segments together
                        // with the new page, so the list is replaced rather than appended to.
                        events.clear();
                        //Adding events to final list
                        events.addAll(listEvents);
                        //Incrementing the page count
                        page++;
                        adapter.notifyDataSetChanged();

                        if (mListView.getFooterViewsCount() > 0) {
                            mListView.removeFooterView(loadingView);
                        }

                    } else {
                        // With no new events, the free and promoted flags of one item are reset to
                        // false. That item is the end of the upcoming segment in the Following
                        // view once that segment has items, and otherwise the last item.
                        if (events.size() > 0) {

                            if (viewType.equals("Following") && prevAttendingCnt > 0) {
                                events.get(prevAttendingCnt - 1).setFree("false");
                                events.get(prevAttendingCnt - 1).setPromoted("false");
                            } else {
                                events.get(events.size() - 1).setFree("false");
                                events.get(events.size() - 1).setPromoted("false");
                            }
                            adapter.notifyDataSetChanged();

                        }

                        if (mListView.getFooterViewsCount() > 0) {
                            mListView.removeFooterView(loadingView);
                        }
                    }
                } else {
                    if (events.size() > 0) {

                        if (viewType.equals("Following") && prevAttendingCnt > 0) {
                            events.get(prevAttendingCnt - 1).setFree("false");
                            events.get(prevAttendingCnt - 1).setPromoted("false");
                        } else {
                            events.get(events.size() - 1).setFree("false");
                            events.get(events.size() - 1).setPromoted("false");
                        }
                        adapter.notifyDataSetChanged();

                    }
                    if (mListView.getFooterViewsCount() > 0) {
                        mListView.removeFooterView(loadingView);
                    }
                }

                // With nothing to show, the list is hidden and the message naming the user is
                // shown.
                if (events.size() == 0) {

                    if (noText.getVisibility() == View.GONE) {
                        noText.setVisibility(View.VISIBLE);
                        noText.setText(noEventsMessage);
                    }

                    if (mListView.getVisibility() == View.VISIBLE) {
                        mListView.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors change the screen only when nothing has been loaded; NetworkUtils picks
                // the text.
                if (events.size() == 0) {
                    noText.setText(NetworkUtils.getErrorMessage(error));
                    noText.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }
        });
        // Timeout of 50000 ms, up to 3 retries and a backoff multiplier of 1.0.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                3,
                1.0f));
        // The tag lets onDestroy cancel this request.
        jsonRequest.setTag(this);
        RequestManager.getInstance(getActivity()).addToRequestQueue(jsonRequest);
    }

    /**
     * Returns the full new list: the kept upcoming head, new upcoming items when that segment is
     * loaded, then the kept past tail and new past items. It reads events and updates the counts
     * and featured flags, so it must run before events is replaced.
     */
    private ArrayList<Event> parseEvents(JSONObject jObj, String type) {

        // Temporary lists holding the upcoming and past events
        ArrayList<Event> mList = new ArrayList<>();
        ArrayList<Event> tmpUpcoming = new ArrayList<>();
        ArrayList<Event> tmpPost = new ArrayList<>();
        // status carries across both loops, so only the first event of each array reaches the
        // featured check, and it is featured only if its segment has no featured event yet.
        String status = "1";
        mList.clear();
        tmpUpcoming.clear();
        tmpPost.clear();

        try {

            try {
                JSONArray jsonArrUpcoming = jObj.getJSONArray("upcoming");
                // Keeps the existing upcoming head; for example, the first 20 items when
                // prevAttendingCnt is 20.
                if (prevAttendingCnt != 0) {
                    tmpUpcoming.addAll(events.subList(0, prevAttendingCnt));
                }

                if (atStart || type.equals("ATTENDING")) {

                    // The old last item loses its free mark because more items will follow it.
                    if (jsonArrUpcoming.length() > 0 && tmpUpcoming.size() > 0) {

                        tmpUpcoming.get(tmpUpcoming.size() - 1).setFree("false");
                        tmpUpcoming.get(tmpUpcoming.size() - 1).setPromoted("false");
                    }


                    for (int j = 0; j < jsonArrUpcoming.length(); j++) {
                        Event event = new Event();
                        JSONObject jsonObj = jsonArrUpcoming.getJSONObject(j);
                        event.setEventId(jsonObj.getString("event_id"));
                        event.setEventName(jsonObj.getString("eventname"));
                        event.setThumbUrl(jsonObj.getString("thumb_url"));
                        event.setStartTime(jsonObj.getLong("start_time"));
                        event.setStartTimeDisplay(jsonObj.getString("start_time_display"));
                        event.setLocation(jsonObj.getString("location"));
                        // venue is JSON text that is parsed again for city, latitude and
                        // longitude; any missing key throws and skips the rest of this array.
                        event.setSummary(new JSONObject(jsonObj.getString("venue")).getString("city"));
                        event.setLatitude(new JSONObject(jsonObj.getString("venue")).getString("latitude"));
                        event.setLongitude(new JSONObject(jsonObj.getString("venue")).getString("longitude"));
                        event.setLabel(jsonObj.getString("label"));
                        event.setShareUrl(jsonObj.getString("share_url"));
                        // The label read above is replaced by the segment name.
                        event.setLabel("ATTENDING");

                        if (status.equals("ATTENDING")) {
                            event.setFeatured("false");
                        } else {
                            if (!isAttendingSet) {
                                event.setFeatured("true");
                                isAttendingSet = true;
                            } else {
                                event.setFeatured("false");
                            }
                            status = "ATTENDING";
                        }

                        // Only the new last item is marked free. A page of 20 keeps that mark,
                        // while a shorter page clears it below; for example, 7 items leave no free
                        // mark.
                        if (j == jsonArrUpcoming.length() - 1) {
                            event.setFree("true");
                        } else {
                            event.setFree("false");
                        }

                        event.setPromoted("false");

                        if (!jsonObj.isNull("thumb_url_large")) {
                            event.setThumbUrlLarge(jsonObj.getString("thumb_url_large"));
                        }

                        tmpUpcoming.add(event);
                    }

                    if (jsonArrUpcoming.length() < 20 && jsonArrUpcoming.length() >= 0 && tmpUpcoming.size() > 0) {
                        tmpUpcoming.get(tmpUpcoming.size() - 1).setFree("false");
                    }

                    // Grows by the array length, which may be zero; it stays unchanged when this
                    // segment is skipped.
                    prevAttendingCnt += jsonArrUpcoming.length();
                }

            } catch (JSONException e) {
                // A missing upcoming array skips only the upcoming part; past events are still
                // parsed.
                e.printStackTrace();
            }


            try {
                JSONArray jsonArrPost = jObj.getJSONArray("past");
                if (prevAttendedCnt != 0) {
                    // Keeps the existing past tail, which is the last prevAttendedCnt items of
                    // events.
                    tmpPost.addAll(events.subList(events.size() - prevAttendedCnt, events.size()));
                }

                // Past events are taken on the first load or when type is ATTENDED.
                if (atStart || type.equals("ATTENDED")) {

                    if (jsonArrPost.length() > 0 && tmpPost.size() > 0) {

                        tmpPost.get(tmpPost.size() - 1).setFree("false");
                        tmpPost.get(tmpPost.size() - 1).setPromoted("false");
                    }

                    for (int j = 0; j < jsonArrPost.length(); j++) {
                        JSONObject jsonObj = jsonArrPost.getJSONObject(j);
                        Event event = new Event();
                        event.setEventId(jsonObj.getString("event_id"));
                        event.setEventName(jsonObj.getString("eventname"));
                        event.setThumbUrl(jsonObj.getString("thumb_url"));
                        event.setStartTime(jsonObj.getLong("start_time"));
                        event.setStartTimeDisplay(jsonObj.getString("start_time_display"));
                        event.setLocation(jsonObj.getString("location"));
                        event.setSummary(new JSONObject(jsonObj.getString("venue")).getString("city"));
                        event.setLatitude(new JSONObject(jsonObj.getString("venue")).getString("latitude"));
                        event.setLongitude(new JSONObject(jsonObj.getString("venue")).getString("longitude"));
                        event.setLabel(jsonObj.getString("label"));
                        event.setShareUrl(jsonObj.getString("share_url"));
                        event.setLabel("ATTENDED");

                        if (status.equals("ATTENDED")) {
                            event.setFeatured("false");
                        } else {
                            if (!isAttendedSet) {
                                event.setFeatured("true");
                                isAttendedSet = true;
                            } else {
                                event.setFeatured("false");
                            }
                            status = "ATTENDED";
                        }

                        if (j == jsonArrPost.length() - 1) {
                            event.setFree("true");
                        } else {
                            event.setFree("false");
                        }

                        if (!jsonObj.isNull("thumb_url_large")) {
                            event.setThumbUrlLarge(jsonObj.getString("thumb_url_large"));
                        }

                        event.setPromoted("false");
                        tmpPost.add(event);
                    }

                    if (jsonArrPost.length() < 20 && jsonArrPost.length() >= 0 && tmpPost.size() > 0) {
                        tmpPost.get(tmpPost.size() - 1).setFree("false");
                    }
                    prevAttendedCnt += jsonArrPost.length();

                }

                // Reached only when the past array parsed; otherwise mList stays empty and the
                // caller treats the result as no new events.
                mList.addAll(tmpUpcoming);
                mList.addAll(tmpPost);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            // Any exception caught here also returns the empty list, since items are added only at
            // the very end.
            e.printStackTrace();
        }


        return mList;
    }

    /**
     * Returns null when no email is stored, which stops the initial load in onViewCreated.
     */
    private String getUserEmail() {
        LoginSession loginSession = LoginSession.getInstance(getActivity());
        return loginSession.getEmail();
    }


    /**
     * Reaches AbsListView's private mFlingRunnable by reflection and calls its endFling. If the
     * field or method is not found, the exception is printed and the fling continues.
     */
    private void cancelFling(AbsListView mAbsListView) {
        try {
            Field flingRunnableField = AbsListView.class.getDeclaredField("mFlingRunnable");
            flingRunnableField.setAccessible(true);
            Object flingRunnable = flingRunnableField.get(mAbsListView);
            if (flingRunnable != null) {
                Method endFlingMethod = Class.forName("android.widget.AbsListView$FlingRunnable").
                        getDeclaredMethod("endFling");
                endFlingMethod.setAccessible(true);
                endFlingMethod.invoke(flingRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
