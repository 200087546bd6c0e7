package com.dalsato.allevents;

/**
 * Addresses of the app's API: index n names route n on the API host set by the
 * "allevents.api" property.
 */
public class BuggyFile {

	public String composeString(int n) {
		return System.getProperty("allevents.api", "http://127.0.0.1:8089") + "/allevents/api/" + n + "?q=";
	}

	public String getUrl(int n) {
		return composeString(n);
	}
}
