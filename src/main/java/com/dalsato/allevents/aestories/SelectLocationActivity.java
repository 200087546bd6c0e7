/*
 * Lets the user pick a place from autocomplete suggestions, plus an optional search radius, and
 * hands them back to the caller as result extras. The launching intent's "isLocationShow" extra
 * picks the mode. When it is false, choosing a suggestion fetches place details and finishes at
 * once with the result. When it is true, the choice is stored in a SelectedLocation and shown in a
 * summary row, and it is returned only when apply is tapped, together with the radius. The seek
 * bar listener records raw progress, the numeric transformer turns it into the shared radius
 * field, and every result path reads that field.
 */
package com.dalsato.allevents.aestories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.PlacesAutocompleteAdapter;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.model.SelectedLocation;
import com.dalsato.allevents.seekbarlib.DiscreteSeekBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;

import org.json.JSONObject;

public class SelectLocationActivity extends AppCompatActivity implements TextWatcher, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Sent back as the "radius_range" string. It starts at 50, is replaced by a passed-in
     * location's radius, and is then set by the seek bar's numeric transformer.
     */
    private int radius = 50;

    private LinearLayout selectedLocationLayout;

    /**
     * Holds the place picked in show mode. If the intent carries no "selected_loc_object", this
     * stays an empty instance, and its null place name makes apply return only the radius.
     */
    private SelectedLocation selectedLocation;

    /**
     * Decides whether picking a suggestion finishes the activity immediately (false) or fills the
     * summary row and waits for apply (true).
     */
    private boolean locationShow;


    /**
     * Built with enableAutoManage, so its connection follows this activity's lifecycle and
     * connection failures are reported to onConnectionFailed.
     */
    protected GoogleApiClient apiClient;
    private AutoCompleteTextView autoCompleteInput;
    private PlacesAutocompleteAdapter adapter;
    private TextView rangeText;
    private DiscreteSeekBar rangeSeekBar;
    /**
     * Latest raw seek bar progress, written by the progress listener and read by the numeric
     * transformer to compute radius.
     */
    private int seekProgress;
    private TextView selectedLocationText;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls, such as the one in loadSelectedLocation, see the new extras;
        // onCreate does not run again, so the mode and views set up there keep the earlier values.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be built before the adapter, which receives this client for its suggestion queries.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0 /* clientId */, this)
                .addApi(Places.GEO_DATA_API)
                .build();

        locationShow = getIntent().getBooleanExtra("isLocationShow", false);
        setContentView(R.layout.activity_places);

        // In pick-and-return mode the keyboard is forced visible so typing can start at once.
        if (!locationShow) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        selectedLocation = new SelectedLocation();

        RelativeLayout popup_select_location_inq_close = (RelativeLayout) findViewById(R.id.popup_select_location_inq_close);
        Button btn_apply = (Button) findViewById(R.id.btn_apply);
        RelativeLayout rlSelectedlocationLayout = (RelativeLayout) findViewById(R.id.relative_distance_show);
        RelativeLayout rlSelectLocation = (RelativeLayout) findViewById(R.id.relative_seekbar_range_selct);


        selectedLocationLayout = (LinearLayout) findViewById(R.id.rel_selected_location);
        selectedLocationText = (TextView) findViewById(R.id.txt_selected_location);

        rangeText = (TextView) findViewById(R.id.txt_popup_range_selected);

        rangeSeekBar = (DiscreteSeekBar) findViewById(R.id.event_nearby_story_range_seekbar);
        rangeSeekBar.setScaleY(1.0f);

        autoCompleteInput = (AutoCompleteTextView) findViewById(R.id.autocomplete_places);


        // Runs after the label, range text and seek bar are looked up, because it writes the
        // passed-in place name, radius and progress into them.
        loadSelectedLocation();
        autoCompleteInput.setOnItemClickListener(suggestionClickListener);


        adapter = new PlacesAutocompleteAdapter(this, apiClient, null);
        autoCompleteInput.setAdapter(adapter);


        autoCompleteInput.addTextChangedListener(this);
        // Tapping the clear icon at the end of the field empties it
        autoCompleteInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of the compound drawables is the end (right) icon, and a touch
                    // counts as a clear tap when its X falls within that icon's width from the
                    // field's right edge. With two or fewer characters no icon is set, the null
                    // access throws, and the catch lets the touch return false.
                    if (event.getRawX() >= (autoCompleteInput.getRight() - autoCompleteInput.getCompoundDrawables()[2].getBounds().width())) {
                        autoCompleteInput.setText("");
                        return true;
                    }
                }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                return false;
            }
        });

        try {
            // Show mode reveals the range controls and the apply button. Pick mode hides them all,
            // plus the summary row, leaving only the input field.
            if (locationShow) {

                toggleVisibility(rlSelectLocation, true);
                toggleVisibility(rlSelectedlocationLayout, true);
                toggleVisibility(btn_apply, true);


            } else {

                toggleVisibility(autoCompleteInput, true);
                toggleVisibility(selectedLocationLayout, false);
                toggleVisibility(rlSelectLocation,false);
                toggleVisibility(rlSelectedlocationLayout,false);
                toggleVisibility(btn_apply,false);
                showSoftKeyboard(autoCompleteInput);

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        popup_select_location_inq_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With a place name, the result carries place_name, lat, long and
                    // radius_range. With no location or no name, only radius_range is returned. In
                    // every case the result is RESULT_OK.
                    if (selectedLocation != null) {
                        if (selectedLocation.getPlaceName() != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("place_name", selectedLocation.getPlaceName());
                            resultIntent.putExtra("lat", selectedLocation.getLatitude());
                            resultIntent.putExtra("long", selectedLocation.getLongitude());
                            resultIntent.putExtra("radius_range", String.valueOf(radius));
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        } else {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("radius_range", String.valueOf(radius));
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        }
                    } else {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("radius_range", String.valueOf(radius));
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        selectedLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only acts while the input is hidden: it swaps the summary row back to the
                    // input field so another place can be searched.
                    if (autoCompleteInput.getVisibility() == View.GONE) {
                        toggleVisibility(selectedLocationLayout, false);
                        toggleVisibility(autoCompleteInput, true);
                        autoCompleteInput.requestFocus();
                        showSoftKeyboard(autoCompleteInput);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rangeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // On release the thumb jumps to the radius last computed by the transformer and
                // the label is rewritten; for example, releasing near 130 leaves radius 150 and
                // shows 150.
                rangeSeekBar.setProgress(radius);
                rangeText.setText(String.format(getString(R.string.str_range_selection), radius));
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Only stores the value; the snapping to a radius happens in the transformer.
                seekProgress = value;
            }
        });



        // Snaps the progress to steps of 50
        rangeSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {



              // Each band covers 25 below to 24 above a multiple of 50, and 475 to 500 maps to
              // 500. For example, 180 lies in 175 to 224 and gives 200. Progress below 50 matches
              // no band, so radius keeps its previous value.
              if (seekProgress >= 75 && seekProgress <= 124) {
                    radius = 100;
                } else if (seekProgress >= 125 && seekProgress <= 174) {
                    radius = 150;
                } else if (seekProgress >= 175 && seekProgress <= 224) {
                    radius = 200;
                } else if (seekProgress >= 225 && seekProgress <= 274) {
                    radius = 250;
                } else if (seekProgress >= 275 && seekProgress <= 324) {
                    radius = 300;
                } else if (seekProgress >= 325 && seekProgress <= 374) {
                    radius = 350;
                } else if (seekProgress >= 375 && seekProgress <= 424) {
                    radius = 400;
                } else if (seekProgress >= 425 && seekProgress <= 474) {
                    radius = 450;
                } else if (seekProgress >= 475 && seekProgress <= 500) {
                    radius = 500;
                } else if (seekProgress >= 50 && seekProgress <= 74) {
                    radius = 50;
                }
                // Returns the shared radius, so the value the seek bar displays is the snapped
                // one, not the raw progress.
                return radius;
            }

        });
    }

    /**
     * Restores radius, label, progress and range text only when the passed location has a place
     * name. A radius string that isn't numeric makes parseInt throw, the catch logs it, and the UI
     * updates are skipped, even though selectedLocation has already been replaced.
     */
    private void loadSelectedLocation() {
        try {
            if (getIntent() != null) {
                locationShow = getIntent().getBooleanExtra("isLocationShow", false);
                if (getIntent().getSerializableExtra("selected_loc_object") != null) {
                    selectedLocation = (SelectedLocation) getIntent().getSerializableExtra("selected_loc_object");
                    if (selectedLocation.getPlaceName() != null) {
                        radius = Integer.parseInt(selectedLocation.getRadius());
                        selectedLocationText.setText(selectedLocation.getPlaceName());
                        rangeSeekBar.setProgress(radius);
                        rangeText.setText(String.format(getString(R.string.str_range_selection), radius));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches only between VISIBLE and GONE, and only when the current state differs; a view that
     * is INVISIBLE is left unchanged either way. The parameter can be any view, not just the
     * input.
     */
    private void toggleVisibility(View autoCompleteInput, boolean isVisible) {
        if (isVisible) {
            if (autoCompleteInput.getVisibility() == View.GONE) {
                autoCompleteInput.setVisibility(View.VISIBLE);
            }
        } else {
            if (autoCompleteInput.getVisibility() == View.VISIBLE) {
                autoCompleteInput.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Requests the keyboard with SHOW_IMPLICIT for the given view; an exception is only logged.
     */
    public void showSoftKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Hides the keyboard, then reads the tapped prediction back from the adapter by position to
     * get its place id. The result is handled later by the details request's listener, not here.
     */
    private AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            hideKeyboard();
            final String placeId = adapter.getPrediction(position).getPlaceId();

            fetchPlaceDetails(placeId);

            Log.i("places ex", "Called getPlaceById to get Place details for " + placeId);
        }
    };

    /**
     * Asks for the place details JSON and reads "name" and "geometry.location" lat and lng from
     * it. Which branch runs depends on locationShow as it was read from the intent.
     */
    private void fetchPlaceDetails(final String placeId) {

        ApiRequest request = new ApiRequest(this, new ApiRequest.PlaceDetailsListener() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                if (response != null) {
                    try {

                        // Pick mode: returns name, lat, long, place id, the whole JSON text and
                        // the current radius, then finishes without waiting for apply.
                        if (!locationShow) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("place_name", response.get("name").toString());
                            resultIntent.putExtra("lat", response.getJSONObject("geometry").getJSONObject("location").get("lat").toString());
                            resultIntent.putExtra("long", response.getJSONObject("geometry").getJSONObject("location").get("lng").toString());
                            resultIntent.putExtra("place_id", placeId);
                            resultIntent.putExtra("location_obj", response.toString());
                            resultIntent.putExtra("radius_range", String.valueOf(radius));
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        } else {
                            // When the response has no name, any earlier name is kept. If there
                            // was none, the contains call below throws and the catch shows the
                            // error toast.
                            if (!response.isNull("name"))
                                selectedLocation.setPlaceName(response.get("name").toString());

                            selectedLocation.setLatitude(response.getJSONObject("geometry").getJSONObject("location").get("lat").toString());
                            selectedLocation.setLongitude(response.getJSONObject("geometry").getJSONObject("location").get("lng").toString());
                            selectedLocation.setRadius(String.valueOf(radius));

                            // Only the text before the first comma is shown, so "Paris, France"
                            // displays "Paris"; the full name stays in selectedLocation for apply.
                            if (selectedLocation.getPlaceName().contains(",")) {
                                String locations[] = selectedLocation.getPlaceName().split(",");
                                selectedLocationText.setText(locations[0]);
                            } else {
                                selectedLocationText.setText(selectedLocation.getPlaceName());
                            }
                            // Replaces the input field with the summary row; tapping the row swaps
                            // them back.
                            toggleVisibility(selectedLocationLayout, true);
                            toggleVisibility(autoCompleteInput, false);
                        }
                    }catch (Exception e){
                        Toast.makeText(SelectLocationActivity.this,getString(R.string.try_catch_error),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(int statusCode, String response) {
                Toast.makeText(SelectLocationActivity.this,getString(R.string.try_catch_error),Toast.LENGTH_SHORT).show();
            }
        });

        request.execute("https://maps.googleapis.com/maps/api/place/details/json?placeid="+placeId+"&key=YOUR_API_KEY");
    }

    public void hideKeyboard() {
        // Skipped when nothing has focus, because the window token is taken from the focused view.
        if(getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Called by the auto-managed client when connecting fails. It logs the error code and
        // shows a toast; the activity stays open.
        Log.e("places ex", "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());

        Toast.makeText(this, "Could not connect to Google API Client.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // The clear icon appears only for more than two characters: "Lon" shows it and "Lo"
            // removes it. This is what the touch listener's clear-tap check depends on.
            if (s.length() > 2) {
                autoCompleteInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.places_ic_clear, 0);
            } else {
                autoCompleteInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only drops the reference; disconnecting is left to the client's auto-management.
        if (apiClient != null) {
            apiClient = null;
        }
    }
}
