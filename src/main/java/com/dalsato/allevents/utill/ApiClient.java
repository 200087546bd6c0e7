package com.dalsato.allevents.utill;

import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * JSON POSTs for background tasks: the caller's thread waits for the reply. The requests run on a
 * queue of their own, sent where the app's queue sends them, that hands each reply over on its
 * network thread: the main thread may itself be waiting for such a task. Any failure gives null.
 */
public class ApiClient {
	private static final String TAG = AppLog.tagFor(ApiClient.class);
	private static RequestQueue queue;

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
		queue().add(request);
		try {
			return future.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			AppLog.e(TAG, request.getUrl() + ": " + e);
			return null;
		}
	}

	private static synchronized RequestQueue queue() {
		if (queue == null) {
			queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(RequestManager.API_HOSTS)), 4,
					new ExecutorDelivery(new Executor() {
						@Override
						public void execute(Runnable reply) {
							reply.run();
						}
					}));
			queue.start();
		}
		return queue;
	}
}
