/*
 * Searches users by a text term and shows the matches in a list; tapping a row opens that user's
 * profile. search() cancels any request still pending under searchTag, shows the loading footer,
 * empties the list and calls fetchUsers(), which posts the term as {"term": ...}. The success
 * handler turns each entry of the response's "data" array into a string map, appends it to users,
 * and shows a "No users found" message when nothing came back. The error handler shows a network
 * message instead. The users list is shared by these handlers, the adapter and the click listener,
 * and the last query is kept across instance-state saves under "currentQuery".
 */
package com.dalsato.allevents.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.R;
import com.dalsato.allevents.user.ProfileActivityNew;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchUsersFragment extends Fragment {

	@BindView(R.id.list_users_listview)
	ListView mListview;
	@BindView(R.id.list_users_alt_txt)
	TextView altTv;
	/**
	 * Set in onCreateView and released in onDestroy.
	 */
	Unbinder unbinder;

	private SearchUserAdapter adapter;
	private View loadingFooter;
	/**
	 * Each index here matches the list position of a row, and the click listener relies on that.
	 */
	private ArrayList<HashMap<String, String>> users;
	/**
	 * Every search request carries this tag so a new search can cancel the old one.
	 */
	private final String searchTag = "searchUsers";

	/**
	 * The term last sent; error handling and reset() set it to empty.
	 */
	public String query = "";
	private String logTag = AppLog.tagFor(SearchUsersFragment.class);


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The binding classes' unbind() throws IllegalStateException on a second call, so this must
		// run only once per binding.
		unbinder.unbind();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.list_searchusers, container, false);
		// Binding must come before any use of mListview or altTv below.
		unbinder=ButterKnife.bind(this,view);

		users = new ArrayList<>();

		// The footer is added before the first setAdapter because older Android releases reject
		// addFooterView after an adapter is set.
		loadingFooter = View.inflate(getActivity(), R.layout.item_loading, null);
		mListview.addFooterView(loadingFooter);

		adapter = new SearchUserAdapter(getActivity());
		mListview.setAdapter(adapter);
		mListview.setDividerHeight(2);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				try {
					// The footer row sits at position users.size(), so this check ignores taps on
					// the loading indicator.
					if (position >= 0 && position < users.size()) {
						HashMap<String, String> user = users.get(position);

						Intent userIntent = new Intent(getActivity(), ProfileActivityNew.class);
						userIntent.putExtra("user_id", user.get("user_id"));
						userIntent.putExtra("user_name", user.get("fullname"));
						userIntent.putExtra("user_thumb", user.get("avatar"));
						// Shares the tapped row's avatar view with the profile screen under the
						// transition name from resources.
						ActivityOptionsCompat transition = ActivityOptionsCompat
								.makeSceneTransitionAnimation(getActivity(), view.findViewById(R.id.img_row_user_avtar), getString(R.string.transition_attendees_to_user));
						// Shared-element transitions need API 21, so older devices start the
						// activity without them.
						if(Build.VERSION.SDK_INT >=21) {
							startActivity(userIntent, transition.toBundle());
						} else{
							startActivity(userIntent);
                        }
					}
				} catch (Exception e) {
					System.out.println("search user click error " + e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
		});

		mListview.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				((AllSearchPager)getActivity()).hideKeyboard();
			}
		});

		// Only the query text is restored; the list stays empty until a new search runs.
		if(savedInstanceState != null) {
			if(savedInstanceState.containsKey("currentQuery")) {
				query = savedInstanceState.getString("currentQuery");
			}
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
		bundle.putString("currentQuery", query);
	}

	public void search(String searchquery) {

		AppLog.d(logTag, "perform user search with query =" + searchquery);
		if(getActivity() != null) {
			// Once cancelled, a slower earlier response can no longer append its users to the list
			// of this new search.
			RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(searchTag);
		}
		showFooter();
		altTv.setVisibility(View.GONE);
		// Clearing first makes the new results replace the old ones rather than add to them.
		users.clear();
		adapter.notifyDataSetChanged();
		fetchUsers(searchquery);
	}

	private void fetchUsers(final String searchquery){
		try {
			if(getActivity() != null) {
                ((AllSearchPager) getActivity()).trackSearch("user");
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		query = searchquery;
		
		BuggyFile bf = new BuggyFile();
		String url = bf.composeString(60);
		HashMap<String, String> params = new HashMap<>();
		params.put("term", searchquery);

		// The request body is the single pair "term" mapped to the search text.
		JsonObjectRequest postRequest = new JsonObjectRequest(
				1 /* POST */, url, new JSONObject(params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONArray jsonArray = response.getJSONArray("data");
							// The footer is hidden whatever the count, even when the array is
							// empty.
							hideFooter(jsonArray.length());
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);

								HashMap<String, String> userObj = new HashMap<>();

								// getString throws when a key is missing, which ends the loop;
								// users added before the bad entry stay in the list. Only
								// "location" is optional.
								userObj.put("user_id", obj.getString("user_id"));
								userObj.put("fullname", obj.getString("fullname"));
								if (obj.has("location"))
									userObj.put("location", obj.getString("location"));
								userObj.put("avatar", obj.getString("avatar"));
								userObj.put("url", obj.getString("url"));
								users.add(userObj);
							} // end of for loop

							if(users.size() == 0){
								altTv.setText("No users found for "+"\""+searchquery+"\".");
								altTv.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();

						} catch (Exception e) {
							e.printStackTrace();
							hideFooter(0);
							adapter.notifyDataSetChanged();
							if(users.size() == 0 && altTv != null){
								altTv.setText("No users found for "+"\""+searchquery+"\".");
								altTv.setVisibility(View.VISIBLE);
							}
						}
					} // end of on response
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The saved query becomes empty, so a rotation after a failed search
						// restores no term.
						query = "";
						hideFooter(0);
						if(altTv != null) {
							altTv.setText(NetworkUtils.getErrorMessage(error));
							altTv.setVisibility(View.VISIBLE);
						}
					} // end of On error response
				}); // End of make request

		// Starts with a 50,000 ms timeout and allows 3 retries; with multiplier 1, Volley doubles
		// the timeout on each retry, giving 50 s, 100 s, 200 s and 400 s.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1f));
		postRequest.setTag(searchTag);
		if(getActivity() != null) {
			RequestManager.getInstance(getActivity()).addToRequestQueue(postRequest);
		}
	}

	/**
	 * Returns the screen to its idle prompt with no rows, no footer and no query.
	 */
	public void reset() {
		hideFooter(0); query = "";
		users.clear(); adapter.notifyDataSetChanged();
		altTv.setText("Search Users"); altTv.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the fragment's users list directly, so every change to that list must be followed by
	 * notifyDataSetChanged(); item ids are plain positions.
	 */
	public class SearchUserAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		public SearchUserAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View v, ViewGroup parent) {

			viewHolder holder;
			HashMap<String, String> user = users.get(position);

			// A new row is inflated only when there is no recycled view; otherwise its holder is
			// taken from the tag.
			if (v == null) {
				v = inflater.inflate(R.layout.item_row_user_view_card, null);
				holder = new viewHolder(v);
				v.setTag(holder);
			} else {
				holder = (viewHolder) v.getTag();
			}

			try {
				if (user.containsKey("fullname"))
					holder.mName.setText(user.get("fullname"));
				if (user.containsKey("avatar")) {
					if (user.get("avatar") != null) {
						// For an empty avatar URL, any pending Picasso load into this recycled
						// view is cancelled, so an image from an earlier row cannot arrive late.
						if(!user.get("avatar").isEmpty()) {
							Picasso.with(getActivity()).load(user.get("avatar")).fit().centerCrop().placeholder(R.drawable.imgmiss).error(R.drawable.imgmiss).into(holder.mThumb);
						} else {
							Picasso.with(getActivity()).cancelRequest(holder.mThumb);
							holder.mThumb.setImageResource(R.drawable.imgmiss);
						}
					} else {
						holder.mThumb.setImageResource(R.drawable.imgmiss);
					}
				}
				// Both branches set the visibility because a recycled row may still show the
				// location of a previous user.
				if (user.containsKey("location") && !user.get("location").equals("")) {
					holder.mLocation.setText(user.get("location"));
					holder.rel_location_view.setVisibility(View.VISIBLE);
				} else {
					holder.rel_location_view.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return v;
		}

		class viewHolder {
			@BindView(R.id.txt_row_user_name)
			TextView mName;
			@BindView(R.id.img_row_user_avtar)
			ImageView mThumb;
			@BindView(R.id.txt_row_user_location)
			TextView mLocation;
			@BindView(R.id.rel_user_row_locationview)
			RelativeLayout rel_location_view;

			viewHolder(View view){
				ButterKnife.bind(this, view);
			}
		}
	}

	/**
	 * Detaches the adapter around addFooterView for the same older-release rule; when a footer is
	 * already present it does nothing, so at most one footer exists.
	 */
	public void showFooter(){
		try {
			if(mListview.getFooterViewsCount() == 0){
				mListview.setAdapter(null);
				mListview.addFooterView(loadingFooter);
				mListview.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors showFooter, removing the footer only when one is present.
	 */
	public void hideFooter(int maxUsers){
		try {
			if(mListview.getFooterViewsCount() > 0){
				mListview.setAdapter(null);
				mListview.removeFooterView(loadingFooter);
				mListview.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
