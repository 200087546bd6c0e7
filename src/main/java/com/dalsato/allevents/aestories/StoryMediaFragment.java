/*
 * Shows one story's media as swipeable pages, with a header holding the owner's name and avatar,
 * the location, view and message counts, and a row of comment-topic chips. Taps are routed to
 * profile, map, comment, viewer-list, share, mark-done and delete actions. onCreateView binds the
 * views and builds the pager in setupViews, then fills the header from the story and wires every
 * listener. The currentIndex and mediaList fields are shared by all handlers to address the page
 * on screen. Viewers are fetched at most once per page selection, and viewed media ids are batched
 * in pendingViewIds and sent through updateViews.
 */
package com.dalsato.allevents.aestories;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.StoryPagerAdapter;
import com.dalsato.allevents.adapter.TitlesAdapter;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.BackListener;
import com.dalsato.allevents.helper.DeleteListener;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.helper.LoginRequiredListener;
import com.dalsato.allevents.helper.PageNavigationListener;
import com.dalsato.allevents.helper.RecyclerItemClickListener;
import com.dalsato.allevents.helper.StoryActionListener;
import com.dalsato.allevents.helper.StoryViewedListener;
import com.dalsato.allevents.helpers.ResultCallback;
import com.dalsato.allevents.images.ConfirmDialog;
import com.dalsato.allevents.map.MapViewActivityX;
import com.dalsato.allevents.model.StoryMediaClass;
import com.dalsato.allevents.model.StoryObj;
import com.dalsato.allevents.user.ProfileActivityNew;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides hosting the pages, the fragment is its own touch listener for the two tap zones.
 * setupViews passes it to StoryPagerAdapter twice as a listener, and onCreateView registers it
 * with the adapter as the StoryViewedListener, so the adapter can call back into markViewed,
 * goNextStory and onResetClick.
 */
public class StoryMediaFragment extends Fragment implements View.OnTouchListener, StoryViewedListener, PageNavigationListener, StoryActionListener {
    @BindView(R.id.media_views)
    TextView media_views;
    @BindView(R.id.media_user_name)
    TextView media_user_name;
    @BindView(R.id.img_user)
    ImageView img_user;
    @BindView(R.id.send_comment)
    ImageView send_comment;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.rel_back_relative_lay)
    RelativeLayout rel_back_relative_lay;
    @BindView(R.id.pb_send)
    ProgressBar pb_send;
    @BindView(R.id.recyclerViewText)
    RecyclerView recyclerViewText;
    @BindView(R.id.comment_media_box_send)
    RelativeLayout comment_media_box_send;
    @BindView(R.id.img_media_location)
    TextView img_media_location;
    @BindView(R.id.linear_medi_location)
    LinearLayout linear_medi_location;
    @BindView(R.id.linear_viewd_box)
    LinearLayout linear_viewd_box;
    @BindView(R.id.linear_comment_box)
    LinearLayout linear_comment_box;
    @BindView(R.id.edit_send_comment)
    EditText edit_send_comment;
    @BindView(R.id.media_viws_msg)
    TextView media_viws_msg;
    @BindView(R.id.view_nextStoryBtn)
    View nextBtton;
    @BindView(R.id.view_previousStoryBtn)
    View prevButoon;
    @BindView(R.id.pBarShare)
    ProgressBar pBarShare;
    @BindView(R.id.media_more_options)
    ImageView media_more_options;

    /**
     * Set in setupViews when the story's user id equals the logged-in user id. In the options menu
     * it decides whether delete is shown and whether the mark-as-done rule applies.
     */
    private boolean isOwner;

    /**
     * True means viewers for the current page have not been requested yet. onPageSelected sets it,
     * and loadViewers clears it before sending, so each selection triggers at most one viewers
     * request.
     */
    private boolean viewsPending = true;
    /**
     * Holds the most recently fetched viewer list. It is replaced only when a response contains at
     * least one entry, and it is handed to the comment and all-viewers screens.
     */
    private ArrayList<Viewer> viewers = new ArrayList<>();
    /**
     * Media ids marked viewed but not yet confirmed by the server. updateViews clears it on
     * success. After a failure the ids stay here and are sent again with the next markViewed call.
     */
    private ArrayList<String> pendingViewIds = new ArrayList<>();
    Unbinder unbinder;

    /**
     * Parallel to hints: the chip at position i shows titles[i], and tapping it uses hints[i].
     * initHints fills both lists in the same order.
     */
    private List<String> titles = new ArrayList<>();
    private List<String> hints = new ArrayList<>();

    /**
     * Index of the page on screen. It starts from the constructor argument, follows
     * onPageSelected, and is reset to 0 when the starting index does not fit the media list.
     */
    private int currentIndex = 0;
    private ArrayList<StoryMediaClass> mediaList;
    private StoryObj story;
    /**
     * Built as latitude, comma, longitude. For example, 12.9 and 77.6 give "12.9,77.6". The string
     * is sent to the map screen as its query.
     */
    private String locationQuery;

    /**
     * Called with onLastStory when the user moves forward from the last page.
     */
    private DeleteListener nextListener;
    /**
     * Called with goNextStory when the back area is tapped.
     */
    private PageNavigationListener backListener;
    /**
     * Called with onFirstStory when the user moves back from the first page.
     */
    private BackListener prevListener;
    /**
     * Called whenever an action needs an account and getEmail returns null.
     */
    private LoginRequiredListener loginListener;

    /**
     * True while shareImage downloads and saves an image. The share menu item checks it so a
     * second tap does not start a parallel download.
     */
    private boolean sharingInProgress;

    /**
     * Created in setupViews only when a story is present. markViewed calls notifyDataSetChanged on
     * it after enabling a media item.
     */
    private StoryPagerAdapter adapter;

    /**
     * The story, start index and listeners are stored only in fields, not in an arguments bundle.
     * They therefore exist only for instances built through this constructor. The annotation
     * silences the lint check against non-default fragment constructors.
     */
    @SuppressLint("ValidFragment")
    public StoryMediaFragment(StoryObj story, int index, DeleteListener nextListener, PageNavigationListener backListener, BackListener prevListener, LoginRequiredListener loginListener) {
        this.story = story;
        this.currentIndex = index;
        this.nextListener = nextListener;
        this.backListener = backListener;
        this.prevListener = prevListener;
        this.loginListener = loginListener;
    }

    /**
     * No-argument form used by the framework when it instantiates the fragment itself. All fields
     * keep their declared defaults.
     */
    public StoryMediaFragment() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView, so the @BindView fields no
        // longer refer to the destroyed view.
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_media_phots_view, container, false);
        unbinder = ButterKnife.bind(this, root);
        setupViews();

        try {
            // The header setup is one try block, so if any story getter fails, the header stays
            // partly filled while the listeners below are still wired.
            mediaList = story.getMediaList();
            locationQuery = story.getLatitude() + "," + story.getLongitude();

            // The page change listener is added only further down, so this jump does not trigger
            // onPageSelected. That is why the initial viewers load is done separately below.
            if (currentIndex != 0) {
                viewPager.setCurrentItem(currentIndex);
            }

            // A single page needs no dot indicator, so the tab strip is removed.
            if (mediaList.size() == 1) {
                tabLayout.setVisibility(View.GONE);
            }

            // If the start index is past the end of the list, get throws. The catch then shows
            // page 0's counts and resets currentIndex. For example, index 3 with two media items
            // falls back to item 0.
            try {
                if (story.getMediaList().size() != 0) {
                    media_views.setText(story.getMediaList().get(currentIndex).getPageViews());
                    media_viws_msg.setText(story.getMediaList().get(currentIndex).getMessages());
                }
            } catch (Exception e) {
                if (story.getMediaList().size() != 0) {
                    media_views.setText(story.getMediaList().get(0).getPageViews());
                    media_viws_msg.setText(story.getMediaList().get(0).getMessages());
                    currentIndex = 0;
                }
            }


            media_user_name.setText(story.getUserName());

            // The location row is made visible only when the story has a location name.
            if (story.getLocationName() != null) {
                linear_medi_location.setVisibility(View.VISIBLE);
                img_media_location.setText(story.getLocationName());
            }

            // The avatar is loaded into the round header image, with a gray placeholder shown
            // until it arrives.
            Picasso.with(getActivity()).load(story.getAvatar()).placeholder(R.drawable.placeholder_gray).into(img_user);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*
        * on icon click listners
        */
        recyclerViewText.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity().getApplicationContext(), recyclerViewText, new RecyclerItemClickListener.ClickListener() {
                    // A chip tap opens CustomSendBoxActivity with the current media id and the
                    // hint at the tapped position. For example, position 1 sends "How much did it
                    // cost? ", while position 0 sends an empty hint. Without an account, the login
                    // listener is called instead.
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            if (getEmail() != null) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), CustomSendBoxActivity.class);
                                intent.putExtra("media_id", mediaList.get(currentIndex).getMediaId());
                                intent.putExtra("text", hints.get(position));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            } else {
                                if (loginListener != null) {
                                    loginListener.onLoginRequired();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );

        // Keeps the header counts, the viewers cache and the comment input in step with the page
        // the user swipes to.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Re-arms loadViewers for the newly selected page.
                viewsPending = true;
                currentIndex = position;
                media_views.setText(mediaList.get(position).getPageViews());
                media_viws_msg.setText(mediaList.get(position).getMessages());

                // Page views are held as a string. The value "0" skips the request, so
                // viewsPending stays true for that page.
                if (!mediaList.get(position).getPageViews().equals("0")) {
                    loadViewers(mediaList.get(position).getMediaId());
                }

                // Leaving a page discards any half-typed comment, hides the input box and shows
                // the chip row again.
                hideKeyboard();
                edit_send_comment.setText("");
                toggleVisibility(comment_media_box_send, false);
                toggleVisibility(recyclerViewText, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Both tap zones share onTouch, which claims move events so a drag over a zone does not
        // also reach the pager.
        nextBtton.setOnTouchListener(this);
        prevButoon.setOnTouchListener(this);

        // Moves forward inside the story while pages remain, and otherwise hands over to
        // nextListener. For example, with three items, indexes 0 and 1 advance, and index 2 calls
        // onLastStory. goNextStory applies the same rule.
        nextBtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mediaList.size() - 1 != currentIndex) {
                        viewPager.setCurrentItem(currentIndex + 1, true);
                    } else {
                        if (nextListener != null) {
                            nextListener.onLastStory();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Mirror of the next zone: moves back while currentIndex is above 0, and calls
        // onFirstStory on the first page.
        prevButoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (currentIndex != 0) {
                        viewPager.setCurrentItem(currentIndex - 1, true);
                    } else {
                        if (prevListener != null) {
                            prevListener.onFirstStory();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Opening the owner's profile needs both an account and a network connection. The name,
        // avatar, user id and a false isfacebook flag are sent to the profile screen.
        media_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (getEmail() != null) {
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            Intent intent = new Intent(getActivity(),
                                    ProfileActivityNew.class);
                            intent.putExtra("user_name", story.getUserName());
                            intent.putExtra("user_thumb", story.getAvatar());
                            intent.putExtra("user_id", story.getUserId());
                            intent.putExtra("isfacebook", false);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (loginListener != null) {
                            loginListener.onLoginRequired();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The back area only forwards to backListener.goNextStory and does nothing itself.
        rel_back_relative_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.goNextStory();
                }
            }
        });

        // Opens the comment screen for the current media, sending its id and page-view count. The
        // viewer list is attached only after loadViewers has filled it.
        linear_comment_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (getEmail() != null) {
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            Intent intent = new Intent(getActivity(),
                                    HomeCommentActivity.class);
                            intent.putExtra("media_id", mediaList.get(currentIndex).getMediaId());
                            intent.putExtra("media_pageviews", mediaList.get(currentIndex).getPageViews());
                            if (viewers.size() > 0) {
                                intent.putExtra("viewrList", viewers);
                            }
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (loginListener != null) {
                            loginListener.onLoginRequired();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Initial viewers load for the starting page, since onPageSelected does not fire for it.
        // If currentIndex is out of range, the catch falls back to page 0, matching the header
        // fallback above.
        try {
            if (mediaList != null && mediaList.size() != 0)
                if (!mediaList.get(currentIndex).getPageViews().equals("0")) {
                    loadViewers(mediaList.get(currentIndex).getMediaId());
                }
        } catch (Exception e) {
            if (mediaList != null && mediaList.size() != 0)
                if (!mediaList.get(0).getPageViews().equals("0")) {
                    loadViewers(mediaList.get(0).getMediaId());
                }
        }

        // The all-viewers screen opens only when viewers have been loaded. With an empty list and
        // a network connection, the tap does nothing.
        linear_viewd_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (getEmail() != null) {
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            if (viewers.size() > 0) {
                                Intent intent = new Intent(getActivity(),
                                        MediaAllViewrsActivity.class);
                                intent.putExtra("viewrList", viewers);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (loginListener != null) {
                            loginListener.onLoginRequired();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Sends the trimmed text as a top-level comment on the current media, using reply_to_id
        // "0", and clears the field at once. Blank input sets an error on the field instead of
        // sending.
        send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (edit_send_comment.getText().toString().trim().length() != 0) {
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            postComment(edit_send_comment.getText().
                                    toString().trim(), mediaList.get(currentIndex).getMediaId(), "0");
                            edit_send_comment.setText("");
                        } else {
                            toggleVisibility(send_comment, true);
                            toggleVisibility(recyclerViewText, false);
                        }
                    } else edit_send_comment.setError("Enter some text");
                } else
                {
                    Toast.makeText(getActivity(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The map opens only when both the coordinate query and an activity name exist. Appending
        // "" makes the location extra a String even when the name is null, in which case the text
        // "null" is sent.
        linear_medi_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (locationQuery != null && story.getActivityName() != null) {
                        Intent intent = new Intent(getActivity(), MapViewActivityX.class);
                        intent.putExtra("str", locationQuery);
                        intent.putExtra("venue", story.getActivityName());
                        intent.putExtra("loc_name_story", story.getLocationName() + "");
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        media_more_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                * Show the options menu: mark as done, delete (owner only) and share
                */
                if (getEmail() != null) {
                    // The menu is rebuilt on every tap, so each time it shows the current
                    // ownership and mark-as-done state.
                    PopupMenu popupMenu = new PopupMenu(getActivity(), media_more_options);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_media_photo, popupMenu.getMenu());

                    MenuItem deleteItem = popupMenu.getMenu().findItem(R.id.media_photos_delete);
                    MenuItem markAsDoneItem = popupMenu.getMenu().findItem(R.id.media_photos_add_to_wish_list);
                    // For other users' stories, delete is hidden and mark-as-done shows only while
                    // getMarkAsDone is "-1". For the owner, delete is shown and mark-as-done keeps
                    // its inflated visibility.
                    if (!isOwner) {
                        deleteItem.setVisible(false);

                        if (story.getMarkAsDone().equals("-1")) {
                            markAsDoneItem.setVisible(true);
                        } else {
                            markAsDoneItem.setVisible(false);
                        }
                    } else {
                        deleteItem.setVisible(true);
                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                // Without a network connection, the wish-list and delete items
                                // close the menu without any message.
                                case R.id.media_photos_add_to_wish_list:
                                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                        addToWishList();
                                    }
                                    break;
                                case R.id.media_photos_delete:
                                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                        confirmDelete();
                                    }
                                    break;
                                case R.id.media_photos_share:
                                    try {
                                        // A non-empty label holds the media-store Uri saved by an
                                        // earlier share, so the image is shared directly.
                                        // Otherwise shareImage downloads and saves it first, and
                                        // on success shares the label it just stored. For example,
                                        // the first share of a photo downloads it, and a second
                                        // share skips straight to shareText.
                                        if (!mediaList.get(currentIndex).getLabel().equals("")) {
                                            String textContent = story.getActivityName() + " by " + story.getUserName() + " - " + mediaList.get(currentIndex).getUrl();
                                            shareText(textContent, mediaList.get(currentIndex).getLabel());
                                        } else {
                                            // Skips starting another download while one is still
                                            // running.
                                            if (!sharingInProgress)
                                                shareImage(mediaList.get(currentIndex).getMediaUrl(), pBarShare, new ResultCallback() {
                                                    @Override
                                                    public void onResult(boolean success) {
                                                        if (success) {
                                                            String textContent = story.getActivityName() + " by " + story.getUserName() + " - " + mediaList.get(currentIndex).getUrl();
                                                            shareText(textContent, mediaList.get(currentIndex).getLabel());
                                                        }

                                                    }
                                                });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    break;
                            }
                            // Every item click is reported as handled, including items that did
                            // nothing for lack of a network connection.
                            return true;
                        }
                    });

                    popupMenu.show();
                } else {
                    if (loginListener != null) {
                        loginListener.onLoginRequired();
                    }
                }
            }
        });

        // The adapter is null when there was no story. Otherwise, registering here lets page views
        // reach markViewed.
        if (adapter != null)
            adapter.setStoryViewedListener(this);
        return root;
    }

    /**
     * Shows the progress bar and sends a delete request for the current media along with the
     * account email and token. On success, the host activity's deleteMedia gets true and 0 when
     * the story had a single media item, and false with currentIndex otherwise. The cast assumes
     * the host is MediaPhotosActivity. Any exception there, including a failed cast, is caught and
     * printed.
     */
    private void deletePhoto() {
        if (pBarShare != null) {
            pBarShare.setVisibility(View.VISIBLE);
        }
        JSONObject params = new JSONObject();
        try {
            params.put("media_id", story.getMediaList().get(currentIndex).getMediaId());
            params.put("email", getEmail());
            params.put("ae_token", getAeToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        new ApiRequest(getActivity(), new ApiRequest.ApiDeleteCallback() {
            @Override
            public void onSuccess(int statusCode, String message) {
                if (pBarShare != null) {
                    pBarShare.setVisibility(View.GONE);
                }

                try {
                    if (story.getMediaList().size() == 1) {
                        ((MediaPhotosActivity) getActivity()).deleteMedia(true, 0);
                    } else {
                        ((MediaPhotosActivity) getActivity()).deleteMedia(false, currentIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                if (pBarShare != null) {
                    pBarShare.setVisibility(View.GONE);
                }
            }
        }).deleteMedia(params);
    }

    /**
     * Deletion runs only when the dialog reports 1, and only if an account is still logged in at
     * that moment. Nothing happens if the fragment is no longer attached.
     */
    private void confirmDelete() {
        if (getActivity() != null) {
            new ConfirmDialog().show(getActivity(), null, "Are you sure you want to delete this photo?", "Delete", "Cancel", new DialogResultListener() {
                @Override
                public void onResult(int result) {
                    if (result == 1) {
                        if (getEmail() != null) {
                            deletePhoto();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the story's activity, story and place ids. On success, markAsDone becomes "0", so the
     * non-owner menu stops offering the item because it no longer equals "-1". Both outcomes show
     * the server message and hide the progress bar.
     */
    private void addToWishList() {

        if (pBarShare != null) {
            pBarShare.setVisibility(View.VISIBLE);
        }
        JSONObject params = new JSONObject();
        try {
            params.put("activity_id", story.getActivityId());
            params.put("story_id", story.getStoryId());
            params.put("place_id", story.getPlaceId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        new ApiRequest(getActivity(), new ApiRequest.ApiCommentCallback() {
            @Override
            public void onSuccess(int statusCode, String message) {
                story.setMarkAsDone("0");
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                if (pBarShare != null) {
                    pBarShare.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
                if (pBarShare != null) {
                    pBarShare.setVisibility(View.GONE);
                }
            }
        }).addToWishList(params);
    }

    /**
     * Builds an ACTION_SEND chooser with the text and, when given, the image Uri as the stream.
     * Read permission is granted so the receiving app can open a content Uri. Any failure to start
     * the chooser is caught and printed.
     */
    private void shareText(String textContent, String imagePath) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, textContent);
            if (imagePath != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
            }
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "send"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the pager adapter, with an action icon only when the story has a booking URL, and
     * links the dot tabs to the pager. It then sets isOwner and fills the chip row. initHints must
     * run before TitlesAdapter is created, because the adapter receives the titles list. The
     * TitlesAdapter is a local variable, separate from the pager adapter field.
     */
    private void setupViews() {
        boolean showActionIcon = false;
        if (story != null) {
            if (story.getBookingUrl() != null) {
                showActionIcon = true;
            }

            adapter = new StoryPagerAdapter(getActivity(), story, showActionIcon, this, this);

            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager, true);

            /*
            * If owner of the story
            */
            if (story.getUserId().equals(getUserId())) {
                isOwner = true;
            }
        }
        initHints();

        TitlesAdapter adapter = new TitlesAdapter(titles);

        recyclerViewText.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewText.setLayoutManager(llm);
        recyclerViewText.setItemAnimator(new DefaultItemAnimator());
        recyclerViewText.setAdapter(adapter);
    }

    /**
     * Makes sure the soft keyboard does not stay open after the fragment stops being visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        hideKeyboard();
    }

    /**
     * Each title is appended together with its hint, so the two lists stay index-aligned. The
     * first chip, "Comment", is paired with an empty hint.
     */
    private void initHints() {
        titles.add("Comment");
        hints.add("");

        titles.add("Cost");
        hints.add("How much did it cost? ");

        titles.add("Stay");
        hints.add("Recommended place for stay?");

        titles.add("Travel");
        hints.add("How to reach?");

        titles.add("Review");
        hints.add("How was your experience? ");

        titles.add("Timing");
        hints.add("What is the idle time to visit? ");

        titles.add("Contact");
        hints.add("Whom to contact for this activity? ");

        titles.add("Join");
        hints.add("How to join for this activity? ");

        titles.add("Weather");

        hints.add("How\u2019s the weather?");

        titles.add("Duration");
        hints.add("Recommended days for this?");

        titles.add("Food");
        hints.add("Recommended places to eat, recommended food dishes? ");
    }

    /**
     * Hides the keyboard using the comment field's window token. It needs the fragment to be
     * attached, because it asks the activity for the input service.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(edit_send_comment.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing unless viewsPending is set, and clears the flag before checking the network.
     * Without a connection, no retry happens until another page is selected. Each array element is
     * parsed into a Viewer, and the shared list is replaced only when at least one was parsed.
     * Errors are ignored, so the previous list stays.
     */
    private void loadViewers(String mediaId) {

        if (viewsPending) {
            viewsPending = false;
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                JSONObject params = new JSONObject();
                try {
                    params.put("media_id", mediaId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new ApiRequest(getActivity(), new ApiRequest.ApiViewersCallback() {
                    @Override
                    public void onSuccess(int statusCode, JSONArray viewerList) {
                        if (viewerList != null) {
                            ArrayList<Viewer> viewers = null;
                            try {

                                viewers = new ArrayList<>();
                                for (int i = 0; i < viewerList.length(); i++) {
                                    Viewer viewer = new Viewer((JSONObject) viewerList.get(i));
                                    viewers.add(viewer);
                                }

                                if (viewers.size() > 0) {
                                    StoryMediaFragment.this.viewers.clear();
                                    StoryMediaFragment.this.viewers.addAll(viewers);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(int statusCode, String message) {

                    }
                }).getViewers(params);
            }
        }
    }

    /**
     * Enables the viewed media item and redraws the pages. With a connection, it then queues the
     * id. The HashSet pass removes duplicates, though it does not keep their order. For example,
     * ["a"] left over from a failed send, plus views of "b" and "a", becomes ["a","a","b"] and
     * then the two ids a and b, which are sent together.
     */
    @Override
    public void markViewed(int position) {
        mediaList.get(position).setEnabled(true);
        adapter.notifyDataSetChanged();

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            pendingViewIds.add(mediaList.get(position).getMediaId());
            if (pendingViewIds.size() > 0) {
                Set<String> newSet = new HashSet<>();

                newSet.addAll(pendingViewIds);
                pendingViewIds.clear();
                pendingViewIds.addAll(newSet);
                updateViews(pendingViewIds);
            }
        }
    }

    /**
     * Switches only between GONE and VISIBLE. A view that is INVISIBLE is left untouched in both
     * directions.
     */
    public void toggleVisibility(View view, boolean enable) {
        if (enable) {
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same forward rule as the next tap zone: advance while pages remain, and otherwise call
     * nextListener.onLastStory.
     */
    @Override
    public void goNextStory() {
        try {
            if (mediaList.size() - 1 != currentIndex) {
                viewPager.setCurrentItem(currentIndex + 1, true);
            } else {
                if (nextListener != null) {
                    nextListener.onLastStory();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read fresh from the login session on every call. Throughout the class, a null result is
     * treated as not logged in.
     */
    public String getEmail() {
        return LoginSession.getInstance(getActivity()).getEmail();
    }

    /**
     * On a move over either tap zone, the pager's parents are told not to intercept, and the event
     * is consumed. Down and up return false, so the zones' click listeners still fire on a plain
     * tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.view_nextStoryBtn:
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    viewPager.requestDisallowInterceptTouchEvent(true);
                    return true;
                }

                return false;
            case R.id.view_previousStoryBtn:
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    viewPager.requestDisallowInterceptTouchEvent(true);
                    return true;
                }

                return false;
        }

        return false;
    }

    /**
     * Session token sent alongside the email on delete and view-update requests.
     */
    private String getAeToken() {
        return LoginSession.getInstance(getActivity()).getAeToken();
    }


    /**
     * First cancels any queued request tagged "update_views", so only the newest batch is in
     * flight. The email and token are added only when present. The id list is copied into a
     * JSONArray when the request is built. Success empties pendingViewIds. An error shows the
     * message and keeps the ids for the next markViewed.
     */
    private void updateViews(final ArrayList<String> mediaIds) {
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("update_views");

        JSONObject params = new JSONObject();
        try {
            if (getEmail() != null) {
                params.put("email", getEmail());
            }
            if (getAeToken() != null) {
                params.put("ae_token", getAeToken());
            }
            params.put("media_ids", new JSONArray(mediaIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest(getActivity(), new ApiRequest.ApiUpdateViewsCallback() {
            @Override
            public void onSuccess(int statusCode, String message) {
                pendingViewIds.clear();
            }

            @Override
            public void onError(int statusCode, String message) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        }).updateViews(params);
    }

    /**
     * The storyId parameter carries a media id, sent as media_id. The send icon is swapped for the
     * progress bar while the request runs. Both success and error restore the icon, hide the input
     * box and show the chip row, so the user can send again either way.
     */
    private void postComment(String message, String storyId, String replyToId) {
        hideKeyboard();
        toggleVisibility(send_comment, false);
        if (pb_send != null)
            toggleVisibility(pb_send, true);

        JSONObject params = new JSONObject();
        try {
            params.put("media_id", storyId);
            params.put("message", message);
            params.put("reply_to_id", replyToId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new ApiRequest(getActivity(), new ApiRequest.ApiPostCommentCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject object) {
                send_comment.setEnabled(true);
                try {
                    Toast.makeText(getActivity(), "posted successfully", Toast.LENGTH_SHORT).show();
                    toggleVisibility(comment_media_box_send, false);
                    toggleVisibility(recyclerViewText, true);
                    toggleVisibility(send_comment, true);
                    toggleVisibility(recyclerViewText, true);
                    if (pb_send != null)
                        toggleVisibility(pb_send, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }

                toggleVisibility(send_comment, true);
                toggleVisibility(recyclerViewText, false);
                toggleVisibility(comment_media_box_send, false);
                toggleVisibility(recyclerViewText, true);
                if (pb_send != null) {
                    toggleVisibility(pb_send, false);
                }
            }
        }).postComment(params);
    }

    /**
     * Preconditions: the activity is not finishing, and the URL is not null, empty or the text
     * "null". If any fails, the callback gets false at once and no download starts. Otherwise
     * Glide loads the image into a custom target. The target saves the image to the media store
     * and records the resulting Uri in the media item's label.
     */
    private void shareImage(String imageUrl, final ProgressBar progressBar, final ResultCallback resultCallback) {
        try {
            if (!getActivity().isFinishing() && imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("null")) {
                sharingInProgress = true;
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                BaseTarget localImageLoadTarget = new BaseTarget<BitmapDrawable>() {

                    // Request the image at its original size
                    @Override
                    public void getSize(SizeReadyCallback cb) {
                        // Glide treats Integer.MIN_VALUE in both dimensions as its original-size
                        // marker, so the bitmap is not scaled before saving.
                        cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    }

                    @Override
                    public void removeCallback(SizeReadyCallback cb) {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // On failure the busy flag is cleared first, so the next share tap can
                        // retry.
                        sharingInProgress = false;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (resultCallback != null)
                            resultCallback.onResult(false);
                    }

                    @Override
                    public void onResourceReady(BitmapDrawable drawable, Transition<? super BitmapDrawable> transition) {
                        // The flag stays false unless the media-store insert and the label update
                        // both complete without throwing.
                        boolean saved = false;
                        try {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            drawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                            // The title is "ae_story_" followed by the media id and a
                            // yyyyMMdd_HHmmss timestamp, so repeated shares of the same media get
                            // distinct titles.
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                            String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), drawable.getBitmap(), "ae_story_" + mediaList.get(currentIndex).getMediaId() + timeStamp, null);

                            // The media store Uri is kept as the label so later shares of this
                            // media skip the download.
                            mediaList.get(currentIndex).setLabel(Uri.parse(path).toString());
                            saved = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The busy flag is cleared before the callback runs, so the callback's
                        // shareText call is never blocked by it.
                        sharingInProgress = false;
                        if (resultCallback != null)
                            resultCallback.onResult(saved);

                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                };
                // Loading is started against the host activity. The target's callbacks are where
                // the result is reported.
                Glide.with(getActivity()).load(imageUrl).into(localImageLoadTarget);
            } else {
                if (resultCallback != null)
                    resultCallback.onResult(false);
            }
        } catch (Exception e) {
            // Any exception before the load starts, such as a missing activity, is reported to the
            // callback as failure.
            if (resultCallback != null)
                resultCallback.onResult(false);
            e.printStackTrace();
        }
    }

    /**
     * Looks up the file path of a media-store Uri by reading the DATA column of the first row. The
     * finally block closes the cursor even when reading throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Read from the login session each time. setupViews compares it with the story's user id to
     * decide ownership.
     */
    public String getUserId() {
        return LoginSession.getInstance(getActivity()).getUserId();
    }

    /**
     * Callback from the pager adapter. The cast assumes the host is MediaPhotosActivity, whose
     * openInBrowser does the work.
     */
    @Override
    public void onResetClick() {
        ((MediaPhotosActivity) getActivity()).openInBrowser();
    }
}
