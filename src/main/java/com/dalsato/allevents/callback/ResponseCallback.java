package com.dalsato.allevents.callback;

/**
 * The same callback as callbacks.ResponseCallback under the name EventListX imports, so
 * CityInfoRequest takes either: onRequestReady with the request type, URL and body of the
 * subscription.
 */
public interface ResponseCallback extends com.dalsato.allevents.callbacks.ResponseCallback {
}
