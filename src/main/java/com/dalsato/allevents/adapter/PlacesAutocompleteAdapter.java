/*
 * Supplies autocomplete rows by overriding getCount and getItem to read its own predictions list
 * instead of the ArrayAdapter's storage. The Filter calls lookup on its background thread; lookup
 * builds a Places autocomplete url, reads the JSON reply over HttpURLConnection and turns each
 * prediction into a Prediction. publishResults then swaps in the new list on the UI thread. Any
 * failure in lookup is logged and ends as an empty list.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.dalsato.allevents.R;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.RequestManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Place suggestions for the location field of a story, from Google Places autocomplete. The
 * lookup runs on the filter's worker thread while the Places client is connected; a failed
 * lookup leaves the list empty. The chosen row's place id is read through getPrediction.
 */
public class PlacesAutocompleteAdapter extends ArrayAdapter<PlacesAutocompleteAdapter.Prediction> implements Filterable {

    private static final String TAG = AppLog.tagFor(PlacesAutocompleteAdapter.class);

    private GoogleApiClient apiClient;
    private LatLngBounds bounds;
    /**
     * Starts empty and is only ever replaced, never edited, by publishResults; getCount, getItem
     * and getPrediction all read it.
     */
    private ArrayList<Prediction> predictions = new ArrayList<>();

    public PlacesAutocompleteAdapter(Context context, GoogleApiClient apiClient, LatLngBounds bounds) {
        // The row layout and text view id given to ArrayAdapter decide where each Prediction's
        // toString, its description, is drawn.
        super(context, R.layout.item_row_place_prediction, R.id.place_txt_description);
        this.apiClient = apiClient;
        this.bounds = bounds;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public Prediction getItem(int position) {
        return predictions.get(position);
    }

    public Prediction getPrediction(int position) {
        return predictions.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint skips the lookup and yields zero results, which clears the
                // list.
                if (constraint != null) {
                    ArrayList<Prediction> found = lookup(constraint.toString());
                    if (found != null) {
                        results.values = found;
                        results.count = found.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero results, whether from a failure or an empty prediction array, reset the
                // list and invalidate the view rather than just notifying it.
                if (results != null && results.count > 0) {
                    predictions = (ArrayList<Prediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    predictions = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text put into the field when a row is chosen is the description; any other
                // object falls back to the default conversion.
                return resultValue instanceof Prediction ? ((Prediction) resultValue).getDescription() : super.convertResultToString(resultValue);
            }
        };
    }

    /**
     * Returns null when the client is not connected or the service does not answer with
     * predictions.
     */
    private ArrayList<Prediction> lookup(String query) {
        // Both checks run before any network call; failing either returns null, which the filter
        // treats as no results.
        if (apiClient == null || !apiClient.isConnected()) {
            AppLog.e(TAG, "Google API client is not connected for autocomplete query.");
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // The query is URL-encoded as UTF-8, so spaces and symbols in the typed text stay
            // inside the input parameter.
            String url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input="
                    + URLEncoder.encode(query, "UTF-8") + "&key=YOUR_API_KEY";
            // When bounds are set, results are limited to a rectangle given as the southwest
            // corner then the northeast corner, latitude first in each.
            if (bounds != null) {
                url += "&locationrestriction=rectangle:" + bounds.southwest.latitude + "," + bounds.southwest.longitude
                        + "|" + bounds.northeast.latitude + "," + bounds.northeast.longitude;
            }
            connection = (HttpURLConnection) new URL(RequestManager.API_HOSTS.rewriteUrl(url)).openConnection();
            // getInputStream throws on an HTTP error status, and the catch below turns that into
            // null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            JSONObject response = new JSONObject(body.toString());
            // Any status other than "OK" returns null, so a reply such as "ZERO_RESULTS" clears
            // the list just as an error does.
            if (!"OK".equals(response.optString("status"))) {
                AppLog.e(TAG, "Error getting autocomplete prediction API call: " + response.optString("status"));
                return null;
            }
            JSONArray rows = response.getJSONArray("predictions");
            ArrayList<Prediction> found = new ArrayList<>();
            // optString gives an empty string for a missing place_id or description instead of
            // throwing.
            for (int i = 0; i < rows.length(); i++) {
                found.add(new Prediction(rows.getJSONObject(i).optString("place_id"),
                        rows.getJSONObject(i).optString("description")));
            }
            return found;
        } catch (Exception e) {
            AppLog.e(TAG, "Error contacting API: " + e);
            return null;
        } finally {
            // The connection is released on every path, including the early status return and any
            // exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * One suggestion: the place id that the details lookup takes and the text shown.
     */
    public static class Prediction {
        private String placeId;
        private String description;

        Prediction(String placeId, String description) {
            this.placeId = placeId;
            this.description = description;
        }

        public String getPlaceId() {
            return placeId;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return description;
        }
    }
}
