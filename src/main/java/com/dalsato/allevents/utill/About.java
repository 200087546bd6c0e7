/*
 * Screen that shows the app's about text, a share button and a rate button. The text comes first
 * from a value cached in preferences, or from a string resource when none is cached. A network
 * request then replaces it and updates the cache. Share sends a chooser with plain text, and rate
 * opens a store link after writing to the "apprater" preferences.
 */
package com.dalsato.allevents.utill;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.SharedPreferencesCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.R;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.plus.PlusOneButton;

import org.json.JSONException;
import org.json.JSONObject;

public class About extends android.support.v7.app.AppCompatActivity {
	private PlusOneButton plusOneButton;
	private TextView aboutText;
	@Override
	public void onResume() {
		super.onResume();
		// Relies on plusOneButton having been looked up in onCreate, which always runs before
		// onResume.
		plusOneButton.initialize("https://plus.google.com/000000000000000000000", 0); 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setupToolbar();
		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
		aboutText = (TextView) findViewById(R.id.abot_tv_1);
		
		Button rateBtn = (Button) findViewById(R.id.rate_btn);
		Button shareButton = (Button) findViewById(R.id.abot_btn);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Semibold.otf");
		
		// The cached text is shown at once so the screen is not empty while fetchAboutText is in
		// flight; it is read twice because the first call only tests for null.
		if(PrefsHelper.getString(getApplicationContext(), "about_text", null) != null){
			aboutText.setText(PrefsHelper.getString(getApplicationContext(), "about_text", null));
		}else {
			aboutText.setText(R.string.aboutus_text);
		}
		
		shareButton.setTypeface(font);
		shareButton.setText("TELL YOUR FRIENDS ABOUT THIS APP");
		rateBtn.setTypeface(font);
		
		// Started after the cached or default text is set, so a successful response overwrites it
		// and an unsuccessful one leaves it in place.
		fetchAboutText();
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT,
						"Hey, check out this app All Events in City. It helps you find events happening in your city on the go. Check it out http://townguide.example/app");
				startActivity(Intent.createChooser(intent, "Share using"));
			}
		});

		rateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
					SharedPreferences prefs = About.this.getSharedPreferences("apprater",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					// Writes a fixed negative launch_count to the "apprater" preferences before
					// leaving for the store, and applies it without waiting for the disk write.
					if (editor != null)
					{
						editor.putLong("launch_count", -95L); 
						SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
					}
					// A device with nothing that handles market: links throws
					// ActivityNotFoundException here, which the catch turns into a toast.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalsato.allevents")));
				}
				catch(ActivityNotFoundException e)
				{
					e.printStackTrace();
					Toast.makeText(About.this, "Oops! We are unable to get your ratings, but your appraisal is hearfelt. \n" 
							+ "Drop in your valuable feedback on contact@townguide.example", Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		if(toolbar!=null)
		{
			toolbar.setTitle("About");
			toolbar.setNavigationIcon(R.drawable.logo_back);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setElevation(0.0F);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The framework's and the app's home ids both close the screen, so either kind of up
		// button works.
		switch (id) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	
	/**
	 * Builds its URL from BuggyFile and queues a cached Volley GET through the shared
	 * NetworkQueue; the listener runs later on the main thread and may update aboutText.
	 */
	public void fetchAboutText(){
		BuggyFile file = new BuggyFile();
		String url = file.composeString(45);
		final JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// The "data" value is turned back into a string and parsed again, so it works
					// whether the server sends it as a nested object or as a JSON string; the
					// "text" field inside is taken.
					String s = new JSONObject(response.get("data").toString()).get("text").toString();
					AppLog.d("About Page","Text Is :"+s);
					PrefsHelper.putString(getApplicationContext(), "about_text", s);
					aboutText.setText(s);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// Each attempt may take up to 50000 ms, with up to 3 retries; a backoff multiplier of 1.0
		// keeps the timeout the same on every try.
		request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
		request.setShouldCache(true);
		NetworkQueue.getInstance(getApplicationContext()).addToRequestQueue(request);
	}

}
