package com.dalsato.allevents.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks a place name up with the platform Geocoder off the main thread. The handler gets what 1
 * with "latlong" ("lat,lng") in its data when a place is found, what 0 otherwise.
 */
public class AddressLookup {

	public static void getLocationFromAddress(final String address, final Context context, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain(handler, 0);
				try {
					List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(address, 1);
					if (addresses != null && !addresses.isEmpty()) {
						Bundle bundle = new Bundle();
						bundle.putString("latlong", addresses.get(0).getLatitude() + "," + addresses.get(0).getLongitude());
						message.what = 1;
						message.setData(bundle);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				message.sendToTarget();
			}
		}.start();
	}
}
