/*
 * Shows the signed-in user's profile menu and sends each menu row to another screen, web page or
 * app. onCreate wires every row to this activity as click listener and fills the header from a
 * profile JSON cached in preferences. onClick first checks connectivity, then dispatches by view
 * id to small helpers that start activities or open custom tabs. Logout asks for confirmation,
 * wipes the app data directory, then after a 2-second delay clears stored keys and the session and
 * restarts at the city page. Find-friends may need a Facebook login: startLogin stores a callback
 * that onActivityResult later invokes with the login outcome.
 */
package com.dalsato.allevents.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dalsato.allevents.CuratedListForEvents;
import com.dalsato.allevents.EventsCitypage;
import com.dalsato.allevents.LoginTasks.LoginActivity;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.LoginTasks.SessionManager;
import com.dalsato.allevents.Profile_Events;
import com.dalsato.allevents.Profile_FindFriends;
import com.dalsato.allevents.R;
import com.dalsato.allevents.TopOrganizers;
import com.dalsato.allevents.UserIntrest;
import com.dalsato.allevents.dialog.LoadingDialog;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.detailview.LoginCallback;
import com.dalsato.allevents.helper.Analytics;
import com.dalsato.allevents.helper.FeedbackDialog;
import com.dalsato.allevents.helper.LoginDialog;
import com.dalsato.allevents.helper.LoginDialogListener;
import com.dalsato.allevents.helper.NetworkChecker;
import com.dalsato.allevents.helpers.CustomTabFallback;
import com.dalsato.allevents.helpers.CustomTabsHelper;
import com.dalsato.allevents.model.UserProfile2;
import com.dalsato.allevents.myWallet.CreateEditEvent;
import com.dalsato.allevents.myWallet.MyOrders;
import com.dalsato.allevents.notification.NotificationListX;
import com.dalsato.allevents.settings.Settings;
import com.dalsato.allevents.user.NetworkingSliderActivity;
import com.dalsato.allevents.user.ProfileActivityNew;
import com.dalsato.allevents.utill.About;
import com.dalsato.allevents.utill.MarkNotificationsReadTask;
import com.dalsato.allevents.utill.PrefKeys;
import com.squareup.picasso.Picasso;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the single View.OnClickListener for all menu rows, so each new row needs both a
 * setOnClickListener call in onCreate and a case in onClick.
 */
public class ProfileoptionsActivity extends AppCompatActivity implements
		View.OnClickListener {

	// Request code used when starting the login screen
	private static final int LOGIN_REQUEST_CODE = 4688;

	private ImageView thumbImage;
	private TextView userName;
	/**
	 * Starts as "0", is replaced by the session's user id in onCreate, and is replaced again by
	 * the cached profile's id if one loads; openCuratedList sends whichever value is current.
	 */
	private String userId = "0";
	/**
	 * Holds an empty UserProfile2 until loadProfile parses the cached JSON; if nothing is cached
	 * or parsing fails, the empty instance stays.
	 */
	private UserProfile2 profile;
	/**
	 * Consulted on every click, so no menu action runs while the device reports no connection.
	 */
	private NetworkChecker connectionHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_more_options);
		ButterKnife.bind(this);

		connectionHelper = new NetworkChecker(ProfileoptionsActivity.this);
		profile = new UserProfile2();

		// The session id is set first on purpose so that loadProfile, run at the end of onCreate,
		// can override it with the id from the cached profile.
		userId = getUserIdString();

		setupToolbar();
		// All lookups happen after setContentView; a missing id here would give null and make the
		// matching setOnClickListener below throw.
		final LinearLayout logout = (LinearLayout) findViewById(R.id.more_op_logout);
		final RelativeLayout profileView = (RelativeLayout) findViewById(R.id.relative_profile_view);
		final TextView notification = (TextView) findViewById(R.id.txt_profile_n_notifications);
		final TextView curatedEvents = (TextView) findViewById(R.id.txt_profile_n_curated_list);
		final TextView bookmarkedEvents = (TextView) findViewById(R.id.txt_profile_n_booking_history);
		final TextView recentevents = (TextView) findViewById(R.id.txt_profile_n_recent_event);
		final TextView createEvent = (TextView) findViewById(R.id.txt_profile_n_create_event);
		final TextView manage_event = (TextView) findViewById(R.id.txt_profile_n_manage);
		final TextView findFriends = (TextView) findViewById(R.id.txt_profile_n_find_friends);
		final TextView myinterests = (TextView) findViewById(R.id.txt_profile_n_intrests);
		final TextView settings = (TextView) findViewById(R.id.txt_profile_n_setting);

		final TextView about_us = (TextView) findViewById(R.id.txt_profile_n_about_us);
		final TextView sendFeedback = (TextView) findViewById(R.id.txt_profile_n_send_feedback);
		TextView manageNewsLetterSbs = (TextView) findViewById(R.id.txt_profile_n_manage_sbs_setting);
		TextView tvMakeNewFriends = (TextView) findViewById(R.id.txt_profile_n_make_n_friends);
		TextView tvMyEvents = (TextView) findViewById(R.id.txt_profile_n_my_event);
		thumbImage = (ImageView) findViewById(R.id.img_thumb_user);
		userName = (TextView) findViewById(R.id.tv_user_name);

		TextView topOrganizer = (TextView) findViewById(R.id.txt_profile_n_top_organizer);
		TextView needhelp = (TextView) findViewById(R.id.txt_profile_n_need_help);
		TextView inbox = (TextView) findViewById(R.id.txt_profile_n_inbox);


		TextView privacy = (TextView) findViewById(R.id.txt_profile_n_privacy);
		TextView terms = (TextView) findViewById(R.id.txt_profile_n_terms);


		// The image and the whole profile row share this listener and both open the user's own
		// profile.
		thumbImage.setOnClickListener(this);
		profileView.setOnClickListener(this);
		logout.setOnClickListener(this);
		notification.setOnClickListener(this);
		curatedEvents.setOnClickListener(this);
		bookmarkedEvents.setOnClickListener(this);
		recentevents.setOnClickListener(this);
		createEvent.setOnClickListener(this);
		manage_event.setOnClickListener(this);
		findFriends.setOnClickListener(this);
		manageNewsLetterSbs.setOnClickListener(this);
		myinterests.setOnClickListener(this);
		settings.setOnClickListener(this);
		about_us.setOnClickListener(this);
		sendFeedback.setOnClickListener(this);
		tvMakeNewFriends.setOnClickListener(this);
		tvMyEvents.setOnClickListener(this);
		topOrganizer.setOnClickListener(this);
		needhelp.setOnClickListener(this);
		inbox.setOnClickListener(this);
		privacy.setOnClickListener(this);
		terms.setOnClickListener(this);
		// Called last because it writes into userName and thumbImage, which must already be looked
		// up above.
		loadProfile();
	}

	private void setupToolbar() {
		// Any failure while building the toolbar is printed and ignored, leaving the screen
		// without an action bar rather than crashing.
		try {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			if (toolbar != null) {
				toolbar.setTitle("Profile");
				toolbar.setNavigationIcon(R.drawable.logo_back);
				setSupportActionBar(toolbar);
				// getSupportActionBar is non-null here because setSupportActionBar was just called
				// with a non-null toolbar.
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setElevation(0.0F);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// ActionBar back arrow
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// Both the platform home id and the app's own R.id.home close the screen and report
			// the item as handled.
			case android.R.id.home:
				finish();
				break;
			case R.id.home:
				finish();
				break;
			default:
				// Unhandled items fall through to the superclass, which decides whether they are
				// consumed.
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// Profile Top JSON -> Data Load
	private void loadProfile() {
		try {
			// The value is null when nothing was ever stored or after logout removed
			// "my_profile_object", in which case the header keeps its layout defaults.
			String response = PrefsHelper.getString(this, "my_profile_object",
					null);
			if (response != null) {
				// For Profile
				this.profile = new UserProfile2(new JSONObject(
						response));

				// Overwrites the id taken from LoginSession, so the cached profile wins when both
				// exist.
				userId = profile.getUserId();
				userName.setText(profile.getName());

				// A null or empty URL skips Picasso entirely, so the layout's default image stays;
				// otherwise the placeholder shows until the download finishes.
				if (profile.getImageUrl() != null && !profile.getImageUrl().isEmpty()) {
					Picasso.with(
							this)
							.load(profile.getImageUrl())
							.placeholder(R.drawable.chat_placeholder)
							.into(thumbImage);
				}
			}
		} catch (Exception e) {
			// A JSON parse error lands here; fields set before the failing step keep their new
			// values and later ones stay unchanged.
			e.printStackTrace();
		}
	}


	public String getUserIdString() {
		return LoginSession.getInstance(this)
				.getUserId();
	}

	/**
	 * Intent Call back based on button click event.
	 */

	@Override
	public void onClick(View v) {
		// When offline, every row, including logout, only shows the no-internet toast.
		if (connectionHelper.isConnected()) {
			switch (v.getId()) {
				case R.id.img_thumb_user:
				case R.id.relative_profile_view:
					try {
						Intent i = new Intent(ProfileoptionsActivity.this,
								ProfileActivityNew.class);
						// The "ismyprofile" extra set to true tells ProfileActivityNew to show the
						// current user's own profile.
						i.putExtra("ismyprofile", true);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.txt_profile_n_notifications:
					openNotifications();
					break;
				case R.id.txt_profile_n_curated_list:
					openCuratedList();
					break;
				case R.id.txt_profile_n_booking_history:
					openBookingHistory();
					break;
				case R.id.txt_profile_n_recent_event:
					openRecentEvents();
					break;
				case R.id.txt_profile_n_create_event:
					openCreateEvent();
					break;
				case R.id.txt_profile_n_manage_sbs_setting:
					openNewsletterSettings();
					break;
				// The manage and my-events rows both lead to the same external organizer app.
				case R.id.txt_profile_n_manage:
					openOrganizerApp();
					break;
				case R.id.txt_profile_n_my_event:
					openOrganizerApp();
					break;
				case R.id.txt_profile_n_find_friends:
					checkFacebookAndFindFriends();
					break;
				case R.id.txt_profile_n_make_n_friends:
					openNetworking();
					break;
				case R.id.txt_profile_n_intrests:
					openInterests();
					break;
				case R.id.txt_profile_n_setting:
					openSettings();
					break;
				case R.id.txt_profile_n_need_help:
					openSupport();
					break;
				case R.id.txt_profile_n_about_us:
					openAbout();
					break;
				case R.id.txt_profile_n_send_feedback:
					sendFeedback();
					break;
				case R.id.txt_profile_n_top_organizer:
					openTopOrganizers();
					break;
				case R.id.txt_profile_n_inbox:
					openInbox();
					break;
				case R.id.txt_profile_n_privacy:
					openUrl("https://site.example/privacy");
					break;
				case R.id.txt_profile_n_terms:
					openUrl("https://site.example/conditions");
					break;
				case R.id.more_op_logout:
					// One listener serves both dialog buttons; the which argument tells them
					// apart, and only the positive button does anything.
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
								case DialogInterface.BUTTON_POSITIVE:
									final LoadingDialog loadingDialog = new LoadingDialog(ProfileoptionsActivity.this, "Logging Out", false);


									// Runs synchronously on the UI thread before the loading
									// dialog is shown, so a large data directory delays the dialog
									// appearing.
									clearAppCache();
									loadingDialog.show();
									Analytics
											.getInstance(getApplicationContext())
											.track("logged out",
													new HashMap<String, Object>());

									// The Handler is created on the main thread, so logout runs
									// there 2000 ms later; logout calls finish before the loading
									// dialog is dismissed.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {

											logout();
											loadingDialog.dismiss();

										}
									}, 2000);
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									//No button clicked
									break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ProfileoptionsActivity.this);
					// The same listener is passed for Yes and No so the switch above handles both.
					builder.setMessage("Do you want to logout?").setPositiveButton("Yes", dialogClickListener)
							.setNegativeButton("No", dialogClickListener).show();
					break;


				default:
					break;
			}
		} else {
			Toast.makeText(this, getString(R.string.no_internet),
					Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Opens the URL in a custom tab with the page title shown; CustomTabFallback is passed for
	 * when a custom tab cannot be used, and exceptions are printed and ignored.
	 */
	private void openUrl(String url){
		try {
			CustomTabsHelper.openCustomTab(this, new android.support.customtabs.CustomTabsIntent.Builder().setShowTitle(true).build(), Uri.parse(url), new CustomTabFallback());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same custom-tab flow as openUrl, but always for the fixed support address.
	 */
	private void openSupport(){
		try {
			CustomTabsHelper.openCustomTab(this, new android.support.customtabs.CustomTabsIntent.Builder().setShowTitle(true).build(), Uri.parse("https://support.site.example/"), new CustomTabFallback());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openInbox(){
		try {
			startActivity(new Intent(ProfileoptionsActivity.this, ChatRoomListActivity.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openTopOrganizers(){
		try {
			startActivity(new Intent(ProfileoptionsActivity.this, TopOrganizers.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openAbout(){
		try {
			startActivity(new Intent(getApplicationContext(), About.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Constructing FeedbackDialog with this activity is the whole action; nothing further is
	 * called on the instance.
	 */
	private void sendFeedback(){
		try {
			FeedbackDialog feedbackDialog = new FeedbackDialog(ProfileoptionsActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openFindFriends(){
		try {
			Intent intent = new Intent(ProfileoptionsActivity.this, Profile_FindFriends.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * If the stored Facebook-login flag is true the friends screen opens at once; otherwise a
	 * login dialog offers "fb", "terms" or "privacy", and any other status string is ignored.
	 */
	private void checkFacebookAndFindFriends() {
		try {
			if (PrefsHelper.getBoolean(this, PrefKeys.IS_FACEBOOK_LOGIN, false)) {

				openFindFriends();
			} else {
				LoginDialogListener listener = new LoginDialogListener() {
					@Override
					public void onOptionSelected(String status) {
						switch (status) {
							case "fb":
								// The callback opens the friends screen only on a successful
								// login; a failed or cancelled login shows a toast instead.
								startLogin(new LoginCallback() {
									@Override
									public void onLoginResult(boolean loggedIn) {
										if (loggedIn) {
											openFindFriends();

										} else {
											Toast.makeText(
													ProfileoptionsActivity.this.getApplicationContext(),
													"Login with Facebook to find friends.",
													Toast.LENGTH_LONG).show();
										}
									}
								}, status);
								break;
							case "terms":
								openUrl("https://site.example/conditions");
								break;
							case "privacy":
								openUrl("https://site.example/privacy");
								break;

						}
					}

					@Override
					public void onDismissed() {

					}
				};
				// Constructing LoginDialog is the whole action here; results come back only
				// through the listener above.
				LoginDialog loginDialog = new LoginDialog(this, listener, true, "Login with Facebook to find friends.");
			}

		}
		catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Set by startLogin and read in onActivityResult; each call replaces the previous callback and
	 * it is never cleared, so a later result reuses the last one.
	 */
	private LoginCallback loginCallback;

	/**
	 * The callback is stored before the login activity starts so the result can reach it; "screen"
	 * and "login_type" extras tell LoginActivity where the request came from and which login to
	 * use.
	 */
	public void startLogin ( LoginCallback callback, String loginType ) {
		this.loginCallback = callback;
		Intent loginIntent = new Intent(ProfileoptionsActivity.this, LoginActivity.class);
		loginIntent.putExtra("screen", "ProfilePage");
		loginIntent.putExtra("login_type",loginType);
		this.startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
	}

	private void openSettings(){
		Intent intent = new Intent(
				getApplicationContext(), Settings.class);
		startActivity(intent);
	}

	private void openInterests(){
		Intent intent = new Intent(ProfileoptionsActivity.this, UserIntrest.class);
		intent.putExtra("interestClick", true);
		startActivity(intent);
	}

	private void openRecentEvents(){
		Intent intent = new Intent(getApplicationContext(),
				Profile_Events.class);
		startActivity(intent);
	}

	private void openBookingHistory(){
		Intent intent = new Intent(getApplicationContext(), MyOrders.class);
		startActivity(intent);
	}

	private void openNetworking(){
		Intent intent = new Intent(getApplicationContext(),
				NetworkingSliderActivity.class);
		startActivity(intent);
	}

	private void openNewsletterSettings(){
		try {
			startActivity(new Intent(this, NewsLetterCitiesSubsActivity.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void openCuratedList(){
		try {
			final Intent intent = new Intent(getApplicationContext(), CuratedListForEvents.class);
			// Passes whichever user id won in onCreate, the cached profile's id if it loaded,
			// otherwise the session's.
			intent.putExtra("user_id", userId);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	/**
	 * Read fresh from LoginSession at each call rather than cached in a field.
	 */
	private String getSessionToken() {
		return LoginSession.getInstance(this)
				.getSessionToken();
	}

	private void openCreateEvent() {
		Intent intent = new Intent(this, CreateEditEvent.class);
		startActivity(intent);
	}

	private void openNotifications() {
		try {
			// The mark-as-read task is started with the session token and not awaited, so the list
			// may open before the server has processed it.
			new MarkNotificationsReadTask(getSessionToken()).execute();
			Intent intent = new Intent(getApplicationContext(),
					NotificationListX.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logout - clears the stored session, logs out of Facebook and opens the city page.
	 */

	public void logout() {
		try {
			// Facebook logOut runs only when both a current access token exists and the stored
			// flag says the user logged in through Facebook.
			if ((AccessToken.getCurrentAccessToken() != null) && (PrefsHelper.getBoolean(
					ProfileoptionsActivity.this, PrefKeys.IS_FACEBOOK_LOGIN, false))) {
				LoginManager.getInstance().logOut();
			}
			// Each key is removed through its own editor with commit, which writes to disk
			// synchronously on the UI thread before the next line runs.
			PrefsHelper.getEditor(getApplicationContext()).remove(PrefKeys.SESSION_KEY).commit();
			PrefsHelper.getEditor(getApplicationContext()).remove(PrefKeys.USER_KEY).commit();
			PrefsHelper.getEditor(getApplicationContext()).remove(PrefKeys.ACCOUNT_KEY).commit();
			PrefsHelper.getEditor(getApplicationContext()).remove(PrefKeys.AUTH_KEY).commit();
			PrefsHelper.getEditor(getApplicationContext()).remove(PrefKeys.PROFILE_KEY).commit();
			PrefsHelper.getEditor(getApplicationContext()).remove(PrefKeys.LOGIN_KEY).commit();
			PrefsHelper.getEditor(getApplicationContext()).remove("is_story_terms_accepted").commit();
			PrefsHelper.getEditor(getApplicationContext()).remove("aestories_profile_allowed").commit();
			PrefsHelper.getEditor(getApplicationContext()).remove("networking").commit();
			PrefsHelper.getEditor(getApplicationContext()).remove("my_profile_object").commit();
			PrefsHelper.getEditor(getApplicationContext()).remove("personalize_data_feed").commit();
			PrefsHelper.getEditor(getApplicationContext()).remove("import_facebook").commit();
			PrefsHelper.getEditor(getApplicationContext()).remove("find_friends").commit();
			PrefsHelper.getEditor(getApplicationContext()).remove("should_post_facebook").commit();
			PrefsHelper.getEditor(getApplicationContext()).remove("maybe_attend_event").commit();
			// These flags are written as false rather than removed, so later reads get false even
			// if a caller passes a different default.
			PrefsHelper.putBoolean(getApplicationContext(),"isUserInterestSelected",false);

			PrefsHelper.putBoolean(getApplicationContext(), PrefKeys.IS_USER_LOGGED_IN, false);
			PrefsHelper.putBoolean(getApplicationContext(), PrefKeys.IS_FACEBOOK_LOGIN, false);
			PrefsHelper.putString(getApplicationContext(), "old_cookie", null);

			// Session state is cleared after the preferences so nothing reads a half-cleared
			// login.
			LoginSession.getInstance(this).clearSession();
			try {
				SessionManager.getInstance(getApplicationContext()).clear();
				Intent intent = new Intent(getApplicationContext(),
						EventsCitypage.class);
				// CLEAR_TOP with NEW_TASK starts the city page so that this profile screen is not
				// returned to; finish closes this activity as well.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// LoginSession sees every result first, whatever the request code, before this activity
		// checks for its own login request.
		LoginSession.getInstance(this).onActivityResult(requestCode, resultCode, data);
		// Only results from startLogin are handled here; other request codes stop after
		// LoginSession.
		if (requestCode == LOGIN_REQUEST_CODE) {
			try {
				// RESULT_OK reports success to the callback; RESULT_CANCELED shows a failure toast
				// and reports false; any other result code does nothing.
				if (resultCode == Activity.RESULT_OK) {

					if(loginCallback != null) {
						loginCallback.onLoginResult(true);
					}
				} else if (resultCode == Activity.RESULT_CANCELED) {
					Toast.makeText(ProfileoptionsActivity.this, ProfileoptionsActivity.this.getString(R.string.str_msg_login_failed),Toast.LENGTH_LONG).show();
					if(loginCallback != null) {
						loginCallback.onLoginResult(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	// Deletes everything in the app's data directory except the native libraries
	public void clearAppCache() {
		// The parent of the cache directory is the app's data directory, so the loop below walks
		// its top-level entries, the cache directory among them.
		File dir = getCacheDir();
		File appDir = new File(dir.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				// Every entry except one named exactly "lib" is removed recursively and logged
				// under the tag "TAG".
				if (!s.equals("lib")) {
					deleteRecursive(new File(appDir, s));
					Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");

				}
			}
		}
	}



	/**
	 * Deletes depth-first because a directory can only be removed once it is empty; the first
	 * child that fails stops the walk and returns false, leaving the remaining entries in place.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory != null & fileOrDirectory.isDirectory())
			for (String child : fileOrDirectory.list())
				if (!deleteRecursive(new File(fileOrDirectory, child)))
					return false;

		// For a plain file this is the only step, and the result is whatever File.delete reports.
		return fileOrDirectory.delete();
	}


	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, which becomes false;
	 * any other exception is not caught here.
	 */
	private boolean isPackageInstalled(String packagename) {
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Launches the organizer app if installed; otherwise opens its store page with a market: URI,
	 * and if no app handles that, the Play Store web address instead.
	 */
	private void openOrganizerApp() {
		try {
			String packageName = "com.example.organizerapp";
			if (isPackageInstalled(packageName)) {
				Intent launchIntent = getPackageManager()
						.getLaunchIntentForPackage(packageName);
				// An installed package can still have no launcher activity, in which case nothing
				// opens and no message is shown.
				if (launchIntent != null) {
					startActivity(launchIntent);//null pointer check in case package name was not found
				}
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ packageName)));
				} catch (ActivityNotFoundException anfe) {
					// Reached only when nothing handles market: URIs; if no browser handles this
					// either, the outer catch shows the error toast.
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ packageName)));
				}
			}
		} catch (Exception e) {
			// Any failure in the launch or store steps ends here with a short error toast.
			Toast.makeText(this, R.string.try_catch_error, Toast.LENGTH_SHORT).show();
		}

	}

}
