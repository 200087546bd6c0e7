package com.dalsato.allevents.utill;

/**
 * The splash screen's name for NetworkUtils2's socket factory.
 */
public class SslUtils {

	public static class PinnedSocketFactory extends NetworkUtils2.PinnedSocketFactory {
	}
}
