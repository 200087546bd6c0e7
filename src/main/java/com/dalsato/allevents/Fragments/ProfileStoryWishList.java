/*
 * Shows a wishlist of stories in a RecyclerView, fetched page by page from the server with the
 * session's email and token. onCreate builds the story list, JSON cache and adapter once, so they
 * outlive each view, and onCreateView either starts the first fetch or redraws what is already
 * held. loadMore raises the page number and schedules fetchStories after a delay. Each response
 * appends to both the StoryObj list and the raw JSON held in StoryCache. The flags isLoading,
 * loadFailed, isRefreshing and isRemovingItem, together with ProfileActivityNew.loadingMore,
 * decide whether another page may be requested and how the next response changes the list.
 */
package com.dalsato.allevents.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.StoriesAdapter;
import com.dalsato.allevents.aestories.StoryCache;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.helper.RecyclerItemClickListener;
import com.dalsato.allevents.model.StoryObj;
import com.dalsato.allevents.user.ProfileActivityNew;
import com.dalsato.allevents.utill.AEProgressbar;
import com.dalsato.allevents.utill.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileStoryWishList extends Fragment implements DialogResultListener {
    /**
     * isLoading blocks a second request while one is pending; while loadFailed is true, loadMore
     * requests nothing; isRefreshing makes the next successful response replace the list instead
     * of extending it.
     */
    public boolean isLoading, isRefreshing, loadFailed;
    Unbinder binder;
    @BindView(R.id.recycler_stories)
    RecyclerView recyclerView;
    @BindView(R.id.story_feed_no_txt)
    TextView txt_no_story_found;
    @BindView(R.id.sc_progress)
    AEProgressbar mLoading;
    /**
     * Holds every loaded story as one JSON array string, which the adapter reads through
     * setStoryData.
     */
    private StoryCache storyCache;
    private List<StoryObj> stories;
    /**
     * When set, the next response first removes the story at removePosition; -1 means no position
     * to remove.
     */
    private boolean isRemovingItem;
    /**
     * Starts at 1 and is raised by loadMore before each fetch, so the second load asks for page 2.
     */
    private int page = 1;
    private int removePosition = -1;
    /**
     * Stays true until the first response or error, and tells onCreateView whether to fetch or to
     * redraw stored stories.
     */
    public boolean isFirstLoad = true;
    private StoriesAdapter adapter;

    public static ProfileStoryWishList newInstance() {
        return new ProfileStoryWishList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (storyCache == null)
            storyCache = new StoryCache();
        if (stories == null)
            stories = new ArrayList<>();

        // Built here rather than in onCreateView, so the adapter keeps its list when only the view
        // is recreated; passing this fragment routes item results to onResult.
        adapter = new StoriesAdapter(getActivity().getApplicationContext(), stories, true, storyCache, "YOUR WISHLIST ", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_story_wishlist, container, false);

        binder = ButterKnife.bind(this, view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getApplicationContext(), recyclerView, new RecyclerItemClickListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // With no network nothing is fetched and only the no-internet text shows.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (isFirstLoad) {
                // isLoading keeps a recreated view from starting a duplicate first request; the
                // list stays hidden until the response shows it.
                if (!isLoading)
                    fetchStories();
                setViewVisible(recyclerView, false);
            } else {
                // The view was recreated after loading had finished, so stored stories or the
                // empty text are shown without a new request.
                if (stories.size() == 0) {
                    txt_no_story_found.setText("No wishlist.");
                    setViewVisible(recyclerView, false);
                    setViewVisible(mLoading, false);
                    setViewVisible(txt_no_story_found, true);
                } else {
                    setViewVisible(recyclerView, true);
                    setViewVisible(mLoading, false);
                    setViewVisible(txt_no_story_found, false);
                }
            }
        } else {
            txt_no_story_found.setText(getString(R.string.no_internet));
            setViewVisible(recyclerView, false);
            setViewVisible(mLoading, false);
            setViewVisible(txt_no_story_found, true);
        }

        return view;
    }

    public void loadMore() {
        try {
            // The activity's loadingMore flag is still released here, so it can ask again later.
            if (isLoading || loadFailed) {
                ProfileActivityNew.loadingMore = false;
            } else {
                page++;
                // Set before the delay, so calls made during the 500 ms wait are refused.
                isLoading = true;
                setViewVisible(mLoading, true);

                // The Handler binds to the calling thread's Looper, so loadMore must run on a
                // thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchStories();
                    }
                }, 500);
            }
        } catch (Exception e) {
            loadFailed = true;
            ProfileActivityNew.loadingMore = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void fetchStories() {
        isLoading = true;
        JSONObject params = new JSONObject();

        try {
            params.put("page", page);
            // count is sent as the string "30", not a number; email and token are added only when
            // the session has them, and a JSON error still sends the request with whatever keys
            // were added.
            params.put("count", "30");

            if (getEmail() != null)
                params.put("email", getEmail());

            if (getAeToken() != null)
                params.put("ae_token", getAeToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestStories(params);
    }

    private void requestStories(JSONObject params) {
        // The host activity must be an AppCompatActivity, or this cast throws.
        new ApiRequest((android.support.v7.app.AppCompatActivity) getActivity(), new ApiRequest.WishListCallback() {
            @Override
            public void onSuccess(int status, JSONArray data) {
                JSONArray aCaches = null;
                try {
                    // The first page seeds the cache; later pages are appended to it.
                    if (storyCache.getData() == null) {
                        storyCache.setData(data.toString());
                    } else {
                        // Later pages parse the cached string back into an array so new items can
                        // be appended to it.
                        aCaches = new JSONArray(storyCache.getData());
                    }

                    List<StoryObj> s = new ArrayList<>();

                    // For example, a cache of 30 entries plus a page of 30 leaves 60 in the cache
                    // and 60 in the list.
                    for (int i = 0; i < data.length(); i++) {
                        s.add(new StoryObj(data.getJSONObject(i)));

                        if (aCaches != null)
                            aCaches.put(data.getJSONObject(i));
                    }

                    // Removal runs before the refresh clear and the append, so removePosition
                    // indexes the list as it stood before this response.
                    if (isRemovingItem) {
                        if (removePosition != -1)
                            stories.remove(removePosition);

                        isRemovingItem = false;
                    }

                    if (isRefreshing) {
                        stories.clear();
                        recyclerView.smoothScrollToPosition(0);
                    }

                    stories.addAll(s);
                    // When the cache was extended the adapter gets the new cache; on the first
                    // page the list alone is refreshed.
                    if (aCaches != null) {
                        storyCache.setData(aCaches.toString());
                        adapter.setStoryData(storyCache);
                    } else
                        adapter.notifyDataSetChanged();

                    boolean isEmpty = stories.isEmpty();
                    if (isEmpty && txt_no_story_found != null)
                        txt_no_story_found.setText("No wishlist.");
                    setViewVisible(recyclerView, !isEmpty);
                    setViewVisible(mLoading, false);
                    setViewVisible(txt_no_story_found, isEmpty);
                    isLoading = false;
                    isFirstLoad = false;
                    ProfileActivityNew.loadingMore = false;

                    if (isRefreshing)
                        isRefreshing = false;

                } catch (Exception e) {
                    // A parse failure frees the loading flags but leaves loadFailed false, so
                    // loadMore may try again.
                    e.printStackTrace();
                    setViewVisible(mLoading, false);
                    isLoading = false;
                    ProfileActivityNew.loadingMore = false;
                }
            }

            @Override
            public void onError(int status, String err) {
                // Setting loadFailed stops further page loads, and clearing isFirstLoad makes a
                // recreated view redraw instead of refetching.
                isFirstLoad = false;
                ProfileActivityNew.loadingMore = false;
                isLoading = false;
                loadFailed = true;
                try {
                    setViewVisible(mLoading, false);
                    // A pending removal is applied even when the request failed.
                    if (isRemovingItem) {
                        if (removePosition != -1)
                            stories.remove(removePosition);
                        adapter.notifyDataSetChanged();
                        isRemovingItem = false;
                    }
                    // The error text replaces the list on refresh or when no stories are shown yet.
                    // A failed page load keeps the stories already shown.
                    if (isRefreshing || stories.isEmpty()) {
                        txt_no_story_found.setText(err);
                        setViewVisible(recyclerView, false);
                        setViewVisible(txt_no_story_found, true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(params);
    }

    /**
     * Switches only between VISIBLE and GONE, so an INVISIBLE view stays as it is; null views, as
     * after onDestroyView, are skipped.
     */
    private void setViewVisible(View view, boolean isVisible) {
        if (view != null) {
            if (isVisible) {
                if (view.getVisibility() == View.GONE)
                    view.setVisibility(View.VISIBLE);
            } else {
                if (view.getVisibility() == View.VISIBLE)
                    view.setVisibility(View.GONE);
            }
        }
    }

    public String getEmail() {
        // Read from the LoginSession instance on each call, so fetchStories reads the session
        // twice per field.
        return LoginSession.getInstance(getActivity()).getEmail();
    }

    private String getAeToken() {
        return LoginSession.getInstance(getActivity()).getAeToken();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Sets the bound view fields to null; a second unbind for the same binding throws.
        binder.unbind();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onResult(int itemPosition) {
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                Intent intent = new Intent(getActivity().getApplicationContext(), ProfileActivityNew.class);
                intent.putExtra("user_name", stories.get(itemPosition).getUserName());
                // A missing avatar is replaced with a fixed fallback thumbnail URL.
                if (stories.get(itemPosition).getAvatar() != null)
                    intent.putExtra("user_thumb", stories.get(itemPosition).getAvatar());
                else
                    intent.putExtra("user_thumb", "https://graph.facebook.com/100000000000000/picture?type=large");

                intent.putExtra("user_id", stories.get(itemPosition).getUserId());
                intent.putExtra("isfacebook", false);
                startActivity(intent);
            } else
                Toast.makeText(getActivity(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
