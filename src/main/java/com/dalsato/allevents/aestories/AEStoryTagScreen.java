/*
 * Lets the user tag other users on each image of a media list passed in by intent, then returns
 * that list as the activity result. A ViewPager shows the images, and its adapter calls onTagEvent
 * to report an image's size, the point tapped for a new tag, or a request (id -1) to open the user
 * search. Typing three or more characters sends a search request whose results fill a list;
 * picking a result gives that user the last tapped point, adds it to the current image's tags and
 * draws a label in the page's tag container. The callbacks share currentPage, tagX/tagY, the image
 * size, selectedUsers and tagContainer, and a tag can only be drawn after a page's container and
 * size have been set.
 */
package com.dalsato.allevents.aestories;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.ImagePagerAdapter;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.EditTextWithBackList;
import com.dalsato.allevents.helper.NetworkChecker;
import com.dalsato.allevents.helper.TagListener;
import com.dalsato.allevents.model.MediaItem;
import com.dalsato.allevents.utill.AnalyticsEvent;
import com.dalsato.allevents.utill.RequestManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AEStoryTagScreen extends AppCompatActivity implements TagListener
{

    /**
     * Not bound by id: it is looked up in the current page's view each time a page is selected or
     * its size is reported, and stays null until one of those runs.
     */
    RelativeLayout tagContainer;
    @BindView(R.id.edt_comment_media)
    EditTextWithBackList edit_search_user;
    @BindView(R.id.root_send_lay)
    RelativeLayout rootlayout;
    @BindView(R.id.pb_search_users)
    ProgressBar pb_search;
    @BindView(R.id.horizontal_listview_search_story_tag)
    ListView searchListview;
    @BindView(R.id.img_close_tag_view)
    ImageView iv_close_screen;
    @BindView(R.id.img_story_done_tagging)
    ImageView iv_done_tagging;
    @BindView(R.id.story_tag_back_close_search_user)
    ImageView iv_close_searchview;
    @BindView(R.id.ustory_tab_views_selected_size)
    TextView tv_header_selected;
    @BindView(R.id.story_friends_clear_btn)
    Button clear_button;
    @BindView(R.id.photo_upload_view_pager)
    ViewPager viewPagerFullScreen;
    @BindView(R.id.story_friends_search_lay)
    RelativeLayout relative_search_view;
    /**
     * The images passed in; the last entry is never shown in the pager or counted in the header,
     * but it is returned with the rest.
     */
    private ArrayList<MediaItem> imageArray;
    /**
     * Holds the same searchResults list, so refilling that list in place and notifying the adapter
     * updates the rows.
     */
    private SearchUserAdapter searchAdapter;
    private ArrayList<UserTag> searchResults;
    /**
     * Last point tapped on the image, as reported by the pager adapter; the next user picked from
     * the search gets this position.
     */
    private int tagX;
    private int tagY;
    /**
     * Size of the current page's image; positionTag clamps labels and computes percentages against
     * it, and it is 0 until a size is reported.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Tags of the image on currentPage; it is replaced on each page change and written back to
     * that image with setTags after a user is added.
     */
    private ArrayList<UserTag> selectedUsers;
    private NetworkChecker networkChecker;
    /**
     * Index of the page shown; starts at 0 to match the first page, and onPageSelected updates it.
     */
    private int currentPage = 0;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storytag);
        ButterKnife.bind(this);
        imageArray = new ArrayList<MediaItem>();
        searchResults = new ArrayList<UserTag>();
        networkChecker = new NetworkChecker(this);
        // The prefill happens before the TextWatcher is attached, so it does not fire a search.
        if (getIntent().getStringExtra("text") != null) {
            edit_search_user.setText(getIntent().getStringExtra("text"));
            edit_search_user.setSelection(edit_search_user.getText().length());
        }
        // The extra must be present. With 4 entries the header reads "1 of 3 Selected" and the
        // pager gets the first 3.
        imageArray = (ArrayList<MediaItem>) getIntent().getSerializableExtra("image_array");
        // The last entry of the list is not an image, so it is left out of the count and the pager
        tv_header_selected.setText("1 of " + (imageArray.size() - 1) + " Selected");
        // Page 0 is shown first, so its saved tags start as the selected set.
        selectedUsers = imageArray.get(0).getTags();
        searchAdapter = new SearchUserAdapter(this, searchResults);
        // The activity is passed as the TagListener, so the pager adapter reports sizes and taps
        // through onTagEvent.
        ImagePagerAdapter sendImageAdapter = new ImagePagerAdapter(this, imageArray.subList(0, imageArray.size() - 1), this);
        viewPagerFullScreen.setAdapter(sendImageAdapter);
        searchListview.setAdapter(searchAdapter);
        setViewVisible(viewPagerFullScreen, true);
        setViewVisible(relative_search_view, false);

        edit_search_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drop any search request still pending before starting a new one
                RequestManager.getInstance(AEStoryTagScreen.this).getRequestQueue().cancelAll(AnalyticsEvent.REQUEST_TAG);
                // Empty text hides the clear button, the spinner and the result list.
                if (s.toString().length() == 0) {
                    setViewVisible(clear_button, false);
                    setViewVisible(pb_search, false);
                    setViewVisible(searchListview, false);
                } else {
                    // When offline, non-empty input sends no request and leaves the views as they
                    // are.
                    if (networkChecker.isNetworkAvailable()) {
                        searchUsers(s.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clear_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Setting empty text also runs onTextChanged, which cancels pending searches
                    // and hides the same views.
                    edit_search_user.setText("");
                    edit_search_user.clearFocus();
                    setViewVisible(clear_button, false);
                    setViewVisible(pb_search, false);
                    setViewVisible(searchListview, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The picked user is positioned at the last tapped point, added to the current image's
        // tags, and drawn; the search overlay closes and the pager is shown again.
        searchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    hideKeyboard();
                    edit_search_user.setText("");
                    edit_search_user.clearFocus();
                    // The UserTag object from the result list itself gets the coordinates and is
                    // stored in the selected list.
                    searchResults.get(position).setTagX(tagX);
                    searchResults.get(position).setTagY(tagY);
                    selectedUsers.add(searchResults.get(position));
                    imageArray.get(currentPage).setTags(selectedUsers);
                    setViewVisible(tagContainer, true);
                    setViewVisible(clear_button, false);
                    setViewVisible(pb_search, false);
                    setViewVisible(relative_search_view, false);
                    setViewVisible(searchListview, false);
                    setViewVisible(viewPagerFullScreen, true);
                    addTagView(searchResults.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        edit_search_user.setOnBackButtonListener(new EditTextWithBackList.BackButtonListener() {
            @Override
            public boolean onBackPressed() {
                // Cancels the pending search and hides the keyboard, but leaves the search overlay
                // open.
                RequestManager.getInstance(AEStoryTagScreen.this).getRequestQueue().cancelAll(AnalyticsEvent.REQUEST_TAG);
                hideKeyboard();
                return true;
            }
        });

        viewPagerFullScreen.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            // Moves all shared state to the new page. Its tag container is found by the view tag
            // "v" plus the index, so page 2 is found as "v2", and the header for position 1 with 4
            // entries reads "2 of 3 Selected". If no view carries that tag, the null lookup
            // throws, the catch swallows it, and tagContainer keeps the previous page's container.
            @Override
            public void onPageSelected(int position) {
                try {
                    selectedUsers = imageArray.get(position).getTags();
                    currentPage = position;
                    imageWidth = imageArray.get(position).getWidth();
                    imageHeight = imageArray.get(position).getHeight();
                    View currentView = viewPagerFullScreen.findViewWithTag("v" + "" + currentPage);
                    tagContainer = (RelativeLayout) currentView.findViewById(R.id.relative_tagview_container_adapter);
                    setTagContainerSize(imageArray.get(position).getWidth(), imageArray.get(position).getHeight());
                    tv_header_selected.setText((currentPage + 1) + " of " + (imageArray.size() - 1) + " Selected");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Clears the labels drawn on the current page and finishes without setting a result. If
        // tagContainer is still null, the catch path still finishes.
        iv_close_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    tagContainer.removeAllViews();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });

        iv_done_tagging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole list, including the last entry and every image's tags, goes back under
                // the same "image_array" key it came in with.
                Intent intent = new Intent();
                intent.putExtra("image_array", imageArray);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Tapping the overlay behind the search box closes the search.
        relative_search_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        iv_close_searchview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
    }

    /**
     * Redraws each saved tag of the current image. tagX/tagY are set from each tag first because
     * positionTag reads those fields, so afterwards they hold the last tag's point.
     */
    private void restoreTags() {
        try {
            if (selectedUsers.size() > 0) {
                for (int i = 0; i < selectedUsers.size(); i++) {
                    tagX = selectedUsers.get(i).getTagX();
                    tagY = selectedUsers.get(i).getTagY();
                    addTagView(selectedUsers.get(i));
                }
            }
            setViewVisible(tagContainer, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one label with the UserTag stored as the view's tag, so the remove handlers know
     * which user to drop. A tap toggles the remove icon; a long press or a tap on the icon removes
     * the user from selectedUsers and the label from the container.
     */
    private void addTagView(final UserTag userTag) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.item_row_tag, null);
            final ImageView removeIcon = (ImageView) view.findViewById(R.id.img_story_tag_remove);
            TextView nameView = (TextView) view.findViewById(R.id.tv_story_yag_name);
            view.setTag(userTag);
            nameView.setText(userTag.getName());
            positionTag(view, userTag);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (removeIcon.getVisibility() == View.GONE) {
                        setViewVisible(removeIcon, true);
                    } else {
                        setViewVisible(removeIcon, false);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    UserTag tag = (UserTag) view.getTag();
                    selectedUsers.remove(tag);
                    if (tagContainer != null) {
                        if (view != null) {
                            tagContainer.removeView(view);
                        }
                    }
                    return false;
                }
            });
            removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserTag tag = (UserTag) view.getTag();
                    selectedUsers.remove(tag);
                    if (tagContainer != null) {
                        if (view != null) {
                            tagContainer.removeView(view);
                        }
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the label at the tapped point, shifted left or up when it would run past the image
     * edge. Example with a 1080x1350 image and a tap at (900, 100): 900+310 > 1080, so x = 760;
     * 100+125 ≤ 1350, so y = 100. The percentages come from the unclamped point using integer
     * division: 90000/1080 = 83 and 10000/1350 = 7. While the image size is still 0, the division
     * throws, the catch swallows it and no label is added.
     */
    private void positionTag(View view, UserTag userTag) {
        try {
            int x = 0;
            int y = 0;

            // Keep the tag label inside the image bounds
            if ((tagX + 310) > imageWidth) {
                x = imageWidth - 320;
            } else {
                x = tagX;
            }
            if ((tagY + 125) > imageHeight) {
                y = imageHeight - 125;
            } else {
                y = tagY;
            }
            // Tag position as a percentage of the image size
            String tagxin = String.valueOf(tagX * 100 / imageWidth);
            String tagyin = String.valueOf(tagY * 100 / imageHeight);
            userTag.setTagXPercent(tagxin);
            userTag.setTagYPercent(tagyin);
            view.setX(x);
            view.setY(y);
            tagContainer.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the search field's window token, so it works whichever view has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_search_user.getWindowToken(), 0);
    }

    /**
     * toggleSoftInput flips the keyboard state, so the keyboard appears only if it was hidden.
     */
    public void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Only text of three or more characters is sent. For example, "ab" just shows the clear button
     * and hides the spinner, while "abc" shows the spinner and posts {"search_text":"abc"}.
     */
    private void searchUsers(String searchText) {
        try {
            if (searchText.length() > 2) {
                setViewVisible(clear_button, false);
                setViewVisible(pb_search, true);
                setViewVisible(searchListview, false);
                JSONObject jo = new JSONObject();
                try {
                    jo.put("search_text", searchText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new ApiRequest(this, new ApiRequest.UserSearchCallback() {
                    @Override
                    public void onSuccess(int responceCode, JSONArray jsonArray) {
                        try {
                            // Results replace the list contents in place rather than reassigning
                            // the list, because the adapter holds the same list object.
                            if (jsonArray.length() > 0) {
                                ArrayList<UserTag> items = parseUsers(jsonArray);
                                searchResults.clear();
                                searchResults.addAll(items);
                                searchAdapter.notifyDataSetChanged();
                                setViewVisible(searchListview, true);
                            } else {
                                setViewVisible(searchListview, false);
                                searchResults.clear();
                                searchAdapter.notifyDataSetChanged();
                            }
                            setViewVisible(pb_search, false);
                            setViewVisible(clear_button, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // On error the list is emptied and hidden; the clear button is not shown
                    // again.
                    @Override
                    public void onError(int responceCode, String responceMsg) {

                        setViewVisible(pb_search, false);
                        setViewVisible(searchListview, false);
                        searchResults.clear();
                        searchAdapter.notifyDataSetChanged();
                    }
                }).searchStoryUsers(jo);
            } else {
                setViewVisible(clear_button, true);
                setViewVisible(pb_search, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries that throw JSONException while being parsed are skipped, so the result can be
     * shorter than the array.
     */
    @SuppressLint("NewApi")
    private ArrayList<UserTag> parseUsers(JSONArray jsonArray) {
        ArrayList<UserTag> usersList = new ArrayList<UserTag>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                UserTag commentData = new UserTag(jsonArray.getJSONObject(i));
                usersList.add(commentData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return usersList;
    }

    /**
     * Switches only between VISIBLE and GONE; a view that is INVISIBLE is left unchanged in both
     * directions.
     */
    private void setViewVisible(View view, boolean show) {
        if (show) {
            if (view.getVisibility() == View.GONE) view.setVisibility(View.VISIBLE);
        } else {
            if (view.getVisibility() == View.VISIBLE) view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (relative_search_view.getVisibility() == View.VISIBLE) {
            closeSearch();
        } else {
            finish();
        }
    }

    /**
     * Cancels any pending search request before hiding the overlay, so a late response does not
     * fill the list again.
     */
    private void closeSearch() {
        RequestManager.getInstance(AEStoryTagScreen.this).getRequestQueue().cancelAll(AnalyticsEvent.REQUEST_TAG);
        setViewVisible(relative_search_view, false);
        setViewVisible(viewPagerFullScreen, true);
        hideKeyboard();
    }

    /**
     * Called by the pager adapter: with isImageWidthHeight set it reports the size of an image,
     * an id of -1 opens the user search, otherwise it reports the point tapped for a new tag.
     */
    @Override
    public void onTagEvent(int id, boolean isImageWidthHeight, int lastTagx, int lastTagY) {
        // The size is always stored on its image, but it is applied to the shared fields only when
        // it belongs to the page on screen. A size reported for page 1 while page 0 is shown is
        // stored and picked up later by onPageSelected.
        if (isImageWidthHeight) {
            imageArray.get(id).setWidth(lastTagx);
            imageArray.get(id).setHeight(lastTagY);
            if (currentPage == id) {
                imageWidth = lastTagx;
                imageHeight = lastTagY;
                View currentView = viewPagerFullScreen.findViewWithTag("v" + "" + currentPage);
                tagContainer = (RelativeLayout) currentView.findViewById(R.id.relative_tagview_container_adapter);
                setTagContainerSize(lastTagx, lastTagY);
            }
        } else {
            if (id == -1) {
                // Clearing the box here also runs the TextWatcher, which cancels any pending
                // search and hides the old results.
                edit_search_user.setText("");
                setViewVisible(relative_search_view, true);
                showKeyboard();
            } else {
                // Only records the point; the tag is created when a user is picked from the
                // search.
                tagX = lastTagx;
                tagY = lastTagY;
            }

        }

    }

    /**
     * Sizes the container to the image so that label coordinates in image pixels line up. Saved
     * tags are redrawn only when the container has no children, so repeated size reports do not
     * duplicate labels.
     */
    private void setTagContainerSize(int width, int height) {
        try {
            ViewGroup.LayoutParams params = tagContainer.getLayoutParams();
            params.height = height;
            params.width = width;
            tagContainer.setLayoutParams(params);
            tagContainer.requestLayout();
            setViewVisible(tagContainer, false);
            setViewVisible(tagContainer, true);
            if (selectedUsers.size() > 0) {
                if (tagContainer.getChildCount() == 0) {
                    restoreTags();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List adapter for search results; each row shows a user's name and picture.
     */
    public class SearchUserAdapter extends BaseAdapter {
        private ArrayList<UserTag> items;
        private LayoutInflater inflater;
        private Context context;

        public SearchUserAdapter(Context context, ArrayList<UserTag> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UserTag item = items.get(position);
            viewHolder holder;
            // A new row is inflated only when no recycled view is given; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_search_story_user, null);
                holder = new viewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }
            try {
                holder.title.setText(item.getName());
                // Glide loads the picture with a gray placeholder and disk caching. A null URL
                // sets the placeholder directly, which also replaces a recycled row's old picture.
                if (item.getImageUrl() != null) {
                    com.bumptech.glide.Glide.with(context).load(item.getImageUrl()).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.placeholder_gray).diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.thumb);
                } else {
                    holder.thumb.setImageResource(R.drawable.placeholder_gray);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds a row's views; ButterKnife fills thumb and title from the row when the holder is
         * created.
         */
        class viewHolder {
            @BindView(R.id.img_search_story_user)
            ImageView thumb;
            @BindView(R.id.tv_seqrch_story_user)
            TextView title;

            public viewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

}
