/*
 * Lists organizers for the stored city and lets the user follow them. onCreate sets up the list
 * with a loading footer, then loadOrganizers POSTs the city, user email and interest tags through
 * RequestManager. parseOrganizers turns the reply into Organizer objects that replace the list
 * contents. When the adapter asks for a login, selectedIndex is recorded and LoginDialog is shown,
 * and startLogin launches LoginActivity with request code 4688. onActivityResult then follows the
 * remembered organizer on success or finishes the screen on cancel.
 */
package com.dalsato.allevents;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.LoginTasks.LoginActivity;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.adapter.OrganizerListAdapter;
import com.dalsato.allevents.detailview.FollowCallback;
import com.dalsato.allevents.detailview.FollowTask;
import com.dalsato.allevents.helper.LoginDialog;
import com.dalsato.allevents.helper.LoginDialogListener;
import com.dalsato.allevents.helpers.CustomTabFallback;
import com.dalsato.allevents.helpers.CustomTabsHelper;
import com.dalsato.allevents.organizer.Organizer;
import com.dalsato.allevents.organizer.OrganizerProfile;
import com.dalsato.allevents.prefs.PrefsHelper;
import com.dalsato.allevents.utill.LocationPrefs;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopOrganizers extends AppCompatActivity{

	/**
	 * Cleared and refilled in place rather than replaced; item clicks and selectedIndex index into
	 * it.
	 */
	private ArrayList<Organizer>organizers;
	private ListView organizersList;
	private TextView noOrganizersText;
	private OrganizerListAdapter organizerAdapter;
	private View loadingView;

	/**
	 * Position of the organizer waiting on a login; -1 means none, and followSelectedOrganizer
	 * checks for it before indexing.
	 */
	private int selectedIndex = -1;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			// The framework home id and the app's own R.id.home both act as back.
			case R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// LoginSession receives every result first, before the request code is examined.
		LoginSession.getInstance(TopOrganizers.this)
				.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 4688 is the code startLogin uses; other codes, such as 1 from the profile screen,
			// fall through with no action.
			case 4688:
				if (resultCode == RESULT_OK) {
					followSelectedOrganizer();
				} else if (resultCode == RESULT_CANCELED) {
					Toast.makeText(
							TopOrganizers.this,
							getString(R.string.str_msg_login_failed), 1)
							.show();
					// A cancelled login closes the whole screen after the failure toast.
					finish();
				}
				break;
		}
	}


	private void followSelectedOrganizer()
	{
		try
		{
			// An organizer whose id is "0" is not followed.
			if(selectedIndex != -1)
			{
				if(organizers.get(selectedIndex).getId().equals("0"))
				{

				}
				else
				{
					// The flag is set before the request is sent and cleared again when the task
					// reports failure.
					final Organizer organizer = organizers.get(selectedIndex);
					organizer.setFollowing(true);
					// onComplete is left empty, and onResult refreshes the list on both outcomes
					// so the row matches the final following flag.
					FollowTask followTask = new FollowTask(this, 1,
							getUserEmail(),
							"organizer",
							organizers.get(selectedIndex).getId(),
							new FollowCallback() {
								@Override
								public void onComplete() {
								}

								@Override
								public void onResult(boolean isSuccess) {
									if(isSuccess)
									{
										organizerAdapter.notifyDataSetChanged();
										organizersList.invalidateViews();
									}
									else
									{
										organizer.setFollowing(false);
										organizerAdapter.notifyDataSetChanged();
										organizersList.invalidateViews();
									}
								}
							});
					followTask.execute();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void setupToolbar()
	{
		// The title and back icon are applied only when the layout contains a toolbar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle("Top Organizers");
			toolbar.setNavigationIcon(R.drawable.logo_back);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setElevation(0f);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toporganizers);
		setupToolbar();
		organizers = new ArrayList<Organizer>();

		LocationPrefs locationPrefs = new LocationPrefs(this);
		String loc = locationPrefs.getCity();

		// A stored city such as Paris gives the title "Top Organizers of Paris".
		if(loc != null)
		{
			getSupportActionBar().setTitle("Top Organizers of "+loc);
		}
		else
		{
			getSupportActionBar().setTitle("Top Organizers");
		}

		noOrganizersText=(TextView)findViewById(R.id.toporganizers_noorg_txt);
		noOrganizersText.setText("Oops ! No Organizers Found.");
		// The empty-state text starts hidden and is shown only when loading fails or returns
		// nothing.
		if(noOrganizersText.getVisibility()==View.VISIBLE)
		{
			noOrganizersText.setVisibility(View.GONE);
		}
		organizersList = (ListView) findViewById(R.id.toporganizers_listview);
		loadingView = View.inflate(TopOrganizers.this, R.layout.item_loading, null);
		organizerAdapter = new OrganizerListAdapter(TopOrganizers.this,	organizers);
		if (organizersList.getVisibility() == View.GONE) {
			organizersList.setVisibility(View.VISIBLE);
		}
		// The footer is added before setAdapter, which older Android versions require; it serves
		// as the loading indicator until a response arrives.
		organizersList.addFooterView(loadingView);
		organizersList.setAdapter(organizerAdapter);

		organizersList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3)
			{
				try
				{
					// The range check skips clicks on the footer, whose position equals
					// organizers.size().
					if (position >= 0 && position < organizers.size())
					{
						Intent organizerIntent = new Intent(TopOrganizers.this, OrganizerProfile.class);
						organizerIntent.putExtra("organizer_id", organizers.get(position).getId());
						organizerIntent.putExtra("organizer_name", organizers.get(position).getName());
						// Request code 1 has no branch in onActivityResult, so the profile's
						// result is ignored.
						startActivityForResult(organizerIntent, 1);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		organizerAdapter.setOnDataChangedListener(new OrganizerListAdapter.OnDataChangedListener() {

					@Override
					public void onDataChanged()
					{
						organizersList.invalidateViews();
					}
				});

		organizerAdapter
				.setOnOrganizerLoginRequest(new OrganizerListAdapter.OnOrganizerLoginRequest() {
					@Override
					public void onLoginRequest(int position) {
						// Stored so that the login result or a dismissal of the dialog can find
						// the organizer again.
						selectedIndex = position;
						new LoginDialog(
								TopOrganizers.this,
								new LoginDialogListener() {
									@Override
									public void onOptionSelected(String loginAction) {
										System.out
												.println("AELOGIN login dialog option selected "
														+ loginAction);
										// fb and google both start LoginActivity, terms and
										// privacy open a custom tab, and any other action is
										// ignored.
										switch (loginAction) {
											case "fb":
												startLogin(loginAction);
												break;
											case "google":
												startLogin(loginAction);
												break;
											case "terms":
												openWebPage("https://app-host.example/conditions");
												break;
											case "privacy":
												openWebPage("https://app-host.example/privacy");
												break;
											default:
												break;
										}
									}

									@Override
									public void onDismissed() {
										// Dismissing the dialog clears the following mark; an
										// out-of-range selectedIndex throws inside the try and is
										// only logged.
										try {
											organizers.get(selectedIndex).setFollowing(
													false);
											organizersList.invalidateViews();
										} catch (Exception e) {e.printStackTrace();}
									}
								});
					}
				});

		// Without a network no request is made: the footer is removed and the offline message is
		// shown.
		if(NetworkUtils.isNetworkAvailable(TopOrganizers.this))
		{
			loadOrganizers();
		}
		else
		{
			organizersList.removeFooterView(loadingView);
			noOrganizersText.setText("Couldn't Connect to the network.");
			noOrganizersText.setVisibility(View.VISIBLE);
		}
	}

	private void openWebPage(String url ) {
		try
		{
			CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
			CustomTabsIntent customTabsIntent = builder.setShowTitle(true).build();
			// Any exception while opening the tab is only logged.
			CustomTabsHelper.openCustomTab(TopOrganizers.this, customTabsIntent,  Uri.parse(url), new CustomTabFallback());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every queued request tagged with this activity, matching setTag in
		// loadOrganizers, so no response callback touches the views afterwards.
		RequestManager.getInstance(this).getRequestQueue().cancelAll(this);
	}
	public void loadOrganizers()
	{
		JSONObject param=new JSONObject();
		LocationPrefs locationPrefs = new LocationPrefs(TopOrganizers.this);

		try
		{
			// A JSONException here is only logged, and the request is still sent with whatever
			// keys were put.
			param.put("query", locationPrefs.getCity());
			param.put("email",getUserEmail());
		} catch (JSONException e1) {e1.printStackTrace();}
		// composeString supplies the URL the request is POSTed to.
		String toporgcomposer = new BuggyFile().composeString(61);
		String prefCatTaglist = PrefsHelper.getString(TopOrganizers.this, "user_interests", null);

		if(prefCatTaglist != null){
			try
			{
				JSONArray finalarr = new JSONArray();
				// user_interests holds a JSON array of objects, and only each tag_text is sent;
				// e.g. [{"tag_text":"music"}] becomes categories ["music"]. An entry without
				// tag_text aborts the loop, and then no categories key is sent.
				JSONArray prefCatTaglistJson = new JSONArray(prefCatTaglist);

				for(int i = 0 ; i < prefCatTaglistJson.length() ; i++)
				{
					JSONObject tempJson = new JSONObject(prefCatTaglistJson.get(i).toString());
					finalarr.put(tempJson.get("tag_text"));
				}

				if(prefCatTaglist != null)
				{
					param.put("categories", finalarr);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,toporgcomposer,param,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// parseOrganizers returns an empty list when error is not "0" or the first
						// item fails to parse. An empty list hides the list and shows the
						// no-organizers text.
						ArrayList<Organizer> orgs = parseOrganizers(response);
						if(orgs!=null)
						{
							if(orgs.size()>0)
							{
								// The data is replaced only when the result is non-empty, and the
								// same list instance is kept.
								organizers.clear();
								organizers.addAll(orgs);
								organizerAdapter.notifyDataSetChanged();
								organizersList.removeFooterView(loadingView);

							}
							else
							{
								organizersList.removeFooterView(loadingView);
								if(organizersList.getVisibility()==View.VISIBLE)
								{
									organizersList.setVisibility(View.GONE);
								}
								if(noOrganizersText.getVisibility()==View.GONE)
								{
									noOrganizersText.setVisibility(View.VISIBLE);
								}
							}

						}
						else
						{
							organizersList.removeFooterView(loadingView);
							if(organizersList.getVisibility()==View.VISIBLE)
							{
								organizersList.setVisibility(View.GONE);
							}
							if(noOrganizersText.getVisibility()==View.GONE)
							{
								noOrganizersText.setVisibility(View.VISIBLE);
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) { 
						// On a network error the footer is left in place; the list is hidden
						// instead and the error text replaces the default message.
						organizersList.setVisibility(View.GONE);
						noOrganizersText.setText(NetworkUtils.getErrorMessage(error));
						noOrganizersText.setVisibility(View.VISIBLE);
					}
				}
				);
				// Volley adds timeout × multiplier to the timeout after each retry, so the four
				// attempts get 50, 100, 200 and 400 seconds.
				request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
		request.setTag(this);
		RequestManager.getInstance(this).addToRequestQueue(request);
	}

	public ArrayList<Organizer> parseOrganizers(JSONObject response)
	{
		ArrayList<Organizer> orgs = new ArrayList<Organizer>();
		try
		{
			// Items are read only when "error" is "0"; any other value yields an empty list.
			if (response.getString("error").equals("0"))
			{
				JSONArray jsonarray = response.getJSONArray("data");
				JSONObject jsonobject;
				for (int i = 0; i < jsonarray.length(); i++)
				{
					jsonobject = jsonarray.getJSONObject(i);
					Organizer org = new Organizer();

					org.setName(jsonobject.getString(org.nameKey));
					org.setThumbUrl(jsonobject.getString(org.thumbUrlKey));
					org.setLocation(jsonobject.getString(org.locationKey));
					org.setCategory(jsonobject.getString(org.categoryKey));
					org.setDescription(jsonobject.getString(org.descriptionKey));

					// followers_count is preferred and following_count is used only when it is
					// null or missing; with neither, the count stays unset.
					if(!jsonobject.isNull("followers_count"))
					{
						org.setFollowersCount(jsonobject.get("followers_count").toString());
					}
					else if(!jsonobject.isNull("following_count"))
					{
						org.setFollowersCount(jsonobject.get("following_count").toString());
					}
					org.setId(jsonobject.getString(org.idKey));
					// getString on a missing key, or parseBoolean on anything but "1" or "0",
					// throws. The outer catch then stops the loop and returns the organizers
					// parsed before that item.
					org.setFollowing(parseBoolean(jsonobject.getString(org.followingKey)));

					orgs.add(org);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return orgs;
	}

	private String getUserEmail()
	{
		// The same email serves as the follow identity in FollowTask and as the email parameter of
		// the list request.
		return LoginSession.getInstance(TopOrganizers.this).getEmail();
	}

	private boolean parseBoolean(String strbool)
	{
		if (strbool.equals("1"))
		{
			return true;
		}
		else if (strbool.equals("0"))
		{
			return false;
		}
		throw new IllegalArgumentException(strbool
				+ " is not a bool. Only 1 and 0 are.");
	}

	private void startLogin(String loginType) {
		Intent i = new Intent(TopOrganizers.this, LoginActivity.class);
		i.putExtra("screen", "topOrganizers");
		i.putExtra("login_type", loginType);
		// Request code 4688 ties this launch to its branch in onActivityResult.
		startActivityForResult(i, 4688);
	}
}
