/*
 * Screen for choosing a home city: typing three or more characters into the search field fires a
 * Volley request whose JSON array of cities fills a list under a status header, and tapping a city
 * saves its name, query and coordinates to preferences, reports the location, and opens
 * UserIntrest. Each search carries a sequence number so that an older reply arriving late cannot
 * overwrite a newer one. The Next button skips the search, storing New York coordinates when no
 * city was saved yet. A layout listener watches for the soft keyboard and keeps the field scrolled
 * into view.
 */
package com.dalsato.allevents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalsato.allevents.LoginTasks.LoginReporter;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.AEProgressbar;
import com.dalsato.allevents.utill.LocationPrefs;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCity extends Activity {
	private EditText searchEditText;
	private Button nextButton;

	private ListView cityListView;
	private ArrayList<HashMap<String, String>> cityResults;
	private SimpleAdapter cityAdapter;
	private TextWatcher searchWatcher;
	/**
	 * Number given to the next search; it increases by one after each request is sent, so the
	 * newest request in flight holds searchSequence - 1.
	 */
	private int searchSequence = 0;
	/**
	 * Sequence of the reply now shown in the list; a reply is applied only when its own sequence
	 * is at least this value.
	 */
	private int appliedSequence = 0;

	/**
	 * When false, afterTextChanged neither searches nor updates the status text.
	 */
	private boolean searchEnabled = true;

	private TextView statusText;
	private AEProgressbar headerProgressBar;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with this activity in loadCities, so no callback updates
		// views after the screen is gone.
		RequestManager.getInstance(this).getRequestQueue().cancelAll(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);

		final Typeface fontSemibold = Typeface.createFromAsset(getAssets(),
				"fonts/ProximaNova-Semibold.otf");
		final Typeface fontRegular = Typeface.createFromAsset(getAssets(),
				"fonts/ProximaNova-Regular.otf");

		searchEditText = (EditText) findViewById(R.id.sc_et);
		searchEditText.setTypeface(fontSemibold);
		searchEditText.setHint(R.string.et_hint);

		nextButton = (Button) findViewById(R.id.sc_btn_next);
		nextButton.setTypeface(fontSemibold);
		nextButton.setText("Next");

		setViewVisible(nextButton, false);

		TextView caption = (TextView) findViewById(R.id.sc_txt_caption);
		caption.setTypeface(fontRegular);
		caption.setText("The best way to discover events in your city.");

		AEProgressbar searchProgressBarBelow = (AEProgressbar) findViewById(R.id.sc_progress_below);
		RelativeLayout header = (RelativeLayout) findViewById(R.id.sc_lay_edittext);
		setViewVisible(searchProgressBarBelow, false);
		setViewVisible(header, false);

		cityListView = (ListView) findViewById(R.id.sc_lv_citynames);
		cityResults = new ArrayList<HashMap<String, String>>();
		cityAdapter = new SimpleAdapter(this, cityResults,
				R.layout.list_item_selectcity, new String[] { "city", "detail" },
				new int[] { R.id.li_sc_tv_head, R.id.li_sc_tv_sub });

		View headerView = View.inflate(this,
				R.layout.list_item_selectcity_header, null);
		statusText = (TextView) headerView.findViewById(R.id.li_sch_tv);
		statusText.setTypeface(fontRegular);
		statusText.setLineSpacing(10, 1);

		headerProgressBar = (AEProgressbar) headerView
				.findViewById(R.id.li_sch_pb);

		cityListView.addHeaderView(headerView);

		cityListView.setAdapter(cityAdapter);
		setViewVisible(cityListView, false);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Position 0 is the header view, so the header count is subtracted to index
					// cityResults; a tap on the header gives -1.
					HashMap<String, String> location = cityResults
							.get(position
									- cityListView.getHeaderViewsCount());
					PrefsHelper.putString(SelectCity.this, "local_city",
							location.get("query"));
					PrefsHelper.putString(SelectCity.this, "local_lat",
							location.get("latitude"));
					PrefsHelper.putString(SelectCity.this, "local_lon",
							location.get("longitude"));
					PrefsHelper.putString(SelectCity.this, "query",
							location.get("query"));

					// The chosen city name is written into the field without starting a new search
					// for it.
					searchEnabled = false;
					setSearchText(location.get("city"));
					searchEnabled = true;

					// Empties the list so the tapped results are no longer shown.
					cityResults.clear();
					cityAdapter.notifyDataSetChanged();

					// hide keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

					PrefsHelper.putBoolean(SelectCity.this, "isStoredFeedValid", false);
					try {
						// The location report is skipped when the platform API level is exactly
						// 13; a failed report is logged and navigation still goes ahead.
						if (Build.VERSION.SDK_INT != 13)
							new LoginReporter(getApplicationContext())
									.reportLocation(getUserToken(), location
											.get("latitude"), location
											.get("longitude"), location
											.get("city"), location
											.get("region"),
											location.get("country_code"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					openUserInterest();
				} catch (ArrayIndexOutOfBoundsException aiobe) {
					aiobe.printStackTrace();
				}
			}
		});

		cityListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Stops the enclosing ScrollView from taking the list's drag gestures; returning
				// false leaves the list to handle the touch itself.
				view.getParent().requestDisallowInterceptTouchEvent(true);

				return false;
			}
		});

		searchWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (searchEnabled) {

					// Queries of two characters or fewer send no request, but the status line
					// below is still updated. For "ne" nothing is fetched; for "new" the current
					// sequence is passed and then incremented.
					if (s.toString().trim().length() > 2) {
						loadCities(s.toString().trim(), searchSequence);
						searchSequence++;
					}
					statusText.setText("Searching for '" + s.toString().trim()
							+ "'");

				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};

		searchEditText.addTextChangedListener(searchWatcher);

		// With no saved city only the header is shown; with one, the field is prefilled through
		// setSearchText so no search starts, and Next is offered at once.
		if (new LocationPrefs(this).getCity() == null)
			setViewVisible(header, true);
		else {
			setSearchText(new LocationPrefs(this).getCity());
			setViewVisible(header, true);
			setViewVisible(nextButton, true);
		}

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String hardCodedCity = PrefsHelper.getString(SelectCity.this,
						"local_city", null);
				// Defaults apply only when no city was chosen before, so an earlier selection is
				// kept.
				if (hardCodedCity == null) {
					PrefsHelper.putString(SelectCity.this,
							"local_city", "New York");
					PrefsHelper.putString(SelectCity.this,
							"query", "New York");
					PrefsHelper.putString(SelectCity.this,
							"local_lat", "40.7488000000");
					PrefsHelper.putString(SelectCity.this,
							"local_lon", "-73.9846000000");
				}
				Intent i = new Intent(getApplicationContext(), UserIntrest.class);
				startActivity(i);
				SelectCity.this.finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		// Keyboard capture
		final ScrollView scrollView = (ScrollView) findViewById(R.id.sc_scrollview);
		final RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.sc_lay_top);
		topLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// A gap of more than 100 pixels between the root view and this layout is
						// taken as the soft keyboard being open. The check runs on every layout
						// pass, scrolling to the bottom and refocusing the field each time.
						int heightDiff = topLayout.getRootView().getHeight()
								- topLayout.getHeight();
						if (heightDiff > 100) {
							scrollView.post(new Runnable() {
								public void run() {
									scrollView.fullScroll(View.FOCUS_DOWN);
									showKeyboard();
								}
							});
						}
					}
				});

	}

	private String getUserToken() {
		return LoginSession.getInstance(this).getToken();
	}

	/**
	 * Switches only between VISIBLE and GONE; a view that is INVISIBLE is left unchanged either
	 * way. Any running animation is cleared first.
	 */
	private void setViewVisible(final View view, boolean visible) {
		view.clearAnimation();
		if (visible) {
			if (view.getVisibility() == View.GONE) {
				view.setVisibility(View.VISIBLE);
			}
		} else {
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads cities matching searched query
	 * 
	 * @param query
	 *            searched query
	 */
	public void loadCities(String query, final int sequence) {
		// The base URL comes from composeString and the URL-encoded query is appended; if encoding
		// fails the request goes out with the base alone.
		String url = (new BuggyFile()).composeString(23);
		try {
			url += URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		setViewVisible(cityListView, true);
		setViewVisible(headerProgressBar, true);
		// Results are gathered in a separate list and copied into cityResults only if this reply
		// is still current.
		final ArrayList<HashMap<String, String>> cityResultTemp = new ArrayList<HashMap<String, String>>();
		JsonArrayRequest jObjRequest = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray jsonArray) {
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> cityItem = new HashMap<String, String>();
								try {
									// Every key is read with getString, so an object missing any
									// one of them throws and is skipped while the other cities are
									// kept.
									JSONObject cityObject = jsonArray
											.getJSONObject(i);
									cityItem.put("city",
											cityObject.getString("city"));
									cityItem.put("country",
											cityObject.getString("country"));
									cityItem.put("country_code",
											cityObject
													.getString("country_code"));
									cityItem.put("region",
											cityObject.getString("region"));
									cityItem.put("region_code",
											cityObject
													.getString("region_code"));
									cityItem.put("latitude",
											cityObject.getString("latitude"));
									cityItem.put("longitude",
											cityObject.getString("longitude"));
									cityItem.put("query",
											cityObject.getString("query"));
									// Format Details
									cityItem.put("detail", (cityObject
											.getString("region_code") + ", " + cityObject
											.getString("country")));
									cityResultTemp.add(cityItem);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						// Replies for sequence 0, 1 and 2 arriving in the order 0, 2, 1 apply 0
						// then 2, and 1 is dropped because appliedSequence is already 2.
						if (appliedSequence <= sequence) {
							cityResults.clear();
							cityResults.addAll(cityResultTemp);
							cityAdapter.notifyDataSetChanged();
							appliedSequence = sequence;
							showKeyboard();

							statusText.setText("Select your City to proceed");

							setViewVisible(headerProgressBar, false);

							// This check runs only when the reply was applied above.
							if (cityResultTemp.size() == 0) {
								statusText.setText("No Results found for '"
										+ searchEditText.getText());
								setViewVisible(nextButton, true);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Only a failure of the newest request changes the status and progress
						// bar, but any failure makes the Next button visible.
						if (sequence == searchSequence - 1) {
							setViewVisible(headerProgressBar, false);
							statusText.setText("Could not load cities, please try again");
						}
						setViewVisible(nextButton, true);
					}
				});
		// Timeout of 50000 ms with up to three retries; a backoff multiplier of 1 doubles the
		// timeout on each retry under Volley's policy.
		jObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1f));
		jObjRequest.setTag(this);
		RequestManager.getInstance(this).addToRequestQueue(jObjRequest);
	}

	private void setSearchText(String text) {
		// The watcher is detached so that setting text from code does not trigger a search; text
		// must be non-null because its length places the cursor at the end.
		searchEditText.removeTextChangedListener(searchWatcher);
		searchEditText.setText(text);
		searchEditText.setSelection(text.length());
		searchEditText.addTextChangedListener(searchWatcher);
	}

	/**
	 * Finishes this screen after starting UserIntrest, so Back does not return here.
	 */
	private void openUserInterest() {
		Intent i = new Intent(getApplicationContext(), UserIntrest.class);
		startActivity(i);
		SelectCity.this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void showKeyboard() {
		searchEditText.requestFocus();
		// Showing the keyboard is delayed 200 ms after the focus request, giving the field time to
		// take focus first.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
	}
}
