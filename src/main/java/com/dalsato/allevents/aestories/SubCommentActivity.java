/*
 * Shows the replies under one story comment and lets the user post a new reply. onCreate binds the
 * views, reads the parent comment and its existing replies from the launching intent, and attaches
 * a list adapter over those replies. The send button posts the trimmed text through ApiRequest,
 * together with the media id and parent id taken from the intent. A successful post appends the
 * returned reply to the shared list and sets a flag. That flag goes back in the result intent
 * whenever the screen is closed, by back press or by tapping the outer view, so the caller knows
 * whether to reload its comments.
 */
package com.dalsato.allevents.aestories;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.SubMessageAdapter;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.model.SubMessage;
import com.dalsato.allevents.utill.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SubCommentActivity extends FragmentActivity {

  /**
   * Backing list of the adapter. It is replaced by the intent's list when one is supplied, and a
   * reply is appended after each successful post.
   */
  private List<SubMessage> subMessages  = new ArrayList<>();
  private RecyclerView     recyclerView;
  private SubMessageAdapter adapter;
  private TextView replyNameText;
  private TextView replyMessageText;
  private EditText editText;
  private ImageView        avatarView;
  private ImageView        sendButton;
  private TextView         noResultsText;
  private ProgressBar      progressBar;
  /**
   * Becomes true after the first successful post and is never reset. It is returned under
   * "refresh_comment".
   */
  private boolean          refreshComment;
  /**
   * Both ids default to "0" and are sent as they are in the request when the intent carries no
   * value for them.
   */
  private String           mediaId   = "0";
  private String           replyToId = "0";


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
    setContentView(R.layout.activity_story_subcomment);
    // Makes the window fill the screen in both directions.
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    initViews();
    // Must run after initViews, because it writes into the avatar and reply text views. It must
    // also run before the adapter is built, because it may replace subMessages with a new list
    // object that the adapter has to receive.
    readIntentExtras();
    adapter = new SubMessageAdapter(this, subMessages);
    recyclerView.setHasFixedSize(true);
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
    recyclerView.setAdapter(adapter);
    // Turning off change animations keeps rows from cross-fading when notifyDataSetChanged rebinds
    // them after a post.
    RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
    if (itemAnimator instanceof SimpleItemAnimator) {
      ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
    }
    // With no replies passed in, the empty message stands in place of the list until a post
    // succeeds.
    if (subMessages.size() == 0) {
      noResultsText.setText("No Replies.");
      setViewVisible(sendButton, true);
      setViewVisible(recyclerView, false);
      setViewVisible(noResultsText, true);
    }
    // Tapping the outer container closes the screen with the same result as the back button.
    findViewById(R.id.subcomment_rel_total_view).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("refresh_comment", refreshComment);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
      }
    });
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The length is checked after trimming, so text made only of spaces is not sent.
        if (editText.getText().toString().trim().length() != 0) {
          // Without a connection nothing is posted and the text stays in the field; the offline
          // message is shown where the list was.
          if (NetworkUtils.isNetworkAvailable(SubCommentActivity.this)) {
            postComment(editText.getText().toString().trim());
            // The field is cleared as soon as the request is started, without waiting for the
            // server's answer.
            editText.setText("");
          } else {
            noResultsText.setText(getString(R.string.no_internet));
            setViewVisible(sendButton, true);
            setViewVisible(recyclerView, false);
            setViewVisible(noResultsText, true);
          }
        } else {
          editText.setError("Enter some text");
        }
      }
    });
  }

  /**
   * Any exception while finding views is printed and swallowed, so the fields after the failing
   * lookup stay unassigned.
   */
  private void initViews() {
    try {
      noResultsText = (TextView) findViewById(R.id.subcomment_txt_no_found);
      progressBar = (ProgressBar) findViewById(R.id.pb_send_submessage);
      recyclerView = (RecyclerView) findViewById(R.id.recycler_view_subreply);
      editText = (EditText) findViewById(R.id.edt_subcomment_media);
      sendButton = (ImageView) findViewById(R.id.subcomment_iv_box_root_send);
      replyNameText = (TextView) findViewById(R.id.media_r_comment_name);
      replyMessageText = (TextView) findViewById(R.id.media_r_comment_text);
      avatarView = (ImageView) findViewById(R.id.media_iv_user_sub_r_comment);
      sendButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_send_white_48));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  private void readIntentExtras() {
    // Each extra is optional. A missing one keeps the field's default or leaves its view as laid
    // out.
    if (getIntent().getParcelableArrayListExtra("sublist") != null) {
      subMessages = getIntent().getParcelableArrayListExtra("sublist");
    }
    if (getIntent().getStringExtra("media_id") != null) {
      mediaId = getIntent().getStringExtra("media_id");
    }
    if (getIntent().getStringExtra("avatar") != null) {
      String avatar = getIntent().getStringExtra("avatar");
      // Picasso loads the image asynchronously, scales it to the avatar view's size and crops it
      // centred.
      Picasso.with(SubCommentActivity.this).load(avatar).fit().centerCrop().into(avatarView);
    }
    if (getIntent().getStringExtra("r_msg") != null) {
      String r_msg = getIntent().getStringExtra("r_msg");
      replyMessageText.setText(r_msg);
    }
    if (getIntent().getStringExtra("r_name") != null) {
      String r_name = getIntent().getStringExtra("r_name");
      replyNameText.setText(r_name);
    }
    if (getIntent().getStringExtra("in_reply_id") != null) {
      replyToId = getIntent().getStringExtra("in_reply_id");
    }
  }
  @Override
  public void onBackPressed() {
    // The result has to be set before the activity starts finishing.
    Intent returnIntent = new Intent();
    returnIntent.putExtra("refresh_comment", refreshComment);
    setResult(Activity.RESULT_OK, returnIntent);
    super.onBackPressed();
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    adapter = null;
  }

  /**
   * Only switches between VISIBLE and GONE, so a view that is INVISIBLE is left as it is in both
   * directions. For example, an INVISIBLE view passed with true stays INVISIBLE.
   */
  private void setViewVisible(View view, boolean visible) {
    if (visible) {
      if (view.getVisibility() == View.GONE) {
        view.setVisibility(View.VISIBLE);
      }
    } else {
      if (view.getVisibility() == View.VISIBLE) {
        view.setVisibility(View.GONE);
      }
    }
  }

  private void postComment(String message) {
    // The send button stays hidden while a request is pending, so a second post cannot start until
    // one of the callbacks shows it again.
    setViewVisible(sendButton, false);
    if (progressBar != null) {
      setViewVisible(this.progressBar, true);
    }
    // An exception while filling the JSON is only printed, and the request is still sent with
    // whatever keys were set.
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("media_id", mediaId);
      jsonObject.put("message", message);
      jsonObject.put("reply_to_id", replyToId);
    } catch (Exception e) {
      e.printStackTrace();
    }
    ApiRequest apiRequest = new ApiRequest(this, new ApiRequest.ApiPostCommentCallback() {
      @Override
      public void onSuccess(int statusCode, JSONObject response) {
        try {
          SubMessage subMessage = new SubMessage(response);
          subMessages.add(subMessage);
          adapter.notifyDataSetChanged();
          setViewVisible(sendButton, true);
          setViewVisible(recyclerView, true);
          setViewVisible(noResultsText, false);
          if (progressBar != null) {
            setViewVisible(progressBar, false);
          }
          Toast.makeText(SubCommentActivity.this, getString(R.string.msg_sent), Toast.LENGTH_LONG).show();
          // Set last, so the caller is asked to refresh only after the reply has been added and
          // shown.
          refreshComment = true;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      @Override
      public void onError(int statusCode, String error) {
        // The error text replaces the list, which is hidden even when earlier replies exist.
        noResultsText.setText(error);
        setViewVisible(sendButton, true);
        setViewVisible(recyclerView, false);
        setViewVisible(noResultsText, true);
        if (progressBar != null) {
          setViewVisible(progressBar, false);
        }
      }
    });
    apiRequest.postComment(jsonObject);
  }
}
