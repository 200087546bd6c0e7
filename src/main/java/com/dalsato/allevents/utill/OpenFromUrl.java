/*
 * Routes an incoming deep-link URI to the matching in-app screen, or hands it to a browser, custom
 * tab or in-app web view when no screen fits. onCreate collects the query parameters and copies
 * tracking keys into AnalyticsEvent.trackingParams. It then calls initialize to fill the category
 * map and the ordered pattern list, normalises the URL, tests it against the patterns in order and
 * dispatches on the first matching name. Each open helper reads path segments from dataUri or
 * values from queryParams, starts one activity and usually finishes this one. Screens that need an
 * account go through checkLoginThen, requestLogin and onActivityResult, which share the
 * loginCallback field, and signed-in web pages go through openWithTrace, which first fetches a
 * trace value to send as a request header.
 */
package com.dalsato.allevents.utill;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.CuratedListEvents;
import com.dalsato.allevents.EventsCitypage;
import com.dalsato.allevents.ImportFacebookEvents;
import com.dalsato.allevents.LoginTasks.LoginActivity;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.MyProfileEventsAttend;
import com.dalsato.allevents.MyProfileFollowers;
import com.dalsato.allevents.Profile_FindFriends;
import com.dalsato.allevents.R;
import com.dalsato.allevents.TrendingEvents;
import com.dalsato.allevents.UserCurated;
import com.dalsato.allevents.activities.ChatviewNewActivity;
import com.dalsato.allevents.activities.EventListNew;
import com.dalsato.allevents.activities.NewsLetterCitiesSubsActivity;
import com.dalsato.allevents.activities.UserProfileFollowing;
import com.dalsato.allevents.aestories.MediaPhotosActivity;
import com.dalsato.allevents.aestories.PublishStories;
import com.dalsato.allevents.aestories.StoriesFeed;
import com.dalsato.allevents.aestories.StoriesFeedByActivity;
import com.dalsato.allevents.detailview.LoginCallback;
import com.dalsato.allevents.detailview.WebUrlHandler;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.LoginDialog;
import com.dalsato.allevents.helper.LoginDialogListener;
import com.dalsato.allevents.helpers.CustomTabsHelper;
import com.dalsato.allevents.helpers.CustomTabFallback;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.DeepLinkPattern;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.myWallet.CreateEditEvent;
import com.dalsato.allevents.myWallet.FaqsAndTerms;
import com.dalsato.allevents.myWallet.MyCredits;
import com.dalsato.allevents.myWallet.MyOrders;
import com.dalsato.allevents.myWallet.MyWalletActivity;
import com.dalsato.allevents.myWallet.OfferPageActivity;
import com.dalsato.allevents.organizer.OrganizerFollowers;
import com.dalsato.allevents.organizer.OrganizerProfile;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.user.NetworkingSliderActivity;
import com.dalsato.allevents.user.ProfileActivityNew;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transient routing screen that shows only a "Please wait" toolbar. The launching intent's data is
 * read and routed once, in onCreate; a later intent delivered through onNewIntent is stored but
 * never routed.
 */
public class OpenFromUrl extends AppCompatActivity {

  private final String logTag = AppLog.tagFor(OpenFromUrl.class);
  /**
   * Raw data URI of the launching intent. Helpers take path segments from it, not from decodedUrl,
   * so a path such as /delhi/12345 yields the segments [delhi, 12345] whatever the query or
   * fragment.
   */
  private Uri dataUri;
  /**
   * Query name to value map built in onCreate. Names or values that come back null are skipped,
   * and a name repeated in the URL is stored once with its first value. The map stays empty when
   * the URI has no query or no data at all.
   */
  private HashMap<String, String> queryParams;
  /**
   * Category slug to keyword map. loadCategoryTags fills it with built-in entries, and
   * loadRemoteTags may then replace them. openReferralCategory and openCategoryOrSearch use it to
   * decide between a category listing and a keyword search.
   */
  private HashMap<String, String> categoryTags;
  /**
   * Decoded URL with one trailing slash removed and spaces turned back into '+', but with its
   * query and fragment kept. Web fallbacks and openWithTrace open this full form.
   */
  private String originalUrl;
  /**
   * Same as originalUrl but cut at the first '?' and '#'. Only this stripped form is matched
   * against the patterns. If nothing matches, it is reset to originalUrl before the web fallback.
   */
  private String decodedUrl;
  /**
   * Set by requestLogin and read by onActivityResult when the login screen returns with request
   * code 4688. Only the most recent callback survives, because each request overwrites it.
   */
  private LoginCallback loginCallback;
  /** Indicates a URL pattern was successfully matched. Used to prevent fallback to web handler. */
  private boolean patternMatched = false;

  /**
   * Ordered list of named regular expressions. The match loop in onCreate stops at the first
   * pattern that matches, so the order of buildPatterns decides which handler wins when several
   * expressions fit.
   */
  private ArrayList<DeepLinkPattern> patterns = new ArrayList<>();
  /**
   * Delay in milliseconds for every posted openWithTrace call. The Handlers are created on the
   * main thread, so the posted call runs on the UI thread after this delay.
   */
  private int delayMillis = 250;

  /**
   * Lower-case query names that count as tracking parameters. A key matches in any letter case
   * because it is lower-cased before the lookup.
   */
  private ArrayList<String> trackingKeys = new ArrayList<>();

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Only stores the new intent so that getIntent returns it. Routing is not repeated here.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    this.setIntent(intent);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Cancels requests on the shared network queue that carry this tag, so that nothing still
    // pending from this screen is delivered after it stops.
    NetworkQueue.getInstance(this).getRequestQueue().cancelAll("x_trace_cookie");
  }

  /**
   * Shows a waiting title and a back arrow while routing runs. The null check lets a layout
   * without a toolbar view skip this step.
   */
  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    if (toolbar != null) {
      toolbar.setTitle("Please wait");
      toolbar.setNavigationIcon(R.drawable.logo_back);
      setSupportActionBar(toolbar);
      // getSupportActionBar is non-null here because setSupportActionBar was just called with a
      // real toolbar.
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setElevation(0.0f);
    }
  }

  /**
   * Steps run in a fixed order. The toolbar is set up first, then query parameters are collected,
   * then initialize builds the patterns and category map, and only then is the URL normalised and
   * matched. Moving initialize below the match loop would leave the pattern list empty, which
   * sends every URL to the web fallback.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.open_from_url);
    setupToolbar();
    try {
      // trackingKeys is an instance field, so it starts empty for each new activity and holds
      // these seven names once.
      trackingKeys.add("aff");
      trackingKeys.add("ref");
      trackingKeys.add("utm_term");
      trackingKeys.add("utm_source");
      trackingKeys.add("utm_medium");
      trackingKeys.add("utm_campaign");
      trackingKeys.add("utm_content");

      // If the intent carries no data, dataUri is null. The loop below then throws, the empty
      // catch absorbs it, and queryParams stays empty. The second try block then fails on the same
      // null and finishes the activity.
      dataUri = getIntent().getData();
      queryParams = new HashMap<>();
      // The shared static string is cleared on every launch, so tracking values from an earlier
      // deep link never carry over.
      AnalyticsEvent.trackingParams = "";
      // Example: for a query of utm_source=mail&x=1&Ref=abc, x is stored only in queryParams,
      // while utm_source and Ref are also appended. The result is "utm_source=mail&Ref=abc", with
      // '&' added only once the string is non-empty. The original key case is kept in the output.
      for (String key : dataUri.getQueryParameterNames()) {
        if (key != null) {
          String value = dataUri.getQueryParameter(key);
          if (value != null) {
            queryParams.put(key, value);
            if (trackingKeys.contains(key.toLowerCase())) {
              AnalyticsEvent.trackingParams =
                  AnalyticsEvent.trackingParams
                      + (!TextUtils.isEmpty(AnalyticsEvent.trackingParams) ? "&" : "")
                      + key
                      + "="
                      + value;
            }
          }
        }
      }
    } catch (Exception e) {
    }

    // Must run before the match loop because it fills categoryTags and the patterns list.
    initialize();

    try {
      // URLDecoder turns %xx escapes into characters and '+' into spaces. Any exception from this
      // point on, including a null data URI, ends in the catch below, which finishes the activity.
      decodedUrl = URLDecoder.decode(getIntent().getData().toString(), "UTF-8");
      // Only one trailing slash is removed, so /delhi/ becomes /delhi. The length check keeps an
      // empty string from reaching charAt.
      if (decodedUrl.length() > 0 && decodedUrl.charAt(decodedUrl.length() - 1) == '/')
        decodedUrl = decodedUrl.substring(0, decodedUrl.length() - 1);
      // Puts back '+' where decoding produced spaces. Both an encoded space and a literal '+' end
      // up as '+'; for example "a%20b" becomes "a b" and then "a+b".
      decodedUrl = decodedUrl.replaceAll(" ", "+");
      // The check runs on the full URL, query included, so forceExternal=1 in the query string
      // sends the link straight to the external browser before any pattern is tried.
      if (decodedUrl.contains("forceExternal=1")) {
        openInChrome(decodedUrl);
        return;
      }
      // Keeps the full form here, before the query and fragment are cut below.
      originalUrl = decodedUrl;

      // String.split takes a regular expression and '?' is a metacharacter, so it is quoted. For
      // example, "/delhi/concerts?ref=x" becomes "/delhi/concerts".
      if (decodedUrl.contains("?")) {
        decodedUrl = decodedUrl.split(Pattern.quote("?"))[0];
      }
      // '#' has no special meaning in a Java regex outside comment mode, so it can be passed to
      // split unquoted.
      if (decodedUrl.contains("#")) {
        decodedUrl = decodedUrl.split("#")[0];
      }
      AppLog.d(logTag, "pattern init url " + decodedUrl + " \n " + originalUrl);
      // String.matches needs the whole decodedUrl to fit the expression. The break after the
      // switch ends the loop at the first hit. For example, /manage/inbox.php matches
      // manage_inbox, which comes earlier in the list, before the broader manage pattern gets a
      // chance.
      for (int i = 0; i < patterns.size(); i++) {
        DeepLinkPattern p = patterns.get(i);
        String name = p.getName();

        if (decodedUrl.matches(p.getRegex())) {
          // pattern matched — do not fallback to web handler
          patternMatched = true;
          System.out.println("=================pattern mathces " + name);
          // Several names share a handler. The handlers read their input from dataUri and
          // queryParams rather than from the matched groups, so the regex groups only decide
          // whether a name matches.
          switch (name) {
            // These six names all try a referral redirect to a category listing. If no rd_
            // category reference is present, no screen is started.
            case "home":
              openReferralCategory();
              break;
            case "app":
              openReferralCategory();
              break;
            case "feed":
              openReferralCategory();
              break;
            case "calender":
              openReferralCategory();
              break;
            case "site":
              openReferralCategory();
              break;
            case "recommended":
              openReferralCategory();
              break;
            case "ref_share":
              openWallet();
              break;
            case "offers_page":
              openOffers();
              break;
            case "reff_balance":
              openCredits();
              break;
            case "reff_terms":
              openTerms();
              break;
            case "networking":
              openNetworking();
              break;
            case "manage":
              openEventManagement();
              break;
            // The profile list page is not a native screen. After delayMillis it opens as a web
            // page, with a trace header when the user is logged in.
            case "curated_list_static":
              {
                new Handler()
                    .postDelayed(
                        new Runnable() {

                          @Override
                          public void run() {
                            openWithTrace(originalUrl);
                          }
                        },
                        delayMillis);
              }
              break;
            case "find_friends_static":
              openFindFriends();
              break;
            case "import_from_fb":
              openImportFacebook();
              break;
            case "find_friends":
              openFindFriends();
              break;
            case "local_trends":
              openTrending("local");
              break;
            case "global_trends":
              openTrending("global");
              break;
            // The support page always opens in a custom tab to a fixed address. The activity is
            // not finished here.
            case "support_page":
              {
                openCustomTab("https://support.outingsapp.example/");
              }
              break;
            case "pages_sbuscribe":
              openNewsletterSubscribe();
              break;
            case "story_feed_open":
              openStoriesFeed();
              break;
            // The amp-event pattern is anchored at the script name, so the event id can only come
            // from the event_id query value, which openEventById reads.
            case "amp_events":
              openEventById();
              break;
            // Settings links open the user's own profile only for a ref containing change_cities.
            // Any other settings link opens as a web page.
            case "settings_class":
              {
                openProfileOrDelay();
              }
              break;
            // Static site pages all go through the delayed web opener, provided the URI has at
            // least one path segment.
            case "privacy":
            case "contact":
            case "conditions":
            case "careers":
            case "about":
            case "faq":
            case "book":
            case "test":
              {
                openWebUrlFallback();
              }
              break;
            // Both names identify an event by its last path segment, which openEventByPath loads
            // through LoadEventTask.
            case "app_indexing_event_id":
            case "event_with_city_eid":
              {
                openEventByPath();
              }
              break;
            case "event_with_name":
              {
                openEventByPath();
              }
              break;
            case "event_with_category":
              {
                openCategoryOrSearch();
              }
              break;
            case "event_with_citycat":
              {
                openCategoryOrSearch();
              }
              break;
            case "city_with_category":
              {
                openCategoryOrSearch();
              }
              break;
            case "event_with_date":
              {
                openDateEvent();
              }
              break;
            // The city comes from the last path segment; openCity keeps the part before the first
            // '-' as the city name and the whole segment as the query.
            case "home_city":
              {
                openCity();
              }
              break;
            case "app_schema_city_home":
              {
                openCity();
              }
              break;

            case "city_pattern":
              {
                openCity();
              }
              break;
            case "group_join":
              {
                openGroupJoin();
              }
              break;
            case "curated_list_with_userid":
              openCuratedUser();
              break;
            case "org_with_id":
            case "org_with_id2":
            case "org_pattern":
              {
                openOrganizerProfile();
              }
              break;
            case "profile_with_user_id1":
            case "profile_with_user_id2":
              {
                openUserProfile();
              }
              break;
            case "app_indexing_event_with_name":
              {
                openEventByPath();
              }
              break;
            case "app_indexing_event_with_category":
              {
                openCategoryOrSearch();
              }
              break;
            // The login page is sent to the external browser with its full query, outside any
            // in-app view.
            case "login_page":
              {
                // open in external application
                openInChrome(originalUrl);
              }
              break;
            // Management, ticket, blog, mobile, affiliate and registration pages have no native
            // screen. Each case below posts the same delayed openWithTrace call with the full URL.
            case "manage_inbox":
              {
                new Handler()
                    .postDelayed(
                        new Runnable() {

                          @Override
                          public void run() {
                            openWithTrace(originalUrl);
                          }
                        },
                        delayMillis);
              }
              break;
            case "manage_tickets":
              {
                new Handler()
                    .postDelayed(
                        new Runnable() {

                          @Override
                          public void run() {
                            openWithTrace(originalUrl);
                          }
                        },
                        delayMillis);
              }
              break;
            case "tickting_enable_blog":
              {
                new Handler()
                    .postDelayed(
                        new Runnable() {

                          @Override
                          public void run() {
                            openWithTrace(originalUrl);
                          }
                        },
                        delayMillis);
              }
              break;
            case "mobile":
              {
                new Handler()
                    .postDelayed(
                        new Runnable() {

                          @Override
                          public void run() {
                            openWithTrace(originalUrl);
                          }
                        },
                        delayMillis);
              }
              break;
            case "manage_affiliate":
              {
                new Handler()
                    .postDelayed(
                        new Runnable() {

                          @Override
                          public void run() {
                            openWithTrace(originalUrl);
                          }
                        },
                        delayMillis);
              }
              break;
            case "registration":
              {
                new Handler()
                    .postDelayed(
                        new Runnable() {

                          @Override
                          public void run() {
                            openWithTrace(originalUrl);
                          }
                        },
                        delayMillis);
              }
              break;
            case "blog_home":
              {
                new Handler()
                    .postDelayed(
                        new Runnable() {

                          @Override
                          public void run() {
                            openWithTrace(originalUrl);
                          }
                        },
                        delayMillis);
              }
              break;
            case "curated_with_id":
              {
                openCuratedListById();
              }
              break;
            case "curated_with_slug":
              {
                openCuratedListBySlug();
              }
              break;
            case "activity_with_story_id":
              {
                openActivityStory();
              }
              break;
            case "activity_with_latlong":
              {
                openActivityByLatLong();
              }
              break;
            case "story_with_id":
              {
                openStoryMedia();
              }
              break;
            case "story_by_city":
              {
                openStoriesFeedByCity();
              }
              break;
            case "profile_following":
              {
                openFollowings();
              }
              break;
            case "profile_followers":
              {
                openFollowers();
              }
              break;
            case "profile_attended":
              {
                openAttendedEvents();
              }
              break;
            // Blog posts and generic pages likewise open as delayed web pages with the original
            // URL.
            case "any_blog":
            case "any_pages":
              {
                new Handler()
                    .postDelayed(
                        new Runnable() {

                          @Override
                          public void run() {
                            openWithTrace(originalUrl);
                          }
                        },
                        delayMillis);
              }
              break;
            // No routing step runs for this name. Because patternMatched is already true, the web
            // fallback after the loop is skipped as well.
            case "search_with_slug":
              break;
            case "orders":
              {
                openMyOrders();
              }
              break;
            case "publish_story":
              {
                openPublishStory();
              }
              break;
            // Reached for any matched name without its own case. The full URL is handed to
            // whatever app handles ACTION_VIEW.
            default:
              openInBrowser(originalUrl);
              break;
          }
          // Stops scanning after the first match, so two handlers never run for one URL.
          break;
        }
      }
      // Only links that match no pattern reach this point. Their full URL, query included, goes to
      // openWebUrl.
      if (!patternMatched) {
        decodedUrl = originalUrl;
        openWebUrl(decodedUrl);
      }

    } catch (Exception e) {
      e.printStackTrace();
      // Any failure in normalising or dispatching closes this screen instead of leaving the
      // waiting toolbar on display.
      finish();
    }
  }

  /**
   * Example: ref=rd_concerts gives the remainder "concerts". If that key is in categoryTags, the
   * event list opens for the saved city with that category. With no query, no ref, a ref without
   * the rd_ prefix or an unknown remainder, nothing is started and the activity is not finished
   * here.
   */
  private void openReferralCategory() {
    try {
      if (queryParams.size() > 0) {
        if (queryParams.containsKey("ref")) {
          if (queryParams.get("ref").startsWith("rd_")) {
            String refCodePrefix = "rd_";
            String remaining = queryParams.get("ref").substring(refCodePrefix.length());
            if (categoryTags.containsKey(remaining)) {
              // redirect to event list
              Intent intent = new Intent(this, EventListNew.class);
              // The city and its query come from the saved location preferences, not from the URL.
              intent.putExtra("city", new LocationPrefs(getApplicationContext()).getCity());
              intent.putExtra("query", new LocationPrefs(getApplicationContext()).getCityQuery());
              intent.putExtra("categoryName", remaining);
              // The lookup lower-cases the remainder using the device locale before reading the
              // keywords.
              intent.putExtra("categoryKeywords", categoryTags.get(remaining.toLowerCase(Locale.getDefault())));
              startActivity(intent);
              finish();
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void openMyOrders() {
    try {
      Intent intent = new Intent(getApplicationContext(), MyOrders.class);
      startActivity(intent);
      finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private String getAeToken() {
    // Reads the session token from the shared LoginSession singleton. It is sent along in the chat
    // request below.
    return LoginSession.getInstance(this).getAeToken();
  }

  /**
   * Asks the server for the chat room of an event and opens it. The request carries email, token
   * and event id; on success the room_id from the response opens the chat screen and this activity
   * finishes. On failure only a toast is shown.
   */
  private void openEventChat(String eventId) {
    try {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("email", getEmail());
        jsonObject.put("ae_token", getAeToken());
        jsonObject.put("event_id", eventId);
      } catch (JSONException ex) {
        ex.printStackTrace();
      }

      ApiRequest apiRequest =
          new ApiRequest(
              this,
              new ApiRequest.ApiResponseListener() {
                @Override
                public void onSuccess(int statusCode, JSONObject data) {
                  if (data != null) {
                    try {
                      Intent intent = new Intent(OpenFromUrl.this, ChatviewNewActivity.class);
                      intent.putExtra("room_id", data.opt("room_id").toString());
                      intent.putExtra("chat_type", "user");
                      intent.putExtra("room_name", "Chat");
                      intent.putExtra("isFromNotification", true);
                      startActivity(intent);
                      finish();
                    } catch (Exception ex) {
                      ex.printStackTrace();
                    }
                  }
                }

                @Override
                public void onFailure(int code, String message) {
                  // A duration of 1 is Toast.LENGTH_LONG. Prefixing with "" keeps makeText from
                  // being handed a null message.
                  Toast.makeText(getApplicationContext(), "" + message, 1).show();
                }
              });
      // The endpoint string is produced by BuggyFile.composeString. The response arrives later on
      // the listener above, so this method returns before any screen opens.
      apiRequest.post(jsonObject, new BuggyFile().composeString(126));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * type is either "local" or "global", as passed by the switch in onCreate, and is forwarded as
   * the "type" extra.
   */
  private void openTrending(String type) {
    try {
      Intent intent = new Intent(getApplicationContext(), TrendingEvents.class);
      intent.putExtra("type", type);
      startActivity(intent);
      finish();
    } catch (Exception e) {
      e.getLocalizedMessage();
    }
  }

  /**
   * Only a ref value that contains "change_cities" opens the user's own profile with its menu. For
   * example, ref=change_cities_home opens the profile. No query, no ref, or any other ref all fall
   * back to the delayed web page.
   */
  private void openProfileOrDelay() {
    try {
      if (queryParams.size() > 0) {
        if (queryParams.containsKey("ref")) {
          if (queryParams.get("ref").contains("change_cities")) {
            Intent intent = new Intent(this, ProfileActivityNew.class);
            intent.putExtra("isOpenMenuVisible", true);
            intent.putExtra("ismyprofile", true);
            startActivity(intent);
            finish();
          } else {
            new Handler()
                .postDelayed(
                    new Runnable() {

                      @Override
                      public void run() {
                        openWithTrace(originalUrl);
                      }
                    },
                    delayMillis);
          }
        } else {
          new Handler()
              .postDelayed(
                  new Runnable() {

                    @Override
                    public void run() {
                      openWithTrace(originalUrl);
                    }
                  },
                  delayMillis);
        }
      } else {
        new Handler()
            .postDelayed(
                new Runnable() {

                  @Override
                  public void run() {
                    openWithTrace(originalUrl);
                  }
                },
                delayMillis);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Tries the browser package named in the code first and lets the system pick another handler if
   * it is missing. This activity finishes in every outcome, including when no app can open the URL
   * at all.
   */
  private void openInChrome(String url) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // NEW_TASK starts the browser in its own task, apart from this routing screen's task.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setPackage("com.android.chrome");
      try {
        startActivity(intent);
      } catch (ActivityNotFoundException ex) {
        // Chrome browser presumably not installed so allow user to choose instead
        intent.setPackage(null);
        startActivity(intent);
      }
      finish();
    } catch (Exception e) {
      finish();
    }
  }

  /**
   * Fills categoryTags (built-in and then remote) and the ordered pattern list. The last step
   * replaces the default SSL socket factory for every HttpsURLConnection opened later in the
   * process, not only in this activity.
   */
  private void initialize() {
    categoryTags = new HashMap<>();
    loadCategoryTags();
    buildPatterns();

    HttpsURLConnection.setDefaultSSLSocketFactory(new NetworkUtils2.PinnedSocketFactory());
  }

  /**
   * Loads a single event by id off the main thread. The result comes back on the main thread in
   * onPostExecute, which opens the event detail screen or shows the server's message.
   */
  private class LoadEventTask extends AsyncTask<Void, Void, ArrayList<Event>> {
    private final String eventId;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask orders these two calls, so
     * the value set in the background is visible when the toast is built.
     */
    private String errorMessage;

    private LoadEventTask(String eventId) {
      this.eventId = eventId;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected ArrayList<Event> doInBackground(Void... voids) {
      // The endpoint string is produced by BuggyFile.composeString.
      String url =
          new BuggyFile().composeString(125);
      JSONObject payload = new JSONObject();

      try {
        payload.put("event_id", eventId);
      } catch (JSONException ex) {

        ex.printStackTrace();
      }
      ArrayList<Event> events = new ArrayList<>();

      try {
        // A null response makes the log call throw a NullPointerException. The catch below absorbs
        // it, and an empty list is returned.
        JSONObject response = ApiClient.postJson(url, payload);
        AppLog.d(logTag, "openfromurl -> " + response.toString());

        if (response != null) {
          try {
            // An error value of "0" counts as success, and the "data" object becomes the one Event
            // in the list. Any other value keeps the list empty and saves the server message for
            // the toast.
            if (response.getString("error").equals("0")) {
              events.add(new Event(response.optJSONObject("data")));
            } else {
              errorMessage = response.opt("message").toString();
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      } catch (NullPointerException ex) {

        ex.printStackTrace();
      }

      // The list is either empty or holds exactly one event; showEvent uses its size to choose
      // between the detail screen and the error toast.
      return events;
    }

    @Override
    protected void onPostExecute(ArrayList<Event> events) {
      showEvent(events);
      super.onPostExecute(events);
    }

    /**
     * Passes the one-element list with position 0, so the detail screen shows that event first. On
     * an empty list it shows errorMessage and finishes.
     */
    protected void showEvent(ArrayList<Event> events) {
      if (events.size() > 0) {
        try {
          Intent intent = new Intent(getApplicationContext(), EventDetailSinglePage.class);
          intent.putExtra("position", 0);
          intent.putParcelableArrayListExtra("eventListData", events);
          intent.putExtra("isFromNotification", true);

          // The RSVP prompt is requested only while the maybe_attend_event preference is false or
          // unset, so the extra is always the inverse of the preference.
          boolean maybe =
              PrefsHelper.getBoolean(getApplicationContext(), "maybe_attend_event", false);
          if (!maybe) {
            intent.putExtra("shouldRequestRSVP", true);
          } else {
            intent.putExtra("shouldRequestRSVP", false);
          }

          startActivity(intent);
          finish();
        } catch (Exception ex) {
          ex.printStackTrace();
        }

      } else {
        Toast.makeText(getApplicationContext(), "" + errorMessage, 1).show();
        finish();
      }
    }
  }

  /**
   * An action of org-campaign-send-invites opens the full URL as a web page instead of loading an
   * event. Otherwise the last path segment is taken as the event id, so /delhi/12345 loads event
   * 12345.
   */
  private void openEventByPath() {
    AppLog.d(logTag, "pattern matches mobile event");
    try {
      if (queryParams.size() > 0 && queryParams.containsKey("action")) {

        String value = queryParams.get("action");
        if (value.equals("org-campaign-send-invites")) {
          {
            new Handler()
                .postDelayed(
                    new Runnable() {

                      @Override
                      public void run() {
                        openWithTrace(originalUrl);
                      }
                    },
                    delayMillis);
          }
          return;
        }
      }

      // open event
      List<String> segments = dataUri.getPathSegments();
      // At least two segments are needed, so a single segment such as /12345 starts no load and
      // leaves this activity open.
      if (segments.size() > 1) {
        String eventId = segments.get(segments.size() - 1);
        new LoadEventTask(eventId).execute();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reads the event id from the event_id query value. If other query values exist but event_id
   * does not, it finishes. With no query at all, nothing happens here.
   */
  private void openEventById() {
    AppLog.d(logTag, "pattern matches mobile event");
    try {
      if (queryParams.size() > 0) {
        if (queryParams.containsKey("event_id")) {
          String eventId = queryParams.get("event_id");
          new LoadEventTask(eventId).execute();
        } else {
          finish();
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * With an event_id, a signed-in user is taken to that event's chat. A signed-out user gets a
   * toast and the city events page. A query without event_id finishes, and a link with no query at
   * all opens as a delayed web page.
   */
  private void openGroupJoin() {
    AppLog.d(logTag, "pattern matches group join");
    try {
      if (queryParams.size() > 0) {
        if (queryParams.containsKey("event_id")) {
          String eventId = queryParams.get("event_id");
          // A non-null session email is the sign-in test here, the same test isLoggedIn uses.
          if (getEmail() != null) {
            openEventChat(eventId);
          } else {
            Toast.makeText(this, "Please login to perform this action", 1).show();
            openEventsCity();
          }
        } else {
          finish();
        }
      } else {
        new Handler()
            .postDelayed(
                new Runnable() {

                  @Override
                  public void run() {
                    openWithTrace(originalUrl);
                  }
                },
                delayMillis);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void openEventsCity() {
    try {
      Intent intent = new Intent(getApplicationContext(), EventsCitypage.class);
      // setFlags replaces all intent flags with NO_ANIMATION alone, so the city page opens without
      // a transition.
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
      finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * For /profile/following/42 the segments are [profile, following, 42], so the list for user 42
   * opens. When signed out, the same steps run inside the login callback that onActivityResult
   * fires after a successful login. With fewer than three segments nothing is started, but the
   * activity still finishes.
   */
  private void openFollowings() {
    try {
      if (isLoggedIn()) {
        Intent intent = new Intent(this, UserProfileFollowing.class);
        List<String> segments = dataUri.getPathSegments();
        if (segments.size() > 2) {
          String userId = segments.get(segments.size() - 1);
          // The URL carries only an id, so a fixed display name is passed instead.
          String userName = "User";
          intent.putExtra("user_id", userId);
          intent.putExtra("viewname", "Followings");
          intent.putExtra("user_name", userName);
          startActivity(intent);
        }
        finish();
      } else {
        // A failed login shows a toast and leaves this activity open. A dismissed login dialog
        // finishes it through checkLoginThen.
        checkLoginThen(
            new LoginCallback() {
              @Override
              public void onLoginResult(boolean success) {
                if (success) {
                  Intent intent = new Intent(OpenFromUrl.this, UserProfileFollowing.class);
                  List<String> segments = dataUri.getPathSegments();
                  if (segments.size() > 2) {
                    String userId = segments.get(segments.size() - 1);
                    String userName = "User";
                    intent.putExtra("user_id", userId);
                    intent.putExtra("viewname", "Followings");
                    intent.putExtra("user_name", userName);
                    startActivity(intent);
                  }
                  finish();
                } else {
                  Toast.makeText(OpenFromUrl.this, getString(R.string.try_catch_error), 1).show();
                }
              }
            });
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Same flow as openFollowings, but it opens the followers list with the view name "Followers"
   * for the last path segment.
   */
  private void openFollowers() {
    try {
      if (isLoggedIn()) {
        Intent intent = new Intent(this, MyProfileFollowers.class);
        List<String> segments = dataUri.getPathSegments();

        if (segments.size() > 2) {
          String userId = segments.get(segments.size() - 1);
          String userName = "User";
          intent.putExtra("user_id", userId);
          intent.putExtra("viewname", "Followers");
          intent.putExtra("user_name", userName);
          startActivity(intent);
        }
        finish();
      } else {
        checkLoginThen(
            new LoginCallback() {
              @Override
              public void onLoginResult(boolean success) {
                if (success) {
                  Intent intent = new Intent(OpenFromUrl.this, MyProfileFollowers.class);
                  List<String> segments = dataUri.getPathSegments();

                  if (segments.size() > 2) {
                    String userId = segments.get(segments.size() - 1);
                    String userName = "User";
                    intent.putExtra("user_id", userId);
                    intent.putExtra("viewname", "Followers");
                    intent.putExtra("user_name", userName);
                    startActivity(intent);
                  }
                  finish();
                } else {
                  Toast.makeText(OpenFromUrl.this, getString(R.string.try_catch_error), 1).show();
                }
              }
            });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same flow again, opening the attended-events list labelled "Events" for the user id taken from
   * the last segment.
   */
  private void openAttendedEvents() {
    try {
      if (isLoggedIn()) {
        Intent intent = new Intent(this, MyProfileEventsAttend.class);
        List<String> segments = dataUri.getPathSegments();
        if (segments.size() > 2) {
          String userId = segments.get(segments.size() - 1);
          String userName = "User";
          intent.putExtra("user_id", userId);
          intent.putExtra("viewname", "Events");
          intent.putExtra("user_name", userName);
          startActivity(intent);
        }
        finish();
      } else {
        checkLoginThen(
            new LoginCallback() {
              @Override
              public void onLoginResult(boolean success) {
                if (success) {
                  Intent intent = new Intent(OpenFromUrl.this, MyProfileEventsAttend.class);
                  List<String> segments = dataUri.getPathSegments();
                  if (segments.size() > 2) {
                    String userId = segments.get(segments.size() - 1);
                    String userName = "User";
                    intent.putExtra("user_id", userId);
                    intent.putExtra("viewname", "Events");
                    intent.putExtra("user_name", userName);
                    startActivity(intent);
                  }
                  finish();
                } else {
                  Toast.makeText(OpenFromUrl.this, getString(R.string.try_catch_error), 1).show();
                }
              }
            });
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void openWebUrl(String url) {
    try {
      Uri target = Uri.parse(url);
      if ("https".equalsIgnoreCase(target.getScheme())
          && "outingsapp.example".equalsIgnoreCase(target.getHost())) {
        Intent intent = new Intent(this, WebUrlHandler.class);
        intent.putExtra("url", url);
        intent.putExtra("show_new_window", true);
        intent.putExtra("title", "Outingsapp.example");
        startActivity(intent);
        finish();
      } else {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        finish();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Order matters because the first match wins. Specific paths are listed before broader ones that
   * would also match them. For example, profile/following/42 also fits profile_with_user_id1,
   * whose digit group is optional and whose tail takes anything. The final "site" entry accepts
   * any path on the site host.
   */
  private void buildPatterns() {
    // These entries cover app-indexing URIs. For such a URI, dataUri's path segments are [http,
    // host, id], so the last segment is still the event id.
    patterns.add(
        new DeepLinkPattern(
            "app_indexing_event_id",
            "android-app://com.dalsato.allevents/http/outingsapp.example/([0-9]+)/?(.)*"));

    patterns.add(
        new DeepLinkPattern(
            "app_indexing_event_with_name",
            "android-app://com.amitech.allevents/http/outingsapp.example/([^/]+)/([^/]+)/([0-9]+)(.)*$"));
    patterns.add(
        new DeepLinkPattern(
            "app_schema_city_home",
            "android-app://com.dalsato.allevents/http/outingsapp.example/([^/\\.]+)/?$"));
    patterns.add(
        new DeepLinkPattern(
            "app_indexing_event_with_category",
            "android-app://com.dalsato.allevents/http/outingsapp.example/([^/\\.]+)/([%20+'\\ ,&a-zA-Z-0-9]+)/?$"));
    // Site pages with fixed paths. Because the query has already been removed, the trailing (.*)
    // only absorbs extra path characters.
    patterns.add(
        new DeepLinkPattern("curated_list_static", "^(https?)://(www\\.)?outingsapp.example/profile/list.php(.*)"));
    patterns.add(new DeepLinkPattern("find_friends_static", "^(https?)://(www\\.)?outingsapp.example/profile/find-friends.php(.*)"));
    patterns.add(new DeepLinkPattern("support_page", "^(https?)://(www\\.)?outingsapp.example/pages/support(.*)"));
    patterns.add(new DeepLinkPattern("pages_sbuscribe", "^(https?)://(www\\.)?outingsapp.example/pages/subscribe(.*)"));
    patterns.add(new DeepLinkPattern("publish_story", "^(https?)://(www\\.)?outingsapp.example/screen/publish-story(.*)"));
    patterns.add(new DeepLinkPattern("story_feed_open", "^(https?)://(www\\.)?outingsapp.example/screen/story-feed(.*)"));
    patterns.add(new DeepLinkPattern("tickting_enable_blog", "^(https?)://(www\\.)?outingsapp.example/blog/ticketing-blog(.*)"));
    patterns.add(new DeepLinkPattern("blog_home", "^(https?)://(www\\.)?outingsapp.example/blog(.*)$"));
    patterns.add(new DeepLinkPattern("any_blog", "^(https?)://(www\\.)?outingsapp.example/blog/([^/]+)/(.*)$"));
    patterns.add(new DeepLinkPattern("any_pages", "^(https?)://(www\\.)?outingsapp.example/pages(/(.)+)?"));
    patterns.add(new DeepLinkPattern("contact", "^(https?)://(www\\.)?outingsapp.example/contact(.*)"));
    patterns.add(new DeepLinkPattern("privacy", "^(https?)://(www\\.)?outingsapp.example/privacy(.*)"));
    patterns.add(new DeepLinkPattern("settings_class", "^(https?)://(www\\.)?outingsapp.example/profile/settings.php(.)*$"));
    patterns.add(new DeepLinkPattern("group_join", "^(https?)://(www\\.)?outingsapp.example/profile/group.php(.)*$"));

    patterns.add(
        new DeepLinkPattern("conditions", "^(https?)://(www\\.)?outingsapp.example/conditions(.*)"));
    patterns.add(new DeepLinkPattern("recommended", "^(https?)://(www\\.)?outingsapp.example/recommended(.*)"));
    patterns.add(
        new DeepLinkPattern("careers", "^(https?)://(www\\.)?outingsapp.example/careers(.*)"));
    patterns.add(new DeepLinkPattern("about", "^(https?)://(www\\.)?outingsapp.example/about(.*)"));
    patterns.add(new DeepLinkPattern("faq", "^(https?)://(www\\.)?outingsapp.example/faq(.*)"));
    patterns.add(
        new DeepLinkPattern("home", "^(https?)://(www\\.)?outingsapp.example/(mobile)$"));
    patterns.add(new DeepLinkPattern("app", "^(https?)://(www\\.)?outingsapp.example/app(.)*$"));

    patterns.add(new DeepLinkPattern("global_trends", "^(https?)://(www\\.)?outingsapp.example/trending/global(.)*"));
    patterns.add(new DeepLinkPattern("local_trends", "^(https?)://(www\\.)?outingsapp.example/trending/local(.)*"));
    patterns.add(new DeepLinkPattern("ref_share", "^(https?)://(www\\.)?outingsapp.example/screen/referal-share(.)*"));
    patterns.add(new DeepLinkPattern("offers_page", "^(https?)://(www\\.)?outingsapp.example/screen/referal-offers(.)*"));
    patterns.add(new DeepLinkPattern("reff_balance", "^(https?)://(www\\.)?outingsapp.example/screen/referal-balance(.)*"));
    patterns.add(new DeepLinkPattern("reff_terms", "^(https?)://(www\\.)?outingsapp.example/screen/referal-terms(.)*"));
    patterns.add(new DeepLinkPattern("registration", "^(https?)://(www\\.)?outingsapp.example/scripts/templates/(.*)"));
    patterns.add(new DeepLinkPattern("networking", "^(https?)://(www\\.)?outingsapp.example/screen/ae_networking(.)*"));
    patterns.add(new DeepLinkPattern("import_from_fb", "^(https?)://(www\\.)?outingsapp.example/screen/import-from-facebook(.)*"));
    patterns.add(new DeepLinkPattern("find_friends", "^(https?)://(www\\.)?outingsapp.example/screen/find-friends(.)*"));

    patterns.add(new DeepLinkPattern("feed", "^(https?)://(www\\.)?outingsapp.example/api/index.php/personalized.php(.)*"));

    // Anchored right after the script name, so this matches only when the path ends at
    // amp-event.php.
    patterns.add(new DeepLinkPattern("amp_events", "^(https?)://(www\\.)?outingsapp.example/mobile/amp-event.php$"));
    // The specific manage pages are listed before the general manage entry below, which would
    // otherwise claim them.
    patterns.add(new DeepLinkPattern("manage_inbox", "^(https?)://(www\\.)?outingsapp.example/manage/inbox.php(.)*$"));
    patterns.add(new DeepLinkPattern("manage_tickets", "^(https?)://(www\\.)?outingsapp.example/manage/tickets/book.php(.)*$"));
    patterns.add(new DeepLinkPattern("manage_affiliate", "^(https?)://(www\\.)?outingsapp.example/manage/affiliate-dashboard.php(.)*$"));

    // The general manage entry. openEventManagement then branches on the second path segment.
    patterns.add(new DeepLinkPattern("manage", "^(https?)://(www\\.)?outingsapp.example/manage(/(.)+)?(.)*"));
    patterns.add(new DeepLinkPattern("book", "^(https?)://(www\\.)?outingsapp.example/book(/(.)+)?(.)*"));
    patterns.add(new DeepLinkPattern("test", "^(https?)://(www\\.)?outingsapp.example/test(/(.)+)?(.)*"));
    // Numeric list ids are tested before slugs, because digits also fit the slug character class.
    // So /list/77 is treated as an id, while /list/summer-picks is treated as a slug.
    patterns.add(
        new DeepLinkPattern("curated_with_id", "^(https?)://(www\\.)?outingsapp.example/list/([0-9]+)/?(.)*"));
    patterns.add(
        new DeepLinkPattern("curated_with_slug", "^(https?)://(www\\.)?outingsapp.example/list/([0-9a-zA-Z-]+)/?(.)*"));
    patterns.add(
        new DeepLinkPattern("org_with_id", "^(https?)://(www\\.)?outingsapp.example/org/([0-9]+)?(.)*"));
    patterns.add(
        new DeepLinkPattern("org_with_id2", "^(https?)://(www\\.)?outingsapp.example/org/([^/]+)/([0-9]+)?(.)*"));
    patterns.add(new DeepLinkPattern("org_pattern", "^(https?)://(www\\.)?outingsapp.example/org(/[^/]+)?/((\\d)+)?(.)*"));
    patterns.add(new DeepLinkPattern("orders", "^(https?)://(www\\.)?outingsapp.example/profile/orders?(.)*"));
    // Must stay before activity_with_story_id, since a second segment starting with '@' also fits
    // that pattern's (.+).
    patterns.add(
        new DeepLinkPattern(
            "activity_with_latlong", "^(https?)://(www\\.)?outingsapp.example/activity-([0-9]+)-([^/]+)/@(.+)$"));
    patterns.add(
        new DeepLinkPattern("activity_with_story_id", "^(https?)://(www\\.)?outingsapp.example/activity-([0-9]+)-([^/]+)/(.+)$"));
    patterns.add(
        new DeepLinkPattern("story_with_id", "^(https?)://(www\\.)?outingsapp.example/story/([^/]+)-([0-9]+)(.)*"));

    // The following, followers, attended and list entries must come before profile_with_user_id1,
    // which accepts any path under /profile/.
    patterns.add(
        new DeepLinkPattern("profile_following", "^(https?)://(www\\.)?outingsapp.example/profile/following/([0-9]+)?(.)*"));
    patterns.add(
        new DeepLinkPattern("profile_followers", "^(https?)://(www\\.)?outingsapp.example/profile/followers/([0-9]+)"));
    patterns.add(
        new DeepLinkPattern("profile_attended", "^(https?)://(www\\.)?outingsapp.example/profile/attended/([0-9]+)?(.)*"));
    patterns.add(
        new DeepLinkPattern("curated_list_with_userid", "^(https?)://(www\\.)?outingsapp.example/profile/list/([0-9]+)?(.)*"));
    patterns.add(
        new DeepLinkPattern("profile_with_user_id1", "^(https?)://(www\\.)?outingsapp.example/profile/([0-9]+)?(.)*"));

    patterns.add(
        new DeepLinkPattern("profile_with_user_id2", "^(https?)://(www\\.)?outingsapp.example/profile/([^/]+)/([0-9]+)?(.)*"));
    // Matches /<city>/activity or /<city>/activities, because the trailing 's' is optional.
    patterns.add(
        new DeepLinkPattern("story_by_city", "^(https?)://(www\\.)?outingsapp.example/([^/\\.]+)/activities?(.)*$"));

    patterns.add(new DeepLinkPattern("event_with_citycat", "^/([^/\\.]+)/([%20+'\\ ,&a-zA-Z-0-9]+)/?$"));
    patterns.add(new DeepLinkPattern("mobile", "^(https?)://(www\\.)?outingsapp.example/mobile/(.*)$"));
    // A city followed by a numeric id, as in /delhi/12345, is routed as an event.
    patterns.add(new DeepLinkPattern("event_with_city_eid", "^(https?)://(www\\.)?outingsapp.example/([^/\\.]+)/([0-9]+)/?(.)*"));
    patterns.add(new DeepLinkPattern("calender", "^(https?)://(www\\.)?outingsapp.example/([^/\\.]+)/calendar?$"));
    // One path segment with no dot, as in /delhi, is routed as a city home. The date and category
    // entries need two segments.
    patterns.add(new DeepLinkPattern("home_city", "^(https?)://(www\\.)?outingsapp.example/([^/\\.]+)/?$"));
    // The second segment must be a date written as YYYY-MM-DD with a valid month and day range.
    // This entry is listed before event_with_category, whose character class would also accept
    // such a date.
    patterns.add(
        new DeepLinkPattern(
            "event_with_date",
            "^(https?)://(www\\.)?outingsapp.example/([^/\\.]+)/([12]\\d{3}-(0[1-9]|1[0-2])-(0[1-9]|[12]\\d|3[01]))"));
    patterns.add(
        new DeepLinkPattern(
            "event_with_category", "^(https?)://(www\\.)?outingsapp.example/([^/\\.]+)/([%20+'\\ ,&a-zA-Z-0-9]+)/?$"));

    // Three segments ending in digits, as in /city/some-name/123. openEventByPath uses the last
    // segment as the id.
    patterns.add(
        new DeepLinkPattern("event_with_name", "^(https?)://(www\\.)?outingsapp.example/([^/]+)/([^/]+)/([0-9]+)(.)*$"));
    patterns.add(
        new DeepLinkPattern("login_page", "^(https?)://(www\\.)?outingsapp.example/Facebook/login.php?(.)*"));
    // Accepts any remaining site path and sends it to openReferralCategory. Because of this entry,
    // only URLs outside the site reach the unmatched fallback.
    patterns.add(
        new DeepLinkPattern("site", "^(https?)://(www\\.)?outingsapp.example(.)*"));
  }

  /**
   * For /profile/list/42 the curated lists of user 42 open. This activity finishes whether or not
   * three segments were present and whether or not an exception occurred.
   */
  private void openCuratedUser() {
    try {
      List<String> segments = dataUri.getPathSegments();
      if (segments.size() > 2) {
        String myUserid = segments.get(segments.size() - 1);

        Intent intent = new Intent(OpenFromUrl.this, UserCurated.class);
        intent.putExtra("with_user_id", myUserid);
        startActivity(intent);
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }
    finish();
  }

  /**
   * Signed-in users go straight to find-friends. Others go through the login dialog, and the
   * callback opens the same screen after a successful login.
   */
  private void openFindFriends() {
    try {
      if (isLoggedIn()) {
        Intent intent = new Intent(getApplicationContext(), Profile_FindFriends.class);
        startActivity(intent);
        finish();
      } else {
        checkLoginThen(
            new LoginCallback() {
              @Override
              public void onLoginResult(boolean success) {
                if (success) {
                  Intent intent = new Intent(getApplicationContext(), Profile_FindFriends.class);
                  startActivity(intent);
                  finish();
                } else {
                  Toast.makeText(OpenFromUrl.this, getString(R.string.try_catch_error), 1).show();
                }
              }
            });
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * After the networking screen starts, the "networking" preference is stored as the string
   * "true". This happens in both the signed-in path and the post-login path.
   */
  private void openNetworking() {
    try {
      if (isLoggedIn()) {
        startActivity(new Intent(getApplicationContext(), NetworkingSliderActivity.class));
        PrefsHelper.putString(getApplicationContext(), "networking", "true");
        finish();
      } else {
        checkLoginThen(
            new LoginCallback() {
              @Override
              public void onLoginResult(boolean success) {
                if (success) {
                  Intent intent = new Intent(OpenFromUrl.this, NetworkingSliderActivity.class);
                  startActivity(intent);
                  PrefsHelper.putString(getApplicationContext(), "networking", "true");
                  finish();
                } else {
                  Toast.makeText(OpenFromUrl.this, getString(R.string.try_catch_error), 1).show();
                }
              }
            });
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void openImportFacebook() {
    try {
      if (isLoggedIn()) {
        Intent intent = new Intent(getApplicationContext(), ImportFacebookEvents.class);
        startActivity(intent);
        finish();
      } else {
        checkLoginThen(
            new LoginCallback() {
              @Override
              public void onLoginResult(boolean success) {
                if (success) {
                  Intent intent = new Intent(OpenFromUrl.this, ImportFacebookEvents.class);
                  startActivity(intent);
                  finish();
                } else {
                  Toast.makeText(OpenFromUrl.this, getString(R.string.try_catch_error), 1).show();
                }
              }
            });
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The terms screen needs no login, so it opens directly.
   */
  private void openTerms() {
    AppLog.d(logTag, "Pattern Matches Term Pattern");
    try {
      Intent intent = new Intent(OpenFromUrl.this, FaqsAndTerms.class);
      startActivity(intent);
      finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Same login-gated flow as the other wallet screens, opening the offers page.
   */
  private void openOffers() {
    AppLog.d(logTag, "Pattern Matches Balance Screen Page");
    try {
      if (isLoggedIn()) {
        Intent intent = new Intent(OpenFromUrl.this, OfferPageActivity.class);
        startActivity(intent);
        finish();
      } else {
        checkLoginThen(
            new LoginCallback() {
              @Override
              public void onLoginResult(boolean success) {
                if (success) {
                  Intent intent = new Intent(OpenFromUrl.this, OfferPageActivity.class);
                  startActivity(intent);
                  finish();
                } else {
                  Toast.makeText(OpenFromUrl.this, getString(R.string.try_catch_error), 1).show();
                }
              }
            });
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Login-gated in the same way, opening the credits balance screen.
   */
  private void openCredits() {
    AppLog.d(logTag, "Pattern Matches Balance Screen Page");
    try {
      if (isLoggedIn()) {
        Intent intent = new Intent(OpenFromUrl.this, MyCredits.class);
        startActivity(intent);
        finish();
      } else {
        checkLoginThen(
            new LoginCallback() {
              @Override
              public void onLoginResult(boolean success) {
                if (success) {
                  Intent intent = new Intent(OpenFromUrl.this, MyCredits.class);
                  startActivity(intent);
                  finish();
                } else {
                  Toast.makeText(OpenFromUrl.this, getString(R.string.try_catch_error), 1).show();
                }
              }
            });
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Login-gated in the same way, opening the wallet share screen.
   */
  private void openWallet() {
    AppLog.d(logTag, "Pattern Matches Share Screen Page");
    try {
      if (isLoggedIn()) {
        Intent intent = new Intent(OpenFromUrl.this, MyWalletActivity.class);
        startActivity(intent);
        finish();
      } else {
        checkLoginThen(
            new LoginCallback() {
              @Override
              public void onLoginResult(boolean success) {
                if (success) {
                  Intent intent = new Intent(OpenFromUrl.this, MyWalletActivity.class);
                  startActivity(intent);
                  finish();
                } else {
                  Toast.makeText(OpenFromUrl.this, getString(R.string.try_catch_error), 1).show();
                }
              }
            });
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The story publisher opens without a login check here.
   */
  private void openPublishStory() {
    AppLog.d(logTag, "Pattern Matches Publish Screen Page");
    try {
      Intent intent = new Intent(OpenFromUrl.this, PublishStories.class);
      startActivity(intent);
      finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void openNewsletterSubscribe() {
    try {
      AppLog.d(logTag, "Pattern Matches pages subscribe");
      Intent intent = new Intent(OpenFromUrl.this, NewsLetterCitiesSubsActivity.class);
      startActivity(intent);
      finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void openStoriesFeed() {
    AppLog.d(logTag, "Pattern Matches Story feed Screen Page");
    try {
      Intent intent = new Intent(OpenFromUrl.this, StoriesFeed.class);
      startActivity(intent);
      finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * For /activity-12-rock-climbing/delhi, the first segment splits on '-' into [activity, 12,
   * rock, climbing]. That gives activity_id "12" and activity_name "rock climbing " with a
   * trailing space, while the second segment "delhi" becomes city_query.
   */
  private void openActivityStory() {
    List<String> segments = dataUri.getPathSegments();
    try {
      if (segments.size() > 1) {
        String[] parts = segments.get(0).split("-");

        String activityId = "0";
        // With fewer than three parts, the id stays "0" and the name is empty.
        if (parts.length > 2) {
          activityId = parts[1];
        }
        StringBuilder sb = new StringBuilder(200);
        for (int i = 2; i < parts.length; i++) {
          sb.append(parts[i]);
          sb.append(" ");
        }

        AppLog.d(logTag, "Pattern Matches story actvity by city " + activityId + " " + sb.toString() + " " + segments.get(1));

        Intent intent = new Intent(OpenFromUrl.this, StoriesFeedByActivity.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("activity_name", sb.toString());
        intent.putExtra("city_query", segments.get(1));
        intent.putExtra("isFromNotification", true);
        startActivity(intent);
      }
      finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void openActivityByLatLong() {
    try {
      List<String> segments = dataUri.getPathSegments();
      if (segments.size() > 1) {
        String[] parts = segments.get(0).split("-");
        String activityId = "0";
        if (parts.length > 2) {
          activityId = parts[1];
        }
        StringBuilder sb = new StringBuilder(200);
        for (int i = 2; i < parts.length; i++) {
          sb.append(parts[i]);
          sb.append(" ");
        }
        String[] ll = segments.get(1).substring(1).split(",");
        Intent intent = new Intent(OpenFromUrl.this, StoriesFeedByActivity.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("activity_name", sb.toString());
        intent.putExtra("latitude", ll[0]);
        intent.putExtra("longitude", ll[1]);
        intent.putExtra("isFromNotification", true);
        startActivity(intent);
      }
      finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * For /story/jazz-night-345, the last segment splits into [jazz, night, 345]. That gives
   * story_id "345" and activity_name "jazz night ". A segment with no '-' becomes the id itself,
   * with an empty name.
   */
  private void openStoryMedia() {
    try {
      List<String> segments = dataUri.getPathSegments();

      if (segments.size() > 1) {
        String[] parts = segments.get(segments.size() - 1).split("-");
        String storyId = "0";

        if (parts.length > 1) {
          storyId = parts[parts.length - 1];
        } else {
          storyId = parts[0];
        }

        Intent intent = new Intent(OpenFromUrl.this, MediaPhotosActivity.class);
        // Without a media_id query value, "0" is passed as the media id.
        if (queryParams.containsKey("media_id")) {
          String mediaId = queryParams.get("media_id");
          intent.putExtra("media_id", mediaId);
        } else {
          intent.putExtra("media_id", "0");
        }

        StringBuilder sb = new StringBuilder(200);
        for (int i = 0; i < parts.length - 1; i++) {
          sb.append(parts[i]);
          sb.append(" ");
        }
        intent.putExtra("activity_name", sb.toString());
        intent.putExtra("story_id", storyId);
        intent.putExtra("isFromNotification", true);
        startActivity(intent);
        AppLog.d(logTag, "Pattern Matches story media url Pattern " + storyId + " " + sb.toString());
      }
      finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * For /delhi/activities, the first segment "delhi" becomes the feed's city_query. This activity
   * finishes even if fewer than two segments exist.
   */
  private void openStoriesFeedByCity() {
    AppLog.d(logTag, "Pattern Matches story data feed Pattern");
    try {
      List<String> segments = dataUri.getPathSegments();

      if (segments.size() > 1) {
        Intent intent = new Intent(OpenFromUrl.this, StoriesFeed.class);
        intent.putExtra("isFromNotification", true);
        intent.putExtra("city_query", segments.get(0));
        startActivity(intent);
      }
      finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The last path segment is passed as list_slug, so /list/summer-picks opens the list
   * summer-picks.
   */
  private void openCuratedListBySlug() {
    AppLog.d(logTag, "Pattern Matches List Slug Pattern");
    try {
      List<String> segments = dataUri.getPathSegments();
      if (segments.size() > 1) {
        Intent intent = new Intent(OpenFromUrl.this, CuratedListEvents.class);
        String listSlug = segments.get(segments.size() - 1);
        intent.putExtra("list_slug", listSlug);
        startActivity(intent);
      }
      finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The last path segment is passed as list_id, so /list/77 opens list 77.
   */
  private void openCuratedListById() {
    AppLog.d(logTag, "Pattern Matches List Pattern");
    try {
      List<String> segments = dataUri.getPathSegments();
      if (segments.size() > 1) {
        Intent intent = new Intent(OpenFromUrl.this, CuratedListEvents.class);
        String listId = segments.get(segments.size() - 1);
        intent.putExtra("list_id", listId);
        startActivity(intent);
      }
      finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The last segment is taken as the user id, so /profile/42 and /profile/some-name/42 both open
   * user 42.
   */
  private void openUserProfile() {
    AppLog.d(logTag, "Pattern Matches profile pattern");
    try {
      List<String> segments = dataUri.getPathSegments();
      if (segments.size() > 1) {
        Intent intent = new Intent(OpenFromUrl.this, ProfileActivityNew.class);
        String userId = segments.get(segments.size() - 1);
        intent.putExtra("user_id", userId);
        startActivity(intent);
      }
      finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The last path segment is the organizer id. With action=chat a new organizer chat opens; any
   * other action value opens nothing. A ref_class value opens the follower list. Otherwise the
   * profile opens, and for /org/acme-events/123 the name is "acme events". This activity finishes
   * in every case once two segments exist.
   */
  private void openOrganizerProfile() {
    AppLog.d(logTag, "Pattern Matches org pattern");
    try {
      List<String> segments = dataUri.getPathSegments();
      if (segments.size() > 1) {
        try {
          if (queryParams.containsKey("action")) {
            if (queryParams.get("action").equals("chat")) {
              // open chat view
              try {
                Intent intent = new Intent(OpenFromUrl.this, ChatviewNewActivity.class);
                String userId = segments.get(segments.size() - 1);
                intent.putExtra("with_user_id", userId);
                intent.putExtra("is_new_room_create", true);
                intent.putExtra("chat_type", "organizer");
                intent.putExtra("isFromNotification", true);

                startActivity(intent);
                finish();
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          } else if (queryParams.containsKey("ref_class")) {
            Intent intent = new Intent(OpenFromUrl.this, OrganizerFollowers.class);
            String userId = segments.get(segments.size() - 1);
            intent.putExtra("titlestring", "Followers");
            intent.putExtra("type", true);
            intent.putExtra("organizer_id", userId);
            startActivity(intent);
          } else {
            Intent intent = new Intent(OpenFromUrl.this, OrganizerProfile.class);
            String userId = segments.get(segments.size() - 1);

            intent.putExtra("organizer_id", userId);
            if (segments.size() > 2) {
              String orgName = segments.get(segments.size() - 2);
              intent.putExtra("organizer_name", orgName.replaceAll("-", " "));
            }
            startActivity(intent);
          }

        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Branches on the second path segment. ticketing.php with an event_id opens the ticketing app,
   * create.php opens event creation, connect.php goes to the external browser, and anything else
   * opens as a delayed web page. The finish below runs right after whichever branch runs.
   */
  private void openEventManagement() {
    try {
      List<String> segments = dataUri.getPathSegments();
      if (segments.size() > 1) {
        // For /manage/ticketing.php the segments are [manage, ticketing.php], so index 1 is the
        // script name.
        String first = segments.get(1);
        if (first.equals("ticketing.php")) {
          // get event id param
          if (queryParams.size() > 0) {
            if (queryParams.containsKey("event_id")) {
              String eventId = queryParams.get("event_id");
              openTicketsApp(eventId);
            }
          }
        } else if (first.equals("create.php")) {
          // open create event screen
          Intent intent = new Intent(getApplicationContext(), CreateEditEvent.class);
          startActivity(intent);
        } else if (first.equals("connect.php")) {
          openInChrome(originalUrl);
        } else {
          new Handler()
              .postDelayed(
                  new Runnable() {

                    @Override
                    public void run() {
                      openWithTrace(originalUrl);
                    }
                  },
                  delayMillis);
        }
        finish();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Static pages open through the delayed web opener whenever the URI has at least one path
   * segment. Without one, nothing is started.
   */
  private void openWebUrlFallback() {
    AppLog.d(logTag, "Pattern Matches weburl handler called : " + decodedUrl);
    try {
      List<String> segments = dataUri.getPathSegments();

      if (segments.size() >= 1) {
        new Handler()
            .postDelayed(
                new Runnable() {

                  @Override
                  public void run() {
                    openWithTrace(originalUrl);
                  }
                },
                delayMillis);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Hands the URL to any ACTION_VIEW handler. This activity finishes whether or not the start
   * succeeded.
   */
  private void openInBrowser(String url) {
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      finish();
    } catch (Exception e) {
      finish();
    }
  }

  /**
   * If the ticketing package is installed, its own tickets scheme opens with the event id
   * appended. Otherwise the store listing opens through the market scheme, and when no app handles
   * that scheme, through the store's web page. Any other failure shows the generic error toast.
   */
  private void openTicketsApp(String eventId) {
    try {
      String packageName = "com.dalsato.alleventsorg";
      if (isPackageInstalled(packageName)) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("alleventsorg://tickets/" + eventId));
        startActivity(intent);
      } else {
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
          startActivity(
              new Intent(
                  Intent.ACTION_VIEW,
                  Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
      }
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), R.string.try_catch_error, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * getPackageInfo throws NameNotFoundException for a package that is not installed. That
   * exception is the only false result.
   */
  private boolean isPackageInstalled(String packageName) {
    PackageManager packageManager = getApplicationContext().getPackageManager();
    try {
      packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Built-in slug to keyword values. "meetup" and "meetups" share one value, so both spellings
   * resolve to the same category. loadRemoteTags may then replace the whole set.
   */
  private void loadCategoryTags() {
    try {
      categoryTags.put("business", "1");
      categoryTags.put("concerts", "2");
      categoryTags.put("parties", "3");
      categoryTags.put("performances", "4");
      categoryTags.put("sports", "5");
      categoryTags.put("festivals", "6");
      categoryTags.put("workshops", "7");
      categoryTags.put("meetups", "8");
      categoryTags.put("meetup", "8");
      categoryTags.put("music", "9");
      categoryTags.put("exhibitions", "10");
      categoryTags.put("friendship-day", "11");
      categoryTags.put("food-drinks", "12");
      categoryTags.put("health-wellness", "13");
      categoryTags.put("dance", "14");
      categoryTags.put("fashion", "15");
      categoryTags.put("art", "16");
      categoryTags.put("trips-adventures", "17");

      loadRemoteTags();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Reads cached JSON shaped as {"item":[{"tag_slug":..,"tag_query":..}]} and collects it into a
   * temporary map. The built-ins are swapped out only if at least one entry parsed. A missing
   * preference, a malformed string or a bad entry throws before the swap, so the built-in map
   * stays in place.
   */
  private void loadRemoteTags() {
    try {
      String tagsData = PrefsHelper.getString(this, "explore_tags", null);

      JSONObject jsonObject = new JSONObject(tagsData);
      HashMap<String, String> temp = new HashMap<>();
      JSONArray jsonArray = jsonObject.getJSONArray("item");
      for (int i = 0; i < jsonArray.length(); i++) {
        // The result of this call is discarded; the next line fetches the same element again.
        jsonArray.getJSONObject(i);
        JSONObject categoryThemes = jsonArray.getJSONObject(i);
        String key = categoryThemes.getString("tag_slug");

        String query = categoryThemes.getString("tag_query");

        temp.put(key, query);
      }

      if (temp.size() > 0) {
        categoryTags.clear();
        categoryTags.putAll(temp);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Both the action bar's up button and the layout's own home item close this routing screen.
   * Returning true marks these items as handled.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    try {
      switch (item.getItemId()) {
        case android.R.id.home:
          finish();
          break;
        case R.id.home:
          finish();
          break;

        default:
          return super.onOptionsItemSelected(item);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return true;
  }

  /**
   * For /delhi-ncr/concerts the query is "concerts", the full city segment is "delhi-ncr" and the
   * city is "delhi". A known category slug opens the category listing. Any other last segment
   * opens the same list screen as a keyword search.
   */
  private void openCategoryOrSearch() {
    // open category
    try {
      AppLog.d(logTag, "Pattern Matches city category pattern");
      List<String> segments = dataUri.getPathSegments();

      // With fewer than two segments, index size-2 throws, the catch absorbs it, and no screen
      // starts.
      String query = segments.get(segments.size() - 1);
      String city1 = segments.get(segments.size() - 2);
      String[] parts = city1.split("-");
      String city;
      if (parts.length == 1) {
        city = city1;
      } else {
        city = parts[0];
      }
      // The placeholder city "redirect_category" swaps in the saved city and city query from the
      // location preferences.
      if (city1.equals("redirect_category")) {
        city1 = new LocationPrefs(this).getCityQuery();
        city = new LocationPrefs(this).getCity();
      }
      // The membership check uses the segment as written, while the keyword lookup below uses its
      // lower-cased form.
      if (categoryTags.containsKey(query)) {
        Intent intent = new Intent(this, EventListNew.class);
        intent.putExtra("city", city);
        intent.putExtra("query", city1);
        intent.putExtra("categoryName", query.toLowerCase(Locale.getDefault()));
        intent.putExtra("categoryKeywords", categoryTags.get(query.toLowerCase(Locale.getDefault())));

        startActivity(intent);
        finish();
      } else {
        AppLog.d(logTag, "not a category , should search for " + query);
        Intent intent = new Intent(this, EventListNew.class);
        intent.putExtra("city", city);
        intent.putExtra("query", city1);
        intent.putExtra("search_keyword", query);
        startActivity(intent);
        finish();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * For /delhi-ncr/<date> the city is "delhi", the query is "delhi-ncr" and the date segment is
   * passed as date_of_query.
   */
  private void openDateEvent() {
    AppLog.d(logTag, "pattern matches date event");
    try {
      List<String> segments = dataUri.getPathSegments();
      if (segments.size() > 1) {
        String city1 = segments.get(segments.size() - 2);
        String[] parts = city1.split("-");
        String city;
        if (parts.length == 1) {
          city = city1;
        } else {
          city = parts[0];
        }
        Intent intent = new Intent(this, EventListNew.class);
        intent.putExtra("city", city);
        intent.putExtra("query", city1);
        intent.putExtra("date_of_query", segments.get(segments.size() - 1));
        startActivity(intent);
        finish();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The last segment is the city. For "delhi-ncr" the city is "delhi" and the query is
   * "delhi-ncr", while a segment without '-' is used for both.
   */
  private void openCity() {
    AppLog.d(logTag, "Pattern Matches city pattern");
    try {
      List<String> segments = dataUri.getPathSegments();

      String city1 = segments.get(segments.size() - 1);
      String[] parts = city1.split("-");
      String city;
      if (parts.length == 1) {
        city = city1;
      } else {
        city = parts[0];
      }
      Intent intent = new Intent(this, EventListNew.class);
      intent.putExtra("city", city);
      intent.putExtra("query", city1);
      startActivity(intent);
      finish();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Signed in means the session singleton holds a non-null email.
   */
  public boolean isLoggedIn() {
    return LoginSession.getInstance(this).getEmail() != null;
  }

  /**
   * Stores the callback for onActivityResult, then opens the login screen for the chosen provider,
   * marked as coming from a deep link.
   */
  public void requestLogin(LoginCallback loginCallback, String authProvider) {
    this.loginCallback = loginCallback;
    Intent loginIntent = new Intent(this, LoginActivity.class);
    loginIntent.putExtra("screen", "deeplink");
    loginIntent.putExtra("login_type", authProvider);

    // The same request code is checked in onActivityResult before loginCallback is fired.
    startActivityForResult(loginIntent, 4688);
  }

  /**
   * Opens the URL in a custom tab with its title shown, using the helper's fallback when no tab
   * provider is present. Unlike most routes here, this does not finish the activity.
   */
  private void openCustomTab(String url) {
    try {
      CustomTabsIntent customTabsIntent =
          new CustomTabsIntent.Builder().setShowTitle(true).build();
      CustomTabsHelper.openCustomTab(this, customTabsIntent, Uri.parse(url), new CustomTabFallback());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Shows the login dialog one second after the call, on the main thread. Choosing fb or google
   * starts the login screen through requestLogin. Terms and privacy open in custom tabs.
   * Dismissing the dialog finishes this activity.
   */
  public void checkLoginThen(LoginCallback callback) {
    new Handler()
        .postDelayed(
            new Runnable() {
              @Override
              public void run() {
                new LoginDialog(
                    OpenFromUrl.this,
                    new LoginDialogListener() {
                      @Override
                      public void onOptionSelected(String option) {
                        switch (option) {
                          case "fb":
                          case "google":
                            // Skips the login screen if a session already exists when the option
                            // is picked.
                            if (!isLoggedIn()) requestLogin(callback, option);
                            break;
                          case "terms":
                            {
                              openCustomTab("https://outingsapp.example/conditions");
                            }
                            break;
                          case "privacy":
                            {
                              openCustomTab("https://outingsapp.example/privacy");
                            }
                        }
                      }

                      @Override
                      public void onDismissed() {
                        finish();
                      }
                    });
              }
            },
            1000);
  }

  private String getEmail() {
    // Returns the session email, which is null when no one is signed in.
    return LoginSession.getInstance(this).getEmail();
  }

  /**
   * For a logged-in user, fetches an x-trace value and opens the url in a custom tab with it as a
   * header; otherwise opens the url in a plain custom tab.
   */
  private void openWithTrace(final String url) {
    System.out.println("");

    try {
      // A signed-in user first needs a trace value from the server. A signed-out user gets the
      // page in a plain custom tab at once.
      if (getEmail() != null) {
        // The endpoint string is produced by BuggyFile.composeString. The request body carries
        // email and user id, plus the token when one exists.
        String getXTraceCookie = new BuggyFile().composeString(108);

        // call url
        String email = getEmail();
        String user_id = LoginSession.getInstance(this).getUserId();
        JSONObject jsonObject = new JSONObject();
        try {

          jsonObject.put("email", email);
          jsonObject.put("user_id", user_id);
          if (LoginSession.getInstance(this).getAeToken() != null) {
            jsonObject.put("ae_token", LoginSession.getInstance(this).getAeToken());
          }
        } catch (JSONException ex) {
          ex.printStackTrace();
        }

        ApiRequest request =
            new ApiRequest(
                this,
                new ApiRequest.ApiCallback() {
                  @Override
                  public void onSuccess(int id, JSONObject response) {
                    try {
                      if (response != null) {
                        if (response.get("data").toString() != null) {
                          // The "data" field of the response, as text, becomes the trace value. A
                          // missing field throws inside get, and the catch below absorbs it
                          // without opening the page.
                          String trace = response.get("data").toString();
                          Bundle bundle = new Bundle();
                          bundle.putString("x-trace", trace);
                          CustomTabsIntent customTabsIntent =
                              new CustomTabsIntent.Builder().setShowTitle(true).build();
                          // Extra headers for the custom tab go in a Bundle under this key. Here
                          // it carries a single header, x-trace.
                          customTabsIntent.intent.putExtra("com.android.browser.headers", bundle);
                          CustomTabsHelper.openCustomTab(
                              OpenFromUrl.this,
                              customTabsIntent,
                              Uri.parse(url),
                              new CustomTabsHelper.CustomTabFallback() {

                                @Override
                                public void onFallback(Activity activity, Uri uri) {
                                  // Used when no custom tab provider is available. The same URL
                                  // then opens in the in-app web view instead.
                                  Intent intent =
                                      new Intent(OpenFromUrl.this.getApplicationContext(), WebUrlHandler.class);
                                  intent.putExtra("url", url);
                                  startActivity(intent);
                                }
                              });

                          // Finishes only after the tab or its fallback has been started.
                          finish();
                        }
                      }
                    } catch (Exception ex) {
                      ex.printStackTrace();
                    }
                  }

                  @Override
                  public void onFailure(int id, String message) {
                    // A failed trace request shows the generic error and closes this screen
                    // without opening the page.
                    Toast.makeText(OpenFromUrl.this, getString(R.string.try_catch_error), 1).show();
                    finish();
                  }
                });

        request.post(jsonObject, getXTraceCookie);

      } else {

        CustomTabsIntent customTabsIntent =
            new CustomTabsIntent.Builder().setShowTitle(true).build();
        // The signed-out path uses the default fallback and finishes straight away.
        CustomTabsHelper.openCustomTab(this, customTabsIntent, Uri.parse(url), new CustomTabFallback());

        finish();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result is forwarded to the login session first, whatever its request code. Only
    // request code 4688 then fires the stored callback.
    LoginSession.getInstance(this).onActivityResult(requestCode, resultCode, data);
    if (requestCode == 4688) {
      // RESULT_OK reports success and RESULT_CANCELED reports failure with a toast. Any other
      // result code fires no callback.
      if (resultCode == RESULT_OK) {
        if (loginCallback != null) loginCallback.onLoginResult(true);
      } else if (resultCode == RESULT_CANCELED) {
        Toast.makeText(this, getString(R.string.str_msg_login_failed), 1).show();
        if (loginCallback != null) loginCallback.onLoginResult(false);
      }
    }
  }
}
