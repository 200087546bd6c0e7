package com.dalsato.allevents.utill;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;

import com.android.volley.VolleyError;
import com.dalsato.allevents.model.Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Connection state, error texts and text helpers shared by the screens.
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Only 500 and 503 get their own text; any other status, or no response, gives the
	 * connection message.
	 */
	public static String getErrorMessage(VolleyError error) {
		String errorMessage = "Check your internet connection";
		if (error != null && error.networkResponse != null) {
			switch (error.networkResponse.statusCode) {
				case 500:
					errorMessage = "Aw, Snap! Something went wrong!";
					break;
				case 503:
					errorMessage = "We are under heavy load right now. Try again in a few minutes";
					break;
			}
		}
		return errorMessage;
	}

	public static float dpToPx(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static Spanned fromHtml(String html) {
		return fromHtml(html, null);
	}

	public static Spanned fromHtml(String html, Html.ImageGetter imageGetter) {
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
	}

	/**
	 * Event names and places come with HTML entities and tags.
	 */
	public static CharSequence formatText(String text) {
		return fromHtml(text);
	}

	public static String cleanText(String text) {
		return fromHtml(text).toString().trim();
	}

	/**
	 * Start time (unix seconds) in the event's time zone, then its end time when it ends later.
	 */
	public static CharSequence formatEventTime(long start, long end, String timeZone) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d, h:mm a", Locale.US);
		if (timeZone != null) {
			format.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		String text = format.format(new Date(start * 1000L));
		return end > start ? text + " - " + format.format(new Date(end * 1000L)) : text;
	}

	/**
	 * A tapped event joins the recent events.
	 */
	public static void registerEventClick(Event event, Context context) {
		new CalendarHelper(context).addRecentEvent(event.getEventId(), event.getEventName(), event.getShareUrl(),
				event.getLocation(), event.getBannerUrl(), event.getThumbUrl(), event.getThumbUrlLarge(),
				event.getStartTimeDisplay(), String.valueOf(event.getEndTime()));
	}

	/**
	 * Undoes DatabaseUtils.sqlEscapeString: drops the enclosing quotes and doubled quotes.
	 */
	public static String decodeRecord(String record) {
		if (record.length() > 1 && record.startsWith("'") && record.endsWith("'")) {
			record = record.substring(1, record.length() - 1);
		}
		return record.replace("''", "'");
	}
}
