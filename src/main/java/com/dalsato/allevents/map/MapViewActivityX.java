/*
 * Shows one event's location on a Google map and opens directions to it. onCreate hands the saved
 * state to the MapView, reads the intent extras into the coordinate fields and then requests the
 * map; onMapReady draws a red marker there and centers the camera at zoom 15. When the extras hold
 * no coordinate pair, the venue name goes to AddressLookup, and LocationHandler later stores the
 * returned coordinates and redraws. The Get Directions button runs DirectionsTask, which reads the
 * device position from GpsTracker and opens a maps URL. The address lookup and the task share the
 * loading dialog field, and both close it through dismissProgress.
 */
package com.dalsato.allevents.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalsato.allevents.R;
import com.dalsato.allevents.dialog.LoadingDialog;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.GpsTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapViewActivityX extends AppCompatActivity implements OnMapReadyCallback {

	private MapView mapView;
	private GoogleMap googleMap;
	/**
	 * Parsed coordinates used for the marker and camera. They stay at 0,0 until readIntentExtras
	 * or LocationHandler sets them.
	 */
	private double latitude, longitude;
	/**
	 * The raw coordinate strings, kept as received, go into the directions URL in place of the
	 * parsed doubles.
	 */
	private String latitudeText;
	private String longitudeText;
	private String venue;
	private String locationName;
	/**
	 * Holds whichever loading dialog is showing, from the address lookup or from DirectionsTask;
	 * dismissProgress closes it and sets it to null.
	 */
	private LoadingDialog progressDialog;
	private Toolbar toolbar;

	@Override
	public void onResume() {
		super.onResume();
		// MapView has to receive each activity lifecycle call (resume, pause, destroy, low memory)
		// to run its map.
		mapView.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Must run before readIntentExtras, which retitles this toolbar with the venue name.
	 */
	private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		if (toolbar != null) {
			toolbar.setTitle("Full Map View");
			toolbar.setNavigationIcon(R.drawable.logo_back);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setElevation(0f);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);

		setupToolbar();

		mapView = (MapView) findViewById(R.id.GmapView);
		// MapView needs onCreate with the saved state before the map is requested below.
		mapView.onCreate(savedInstanceState);
		Button bt_GetDirection = (Button) findViewById(R.id.bt_GetDirection);
		bt_GetDirection.setText("Get Directions");

		// Coordinates are read here, before getMapAsync, so onMapReady can draw the marker at
		// them.
		readIntentExtras();

		if (mapView != null && googleMap == null) {

			mapView.getMapAsync(this);

		}

		bt_GetDirection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					// Each tap starts a new task, so repeated taps replace the shared dialog with
					// a new one.
					new DirectionsTask(MapViewActivityX.this).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Reads "str" as "latitude,longitude" and "venue" as the place name. A missing extra makes
	 * toString throw, and a non-numeric part makes parseDouble throw; the catch below handles
	 * both.
	 */
	private void readIntentExtras() {
		try {
			String latlong = getIntent().getSerializableExtra("str").toString();
			venue = getIntent().getSerializableExtra("venue").toString();

			if (getIntent().getStringExtra("loc_name_story") != null) {
				locationName = getIntent().getStringExtra("loc_name_story");
			}

			if (venue != null && !venue.equals("")) {
				toolbar.setTitle(venue);
			}

			if (latlong != null | !latlong.equals(",")) {
				// For example, "12.97,77.59" splits into two parts: latitudeText "12.97" and
				// longitudeText "77.59". "12.97" or "," gives fewer than two parts, so the venue
				// goes to the geocoder.
				String[] latlongArray = latlong.split(",");
				if (latlongArray.length > 1) {
					longitudeText = latlongArray[1];
					latitudeText = latlongArray[0];

					latlongArray = new String[] { latitudeText,
							longitudeText };
					latitude = Double.parseDouble(latlongArray[0]);
					longitude = Double.parseDouble(latlongArray[1]);
				} else {
					// No coordinates given: look the venue up by name.
					progressDialog = new LoadingDialog(
							MapViewActivityX.this,
							"Couldn't find the event location \nPlease Wait...",
							true);
					progressDialog.show();
					// LocationHandler reads a "latlong" string from a message whose what is 1,
					// redraws the marker and then dismisses this dialog.
					AddressLookup.getLocationFromAddress(venue, getApplicationContext(),
							new LocationHandler());
				}

			}
		} catch (Exception e) {
			// Any failure while reading the extras closes the screen instead of showing a map at
			// 0,0.
			Toast.makeText(this, "Couldn't find the exact location",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		try {
			// Kept in a field so LocationHandler and onDestroy can reach the same map.
			googleMap = map;


			// The my-location layer needs fine or coarse location permission; the marker and
			// camera position below do not.
			if (android.support.v4.app.ActivityCompat.checkSelfPermission(this,
					"android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
					|| android.support.v4.app.ActivityCompat
							.checkSelfPermission(this,
									"android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
				googleMap.setMyLocationEnabled(false);
			}
			try {

				// Initializes the Maps API so BitmapDescriptorFactory can build the marker icon
				// below.
				MapsInitializer.initialize(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// While an address lookup is still pending, latitude and longitude are 0,0, so the
			// marker sits there until LocationHandler moves it.
			MarkerOptions marker = new MarkerOptions()
					.position(new LatLng(latitude, longitude))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_red));


			// The loc_name_story extra takes priority over the venue as the marker title.
			if (locationName != null && !locationName.equals("")) {
				marker.title(locationName);
			} else {
				marker.title(venue);
			}

			googleMap.addMarker(marker);
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(latitude, longitude)).zoom(15).build();

			googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			googleMap.getUiSettings().setZoomControlsEnabled(false);
		} catch (Exception e) {
			// Map errors are only logged, and the activity stays open.
			AppLog.d("eefv", "Map error 3 " + e.getLocalizedMessage());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow just closes this screen.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		try {
			if (googleMap != null) {
				// setMyLocationEnabled throws SecurityException without location permission, which
				// the catch below absorbs.
				googleMap.setMyLocationEnabled(false);
				googleMap.clear();
			}
		}
		catch(SecurityException e){
			e.printStackTrace();
		}

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	/**
	 * Created with no Looper on the main thread in readIntentExtras, so handleMessage runs on that
	 * thread and may touch the map and dialog.
	 */
	@SuppressLint("HandlerLeak")
	private class LocationHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			// Only what == 1 carries coordinates; any other message just dismisses the dialog
			// below.
			if (message.what == 1) {
				Bundle bundle = message.getData();
				String result = bundle.getString("latlong");
				try {
					// Parsed the same way as in readIntentExtras. A result with one part keeps the
					// previous coordinates, and a null result throws into the outer catch.
					String[] latlongArray = result.split(",");
					if (latlongArray.length > 1) {
						longitudeText = latlongArray[1];
						latitudeText = latlongArray[0];
						latlongArray = new String[] { latitudeText,
								longitudeText };
						latitude = Double.parseDouble(latlongArray[0]);
						longitude = Double.parseDouble(latlongArray[1]);
					}
					try {
						// Clears the marker placed by onMapReady. If the map is not ready yet, the
						// call throws and is logged, but the fields already hold the new
						// coordinates for onMapReady to use.
						googleMap.clear();
						MarkerOptions marker = new MarkerOptions()
								.position(new LatLng(latitude, longitude))
								.title(venue)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_red));


						googleMap.addMarker(marker);

						CameraPosition cameraPosition = new CameraPosition.Builder()
								.target(new LatLng(latitude, longitude)).zoom(15)
								.build();

						googleMap
								.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
						googleMap.getUiSettings().setZoomControlsEnabled(false);
					} catch (Exception e) {
						AppLog.d("eefv", "Map error 2 " + e.getLocalizedMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}


			// Runs for every message, including failed parses, so the lookup dialog always closes.
			dismissProgress();
		}
	}

	/**
	 * The finally block sets the field to null even when dismiss throws.
	 */
	private void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		} finally {
			progressDialog = null;
		}
	}

	/**
	 * Shows a dialog on the main thread, then waits and builds the directions intent in the
	 * background, and finally closes the dialog, reports a missing fix and stops GPS.
	 */
	private class DirectionsTask extends AsyncTask<Object, Object, String> {
		private Context context;
		private boolean locationUnavailable;
		private GpsTracker locationHelper;

		public DirectionsTask(Context context) {
			this.context = context;

			// Built in the constructor, so GpsTracker is created on the thread that calls execute,
			// here the main thread.
			locationHelper = new GpsTracker(context);
			locationUnavailable = false;

		}

		@Override
		protected void onPreExecute() {

			// Overwrites the shared field, so dismissProgress closes this dialog when the task
			// ends.
			progressDialog = new LoadingDialog(context,
					"Detecting GEO location \nPlease Wait...", true);
			progressDialog.show();
		}

		protected String openDirections(String... args) {
			// Waits 5 × 250 ms = 1.25 s before reading the position.
			for (int i = 0; i < 5; i++) {
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (locationHelper.canGetLocation()) {
				// A position of exactly 0,0 counts as no fix; the flag produces the toast in
				// finishTask, and no intent is started.
				if ((locationHelper.getLatitude() == 0 && locationHelper.getLongitude() == 0)) {
					locationUnavailable = true;

				} else {
					try {

						// For example, with the device at 12.9,77.5 the URL is
						// saddr=12.9,77.5&daddr= followed by the event's text coordinates.
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://maps.google.com/maps?saddr="
										+ locationHelper.getLatitude() + ","
										+ locationHelper.getLongitude() + "&daddr="
										+ latitudeText + "," + longitudeText));
						startActivity(intent);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Without location access, only the destination is sent, so the maps app picks the
				// start point.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?&daddr="
									+ latitudeText + "," + longitudeText));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// The result is always null; finishTask receives it and does not read it.
			return null;
		}

		@Override
		protected String doInBackground(Object... arg0) {

			return openDirections();

		}

		@Override
		protected void onPostExecute(String o) {

			finishTask(o);
		}

		/**
		 * Called from onPostExecute on the main thread, so showing the toast and dismissing the
		 * dialog are allowed here.
		 */
		protected void finishTask(String contentType) {
			dismissProgress();

			if (locationUnavailable) {
				Toast.makeText(MapViewActivityX.this,
						"Unable to get GEO location", Toast.LENGTH_SHORT)
						.show();
			}
			// Stops location updates after every run, whether or not a fix was found.
			if (locationHelper != null) {
				locationHelper.stopUsingGps();
			}
		}
	}

}
