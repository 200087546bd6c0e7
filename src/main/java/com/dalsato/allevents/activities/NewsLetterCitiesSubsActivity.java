/*
 * Shows the signed-in user's newsletter city subscriptions and lets them add cities from live
 * search suggestions or remove them row by row. onCreate wires the views and, when online, calls
 * loadSubscriptions, whose callback fills subscribedCities, the list that CityListAdapter reads by
 * reference. Typing more than two trimmed characters sends a tagged Volley request through
 * searchCities. parseSuggestions turns the reply into maps held in suggestionData, which backs the
 * SimpleAdapter. Tapping a suggestion runs subscribeCity, and a row's remove button reaches
 * onResult(position). Both paths send a FollowTask, then rewrite the count label and switch the
 * list, error text and count between shown and hidden.
 */
package com.dalsato.allevents.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.detailview.FollowCallback;
import com.dalsato.allevents.detailview.FollowTask;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.helper.NetworkChecker;
import com.dalsato.allevents.helpers.LoadingDialog2;
import com.dalsato.allevents.model.SubscribedCity;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsLetterCitiesSubsActivity extends AppCompatActivity implements DialogResultListener {

    /**
     * Shared by reference with cityAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<SubscribedCity> subscribedCities;
    /**
     * Backs suggestionsAdapter by reference, so each new search result is copied in with clear and
     * addAll instead of assigning a new list.
     */
    private List<HashMap<String, String>> suggestionData;

    private TextView errorText;
    private EditText cityInput;
    private TextView followingCountText;
    private ListView subscribedList;
    private ListView suggestionsList;

    private NetworkChecker connectivityChecker;
    private LoadingDialog2 loadingHelper;

    private CityListAdapter cityAdapter;
    private SimpleAdapter suggestionsAdapter;

    /**
     * Tag put on every suggestion request so that cancelAll can drop pending ones on each
     * keystroke and when the clear icon is tapped.
     */
    private final String suggestionTag = "citySuggestions";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsletter_subscription);
        setupToolbar();

        subscribedCities = new ArrayList<>();
        suggestionData = new ArrayList<>();
        loadingHelper = LoadingDialog2.getInstance();
        connectivityChecker = new NetworkChecker(this);

        subscribedList = (ListView) findViewById(R.id.list_cities_listview);
        suggestionsList = (ListView) findViewById(R.id.listview_sugg_subscribe);
        followingCountText = (TextView) findViewById(R.id.txt_following_count_cities);
        errorText = (TextView) findViewById(R.id.txt_error_not_cities);
        // Shows a count of zero until loadSubscriptions returns the real list.
        followingCountText.setText(String.format(getString(R.string.you_are_currently_following_6_city), "0"));
        cityInput = (EditText) findViewById(R.id.edt_city_following);

        // Only the "city" and "detail" keys of each map are shown in the row; the other keys stay
        // in the map and are read when the row is tapped.
        suggestionsAdapter = new SimpleAdapter(getApplicationContext(), this.suggestionData,
                R.layout.autosearch_row_city_sugg,
                new String[]{"city", "detail" },
                new int[]{R.id.auto_text_city_sugg, R.id.auto_text_detail_sugg});
        // The activity is passed as the DialogResultListener, so a tap on a row's remove button
        // calls onResult with that row's position.
        cityAdapter = new CityListAdapter(this, subscribedCities, this);

        // set adapters to views
        subscribedList.setAdapter(cityAdapter);
        suggestionsList.setAdapter(suggestionsAdapter);

        // The input starts with no clear icon; onTextChanged adds one once the text is longer than
        // two characters.
        cityInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    // Emptying the input fires onTextChanged, which cancels pending suggestion
                    // requests and hides the list because the length drops to zero.
                    cityInput.setText("");
                    hideKeyboard();
                    setViewVisible(suggestionsList,false);
                    // Duplicates are found by comparing the suggestion's "query" value with each
                    // subscribed city's query; only an index of -1 goes on to subscribe.
                    if(indexOfCity(subscribedCities, suggestionData.get(position).get("query")) == -1) {
                        // The subscribe call runs 300 ms later and reads suggestionData again at
                        // that point, after the keyboard has been hidden.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                subscribeCity(suggestionData.get(position).get("city"), suggestionData.get(position).get("query"), suggestionData.get(position).get("region_code"), suggestionData.get(position).get("country"));
                            }
                        }, 300);
                    }
                    else{
                        Toast.makeText(NewsLetterCitiesSubsActivity.this,"You are already following "+suggestionData.get(position).get("city"), Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Cancels any request from an earlier keystroke so that its reply is not
                    // delivered and cannot overwrite the newer suggestions.
                    RequestManager.getInstance(NewsLetterCitiesSubsActivity.this).getRequestQueue().cancelAll(suggestionTag);

                    String phrase = s.toString().trim();
                    // The trimmed phrase must be at least three characters to search; for example
                    // "Rom" sends a request, while "Ro" only hides the list.
                    if (phrase.length() > 2) {
                        searchCities(phrase);
                    } else {
                        setViewVisible(suggestionsList, false);
                    }

                    // Uses the untrimmed length, so "  a" shows the clear icon even though the
                    // trimmed phrase is too short to search.
                    if (s.length() > 2)
                        cityInput.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                AppCompatResources.getDrawable(NewsLetterCitiesSubsActivity.this, R.drawable.ic_clear_gray_24), null);
                    else
                        cityInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        cityInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // touch released on the clear icon at the right edge
                        if (event.getRawX() >= (cityInput.getRight() - cityInput.getCompoundDrawables()[2].getBounds().width())) {
                            RequestManager.getInstance(NewsLetterCitiesSubsActivity.this).getRequestQueue().cancelAll(suggestionTag);
                            cityInput.setText("");
                            hideKeyboard();
                            setViewVisible(suggestionsList, false);
                            // Returning true consumes the tap on the icon, so the EditText does
                            // not also move the cursor or take focus.
                            return true;
                        }
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                return false;
            }
        });

        try{
            if(connectivityChecker.isConnected()){
                loadSubscriptions();
            }
            else{
                Toast.makeText(NewsLetterCitiesSubsActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                // Without a connection the screen closes at once, because nothing can be shown
                // without the server list.
                finish();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Shows a progress dialog and sends a FollowTask with 1, the user token, "city" and the slug.
     * On success, the dialog switches to a success state after 300 ms. After a further 1500 ms it
     * closes and the city is added to the local list without reloading from the server. On
     * failure, the dialog closes and a toast is shown.
     */
    private void subscribeCity(final String city, final String slug, final String regcode, final String country)
    {
        try{
            if(connectivityChecker.isConnected()){
                final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                dialog.setTitleText("Loading");
                dialog.getProgressHelper().setBarColor(ContextCompat.getColor(this, R.color.success_stroke_color));
                dialog.show();
                // Making the dialog non-cancelable keeps the user from dismissing it while the
                // request is running.
                dialog.setCancelable(false);

                new FollowTask(this, 1, getUserToken(), "city", slug, new FollowCallback() {
                    @Override
                    public void onResult(final boolean isSuccess) {
                        if(dialog != null){
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if(isSuccess) {
                                        dialog.setTitleText("Subscribed!").setConfirmText("OK").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                        // The confirm button is hidden because the dialog closes
                                        // itself on a timer.
                                        dialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                if (dialog != null) dialog.dismiss();
                                                // The slug is stored as the city's query, so a later
                                                // tap on the same suggestion is caught by
                                                // indexOfCity.
                                                subscribedCities.add(new SubscribedCity(city, country, slug, regcode));
                                                cityAdapter.notifyDataSetChanged();
                                                // A count of one uses the singular string, and any
                                                // other count uses the plural; for example, a list
                                                // of 3 formats "3" into the cities string.
                                                if (subscribedCities.size() == 1) {
                                                    followingCountText.setText(String.format(getString(R.string.you_are_currently_following_6_city), String.valueOf(subscribedCities.size())));
                                                } else {
                                                    followingCountText.setText(String.format(getString(R.string.you_are_currently_following_6_cities), String.valueOf(subscribedCities.size())));
                                                }
                                                setViewVisible(subscribedList, true);
                                                setViewVisible(errorText, false);
                                                setViewVisible(followingCountText, true);
                                            }
                                        }, 1500);
                                    }
                                    else{
                                        if(dialog != null) dialog.dismiss();
                                        Toast.makeText(NewsLetterCitiesSubsActivity.this, R.string.try_catch_error, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, 300);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // not used here
                    }
                }).execute();
            }
            else{
                Toast.makeText(NewsLetterCitiesSubsActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sends a GET for city suggestions matching the phrase; the reply is handled on the main
     * thread by the listener below.
     */
    private void searchCities(String phrase) {
        try {
            // Encodes the phrase for use in a query; for example "New York" becomes "New+York". If
            // encoding throws, the raw phrase is used instead.
            phrase = URLEncoder.encode(phrase, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The encoded phrase is appended to the base URL returned by composeString.
        String url = new BuggyFile().composeString(23) + phrase;

        JsonArrayRequest jsonObjectRequest1 = new JsonArrayRequest(
                url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray result) {
                        final ArrayList<HashMap<String, String>> citySuggestions = parseSuggestions(result);
                        if (citySuggestions != null) {
                            // An empty parse result hides the list but leaves the previous
                            // suggestion maps in suggestionData.
                            if (citySuggestions.size() > 0) {
                                suggestionData.clear();
                                suggestionData.addAll(citySuggestions);
                                suggestionsAdapter.notifyDataSetChanged();
                                setViewVisible(suggestionsList, true);
                            } else {
                                setViewVisible(suggestionsList, false);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            // Errors are ignored, so the suggestion list keeps whatever state it had before the
            // request.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Allows 50000 ms for the first attempt and up to 3 retries, with a backoff multiplier of
        // 1.0 applied to the timeout between attempts.
        jsonObjectRequest1.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
        jsonObjectRequest1.setTag(suggestionTag);
        RequestManager.getInstance(this).addToRequestQueue(jsonObjectRequest1);
    }


    /**
     * Toggles only between GONE and VISIBLE; a view set to INVISIBLE is left unchanged by both
     * branches.
     */
    private void setViewVisible(View view, boolean isVisible) {
        if (isVisible) {
            if (view.getVisibility() == View.GONE) view.setVisibility(View.VISIBLE);
        } else {
            if (view.getVisibility() == View.VISIBLE) view.setVisibility(View.GONE);
        }
    }


    /**
     * Builds one map per array entry. An entry missing any of the listed keys makes getString
     * throw, and that entry is skipped. A null array gives an empty list, and the method never
     * returns null.
     */
    private ArrayList<HashMap<String, String>> parseSuggestions(JSONArray suggestions) {
        ArrayList<HashMap<String, String>> citySuggestions = new ArrayList<HashMap<String, String>>();
        if (suggestions != null) {
            for (int i = 0; i < suggestions.length(); i++) {
                HashMap<String, String> record = new HashMap<String, String>();
                try {
                    JSONObject data = suggestions.getJSONObject(i);
                    record.put("city", data.getString("city"));
                    record.put("country", data.getString("country"));
                    record.put("country_code", data.getString("country_code"));
                    record.put("region", data.getString("region"));
                    record.put("region_code", data.getString("region_code"));
                    record.put("latitude", data.getString("latitude"));
                    record.put("longitude", data.getString("longitude"));
                    record.put("query", data.getString("query"));
                    // The row's second line joins the region code and country; for example "CA"
                    // and "Canada" give "CA, Canada".
                    record.put("detail", data.getString("region_code") + ", " + data.getString("country"));
                    citySuggestions.add(record);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return citySuggestions;
    }



    /**
     * Shows the shared loading dialog and runs an ApiRequest with an empty JSON body; the callback
     * below fills the list or shows the error text.
     */
    private void loadSubscriptions() {
        try {
            if(loadingHelper != null) loadingHelper.show(this);

            new ApiRequest(this, new ApiRequest.SubscriptionFetchCallback() {
                @Override
                public void onSubscriptionsLoaded(int statusCode, JSONArray subscriptionArray) {
                    try {
                        // A null array changes no views; only the loading dialog is closed.
                        if (subscriptionArray != null) {
                            if (subscriptionArray.length() > 0) {
                                final ArrayList<SubscribedCity> result = parseSubscriptions(subscriptionArray);
                                // The server list replaces the local one completely, so any
                                // entries already in it are discarded.
                                subscribedCities.clear();
                                subscribedCities.addAll(result);
                                cityAdapter.notifyDataSetChanged();

                                if(subscribedCities.size() == 1){
                                    followingCountText.setText(String.format(getString(R.string.you_are_currently_following_6_city), String.valueOf(subscribedCities.size())));
                                }
                                else{
                                    followingCountText.setText(String.format(getString(R.string.you_are_currently_following_6_cities), String.valueOf(subscribedCities.size())));
                                }
                                setViewVisible(subscribedList, true);
                                setViewVisible(errorText, false);
                                setViewVisible(followingCountText, true);
                            } else {
                                setViewVisible(subscribedList, false);
                                setViewVisible(errorText, true);
                                setViewVisible(followingCountText, false);
                            }
                        }
                        // The loading dialog is closed on both the normal path and the exception
                        // path, so it cannot stay open after a bad reply.
                        if(loadingHelper != null) loadingHelper.dismiss();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        if(loadingHelper != null) loadingHelper.dismiss();

                    }
                }

                @Override
                public void onSubscriptionsError(int errorCode, String message) {
                    // A non-empty server message replaces the error text; otherwise the text from
                    // the layout stays.
                    if(message != null && !message.isEmpty()){
                        errorText.setText(message);
                    }
                    setViewVisible(subscribedList, false);
                    setViewVisible(errorText, true);
                    setViewVisible(followingCountText, false);

                    if(loadingHelper != null) loadingHelper.dismiss();
                }
            }).execute(new JSONObject());
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Keeps only the entries that are JSON objects and that SubscribedCity can build from.
     * Anything else, or any entry whose constructor throws, is skipped, so the result may be
     * shorter than the input.
     */
    private ArrayList<SubscribedCity> parseSubscriptions(JSONArray jsonArray) {
        ArrayList<SubscribedCity> result = new ArrayList<SubscribedCity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if (jsonArray.opt(i) instanceof JSONObject) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SubscribedCity item = new SubscribedCity(jsonObject);
                    result.add(item);
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return result;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Caches the three text views of a subscription row so that a recycled row skips the
     * findViewById calls.
     */
    public class CityViewHolder extends RecyclerView.ViewHolder {
        private TextView cityNameText;
        private TextView removeButton;
        private TextView regionCodeText;

        public CityViewHolder(View v) {
            super(v);

            cityNameText = (TextView)v.findViewById(R.id.txt_city_name);
            removeButton = (TextView)v.findViewById(R.id.txt_remove_button);
            regionCodeText = (TextView) v.findViewById(R.id.txt_city_reg_code);
        }
    }




    /**
     * Reads the activity's subscribedCities list directly and uses the position as the item id.
     * Remove taps are passed to the listener rather than handled here.
     */
    private class CityListAdapter extends BaseAdapter {
        Context context;
        private ArrayList<SubscribedCity> cities;
        LayoutInflater inflater;
        private DialogResultListener removeListener;

        public CityListAdapter(Context context, ArrayList<SubscribedCity> cities, DialogResultListener listener) {
            this.context = context;
            this.cities = cities;
            inflater = LayoutInflater.from(this.context);
            this.removeListener = listener;
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View view, ViewGroup parent) {
            View rowView = view;
            CityViewHolder holder;
            // A new row is inflated only when no recycled view is passed in; its holder is stored
            // in the view tag for later reuse.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.item_row_city_subscription, null);
                holder = new CityViewHolder(rowView);
                rowView.setTag(holder);
            } else {
                holder = (CityViewHolder) rowView.getTag();
            }
            try {
                holder.cityNameText.setText(cities.get(position).getCity());
                // The second line shows the country followed by the region code, the reverse of
                // the suggestion row's order.
                holder.regionCodeText.setText(cities.get(position).getCountry() + ", " + cities.get(position).getRegionCode());
                // The click listener is set again on every bind so that the position it captures
                // matches the row now shown.
                holder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (removeListener != null) {
                            removeListener.onResult(position);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return rowView;
        }
    }


    /**
     * Reads the session token that both FollowTask calls send.
     */
    private String getUserToken(){
        return LoginSession.getInstance(this).getToken();
    }


    /**
     * Configures the toolbar only if the layout contains one; the up arrow it enables is handled
     * in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            toolbar.setTitle("Manage Subscription");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
    }


    /**
     * Called by CityListAdapter with a row position. The city at that position is captured and a
     * FollowTask is sent with 2 and the city's query. The list and views are updated in
     * onComplete, and the boolean result is not used.
     */
    @Override
    public void onResult(final int position) {
        try {
            if(connectivityChecker.isConnected()){
                final SubscribedCity removedCity = subscribedCities.get(position);
                new FollowTask(this, 2, getUserToken(), "city", removedCity.getQuery(), new FollowCallback() {
                    @Override
                    public void onComplete() {
                       // The list and views are changed inside runOnUiThread so that the adapter
                       // is updated on the main thread.
                       runOnUiThread(new Runnable(){
                           @Override
                           public void run() {
                               // Removal is by the entry captured when the request was made.
                               subscribedCities.remove(removedCity);
                               cityAdapter.notifyDataSetChanged();
                               // When the last city is removed, the list and count are hidden and
                               // the error text is shown in their place.
                               if(subscribedCities.size() > 0){
                                   if(subscribedCities.size() == 1){
                                       followingCountText.setText(String.format(getString(R.string.you_are_currently_following_6_city), String.valueOf(subscribedCities.size())));
                                   }
                                   else{
                                       followingCountText.setText(String.format(getString(R.string.you_are_currently_following_6_cities), String.valueOf(subscribedCities.size())));
                                   }
                                   setViewVisible(subscribedList, true);
                                   setViewVisible(errorText, false);
                                   setViewVisible(followingCountText, true);
                               }
                               else{
                                   setViewVisible(subscribedList, false);
                                   setViewVisible(followingCountText, false);
                                   setViewVisible(errorText, true);
                               }
                           }
                       });
                    }

                    @Override
                    public void onResult(boolean isSuccess) {
                        // not used
                    }
                }).execute();
            }
            else{
                Toast.makeText(NewsLetterCitiesSubsActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; the call still falls through to super
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Clears focus from the input and hides the soft keyboard using the input's window token; any
     * failure is only logged.
     */
    public void hideKeyboard() {
        try{
            cityInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(cityInput.getWindowToken(),0);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Linear search by query value that returns the first match; for example, queries [a, b]
     * searched for b give 1, and a missing value gives -1.
     */
    public int indexOfCity(List<SubscribedCity> list, String property) {
        int index = -1;
        for (SubscribedCity item : list) {
            // The counter is incremented before the comparison, so the first item is index 0.
            index++;
            if (item.getQuery().equals(property)) {
                return index;
            }
        }
        return -1;
    }
}
