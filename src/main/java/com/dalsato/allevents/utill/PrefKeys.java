/*
 * Holds the string keys under which settings are stored, so that screens share one spelling. The
 * values are what is written to storage: changing one leaves anything saved under the old string
 * unread.
 */
package com.dalsato.allevents.utill;

/**
 * Names of the settings kept through PrefsHelper (EMAIL and AE_TOKEN also name request fields).
 */
public class PrefKeys {
	public static final String ACCOUNT_KEY = "account";
	/**
	 * Same text as the request field FacebookProfileSync posts, as is EMAIL.
	 */
	public static final String AE_TOKEN = "ae_token";
	public static final String ATTENDEE_CHAT_ENABLED = "attendee_chat_enabled";
	public static final String AUTH_KEY = "auth";
	public static final String AVATAR = "avatar";
	public static final String AVATAR_URL = "avatar_url";
	public static final String BANNER_URL = "banner_url";
	public static final String BA_ISFIRSTPOST = "ba_is_first_post";
	public static final String BA_ISLOCATIONAVAILABLE = "ba_is_location_available";
	public static final String EMAIL = "email";
	/**
	 * FACEBOOK_ID and FACEBOOK_TOKEN are written by FacebookProfileSync after a token change.
	 */
	public static final String FACEBOOK_ID = "facebook_id";
	/**
	 * FACEBOOK_LOGGED_IN, IS_FACEBOOK_LOGIN and LOGGED_IN_WITH_FACEBOOK are three different
	 * strings, so each names its own setting.
	 */
	public static final String FACEBOOK_LOGGED_IN = "facebook_logged_in";
	public static final String FACEBOOK_TOKEN = "facebook_token";
	public static final String HAS_FACEBOOK = "has_facebook";
	public static final String HAS_GOOGLE = "has_google";
	public static final String IS_FACEBOOK_LOGIN = "is_facebook_login";
	public static final String IS_NEW_USER = "is_new_user";
	public static final String IS_USER_LOGGED_IN = "is_user_logged_in";
	public static final String LOGGED_IN_WITH_FACEBOOK = "logged_in_with_facebook";
	public static final String LOGIN_KEY = "login";
	public static final String PROFILE_KEY = "profile";
	public static final String SESSION_KEY = "session";
	public static final String SHOW_AVATAR_DIALOG = "show_avatar_dialog";
	public static final String USER_EMAIL = "user_email";
	public static final String USER_ID = "user_id";
	public static final String USER_KEY = "user";
	public static final String USER_NAME = "user_name";
	/**
	 * Unlike the others, this constant's name is in camel case; its value follows the same
	 * snake-case form.
	 */
	public static final String publishPermissionKey = "publish_permission";
}
