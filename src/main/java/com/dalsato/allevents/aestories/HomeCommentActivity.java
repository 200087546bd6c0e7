/*
 * Shows the comments on one media item and lets the user add top-level comments, with a header
 * saying who viewed the item. onCreate binds the views and an adapter over the shared comments
 * list. readIntentExtras then takes the media id, view count and viewer list from the intent and
 * writes the header, and loadComments fetches the list. When the screen is opened from a
 * notification with a media id, loadViewers also fetches viewers and rewrites the header. The
 * adapter reports a tapped comment through onResult, which opens SubCommentActivity for a result;
 * a result asking for a refresh reloads the comments. A posted comment is appended to the same
 * list the adapter shows.
 */
package com.dalsato.allevents.aestories;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.CommentAdapter;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.model.Message;
import com.dalsato.allevents.utill.AEProgressbar;
import com.dalsato.allevents.utill.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeCommentActivity extends AppCompatActivity implements DialogResultListener {
    private RecyclerView commentList;
    private CommentAdapter commentAdapter;
    private EditText commentInput;
    private ImageView sendButton;
    private RelativeLayout viewersLayout;
    /**
     * Stays "0" when the intent has no media_id. onCreate then skips loadViewers, while
     * loadComments still sends "0".
     */
    private String mediaId = "0";
    /**
     * View count from the "media_pageviews" extra, used only for the header text written in
     * readIntentExtras.
     */
    private int pageViews = 0;
    private TextView viewersText, emptyText;
    private AEProgressbar loadingProgress;
    /**
     * The list handed to CommentAdapter. The code here changes it in place with clear, addAll and
     * add, then calls notifyDataSetChanged; onResult reads it by position.
     */
    private ArrayList<Message> comments =new ArrayList<>();
    /**
     * Filled from the "viewrList" extra or by loadViewers, and passed on to
     * MediaAllViewrsActivity.
     */
    private ArrayList<Viewer> viewers = new ArrayList<Viewer>();
    private boolean fromNotification = false;
    private ProgressBar sendProgress;

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_comment);
        // Makes the window fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        // initViews must run first, because readIntentExtras writes to viewersText and
        // loadComments uses the views it finds.
        initViews();
        readIntentExtras();

        /*
         * Send button click listener
         * */
        sendButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The length is checked after trimming, and the posted text is the
                        // trimmed one.
                        if (commentInput.getText().toString().trim().length() != 0) {
                            if (NetworkUtils.isNetworkAvailable(HomeCommentActivity.this)) {
                                postComment(commentInput.getText().toString().trim(), "0");
                                commentInput.setText("");
                            } else {
                                // Offline, the typed text is kept and the list is replaced by the
                                // no-internet message in emptyText.
                                emptyText.setText(getString(R.string.no_internet));
                                setViewVisibility(sendButton, true);
                                setViewVisibility(commentList, false);
                                setViewVisibility(emptyText, true);
                                setViewVisibility(loadingProgress, false);
                            }
                        } else
                            commentInput.setError("Enter some text");
                    }
                }
        );

        /**
         * Viewers click listener
         */
        viewersLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens the full viewer list only when there is at least one viewer;
                            // the ArrayList goes through the intent as a Serializable extra.
                            if (viewers.size() > 0) {
                                Intent i = new Intent(HomeCommentActivity.this, MediaAllViewrsActivity.class);
                                i.putExtra("viewrList", viewers);
                                startActivity(i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Comments load on every creation; viewers are fetched only for notification launches with
        // a media id other than "0".
        loadComments();
        if (fromNotification && !mediaId.equals("0") )
            loadViewers(mediaId);
    }


    private void initViews() {
        loadingProgress = (AEProgressbar) findViewById(R.id.scomment_progress);
        viewersText = (TextView) findViewById(R.id.root_comment_txt_allviewrs);
        emptyText = (TextView) findViewById(R.id.comment_txt_no_found);
        sendProgress = (ProgressBar)findViewById(R.id.pb_send_message);
        commentList = (RecyclerView) findViewById(R.id.recycler_view);
        commentInput = (EditText) findViewById(R.id.edt_comment_media);
        sendButton = (ImageView) findViewById(R.id.comment_iv_box_root_send);
        viewersLayout = (RelativeLayout) findViewById(R.id.comment_rel_total_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        commentAdapter = new CommentAdapter(this, comments,this);
        commentList.setAdapter(commentAdapter);
        commentList.setLayoutManager(layoutManager);
        // Change animations are turned off only when the list's animator is a SimpleItemAnimator;
        // other animators are left as they are.
        RecyclerView.ItemAnimator itemAnimator = commentList.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    private void readIntentExtras() {
        fromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        if (getIntent().getStringExtra("media_id") != null)
            mediaId = getIntent().getStringExtra("media_id");

        if (getIntent().getStringExtra("media_pageviews") != null)
            pageViews = Integer.parseInt(getIntent().getStringExtra("media_pageviews"));

        //not used now
        if (getIntent().getStringExtra("message_id") != null)
            getIntent().getStringExtra("message_id");

        // The extra is cast unchecked to ArrayList<Viewer> and replaces the empty list only when
        // present.
        if (getIntent().getSerializableExtra("viewrList") != null)
            viewers = (ArrayList<Viewer>) getIntent().getSerializableExtra("viewrList");

        String text = null;
        String who;
        // The header names the first viewer when there is one and counts the rest from pageViews.
        // For example, pageViews 3 gives "A and 2 others", 2 gives "A and 1 other", and 0 or 1
        // gives just "A". Without a name it shows "5 people" for 5, and "1 person" for 1 or less.
        if (viewers.size() > 0) {
            text = viewers.get(0).getName();
        }
        if (text != null) {
            if (pageViews == 2) {
                who = text + " and " + (1) + " other";
            } else if (pageViews > 2) {
                who = text + " and " + (pageViews - 1) + " others";
            } else {
                who = text;
            }
        } else {
            if (pageViews == 1) {
                who = "1 person";
            } else if (pageViews > 1) {
                who = pageViews + " people";
            } else {
                who = "1 person";
            }
        }
        String format = "[WHO] viewed this photo";
        // Fills the template, e.g. "3 people" becomes "3 people viewed this photo".
        who = format.replace("[WHO]", who);
        viewersText.setText(who);
    }

    /**
     * Called only from the send button, with replyToId "0". The send button is hidden and the
     * small progress shown until a callback restores them. sendProgress is null-checked because
     * findViewById returns null when the layout lacks that id.
     */
    private void postComment(String message, String replyToId) {
        setViewVisibility(sendButton, false);
       if(sendProgress!=null) setViewVisibility(sendProgress, true);
        JSONObject postData = new JSONObject();
        try {
            postData.put("media_id", mediaId);
            postData.put("message", message);
            postData.put("reply_to_id", replyToId);

        } catch (Exception e) {
            // A failing put is only printed; the request still goes out.
            e.printStackTrace();
        }
        ApiRequest request = new ApiRequest(this, new ApiRequest.ApiPostCommentCallback() {
            @Override
            public void onSuccess(int responseCode, JSONObject commentData) {
                sendButton.setEnabled(true);
                try {
                    // Builds the new comment from the returned JSON and appends it at the end of
                    // the list without reloading the rest.
                    Message message = new Message(commentData);
                    comments.add(message);
                    commentAdapter.notifyDataSetChanged();
                    setViewVisibility(sendButton, true);
                    setViewVisibility(commentList, true);
                    setViewVisibility(emptyText, false);
                    if(sendProgress!=null) setViewVisibility(sendProgress, false);
                   Toast.makeText(HomeCommentActivity.this, getString(R.string.msg_sent), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int responseCode, String error) {
                // An error hides the whole list, even one that already held comments, and shows
                // the server's error text in its place.
                emptyText.setText(error);
                setViewVisibility(sendButton, true);
                setViewVisibility(commentList, false);
                setViewVisibility(emptyText, true);
                if(sendProgress!=null) setViewVisibility(sendProgress, false);
            }
        });
        request.postComment(postData);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the loading bar and hides the list, then asks for all comments of mediaId. Offline,
     * the no-internet message replaces the list and no request is made.
     */
    private void loadComments() {
        try {
            setViewVisibility(loadingProgress, true);
            setViewVisibility(commentList, false);
            if (NetworkUtils.isNetworkAvailable(this)) {
                ApiRequest request = new ApiRequest(this, new ApiRequest.CommentListCallback() {
                    @Override
                    public void onSuccess(int responseCode, JSONArray commentsArray) {
                        // A null array changes nothing, so the views stay as they were set before
                        // the request.
                        if (commentsArray != null) {
                            try {
                                // Entries are parsed into a separate list first, so comments is
                                // cleared and refilled only once every entry has become a Message.
                                ArrayList<Message> messages = new ArrayList();
                                for (int i = 0; i < commentsArray.length(); i++) {
                                    messages.add(new Message((JSONObject) commentsArray.get(i)));
                                }
                                comments.clear();
                                comments.addAll(messages);
                                commentAdapter.notifyDataSetChanged();
                                setViewVisibility(sendButton, true);
                                setViewVisibility(commentList, true);
                                setViewVisibility(emptyText, false);
                                setViewVisibility(loadingProgress, false);
                            } catch (Exception e) {
                                System.out.println("message send get error " + e.getLocalizedMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int responseCode, String error) {
                        emptyText.setText(error);
                        setViewVisibility(sendButton, true);
                        setViewVisibility(commentList, false);
                        setViewVisibility(emptyText, true);
                        setViewVisibility(loadingProgress, false);

                    }
                });
                // JSONObject.put can throw JSONException; the surrounding try catches it, and then
                // no request is sent.
                JSONObject postData = new JSONObject().put("media_id", mediaId);
                request.getComments(postData);
            } else {
                emptyText.setText(getString(R.string.no_internet));
                setViewVisibility(sendButton, true);
                setViewVisibility(commentList, false);
                setViewVisibility(emptyText, true);
                setViewVisibility(loadingProgress, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setViewVisibility(View view, boolean visible) {
        if (visible) {
            if (view.getVisibility() == View.GONE)
                view.setVisibility(View.VISIBLE);
        } else {
            if (view.getVisibility() == View.VISIBLE)
                view.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the viewers of the given media id. Offline nothing is requested, and an error keeps
     * the current header.
     */
    private void loadViewers(String media_id) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject postData = new JSONObject();
            try {
                postData.put("media_id", media_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ApiRequest request = new ApiRequest(HomeCommentActivity.this, new ApiRequest.ApiViewersCallback() {
                @Override
                public void onSuccess(int responseCode, JSONArray viewersArray) {
                    if (viewersArray != null) {
                        // This local list shadows the field, which is why the field is written
                        // through HomeCommentActivity.this.
                        ArrayList<Viewer> viewers = new ArrayList();
                        try {
                            for (int i = 0; i < viewersArray.length(); i++) {
                                viewers.add(new Viewer((JSONObject) viewersArray.get(i)));
                            }
                            // An empty reply keeps any viewers that came from the intent. The
                            // header then shows, e.g., 3 viewers as "A and 2 others viewed", 1 as
                            // "A viewed your story", and none at all as "No one viewed yet.".
                            if (viewers.size() > 0) {
                                HomeCommentActivity.this.viewers.clear();
                                HomeCommentActivity.this.viewers.addAll(viewers);
                            }
                            if (HomeCommentActivity.this.viewers.size() > 0) {

                                if (HomeCommentActivity.this.viewers.size() > 1) {
                                    viewersText.setText(HomeCommentActivity.this.viewers.get(0).getName() + " and " + (HomeCommentActivity.this.viewers.size() - 1) + " others viewed");
                                } else {
                                    viewersText.setText(HomeCommentActivity.this.viewers.get(0).getName() + " viewed your story");
                                }
                            } else {
                                viewersText.setText("No one viewed yet.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(int responseCode, String error) {
                }
            });
            request.getViewers(postData);
        }
    }

    /**
     * Receives the position of a tapped comment from the adapter and opens its replies, passing
     * the comment's media id, id, avatar, text and author. 1432 is the request code that
     * onActivityResult checks. A position outside the list throws, and the exception is only
     * printed.
     */
    @Override
    public void onResult(int position) {
        try {
            Message msg = this.comments.get(position);
            Intent i = new Intent(this, SubCommentActivity.class);
            i.putExtra("sublist",  msg.getReplies());
            i.putExtra("media_id",msg.getMediaId());
            i.putExtra("in_reply_id",msg.getMessageId());
            i.putExtra("avatar",msg.getAvatarUrl());
            i.putExtra("r_msg",msg.getMessage());
            i.putExtra("r_name",msg.getUserName());


            startActivityForResult(i,1432);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Comments reload only for request 1432 with RESULT_OK and a true "refresh_comment" extra.
        if (requestCode==1432 && resultCode == RESULT_OK){

            if (data.getBooleanExtra("refresh_comment",false)) loadComments();
        }
    }
}
