/*
 * Lets the user write one comment on the media item named by the "media_id" extra, optionally
 * prefilled from the "text" extra, and posts it with ApiRequest.postComment. onCreate finds the
 * views and attaches every listener only when that extra is present. A send tap checks the network
 * and non-blank text, then sendComment hides the keyboard, locks the input, hides the send row and
 * shows the loading overlay. On success the activity shows a toast and finishes; on error the
 * controls come back. Tapping the surrounding layout, or pressing back in the field, closes the
 * activity without sending.
 */
package com.dalsato.allevents.aestories;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.helper.EditTextWithBackList;
import com.dalsato.allevents.helpers.LoadingDialog;
import com.dalsato.allevents.utill.NetworkUtils;

import org.json.JSONObject;

public class CustomSendBoxActivity extends AppCompatActivity {
    private EditTextWithBackList commentInput;
    private LoadingDialog progressOverlay;
    private String mediaId;
    private RelativeLayout rootSendLayout;
    private RelativeLayout sendComment;
    private ImageView sendButton;


    /**
     * Stores the new intent so later getIntent() calls see its extras; mediaId and the text set in
     * onCreate keep their earlier values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textkeyboar);

        // Without a media_id extra no view field is assigned and no listener is attached, so the
        // layout is shown but none of its controls react.
        if (getIntent().getStringExtra("media_id") != null) {
            mediaId = getIntent().getStringExtra("media_id");
            progressOverlay = LoadingDialog.getInstance();
            sendComment=(RelativeLayout)findViewById(R.id.relative_send_cooment);
            commentInput = (EditTextWithBackList) findViewById(R.id.edt_comment_media);
            sendButton = (ImageView) findViewById(R.id.comment_iv_box_root_send);
            rootSendLayout = (RelativeLayout) findViewById(R.id.root_send_lay);


            if (getIntent().getStringExtra("text") != null) {
                commentInput.setText(getIntent().getStringExtra("text"));
                // Puts the cursor after the prefilled text so typing continues at the end, e.g. a
                // 5-character prefill gives selection index 5.
                commentInput.setSelection(commentInput.getText().length());
            }

            /**
             * Send button click listener
             */
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                if (NetworkUtils.isNetworkAvailable(CustomSendBoxActivity.this)){
                    // The text is trimmed for both the blank check and the send, so "  hi " posts
                    // "hi" and a field of only spaces shows the field error. The field is cleared
                    // as soon as the request starts, before any reply arrives.
                    if (commentInput.getText().toString().trim().length() != 0) {
                        if (NetworkUtils.isNetworkAvailable(CustomSendBoxActivity.this)) {
                            sendComment(commentInput.getText().toString().trim(), mediaId, "0");
                            commentInput.setText("");
                        } else {
                            Toast.makeText(CustomSendBoxActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    } else
                        commentInput.setError("Enter some text");
                }else {
                    Toast.makeText(getApplicationContext(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                }
                }
            });


            rootSendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    // The layout is hidden and the activity finished 310 ms after the keyboard
                    // hide request rather than at once, on a Handler bound to the looper of the
                    // thread running this click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootSendLayout.setVisibility(View.GONE);
                            finish();
                        }
                    }, 310);
                }
            });

            /*this listener will capture the back button pressed outside keyboard state. We can finish() the activity here*/
            commentInput.setOnBackButtonListener(new EditTextWithBackList.BackButtonListener() {
                @Override
                public boolean onBackPressed() {
                    finish();
                    return true;
                }
            });



        }

    }

    /**
     * Uses the comment field's window token, so it depends on commentInput having been found in
     * onCreate.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
         inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
    }
    /**
     * Only switches between VISIBLE and GONE; an INVISIBLE view is left as it is for either
     * argument.
     */
    public void setViewVisibility(View view, boolean visible) {
        if (visible) {
            if (view.getVisibility() == View.GONE)
                view.setVisibility(View.VISIBLE);
        } else {
            if (view.getVisibility() == View.VISIBLE)
                view.setVisibility(View.GONE);
        }
    }
    /**
     * Called only from the send button, with reply_id "0". Disabling the button and field before
     * the request keeps a second tap from sending again while the first request is pending.
     */
    private void sendComment(String message, String media_id, String reply_id) {
        hideKeyboard();
        sendButton.setEnabled(false);
        commentInput.setEnabled(false);
        setViewVisibility(sendComment, false);
        if (progressOverlay != null) {
            progressOverlay.show(this);
        }
        JSONObject postData = new JSONObject();
        // A failing put is only printed; the request is still sent with whatever fields were
        // added.
        try {
            postData.put("media_id", media_id);
            postData.put("message", message);
            postData.put("reply_to_id", reply_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiRequest request = new ApiRequest(this, new ApiRequest.ApiPostCommentCallback() {
            @Override
            public void onSuccess(int responseCode, JSONObject commentData) {
                try {
                    // The overlay is dismissed only while the activity is not already finishing,
                    // and the send row is not shown again because finish() follows.
                    sendButton.setEnabled(true);
                    commentInput.setEnabled(true);
                    if (progressOverlay != null) {
                        if (!isFinishing())
                            progressOverlay.dismiss();
                    }
                    Toast.makeText(CustomSendBoxActivity.this, getString(R.string.msg_sent), Toast.LENGTH_LONG).show();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int responseCode, String error) {

                // On error the send row, button and field are restored so the user can retype and
                // retry, since the field was cleared when sending began; the server's error text
                // is shown as a toast.
                if (progressOverlay != null) {
                    if (!isFinishing())
                        progressOverlay.dismiss();
                }
                Toast.makeText(CustomSendBoxActivity.this, error, Toast.LENGTH_LONG).show();
                sendButton.setEnabled(true);
                commentInput.setEnabled(true);
                setViewVisibility(sendComment, true);
                hideKeyboard();
            }
        });
        request.postComment(postData);
    }
}
