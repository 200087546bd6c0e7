package com.dalsato.allevents.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.EventListAdapter;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.preferences.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The event list of EventListX: a header with the category and date labels (they open the tag
 * drawer and the calendar), and the events of the city for the current tag, keyword and dates
 * (route 63), 20 at a time, the next page loading when the list is scrolled to its end. EventListX
 * drives it through loadEvents and the fields it sets directly.
 */
public class EventListFragment extends Fragment {

    private static final int ROWS = 20;

    TextView categoryLabel;
    TextView emptyText;
    ListView eventListView;
    View footerView;
    final ArrayList<Event> eventList = new ArrayList<>();
    EventListAdapter eventAdapter;
    /**
     * What the current list was asked for: "noTag2" for a tag picked in the drawer, "null" for a
     * keyword or a date search.
     */
    String tagState = "null";
    String tagQuery;
    String city;
    /** Dates as "Y-M-D" (no zero padding), "0" for none. */
    String startDate = "0", endDate = "0";

    private EventListX activity;
    private TextView dateLabel;
    private String categoryName, dateRange;
    private boolean fromNotification;
    private boolean loading, endOfList;
    private String searchQuery, categoryFilter, dateFilter, priceFilter;
    private int page;
    private int generation;

    public EventListFragment() {
    }

    public EventListFragment(EventListX activity, String city, String categoryFilter, String tagQuery, String dateFilter,
                             String priceFilter, int pageOffset, String categoryName, int ageFilterMin, int priceFilterMax,
                             int priceFilterMin, int timeFilter, int distanceFilter, int ageFilterMax, String dateRange,
                             boolean fromNotification) {
        this.activity = activity;
        this.city = city;
        this.categoryFilter = categoryFilter;
        this.tagQuery = tagQuery;
        this.dateFilter = dateFilter;
        this.priceFilter = priceFilter;
        this.page = pageOffset;
        this.categoryName = categoryName;
        this.dateRange = dateRange;
        this.fromNotification = fromNotification;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_list, container, false);
        categoryLabel = (TextView) view.findViewById(R.id.event_list_category);
        dateLabel = (TextView) view.findViewById(R.id.event_list_date);
        emptyText = (TextView) view.findViewById(R.id.event_list_empty);
        eventListView = (ListView) view.findViewById(R.id.event_list_view);
        footerView = inflater.inflate(R.layout.item_loading, eventListView, false);
        categoryLabel.setText(categoryName);
        dateLabel.setText(dateRange);
        categoryLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setDrawerOpen(true);
            }
        });
        dateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openCalendar();
            }
        });
        eventAdapter = new EventListAdapter(getActivity(), eventList);
        // The footer shows while the first page loads; it is added before the adapter is set.
        eventListView.addFooterView(footerView);
        eventListView.setAdapter(eventAdapter);
        eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= eventList.size()) {
                    return;
                }
                ArrayList<Event> events = new ArrayList<>();
                events.add(eventList.get(position));
                if (fromNotification) {
                    PrefsHelper.putBoolean(getActivity(), "shouldEventListXDestroy", false);
                }
                Intent intent = new Intent(getActivity(), EventDetailSinglePage.class);
                intent.putExtra("position", 0);
                intent.putParcelableArrayListExtra("eventListData", events);
                startActivity(intent);
            }
        });
        eventListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!loading && !endOfList && eventList.size() > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (eventListView.getFooterViewsCount() == 0) {
                        eventListView.addFooterView(footerView);
                    }
                    loadEvents(searchQuery, categoryFilter, tagQuery, dateFilter, priceFilter, page + 1);
                }
            }
        });
        return view;
    }

    /**
     * Loads one page of events. Page 0 replaces the list; a later page is appended, and an empty
     * page ends the paging. searchQuery is the city query; a tagQuery in double quotes is a keyword
     * phrase, "0" means all, anything else a category.
     */
    public void loadEvents(String searchQuery, String categoryFilter, String tagQuery, String dateFilter, String priceFilter,
                           final int pageOffset) {
        this.searchQuery = searchQuery;
        this.categoryFilter = categoryFilter;
        this.tagQuery = tagQuery;
        this.dateFilter = dateFilter;
        this.priceFilter = priceFilter;
        final int request = pageOffset == 0 ? ++generation : generation;
        loading = true;
        if (pageOffset == 0) {
            endOfList = false;
            emptyText.setVisibility(View.GONE);
        }
        JSONObject jsonBody = new JSONObject();
        HashMap<String, String> params = new HashMap<>();
        try {
            put(jsonBody, params, "city", searchQuery);
            put(jsonBody, params, "ids", "0");
            put(jsonBody, params, "sdate", startDate);
            put(jsonBody, params, "edate", endDate);
            put(jsonBody, params, "page", "" + pageOffset);
            put(jsonBody, params, "type", "json");
            put(jsonBody, params, "rows", "" + ROWS);
            if (tagQuery != null && tagQuery.startsWith("\"")) {
                put(jsonBody, params, "keywords", tagQuery);
            } else if (tagQuery != null && !tagQuery.equals("0") && !tagQuery.isEmpty()) {
                put(jsonBody, params, "category", tagQuery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        new ApiRequest(getActivity(), new ApiRequest.EventSearchCallback() {
            @Override
            public void onSuccess(int status, JSONObject response, String cacheKey) {
                if (!isAdded() || request != generation) {
                    return;
                }
                ArrayList<Event> events = new ArrayList<>();
                JSONArray data = response.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    try {
                        events.add(new Event(data.getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (pageOffset == 0) {
                    eventList.clear();
                }
                eventList.addAll(events);
                eventAdapter.notifyDataSetChanged();
                page = pageOffset;
                endOfList = events.size() < ROWS;
                finishLoad();
            }

            @Override
            public void onError(int status, String message, String cacheKey) {
                if (!isAdded() || request != generation) {
                    return;
                }
                if (pageOffset == 0) {
                    eventList.clear();
                    eventAdapter.notifyDataSetChanged();
                    emptyText.setText(message);
                }
                endOfList = true;
                finishLoad();
            }
        }).execute(jsonBody, params);
    }

    private void finishLoad() {
        loading = false;
        if (eventListView.getFooterViewsCount() > 0) {
            eventListView.removeFooterView(footerView);
        }
        // The empty text keeps what EventListX last set for this search.
        eventListView.setVisibility(eventList.isEmpty() ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(eventList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static void put(JSONObject body, HashMap<String, String> params, String key, String value) throws Exception {
        body.put(key, value);
        params.put(key, value);
    }

    /** Keeps the tag for the next pages; a keyword search no longer shows a category. */
    public void updateTagQuery(String tagQuery) {
        this.tagQuery = tagQuery;
        if (tagState.equals("null")) {
            categoryLabel.setText(categoryName);
        }
    }

    /**
     * The calendar's range: the label shows filterDate, and the list reloads from page 0. An end
     * date of 0/0/0 means the start day alone.
     */
    public void applyDateRange(int sDay, int sMonth, int sYear, int eDay, int eMonth, int eYear, String filterDate) {
        startDate = sYear + "-" + sMonth + "-" + sDay;
        if (eDay == 0 && eMonth == 0 && eYear == 0) {
            endDate = startDate;
        } else {
            endDate = eYear + "-" + eMonth + "-" + eDay;
        }
        dateLabel.setText(filterDate);
        tagState = "null";
        eventList.clear();
        eventAdapter.notifyDataSetChanged();
        if (eventListView.getFooterViewsCount() == 0) {
            eventListView.addFooterView(footerView);
        }
        emptyText.setText(getString(R.string.no_events_found));
        loadEvents(searchQuery, categoryFilter, tagQuery, dateFilter, priceFilter, 0);
    }

    /** The calendar was closed without a choice: the label goes back to the range in force. */
    public void onCalendarCancelled() {
        if (startDate.equals("0")) {
            dateLabel.setText(dateRange);
        }
    }
}
