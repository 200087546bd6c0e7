/*
 * Collects an email address and an Instagram ID and sends them as an invite request with
 * ApiRequest.sendInvite. onCreate prefills the email from LoginSession and attaches a
 * FieldValidationWatcher to each field, so every edit re-runs that field's check. The sign-up
 * button runs attemptInvite, which checks the email, then the Instagram ID, then the network,
 * before calling sendInviteRequest. A failed check puts its message on the field's TextInputLayout
 * and focuses the field. While the request runs the form is hidden and the progress bar shown, and
 * the callbacks decide which of the two comes back.
 */
package com.dalsato.allevents.aestories;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.utill.AEProgressbar;
import com.dalsato.allevents.utill.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInviteStory extends AppCompatActivity {
    private TextInputLayout emailLayout;
    private TextInputLayout instaLayout;
    private LinearLayout inviteBox;
    private EditText emailInput;
    private EditText instaInput;
    /**
     * Treated as a plain View by setViewVisibility, which shows it while the invite request runs.
     */
    private AEProgressbar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_invite);
        setupToolbar();

        inviteBox = (LinearLayout) findViewById(R.id.linear_invite_box);
        progressBar = (AEProgressbar) findViewById(R.id.pb_story_invite);
        TextView inviteDetails = (TextView) findViewById(R.id.txt_invite_description);

        //Input layouts
        instaLayout = (TextInputLayout) findViewById(R.id.input_layout_name);
        emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);

        //Input Edittexts
        instaInput = (EditText) findViewById(R.id.input_insta);
        emailInput = (EditText) findViewById(R.id.input_email);

        Button signUp = (Button) findViewById(R.id.btn_signup);
        // Clearing the transformation method shows the button label as written, without any
        // all-caps transformation from the button style.
        signUp.setTransformationMethod(null);

        /**
         * Set the invite description in this view.
         */
        inviteDetails.setText("We bring an invite only platform where you can share all your travel stories, happening moments & talk about the places you are visiting and things to you are doing.\n\nProvide us with your Instagram Account to review your quality of posts and we will soon send you the invite.");
        //Prefill email if available
        if (getSavedEmail() != null) {
            emailInput.setText(getSavedEmail());
            emailInput.clearFocus();
        }

        // Attached after the email prefill, so setting that text does not run validateEmail or
        // show an error on start. From here on, every change to either field re-validates it.
        instaInput.addTextChangedListener(new FieldValidationWatcher(instaInput));
        emailInput.addTextChangedListener(new FieldValidationWatcher(emailInput));
        signUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptInvite();
            }
        });

        instaInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The done key on the Instagram field only closes the keyboard and consumes the
                // event; it does not submit the form.
                if (actionId== EditorInfo.IME_ACTION_DONE){
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
    }

    public void hideKeyboard() {
        // Uses whichever view currently has focus; with nothing focused, no hide is requested.
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    private String getSavedEmail() {
        return LoginSession.getInstance(this).getEmail();
    }
    /**
     * Checks run in a fixed order and stop at the first failure, so with both fields wrong only
     * the email error is shown and focused. The network is checked only after both fields pass.
     */
    private void attemptInvite() {
        if (!validateEmail()) {
            return;
        }
        if (!validateInstaId()) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            sendInviteRequest();
        } else
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
    }

    private void sendInviteRequest() {
        // The form stays hidden after success and is shown again on error. The progress bar is turned off again.
        setViewVisibility(inviteBox, false);
        setViewVisibility(progressBar, true);

        String content="<b>Instagram ID : </b>" +instaInput.getText().toString().trim()+" <br> \n"+ "<b>Email ID : </b>" +emailInput.getText().toString().trim()+ " <br>";

        JSONObject postData = new JSONObject();
        // A JSONException is only printed; the request is still sent with whatever was put.
        try {
            postData.put("message", content);
            postData.put("subject", "Story data invite [FromApi][sd]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequest request = new ApiRequest(this, new ApiRequest.InviteCallback() {
            @Override
            public void onSuccess(int responseCode, JSONObject inviteData) {
                setViewVisibility(progressBar, false);
                Toast.makeText(getApplicationContext(), "Invitation request sent !", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int responseCode, String error) {
                Toast.makeText(getApplicationContext(), getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
                setViewVisibility(progressBar, false);
                setViewVisibility(inviteBox, true);
            }


        });
        request.sendInvite(postData);
    }

    /**
     * Does nothing when the layout has no toolbar. Otherwise the toolbar becomes the support
     * action bar, so getSupportActionBar() returns it for the up arrow and the zero elevation.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Get an Invite");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }
    }

    private boolean validateInstaId() {
        if (instaInput.getText().toString().trim().isEmpty()) {
            instaLayout.setError(getString(R.string.err_invite_insta));
            focusView(instaInput);
            return false;
        } else {
            // setErrorEnabled(false) removes the message and the space the layout kept for it.
            instaLayout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateEmail() {
        String email = emailInput.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            emailLayout.setError(getString(R.string.err_invite_email));
            focusView(emailInput);
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The emptiness test also covers a null string before the pattern is applied.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void focusView(View view) {
        // The soft input mode is changed only when the view actually took focus, and it stays set
        // for the window after that.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Both the platform home id and the app's own home id close the screen and report the item
        // as handled; any other item goes to the superclass.
        if (i == android.R.id.home) {
            finish();
        } else if (i == R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;

    }

    /**
     * Only switches between VISIBLE and GONE; an INVISIBLE view is left unchanged.
     */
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
     * One watcher per field. It stores the field and, after each edit, picks the matching check by
     * view id.
     */
    private class FieldValidationWatcher implements TextWatcher {
        private View view;

        private FieldValidationWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // Ids other than the two input fields fall through and do nothing. Each check that
            // fails also calls focusView on its field.
            switch (view.getId()) {
                case R.id.input_insta:
                    validateInstaId();
                    break;
                case R.id.input_email:
                    validateEmail();
                    break;

            }
        }
    }
}
