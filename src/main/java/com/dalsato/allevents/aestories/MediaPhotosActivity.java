/*
 * Pages through stories in a ViewPager, with one StoryMediaFragment per story. The stories come
 * from one of two sources. When opened from a notification, a single story is fetched by id with
 * ApiRequest and the pager is built then. Otherwise the stories are parsed from the JSON held in a
 * serialized StoryCache extra, and the pager is built at once. The activity passes itself to each
 * fragment as the delete, navigation, back and login-required listener, so fragments call back
 * here to change pages, delete media or ask for login. storyPosition tracks the visible story, and
 * currentPosition tracks the media index that new fragments start from.
 */
package com.dalsato.allevents.aestories;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.EventsCitypage;
import com.dalsato.allevents.LoginTasks.LoginActivity;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.detailview.LoginCallback;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.BackListener;
import com.dalsato.allevents.helper.DeleteListener;
import com.dalsato.allevents.helper.LoginDialog;
import com.dalsato.allevents.helper.LoginDialogListener;
import com.dalsato.allevents.helper.LoginRequiredListener;
import com.dalsato.allevents.helper.PageNavigationListener;
import com.dalsato.allevents.helpers.CustomTabsHelper;
import com.dalsato.allevents.helpers.CustomTabFallback;
import com.dalsato.allevents.model.StoryMediaClass;
import com.dalsato.allevents.model.StoryObj;
import com.dalsato.allevents.prefs.PrefsHelper;
import com.dalsato.allevents.transformer.StoryPageTransformer;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPhotosActivity extends AppCompatActivity implements PageNavigationListener, LoginRequiredListener , BackListener ,DeleteListener {

	@BindView(R.id.viewPager_story)
	ViewPager viewPager;
	@BindView(R.id.temp_static_view)
	View temp_static_view;
	/**
	 * Media index within a story that newly created fragments open at. It is reset to 0 whenever
	 * the user swipes to another story.
	 */
	private int currentPosition = 0;
	private boolean isFromNotification = false;
	private String storyId, mediaId;
	private ArrayList<StoryObj> stories;
	/**
	 * Index of the story page that is showing. onPageSelected keeps it updated, and deletion,
	 * navigation and openInBrowser all read it.
	 */
	private int storyPosition = 0;
	private PagerAdapter pagerAdapter;
	private boolean isCommentView;
	/**
	 * Set by startLogin and called from onActivityResult with the login outcome. It is never
	 * cleared, so a later result reuses the last callback.
	 */
	private LoginCallback loginResultListener;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_storyview_rowpager);
		ButterKnife.bind(this);
		stories = new ArrayList<>();
		// Must run before the branch below, because it sets isFromNotification and storyId. If it
		// calls finish, onCreate still goes on to build the pager over an empty list.
		readIntentExtras();
		if (isFromNotification) {
			// A notification whose story id was "0" leaves storyId null. In that case nothing is
			// fetched and the placeholder view stays visible.
			if (storyId != null) {
				fetchStory();
			}
		} else {
			setupViewPager();
		}
	}

	private void openUrl(String url) { try { CustomTabsHelper.openCustomTab(MediaPhotosActivity.this, new android.support.customtabs.CustomTabsIntent.Builder().setShowTitle(true).build(), Uri.parse(url), new CustomTabFallback()); } catch (Exception ex) { ex.printStackTrace(); } }


	public  void showLoginOptions() {
		// Both "fb" and "google" start the login screen and pass the option on as the login type.
		// "terms" and "privacy" open fixed pages in a custom tab, and any other option is ignored.
		new LoginDialog(this, new LoginDialogListener() { @Override public void onOptionSelected(String option) {
            switch (option) {
                case "fb" :
                case "google" :
                    startLogin(new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean isSuccess) {
                            // On success the pager is rebuilt. In notification mode the story is
                            // fetched only while the list is still empty, so it is not added
                            // twice. A failed or cancelled login closes the activity.
                            if (isSuccess) { setupViewPager();
                                if(isFromNotification) {
                                    if (storyId != null && stories.isEmpty()) { fetchStory(); }
                                }
                            }else{
                                finish();
                            }
                        }
                    }, option);
                    break;
                case "terms" : openUrl("https://app.example/conditions"); break;
                case "privacy" :openUrl("https://app.example/privacy"); break;
            }
        } @Override public void onDismissed() { } }); }


	/**
	 * With isStory true, the whole story at storyPosition is removed and position is ignored.
	 * Otherwise the media at position is removed from the current story. notifyDataSetChanged
	 * recreates every fragment because getItemPosition returns POSITION_NONE. An out-of-range
	 * index throws, which is only logged, and the preference flag is then not set.
	 */
	public void deleteMedia(boolean isStory , int position) {
		try {
			if (isStory) {
				stories.remove(storyPosition);
				pagerAdapter.notifyDataSetChanged();
				// Only notification mode leaves for EventsCitypage when no stories remain. In the
				// other mode the pager is simply left empty.
				if (stories.size() == 0 && isFromNotification){
					Toast.makeText(MediaPhotosActivity.this, "Story deleted", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(getApplicationContext(),EventsCitypage.class));
					finish();
				}
			}
			else{
				stories.get(storyPosition).getMediaList().remove(position);
				pagerAdapter.notifyDataSetChanged();
			}
			PrefsHelper.putBoolean(MediaPhotosActivity.this, "isStoryMediaDeleted", true);
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	private void readIntentExtras() {

		isFromNotification=getIntent().getBooleanExtra("isFromNotification",false);
		isCommentView=getIntent().getBooleanExtra("isCommentView",false);

		if(isFromNotification){
			// In notification mode a placeholder covers the pager until setupViewPager hides it.
			setViewVisible(temp_static_view,true);
			// A story id of "0" is treated as no story, so storyId keeps its null value.
			if(!getIntent().getStringExtra("story_id").equals("0")){
				storyId= getIntent().getStringExtra("story_id");
			}
			if (getIntent().getStringExtra("media_id")!=null){
				mediaId = getIntent().getStringExtra("media_id");
			}

		}else{
			// Both extras default to 0, so these checks only skip assigning a value the fields
			// already hold.
			if (getIntent().getIntExtra("position",0)!= 0){
				currentPosition = getIntent().getIntExtra("position",0);
			}
            if (getIntent().getIntExtra("story_position",0)!= 0){
                storyPosition = getIntent().getIntExtra("story_position",0);
            }
			if (getIntent().getSerializableExtra("storyData") != null){
				stories = new ArrayList<>();
				StoryCache storyCache = (StoryCache) getIntent().getSerializableExtra("storyData");
				try {
					// Each element of the JSON array becomes one StoryObj, in order. If parsing
					// fails partway, the stories parsed so far are kept and the error is logged.
					JSONArray storeisArray = new JSONArray(storyCache.getData());
					for (int i = 0; i < storeisArray.length(); i++) {
						StoryObj bean = new StoryObj(storeisArray.getJSONObject(i));
						stories.add(bean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Without story data there is nothing to show, so the activity closes.
				finish();
			}

		}

	}

	/**
	 * Toggles only between GONE and VISIBLE. A view that is INVISIBLE is left unchanged in both
	 * cases.
	 */
	private void setViewVisible(View view , boolean show){
		if (show){
			if (view.getVisibility() == View.GONE){
				view.setVisibility(View.VISIBLE);
			}
		}else{
			if (view.getVisibility() == View.VISIBLE){
				view.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to the login session first, before this activity checks for its
        // own request code.
        LoginSession.getInstance(this).onActivityResult(requestCode, resultCode, data);


		// Result of the login screen opened by startLogin
		if (requestCode == 4688) {
			// Result codes other than OK and CANCELED are ignored, and the callback is not called
			// for them.
			if (resultCode == RESULT_OK) {
                if (loginResultListener != null) {
					loginResultListener.onLoginResult(true);
                }
			} else if (resultCode == RESULT_CANCELED) {
                if (loginResultListener != null) {
					loginResultListener.onLoginResult(false);
                }
			}
		}
	}

	private void setupViewPager() {

		setViewVisible(temp_static_view,false);

		// The activity is passed four times, as DeleteListener, PageNavigationListener,
		// BackListener and LoginRequiredListener. The adapter shares this very list, so later
		// additions and removals show after a notify.
		pagerAdapter = new PhotosPagerAdapter(getSupportFragmentManager(), stories,this, this,this,this);

		viewPager.setPageMargin(10);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setPageTransformer(true, new StoryPageTransformer());
		// Opens on the story index given in the intent. Index 0 is already the pager's default.
		if (storyPosition != 0){
			viewPager.setCurrentItem(storyPosition);
		}

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				storyPosition = position;
				// A story reached by swiping always starts from its first media.
				currentPosition = 0;
			}


			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only replaces the stored intent. The extras are not read again, so a second notification
		// does not reload the screen.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (stories != null) {
			stories = null;
		}
        // Asks the shared request queue to cancel requests tagged with this activity, so their
        // responses are not handled after it is destroyed.
        RequestManager.getInstance(this).getRequestQueue().cancelAll(this);
    }

	/**
	 * Sends {"story_id": storyId} to getStoryDetails. On error, the response text is shown as a
	 * toast and the activity finishes.
	 */
	private void fetchStory() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("story_id", storyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new ApiRequest(this, new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(int resCode, JSONObject jsonObject) {
				try {
					if (isFromNotification) {
						// In notification mode the adapter is built before the story is added. The
						// notifyDataSetChanged call below is then needed for the fetched story to
						// appear.
						setupViewPager();
					}
					StoryObj bean = new StoryObj(jsonObject);
					stories.add(bean);

					// The media id is looked up only when the first media has an id. An empty
					// media list throws here, and the catch below only logs it.
					if (stories.get(0).getMediaList().get(0).getMediaId() != null){
						currentPosition = findMediaIndex(stories.get(0).getMediaList() , mediaId);
					}

					pagerAdapter.notifyDataSetChanged();
					// Comments are opened only after the story is loaded, because
					// openCommentsDelayed reads media from the first story.
					if (isCommentView)
						openCommentsDelayed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int resCode, String response) {
				Toast.makeText(MediaPhotosActivity.this, response, Toast.LENGTH_LONG).show();
				finish();
			}
		}).getStoryDetails(obj);
	}


	/**
	 * Waits 1000 ms on the main thread, then opens HomeCommentActivity for the media at
	 * currentPosition in the first story. isCommentView is checked again when the delay ends.
	 */
	private void openCommentsDelayed() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isCommentView){
								if (NetworkUtils.isNetworkAvailable(MediaPhotosActivity.this)) {
									Intent iComment = new Intent(MediaPhotosActivity.this, HomeCommentActivity.class);
									iComment.putExtra("media_id", stories.get(0).getMediaList().get(currentPosition).getMediaId());
									iComment.putExtra("media_pageviews",stories.get(0).getMediaList().get(currentPosition).getPageViews());
									startActivity(iComment);
								} else {
									Toast.makeText(MediaPhotosActivity.this, R.string.no_internet_message, Toast.LENGTH_SHORT)
											.show();
								}
							}

						}
					}, 1000);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Request code 4688 must match the check in onActivityResult, or the callback stored here is
     * never called.
     */
    public void startLogin(LoginCallback callback, String option) {
        loginResultListener = callback;
        Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("screen",   "citypageFragment");
        intent.putExtra("login_type", option);
        startActivityForResult(intent, 4688);
    }

	// Index of the media with the given id, or 0 when none matches
	public int findMediaIndex(List<StoryMediaClass> mediaClasses, String id) {
		int i = -1;
		for (StoryMediaClass bean : mediaClasses) {
			i++;
			if (bean.getMediaId().equals(id)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onLastStory() {
		// Moves the pager to the next story page unless storyPosition equals the list size.
		if (stories.size()!=storyPosition) {
			viewPager.setCurrentItem(storyPosition + 1);
		}
	}

	@Override
	public void goNextStory() {
		// From a notification, EventsCitypage is opened before closing, so the user lands in the
		// app rather than leaving it. Otherwise the screen just closes.
		if (isFromNotification) {
			startActivity(new Intent(getApplicationContext(), EventsCitypage.class));
			finish();
		} else {
			finish();
		}
	}

	@Override
	public void onFirstStory() {
		// Moves back one story page, except when already on the first one.
		if (storyPosition!=0){
			viewPager.setCurrentItem(storyPosition - 1);
		}
	}

	@Override
	public void onLoginRequired() {
		showLoginOptions();
	}

	/**
	 * Opens the current story's URL in a custom tab. If that is not possible, the fallback sends a
	 * plain ACTION_VIEW intent for the same URL, and its failures are only logged.
	 */
	public void openInBrowser() {
		try {
			CustomTabsHelper.openCustomTab(MediaPhotosActivity.this, new android.support.customtabs.CustomTabsIntent.Builder().setShowTitle(true).build(),
					Uri.parse(stories.get(storyPosition).getStoryUrl()), new CustomTabsHelper.CustomTabFallback() {
						@Override
						public void onFallback(Activity activity, Uri uri) {
							try {
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(stories.get(storyPosition).getStoryUrl()));
								startActivity(i);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	// ###################### PagerAdapter for slider #####################################
	private class PhotosPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * This is the activity's list object, so removals done in deleteMedia change what getCount
		 * and getItem see.
		 */
		private ArrayList<StoryObj> stories;
		private DeleteListener viewListener;
		private PageNavigationListener loginListener;
		private BackListener pageListener;
		private LoginRequiredListener deleteListener;

		public PhotosPagerAdapter(FragmentManager fm, ArrayList<StoryObj> stories,DeleteListener clickActivity
								   ,PageNavigationListener loginAction,BackListener onbackPressed,LoginRequiredListener deleteListener) {
			super(fm);
			this.stories = stories;
			this.viewListener = clickActivity;
			this.loginListener = loginAction;
			this.pageListener = onbackPressed;
			this.deleteListener = deleteListener;
		}


		@Override
		public Fragment getItem(int position) {
			// Each fragment reads currentPosition at the moment it is created. A change to
			// currentPosition therefore affects only fragments built afterwards.
			return new StoryMediaFragment(stories.get(position), currentPosition,viewListener,loginListener,pageListener,deleteListener);
		}


		@Override
		public int getCount() {
			return stories.size();
		}

		// NullPointerExceptions thrown by the base implementation are only logged
		@Override
		public void finishUpdate(ViewGroup container) {
			try {
				// Only a NullPointerException from the base update is caught here, and it is
				// logged. Other exceptions still propagate.
				super.finishUpdate(container);
			}catch (NullPointerException e){
                e.printStackTrace();
            }
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged destroy and recreate all fragments.
			// This lets deletions and newly fetched stories show up.
			return POSITION_NONE;
		}
	}
	// ###################### PagerAdapter for slider #####################################

}
