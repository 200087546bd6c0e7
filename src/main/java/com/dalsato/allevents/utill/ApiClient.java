package com.dalsato.allevents.utill;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * JSON POSTs for background tasks: the request runs on the app's queue (made when the app starts,
 * see AppAnalyzer) and the caller's thread waits for the reply. Any failure gives null.
 */
public class ApiClient {
	private static final String TAG = AppLog.tagFor(ApiClient.class);

	public static JSONObject postJson(String url, JSONObject body) {
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		return await(new JsonObjectRequest(Request.Method.POST, url, body, future, future), future);
	}

	public static JSONArray postForArray(String url, JSONObject body) {
		RequestFuture<JSONArray> future = RequestFuture.newFuture();
		return await(new JsonRequest<JSONArray>(Request.Method.POST, url, body.toString(), future, future) {
			@Override
			protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
				try {
					String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
					return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {
					return Response.error(new com.android.volley.ParseError(e));
				}
			}
		}, future);
	}

	private static <T> T await(Request<T> request, RequestFuture<T> future) {
		future.setRequest(request);
		RequestManager.getInstance(null).addToRequestQueue(request);
		try {
			return future.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			AppLog.e(TAG, request.getUrl() + ": " + e);
			return null;
		}
	}
}
