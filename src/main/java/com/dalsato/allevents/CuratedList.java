/*
 * Shows the signed-in user's curated lists for one event and lets the user add the event to a
 * list, remove it, or create a new list. onCreate reads the event and organizer from the intent
 * extras, builds the header and footer rows, and calls loadPage, whose reply fills listItems. The
 * adapter draws each row from that same shared list. Tapping a row sends an add or remove POST
 * and, if the checkbox is ticked, a second request for the organizer's upcoming events. Each reply
 * updates the row's "in_list" value and rebinds the list, and creating a list reloads it once the
 * server confirms.
 */
package com.dalsato.allevents;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.helper.NetworkChecker;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.NetworkQueue;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CuratedList extends AppCompatActivity {
    /**
     * These three values come from the intent extras. Each stays null when its extra is absent,
     * and the requests send them as they are.
     */
    private String eventId;
    private String organizerId;
    private String organizerName;
    private String userId;
    private ListView listView;
    private View loadingFooter;
    /**
     * The adapter holds this same ArrayList, so code changes it in place (clear, addAll, put) and
     * then calls notifyDataSetChanged instead of assigning a new list.
     */
    private ArrayList<HashMap<String,String>> listItems;
    /**
     * Sent as the "page" parameter. The shown code only reads it, so every call to loadPage asks
     * for the same page.
     */
    private int page = 1;
    /**
     * Counts the header views added to listView. ListView positions include headers, so row
     * handlers subtract this count to get an index into listItems.
     */
    private int headerCount;
    /**
     * True while a create request is pending. It is set in createList and cleared in both of that
     * request's callbacks, so repeated taps do not send duplicate lists.
     */
    private boolean creating;
    private CuratedListAdapter adapter;
    private LinearLayout createListLayout;
    private EditText listNameInput;
    private TextView createButton;
    private ImageView createIcon;
    private boolean includeOrganizer = false; //would the owner's of event should be included in the list
    private NetworkChecker connectionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_curated_list);

        connectionHelper = new NetworkChecker(this);

        // Any failure while reading extras or drawing the header is only printed, and the screen
        // still opens with whatever fields were set.
        try {
            eventId = getIntent().getStringExtra("eventid");
            organizerId = getIntent().getStringExtra("organizerid");
            organizerName = getIntent().getStringExtra("organizername");

            if (getIntent().getParcelableExtra("event_obj") != null) {

                showEventHeader((Event) getIntent().getParcelableExtra("event_obj"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/ProximaNova-Regular.otf");

        userId = LoginSession.getInstance(this).getUserId();
        listView = (ListView) findViewById(R.id.list_curated_listview);
        // Inflating with listView as the parent but attachToRoot false gives the footer the right
        // layout params without adding it. addFooterView adds it below.
        loadingFooter = getLayoutInflater().inflate(R.layout.item_loading_small , listView ,false);

        // This block holds the "include organizer" checkbox. It is hidden when no organizer id was
        // passed, so includeOrganizer can only become true when organizerId is set.
        View orgListItem = findViewById(R.id.include_add_org_curated);
        View headerView = getLayoutInflater().inflate(R.layout.item_row_header_create_new_list,listView,false);

        createListLayout = (LinearLayout) headerView.findViewById(R.id.linear_create_list);
        createIcon = (ImageView) headerView.findViewById(R.id.img_popup_create);
        createButton = (TextView) headerView.findViewById(R.id.btn_create_curated_list);
        listNameInput = (EditText) headerView.findViewById(R.id.edt_popup_craete_curated_list);

        CheckBox cb = (CheckBox) findViewById(R.id.cb_include_org_to_list);
        cb.setTypeface(tf);
        cb.setLineSpacing(10, 1);

        listItems = new ArrayList<>();
        adapter = new CuratedListAdapter(this,listItems);

        // The footer and header are added before setAdapter, which older Android versions require
        // for ListView header and footer views.
        listView.addFooterView(loadingFooter);

        if (organizerId != null) {
            // organizerName is placed inside a font tag and passed through fromHtml, so any markup
            // in the name is rendered too.
            cb.setText(NetworkUtils.fromHtml("Include all the upcoming events from <font color='black'>"
                    + organizerName + "</font> "));
        }
        else { //if we have no organizerId
            orgListItem.setVisibility(View.GONE);
        }

        if (headerView != null) {
            // The header takes ListView position 0, and headerCount becomes 1.
            listView.addHeaderView(headerView);
            headerCount++;
        }

        listView.setAdapter(adapter);

        // With no connection nothing is requested, so the loading footer stays in place.
        if (connectionHelper.isConnected()) {
            loadPage(page);
        } else Toast.makeText(this,R.string.no_internet, Toast.LENGTH_LONG).show();

        // Tapping the header row toggles the create-list form between visible and gone.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (createListLayout.getVisibility() == View.GONE) {
                    createListLayout.setVisibility(View.VISIBLE);
                } else createListLayout.setVisibility(View.GONE);
            }
        });

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {

                    // The flag is read when a row is tapped. Ticking the box only affects taps
                    // made after that, not requests already sent.
                    includeOrganizer = isChecked;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (connectionHelper.isConnected()) {
                    // An empty name is ignored and gives no message.
                    if (listNameInput.getText().length() > 0) {

                        // The spinner starts before the creating check. A second tap while a
                        // create is pending restarts the animation but sends nothing.
                        Animation rotation = AnimationUtils.loadAnimation(CuratedList.this,R.anim.rotate_around_center);
                        createIcon.clearAnimation();
                        createButton.setVisibility(View.GONE);
                        createIcon.setVisibility(View.VISIBLE);
                        createIcon.startAnimation(rotation);

                        if (!creating) {
                            createList(listNameInput.getText().toString());
                            // The input is disabled while the name is being sent, and it is
                            // enabled again in the success and error callbacks.
                            listNameInput.setEnabled(false);
                        }
                    }
                }
                else Toast.makeText(CuratedList.this,R.string.no_internet,Toast.LENGTH_SHORT).show();
            }
        });

        listNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing the keyboard's send action works like the create button. Returning true
                // consumes that action, and false lets other editor actions get default handling.
                if (actionId  == EditorInfo.IME_ACTION_SEND) {
                    hideKeyboard();
                    if (connectionHelper.isConnected()) {
                        if (listNameInput.getText().length() > 0) {

                            Animation rotation = AnimationUtils.loadAnimation(CuratedList.this,R.anim.rotate_around_center);
                            createIcon.clearAnimation();
                            createButton.setVisibility(View.GONE);
                            createIcon.setVisibility(View.VISIBLE);
                            createIcon.startAnimation(rotation);

                            if (!creating) {
                                createList(listNameInput.getText().toString());
                                listNameInput.setEnabled(false);
                            }
                        }
                    }
                    else {
                        hideKeyboard();
                        Toast.makeText(CuratedList.this,R.string.no_internet,Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Position 0 is the header row, which has its own click handler, so only list rows
                // get here.
                if (position > 0) {

                    // One endpoint is used for both adding and removing. The "delete" field in the
                    // body chooses which.
                    String url = new BuggyFile().composeString(62);
                    JSONObject object = new JSONObject();
                    // This body is filled for both branches but only sent by sendListChange when
                    // includeOrganizer is true.
                    final JSONObject orgListObj = new JSONObject();
                    try {
                        if (connectionHelper.isConnected()) {


                            // A new holder built from the clicked row's view points at the same
                            // widgets as the holder the adapter stored in its tag.
                            final ItemViewHolder holder = new ItemViewHolder(view);
                            // Both arrows are hidden only while a request for this row is pending.
                            if (holder.doneArrow.getVisibility() != View.VISIBLE && holder.addArrow.getVisibility() != View.VISIBLE) return;

                            orgListObj.put("email",getEmail());
                            orgListObj.put("organizer_id",organizerId);
                            // Converts the ListView position to a listItems index. With one
                            // header, tapping position 3 reads listItems index 2.
                            orgListObj.put("list_id",listItems.get(position - headerCount).get("id"));

                            // A visible done arrow means the event is already in this list, so
                            // this branch removes it. The else branch adds it.
                            if (holder.doneArrow.getVisibility() == View.VISIBLE) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.doneArrow.setVisibility(View.GONE);
                                holder.addArrow.setVisibility(View.GONE);

                                object.put("email",getEmail());
                                object.put("list_id",listItems.get(position - headerCount).get("id"));
                                object.put("event_id",eventId);
                                // delete 1 asks for removal. The add branch sends 0.
                                object.put("delete",1);

                                if (getAeToken() != null) object.put("ae_token",getAeToken());
                                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                                        object,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {

                                                    holder.progressBar.setVisibility(View.GONE);
                                                    // getView chooses the arrows from "in_list" but
                                                    // never touches the progress bar, so the bar is
                                                    // hidden here by hand and rebinding then shows the
                                                    // add arrow.
                                                    listItems.get(position - headerCount).put("in_list", "0");
                                                    adapter.notifyDataSetChanged();

                                                    String message = response.get("message").toString();
                                                    Toast.makeText(CuratedList.this, "" + message, Toast.LENGTH_SHORT).show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        holder.progressBar.setVisibility(View.GONE);
                                        // "in_list" is left unchanged, so rebinding brings back
                                        // the arrow the row had before the tap.
                                        adapter.notifyDataSetChanged();
                                        Toast.makeText(CuratedList.this, getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
                                        AppLog.d("CURATED LIST","Delete Request Not Successful");
                                    }
                                });

                                // Volley's DefaultRetryPolicy adds timeout times multiplier on
                                // each retry, so the 50000 ms timeout grows to 100000, 200000 and
                                // then 400000 ms across the three retries.
                                request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
                                request.setShouldCache(true);
                                // Tagging with the activity lets onDestroy cancel requests by this
                                // tag.
                                request.setTag(CuratedList.this);
                                NetworkQueue.getInstance(CuratedList.this.getApplicationContext()).addToRequestQueue(request);

                                // The organizer request is queued right away, without waiting for
                                // the main request's result. false becomes delete "1" in
                                // sendListChange.
                                if (includeOrganizer) sendListChange(orgListObj, false);

                            } else {
                                // Both arrows are hidden while the add is pending, which makes the
                                // guard above ignore further taps on this row.
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.doneArrow.setVisibility(View.GONE);
                                holder.addArrow.setVisibility(View.GONE);

                                object.put("email",getEmail());
                                object.put("list_id",listItems.get(position - headerCount).get("id"));
                                object.put("event_id",eventId);
                                object.put("delete",0);
                                if (getAeToken() != null) object.put("ae_token",getAeToken());

                                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                                        object,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {

                                                    holder.progressBar.setVisibility(View.GONE);
                                                    // On success the row is marked "1", so rebinding
                                                    // shows the done arrow.
                                                    listItems.get(position - headerCount).put("in_list", "1");
                                                    adapter.notifyDataSetChanged();

                                                    String message = response.get("message").toString();
                                                    Toast.makeText(CuratedList.this, "" + message, Toast.LENGTH_SHORT).show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        holder.progressBar.setVisibility(View.GONE);
                                        adapter.notifyDataSetChanged();
                                        Toast.makeText(CuratedList.this, getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
                                        error.printStackTrace();
                                    }
                                });

                                request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
                                request.setTag(CuratedList.this);
                                // Unlike the remove branch, the add goes through RequestManager,
                                // the same queue that onDestroy cancels by tag.
                                RequestManager.getInstance(CuratedList.this.getApplicationContext()).addToRequestQueue(request);

                                // true becomes delete "0", which asks the server to add the
                                // organizer's events to the list.
                                if (includeOrganizer) sendListChange(orgListObj, true);

                            }
                        }
                        else Toast.makeText(CuratedList.this,R.string.no_internet,Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // The close area ends the activity without changing any state.
        RelativeLayout closeButton = (RelativeLayout) findViewById(R.id.rel_close_add_curated_list);


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CuratedList.this.finish();
            }
        });
    }

    /**
     * Fills the event summary at the top of the screen from the Event passed in the intent. It
     * chooses one thumbnail URL for Picasso and hides the location line when there is no location,
     * and any exception is only printed.
     */
    private void showEventHeader(Event eventObj) {

        try {

            TextView eventTitle = (TextView) findViewById(R.id.event_title);
            TextView eventTime = (TextView) findViewById(R.id.event_time);
            TextView eventLocation = (TextView) findViewById(R.id.event_location);
            ImageView eventThumb = (ImageView) findViewById(R.id.event_thumb);

            eventTitle.setText(NetworkUtils
                    .fromHtml(eventObj.getEventName()));

            eventTime.setText(eventObj.getStartTimeDisplay());

            // The large thumbnail wins whenever it is non-null. For example, large "" and small
            // non-empty leaves thumb null and shows the placeholder, while large null falls back
            // to the small URL.
            String thumb = null;
            if (eventObj.getThumbUrlLarge() != null) {
                if (!eventObj.getThumbUrlLarge().equals(""))
                    thumb = eventObj.getThumbUrlLarge();
            } else if (!(eventObj.getThumbUrl() == null || eventObj.getThumbUrl().equals(""))) {
                thumb = eventObj.getThumbUrl();
            }

            if (thumb != null) {

                // fit() scales the image to the ImageView's measured size, and the gray
                // placeholder shows while it loads and if loading fails.
                Picasso.with(this)
                        .load(thumb)
                        .fit()
                        .centerCrop().placeholder(R.drawable.placeholder_gray)
                        .error(R.drawable.placeholder_gray)
                        .into(eventThumb);
            } else {

                eventThumb.setImageResource(R.drawable.placeholder_gray);
            }


            // A null or empty location removes the line from the layout instead of showing blank
            // text.
            if (eventObj.getLocation() != null && !(eventObj.getLocation().isEmpty())) {

                eventLocation.setText(NetworkUtils
                        .fromHtml(eventObj.getLocation()));

            }
            else {
                eventLocation.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Adds or removes the organizer's upcoming events for the list
    private void sendListChange(JSONObject orgListObj, boolean isInserted) {

        // The organizer request has its own endpoint, built the same way as the others.
        String url = new BuggyFile().composeString(86);

        try {
            // Here "delete" is sent as the string "0" or "1", while the row requests put an int.
            // The same object that was passed in is changed and sent.
            if (isInserted) orgListObj.put("delete","0");
            else orgListObj.put("delete","1");
            if (getAeToken() != null) orgListObj.put("ae_token",getAeToken());

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                    orgListObj,
                    new Response.Listener<JSONObject>() {
                        // Success is not shown to the user, and failure is only logged.
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.d("CURATED LIST","Delete Request Not Successful");
                }
            });

            request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
            request.setShouldCache(true);
            // This request is not tagged, so cancelAll(this) does not match it.
            NetworkQueue.getInstance(getApplicationContext()).addToRequestQueue(request);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            // This item is consumed with no action.
            case R.id.top_bar_create:
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Uses the focused view's window token. When no view has focus there is nothing to hide, so
     * the call does nothing.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Binds each map in listItems to a row with a title and one of two arrows. The ListView adds
     * the header offset itself, so positions here index listItems directly.
     */
    private class CuratedListAdapter extends BaseAdapter {

        Context context;
        private final ArrayList<HashMap<String,String>> items;
        LayoutInflater inflater;

        public CuratedListAdapter(Context context, ArrayList<HashMap<String,String>> items){

            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HashMap<String,String> item = items.get(position);


            ItemViewHolder holder;
            // Only new rows are inflated. Recycled rows reuse the holder stored in their tag, so
            // every visibility must be set on each bind.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_row_add_curated_list,null);

                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            //show done or add arrow

            if (item.get("in_list").equals("1")) {

                // "in_list" equal to "1" shows the done arrow, and any other value shows the add
                // arrow.
                holder.doneArrow.setVisibility(View.VISIBLE);
                holder.addArrow.setVisibility(View.GONE);
            }
            else {

                holder.doneArrow.setVisibility(View.GONE);
                holder.addArrow.setVisibility(View.VISIBLE);
            }

            holder.title.setText(item.get("title"));

            return convertView;
        }
    }

    /**
     * Requests one page of the user's lists for this event and, on success, replaces listItems
     * with the parsed result. It is called at start-up and again after a list is created, so the
     * view refreshes from the server instead of adding rows locally.
     */
    public void loadPage(int page) {

        String url = new BuggyFile().composeString(48);
        HashMap<String,String> params = new HashMap<>();


        params.put("user_id",userId);
        params.put("email",getEmail());
        params.put("event_id",eventId);
        // Concatenating with an empty string sends the page number as a string, for example "1".
        params.put("page",""+page);

        if (getAeToken() != null) {
            params.put("ae_token",getAeToken());
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            ArrayList<HashMap<String,String>> data = null;

                            try {

                                // A missing or non-array "data" field is only printed and leaves
                                // data null, which the next check treats as no change.
                                data = parseLists(response.getJSONArray("data"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (data != null && data.size() > 0) {

                                listView.setVisibility(View.VISIBLE);

                                // The whole list is replaced, not appended, so a reload after
                                // creating a list shows the server's current set. An empty reply
                                // keeps the old rows.
                                listItems.clear();
                                listItems.addAll(data);
                                adapter.notifyDataSetChanged();
                            }


                            // The footer is removed after the first successful reply, even when it
                            // had no rows. A failed load leaves it showing.
                            if (listView.getFooterViewsCount() > 0) listView.removeFooterView(loadingFooter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CuratedList.this, getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
        request.setTag(this);
        // Tagged with the activity on RequestManager, so onDestroy cancels it if it is still
        // pending.
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Turns the server's array into maps keyed "id", "title" and "in_list", where "in_list" is
     * copied from "is_in_list". Null fields are left out of the map, and an element that is not an
     * object is skipped while the rest are still read.
     */
    private ArrayList<HashMap<String,String>> parseLists(JSONArray listJsonArray) {

        ArrayList<HashMap<String,String>> lists = new ArrayList<>();

        for (int position = 0 ; position < listJsonArray.length() ; position ++) {

            HashMap<String,String> listItem = new HashMap<>();

            try {

                JSONObject listObject = listJsonArray.getJSONObject(position);

                if (!listObject.isNull("id"))
                    listItem.put("id",listObject.getString("id"));

                if (!listObject.isNull("title"))
                    listItem.put("title",listObject.getString("title"));

                if (!listObject.isNull("is_in_list"))
                    listItem.put("in_list",listObject.getString("is_in_list"));

                // The map is added even if some keys were left out because they were null.
                lists.add(listItem);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return lists;
    }

    /**
     * Reads the email from the LoginSession singleton on each call, so requests use the current
     * session.
     */
    private String getEmail() {
        return LoginSession.getInstance(this).getEmail();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //Creating a new Curated List by calling backend
    //and adding it to the list
    private void createList(String listName) {
        try {
            // Set before anything else so a failure later in this method still blocks re-sends. If
            // the catch below runs, the flag is not cleared.
            creating = true;
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(listNameInput.getWindowToken(), 3);

            String url = new BuggyFile().composeString(47);

            JSONObject object = new JSONObject();
            object.put("email",getEmail());
            // list_id 0 together with a title is the body this screen sends to create a list.
            // delete 0 matches the add requests.
            object.put("list_id",0);
            object.put("title",listName);
            object.put("delete",0);
            if (getAeToken() != null) object.put("ae_token",getAeToken());

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    url,
                    object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // Resets the form to its idle state: hidden, empty, enabled,
                                // button shown and spinner stopped.
                                createListLayout.setVisibility(View.GONE);
                                createIcon.clearAnimation();
                                createIcon.setVisibility(View.GONE);
                                listNameInput.setText("");
                                createButton.setVisibility(View.VISIBLE);
                                listNameInput.setEnabled(true);
                                creating = false;
                                // Reloads so the new list appears with values from the server.
                                loadPage(page);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The typed name is kept so the user can try again. The form stays open and
                    // the input is enabled again.
                    createIcon.clearAnimation();
                    createIcon.setVisibility(View.GONE);
                    createButton.setVisibility(View.VISIBLE);
                    listNameInput.setEnabled(true);
                    Toast.makeText(CuratedList.this, getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
                    creating = false;
                }
            });

            request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
            request.setShouldCache(true);
            request.setTag(this);
            // Queued on NetworkQueue with this activity as the tag.
            NetworkQueue.getInstance(this).addToRequestQueue(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Getting Authorization token
    private String getAeToken() {
        // This token is added to a request body only when it is not null.
        return LoginSession.getInstance(CuratedList.this).getAeToken();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity on RequestManager's queue, so their
        // callbacks do not run after the views are gone.
        RequestManager.getInstance(this).getRequestQueue().cancelAll(this);
    }

    /**
     * Looks up the four row widgets once per row view. The adapter stores it as the view's tag,
     * and the click handler builds a new one from the clicked view.
     */
    public class ItemViewHolder {
        public TextView title;
        public ImageView addArrow;
        public ImageView doneArrow;
        public ProgressBar progressBar;

        public ItemViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.curated_list);
            addArrow = (ImageView) view.findViewById(R.id.arrow_add);
            doneArrow= (ImageView) view.findViewById(R.id.arrow_done);
            progressBar= (ProgressBar) view.findViewById(R.id.progress_add_event);
        }

    }
}
