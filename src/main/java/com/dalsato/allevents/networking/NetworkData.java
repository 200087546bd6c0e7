/*
 * Shows a two-column grid of users fetched from a server, with a toolbar menu that narrows the
 * grid by gender. onCreate wires the grid to an adapter over the users list and, when a network is
 * available, calls loadUsers, which posts the session email and token with Volley and parses the
 * "data" array into string maps. A non-empty result fills both users, which the adapter displays,
 * and allUsers, a master copy that filterByGender later reads to rebuild users. A loading flag
 * blocks filtering while a request is in flight, and the request tag lets onDestroy cancel pending
 * calls.
 */
package com.dalsato.allevents.networking;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.UserAdapter;
import com.dalsato.allevents.helpers.SpacingItemDecoration;
import com.dalsato.allevents.utill.AEProgressbar;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkData extends AppCompatActivity {

	private RecyclerView recyclerView;
	/**
	 * List handed to the adapter; it is cleared and refilled in place, so the adapter keeps
	 * reading the same object.
	 */
	private ArrayList<HashMap<String, String>> users;
	/**
	 * Unfiltered copy of the last non-empty server result; filters read from it, so narrowing to
	 * one gender never loses the other users.
	 */
	private ArrayList<HashMap<String, String>> allUsers;

	private TextView emptyView;
	private Toolbar toolbar;
	private UserAdapter adapter;
	/**
	 * Set true by loadUsers and back to false in both Volley callbacks; menu filters do nothing
	 * while it is true.
	 */
	private boolean loading = false;
	private AEProgressbar progressBar;

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getApplicationContext() != null) {
			// Cancels every queued request tagged with this activity, matching setTag in
			// loadUsers, so no callback touches the views after destruction.
			RequestManager.getInstance(getApplicationContext()).getRequestQueue().cancelAll(this);
		}
	}

	private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		if (toolbar != null) {
			toolbar.setTitle("Make New Friends");
			toolbar.setNavigationIcon(R.drawable.logo_back);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setElevation(0.0f);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_layout);

		setupToolbar();

		recyclerView = (RecyclerView) findViewById(R.id.recyclerview_network);
		emptyView=(TextView)findViewById(R.id.ae_networking_no_inernet);
		progressBar = (AEProgressbar) findViewById(R.id.custom_pd);
		users = new ArrayList<HashMap<String, String>>();
        allUsers=new ArrayList<HashMap<String, String>>();

        // Span count 2 lays the user cards out in two columns.
        GridLayoutManager gridmanager = new GridLayoutManager(this, 2);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(gridmanager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new SpacingItemDecoration(10, 10, 10, 10));
		adapter = new UserAdapter(this,users);
		recyclerView.setAdapter(adapter);

		// Without a connection no request is sent, and the empty view shows the no-internet text
		// in place of the grid.
		if (NetworkUtils.isNetworkAvailable(this)) {
			setViewVisible(progressBar,true);
			loadUsers();
		} else {
		    setViewVisible(progressBar, false);
		    setViewVisible(recyclerView, false);
            emptyView.setText(R.string.no_internet_message);
            setViewVisible(emptyView, true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu Action
		int id = item.getItemId();
		switch (id) {
		// Both the platform home id and the app's own home id act as back.
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.home:
			onBackPressed();
			break;


		case R.id.actionbar_all:
			item.setChecked(true);
			// Filtering runs only once a load has finished and produced users; otherwise the item
			// is still checked but the grid is left unchanged.
			if (!loading) {
				if (users.size() > 0) {
                    setViewVisible(progressBar,true);
                    setViewVisible(recyclerView, true);
                    setViewVisible(emptyView, false);
					filterByGender("All");
				}
			}
			break;
		case R.id.actionbar_female:
			item.setChecked(true);
			if (!loading) {
				if (users.size() > 0) {
                    setViewVisible(progressBar,true);
                    setViewVisible(recyclerView, true);
                    setViewVisible(emptyView, false);
					filterByGender("Female");
				}
			}
			break;
		case R.id.actionbar_male:
			item.setChecked(true);
			if (!loading) {
				if (users.size() > 0) {
                    setViewVisible(progressBar,true);
                    setViewVisible(recyclerView, true);
                    setViewVisible(emptyView, false);
					filterByGender("Male");
				}
			}
			break;



		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.network, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public void loadUsers() {
		loading = true;
		progressBar.setVisibility(View.VISIBLE);

		// The request address is built by composeString rather than written out here.
		String url = new BuggyFile().composeString(83);

		JSONObject params = new JSONObject();
		try {
			// Email is sent only when the session has one, while the token key is always present,
			// as an empty string when no token is stored.
			if (getEmail() != null) {
				params.put("email", getEmail());
			}
			if (getAuthToken() != null) {
				params.put("ae_token", getAuthToken());
			} else {
				params.put("ae_token", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// A missing or non-array "data" field throws here and lands in the catch
					// below, which shows the load-failure message.
					ArrayList<HashMap<String, String>> networkUsers = parseUsers(response.getJSONArray("data"));
					if (networkUsers != null) {
						// An empty array keeps the previous lists untouched and shows the no-users
						// message instead.
						if (networkUsers.size() > 0) {
							// Both lists are replaced together so allUsers always matches the
							// latest non-empty result.
							users.clear();
							allUsers.clear();

							users.addAll(networkUsers);
							allUsers.addAll(networkUsers);


							adapter.refreshData();

                            setViewVisible(progressBar, false);
                            setViewVisible(recyclerView, true);
                            setViewVisible(emptyView, false);
						} else {
                            setViewVisible(progressBar, false);
                            setViewVisible(recyclerView, false);
							emptyView.setText("No users found in your netwrok.");
                            setViewVisible(emptyView, true);
						}
					}
					refreshToolbar();
				} catch (Exception e) {
					e.printStackTrace();
					setViewVisible(progressBar, false);
					setViewVisible(recyclerView, false);
					emptyView.setText("Could not load users.");
					setViewVisible(emptyView, true);
				}
				// Cleared after either branch, including the catch, so the menu filters work
				// again.
				loading = false;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
                setViewVisible(progressBar, false);
                setViewVisible(recyclerView, false);
                emptyView.setText(R.string.no_internet_message);
                setViewVisible(emptyView, true);
				loading = false;
			}
		});

		// 50000 ms timeout, up to 3 retries, and a backoff multiplier of 1.0, so every retry waits
		// the same 50000 ms.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
		postRequest.setTag(this);
		RequestManager.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
	}

	private void refreshToolbar() {
		try {
			// Posted to the toolbar's queue so the collapse runs after the current UI pass.
			toolbar.post(new Runnable() {
				@Override
				public void run() {
					toolbar.collapseActionView();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches only between VISIBLE and GONE; a view that is currently INVISIBLE is left as it is
	 * in both directions.
	 */
	private void setViewVisible(View view,boolean isVisible)
    {
        if(isVisible)
        {
            if(view.getVisibility() == View.GONE)
            {
                view.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(view.getVisibility() == View.VISIBLE)
            {
                view.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Builds one map per array element from eleven fields read with toString; an element missing
	 * any field throws part-way through and is skipped, so the result can be shorter than the
	 * array.
	 */
	private ArrayList<HashMap<String, String>> parseUsers(JSONArray response) {
		ArrayList<HashMap<String, String>> users = new ArrayList<>();
		for (int i = 0; i < response.length(); i++) {

			HashMap<String, String> map = new HashMap<>();
			try {
				map.put("user_id", response.getJSONObject(i).get("user_id").toString());
				map.put("first_name", response.getJSONObject(i).get("first_name").toString());
				map.put("last_name", response.getJSONObject(i).get("last_name").toString());
				map.put("gender", response.getJSONObject(i).get("gender").toString());
				map.put("location", response.getJSONObject(i).get("location").toString());
				map.put("hometown", response.getJSONObject(i).get("hometown").toString());
				map.put("avatar", response.getJSONObject(i).get("avatar").toString());
				map.put("timezone", response.getJSONObject(i).get("timezone").toString());
				map.put("query", response.getJSONObject(i).get("query").toString());
				map.put("c", response.getJSONObject(i).get("c").toString());
				map.put("is_following", response.getJSONObject(i).get("is_following").toString());

				// Reached only after every field was read, so no partial map is added.
				users.add(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return users;
	}

	private String getEmail() {
		return LoginSession.getInstance(this).getEmail();
	}

	private String getAuthToken() {
		return LoginSession.getInstance(this).getAuthToken();
	}

	/**
	 * With "All" the full list is used; otherwise a user is kept when its "gender" string equals
	 * the argument exactly, case included. For example, five users of whom two have "Female" leave
	 * users holding just those two.
	 */
	private void filterByGender(String gender) {
	try {	
		ArrayList<HashMap<String, String>> filteredArray=new ArrayList<HashMap<String, String>>();
		if(gender.equals("All"))
		{
			filteredArray=allUsers;
		}
		else {
		for(int i=0;i<allUsers.size();i++) {
			if(allUsers.get(i).get("gender").equals(gender))
			{
				filteredArray.add(allUsers.get(i));	
			}
		}
		}
		      // An empty match leaves users as it was, hides the grid and shows the no-users
		      // message; the next filter still starts from allUsers.
		      if(filteredArray.size() > 0) {
			     users.clear();
				 users.addAll(filteredArray);
				 adapter.refreshData();
                 setViewVisible(progressBar,false);
                 setViewVisible(recyclerView, true);
                 setViewVisible(emptyView, false);

				 recyclerView.post(new Runnable() {
					@Override
					public void run() {
						
					}
				});
			  }
		      else {
                  setViewVisible(progressBar, false);
                  setViewVisible(recyclerView, false);
                  emptyView.setText("No users found in your network.");
                  setViewVisible(emptyView, true);
			}
	     } catch (OutOfMemoryError | Exception e) {
          e.printStackTrace();
     }
	}

}
