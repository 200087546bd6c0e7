/*
 * Wraps each API call in a Volley JsonObjectRequest on the RequestManager queue and reports its
 * outcome to the one callback given at construction. The public methods only choose an address
 * (from route(n) or a caller's URL), an HTTP method and optional headers, and all of them end in
 * send. send adds the login token, builds and queues the request. Volley's listeners then call
 * succeed or fail, which test the callback against the reply families in a fixed instanceof order.
 * The empty interfaces only name those families and inherit their handling, and every call made on
 * one instance reports to the same callback.
 */
package com.dalsato.allevents.helper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;

/**
 * One call to the app's API on the app's queue. A reply whose "error" is not 0 goes to the error
 * method with the reply's message. Otherwise a callback taking an object gets the whole reply, one
 * taking an array gets its "data", one taking a String gets its "message".
 */
public class ApiRequest {
	private final Context context;
	private final Callback callback;

	/**
	 * Root of all reply families; a Callback that implements none of the families below is
	 * accepted but never called back.
	 */
	public interface Callback {
	}

	/**
	 * The three object families differ only in method names: each gets the whole reply with status
	 * 0, or on failure the server's error code or HTTP status with a message.
	 */
	public interface ObjectReply extends Callback {
		void onSuccess(int status, JSONObject response);

		void onError(int status, String message);
	}

	public interface ObjectOrFailure extends Callback {
		void onSuccess(int status, JSONObject response);

		void onFailure(int status, String message);
	}

	public interface ObjectResponse extends Callback {
		void onResponse(int status, JSONObject response);

		void onError(int status, String message);
	}

	/**
	 * Gets the reply's "data", which is null when the key is missing or is not an array.
	 */
	public interface ArrayReply extends Callback {
		void onSuccess(int status, JSONArray response);

		void onError(int status, String message);
	}

	public interface MessageReply extends Callback {
		void onSuccess(int status, String message);

		void onError(int status, String message);
	}

	/**
	 * The empty interfaces from here on add no methods, so each one is handled exactly like the
	 * family it extends.
	 */
	public interface ApiCallback extends ObjectOrFailure {
	}

	public interface ApiResponseListener extends ObjectOrFailure {
	}

	public interface ObjectCallback extends ObjectOrFailure {
	}

	public interface GoogleTokenCallback extends ObjectResponse {
	}

	public interface JsonApiCallback extends ObjectResponse {
	}

	public interface ProfileCallback extends ObjectReply {
	}

	public interface ApiPostCommentCallback extends ObjectReply {
	}

	public interface StoryTermsCallback extends ObjectReply {
	}

	public interface InviteCallback extends ObjectReply {
	}

	public interface ResponseListener extends ObjectReply {
	}

	public interface PlaceDetailsListener extends ObjectReply {
	}

	public interface WishListCallback extends ArrayReply {
	}

	public interface UserSearchCallback extends ArrayReply {
	}

	public interface JsonArrayCallback extends ArrayReply {
	}

	public interface ApiViewersCallback extends ArrayReply {
	}

	public interface CommentListCallback extends ArrayReply {
	}

	public interface ApiDeleteCallback extends MessageReply {
	}

	public interface ApiCommentCallback extends MessageReply {
	}

	public interface ApiUpdateViewsCallback extends MessageReply {
	}

	/**
	 * Not an ArrayReply, so it has its own branch, which comes after the other families in succeed
	 * and fail.
	 */
	public interface ActivitiesCallback extends Callback {
		void onArrayResponse(int status, JSONArray response);

		void onError(int status, String message);
	}

	/** Stories: the array of stories, then the whole reply (its latitude and longitude). */
	public interface StoriesCallback extends ActivitiesCallback {
		void onObjectResponse(int status, JSONObject response);
	}

	/**
	 * On failure, the second and third arguments are both the same failure message.
	 */
	public interface ListWithMessageCallback extends Callback {
		void onSuccess(int status, JSONArray response, String message);

		void onError(int status, String errorMessage, String message);
	}

	/**
	 * The cache key is the one taken from the request that produced this reply or failure.
	 */
	public interface EventSearchCallback extends Callback {
		void onSuccess(int status, JSONObject response, String cacheKey);

		void onError(int status, String message, String cacheKey);
	}

	/**
	 * Only success reaches it: fail has no branch for this type.
	 */
	public interface SearchCallback extends Callback {
		void onSuccess(JSONArray response);
	}

	public interface SubscriptionFetchCallback extends Callback {
		void onSubscriptionsLoaded(int status, JSONArray subscriptions);

		void onSubscriptionsError(int status, String message);
	}

	/**
	 * The context is used as given, for the login session and the request queue.
	 */
	public ApiRequest(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * The caller's body object may gain an "ae_token" entry in send.
	 */
	public void post(JSONObject body, String url) {
		send(Request.Method.POST, url, body, null);
	}

	/** Wish list, chat users or newsletter subscriptions, after the callback's kind. */
	public void execute(JSONObject body) {
		post(body, route(callback instanceof WishListCallback ? 66 : callback instanceof JsonArrayCallback ? 64 : 65));
	}

	/** The params also go into the address, which is the reply's cache key. */
	public void execute(JSONObject body, Map<String, String> params) {
		// Each pair is appended as "&key=value", URL-encoded in UTF-8; for example {city: "New
		// York"} adds "&city=New+York", and a null value becomes the text "null".
		StringBuilder url = new StringBuilder(route(63));
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				url.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
		} catch (Exception e) {
			// Pairs appended before the exception stay, and the request is still posted.
			e.printStackTrace();
		}
		post(body, url.toString());
	}

	/**
	 * With no body, a GET never has a token added.
	 */
	public void execute(String url) {
		send(Request.Method.GET, url, null, null);
	}

	/**
	 * Headers given here replace Volley's default headers entirely.
	 */
	public void request(JSONObject body, Map<String, String> headers, String url) {
		send(Request.Method.POST, url, body, headers);
	}

	public void getProfile(JSONObject body) {
		post(body, route(2));
	}

	/**
	 * The string pairs become the JSON body as they are.
	 */
	public void requestGoogleToken(Map<String, String> params) {
		post(new JSONObject(params), route(16));
	}

	public void sendGoogleLogin(JSONObject body) {
		post(body, route(1));
	}

	public void fetchActivities(JSONObject body) {
		post(body, route(67));
	}

	public void fetchActivityDetail(JSONObject body) {
		post(body, route(69));
	}

	public void searchStoryUsers(JSONObject body) {
		post(body, route(70));
	}

	public void searchStoryTags(JSONObject body) {
		post(body, route(71));
	}

	public void acceptStoryTerms(JSONObject body) {
		post(body, route(72));
	}

	public void postComment(JSONObject body) {
		post(body, route(73));
	}

	public void getComments(JSONObject body) {
		post(body, route(74));
	}

	public void getViewers(JSONObject body) {
		post(body, route(75));
	}

	public void updateViews(JSONObject body) {
		post(body, route(76));
	}

	public void deleteMedia(JSONObject body) {
		post(body, route(77));
	}

	public void addToWishList(JSONObject body) {
		post(body, route(78));
	}

	public void getStoryDetails(JSONObject body) {
		post(body, route(79));
	}

	public void sendInvite(JSONObject body) {
		post(body, route(80));
	}

	/**
	 * n is passed straight to composeString and picks which address is returned.
	 */
	private static String route(int n) {
		return new BuggyFile().composeString(n);
	}

	private void send(int method, String url, JSONObject body, final Map<String, String> headers) {
		// The listeners are built before the request exists, so the key is passed through this
		// one-slot array and filled in afterwards.
		final String[] cacheKey = new String[1];
		// A body that names no user (the story calls) goes as the signed-in user's.
		String token = LoginSession.getInstance(context).getToken();
		// For example, a body holding "event_id" gains "ae_token", while a body that already has
		// "email" is sent unchanged. The caller's JSONObject itself is changed.
		if (body != null && token != null && !body.has("ae_token") && !body.has("email") && !body.has("token")) {
			try {
				body.put("ae_token", token);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		JsonObjectRequest request = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject reply) {
				// optInt falls back to 0, so a reply with no "error" key counts as a success.
				int error = reply.optInt("error");
				if (error != 0) {
					fail(error, reply.optString("message"), cacheKey[0]);
				} else {
					succeed(reply, cacheKey[0]);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Status is the HTTP code, or 0 when there was no network response at all, such as
				// a timeout.
				fail(error.networkResponse != null ? error.networkResponse.statusCode : 0, NetworkUtils.getErrorMessage(error), cacheKey[0]);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
				return headers != null ? headers : super.getHeaders();
			}
		};
		// Set before the request is queued, so the slot is already filled when either listener
		// runs.
		cacheKey[0] = request.getCacheKey();
		RequestManager.getInstance(context).addToRequestQueue(request);
	}

	private void succeed(JSONObject reply, String cacheKey) {
		// optJSONArray and optString fall back to null and "" when a key is missing.
		JSONArray data = reply.optJSONArray("data");
		String message = reply.optString("message");
		// The first matching branch wins, so a callback that implements several families is called
		// only through the earliest one.
		if (callback instanceof ObjectReply) {
			((ObjectReply) callback).onSuccess(0, reply);
		} else if (callback instanceof ObjectOrFailure) {
			((ObjectOrFailure) callback).onSuccess(0, reply);
		} else if (callback instanceof ObjectResponse) {
			((ObjectResponse) callback).onResponse(0, reply);
		} else if (callback instanceof ArrayReply) {
			((ArrayReply) callback).onSuccess(0, data);
		} else if (callback instanceof MessageReply) {
			((MessageReply) callback).onSuccess(0, message);
		} else if (callback instanceof ActivitiesCallback) {
			((ActivitiesCallback) callback).onArrayResponse(0, data);
			// A StoriesCallback hears the array first, then the whole reply.
			if (callback instanceof StoriesCallback) {
				((StoriesCallback) callback).onObjectResponse(0, reply);
			}
		} else if (callback instanceof ListWithMessageCallback) {
			((ListWithMessageCallback) callback).onSuccess(0, data, message);
		} else if (callback instanceof EventSearchCallback) {
			((EventSearchCallback) callback).onSuccess(0, reply, cacheKey);
		} else if (callback instanceof SearchCallback) {
			((SearchCallback) callback).onSuccess(data);
		} else if (callback instanceof SubscriptionFetchCallback) {
			((SubscriptionFetchCallback) callback).onSubscriptionsLoaded(0, data);
		}
	}

	/**
	 * Tests the families in the same order as succeed, so each callback hears failures through the
	 * same branch.
	 */
	private void fail(int status, String message, String cacheKey) {
		if (callback instanceof ObjectReply) {
			((ObjectReply) callback).onError(status, message);
		} else if (callback instanceof ObjectOrFailure) {
			((ObjectOrFailure) callback).onFailure(status, message);
		} else if (callback instanceof ObjectResponse) {
			((ObjectResponse) callback).onError(status, message);
		} else if (callback instanceof ArrayReply) {
			((ArrayReply) callback).onError(status, message);
		} else if (callback instanceof MessageReply) {
			((MessageReply) callback).onError(status, message);
		} else if (callback instanceof ActivitiesCallback) {
			((ActivitiesCallback) callback).onError(status, message);
		} else if (callback instanceof ListWithMessageCallback) {
			((ListWithMessageCallback) callback).onError(status, message, message);
		} else if (callback instanceof EventSearchCallback) {
			((EventSearchCallback) callback).onError(status, message, cacheKey);
		} else if (callback instanceof SubscriptionFetchCallback) {
			((SubscriptionFetchCallback) callback).onSubscriptionsError(status, message);
		}
	}
}
