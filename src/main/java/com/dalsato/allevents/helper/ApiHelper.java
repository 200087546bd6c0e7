package com.dalsato.allevents.helper;

/**
 * Follow button of a row: true to follow, false to unfollow the row at position.
 */
public interface ApiHelper {
	void onFollowClick(boolean follow, int position);
}
