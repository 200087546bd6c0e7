/*
 * Shows a dialog after login that fills in the user's photo and name from the server and records
 * the photo address in preferences. The constructor either answers the listener at once, or builds
 * and shows the dialog and then calls loadProfile. The reply updates the views and preferences,
 * and the dismiss listener reads preferences back to tell whether an avatar was stored.
 */
package com.dalsato.allevents.detailview;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.ApiRequest;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.PrefKeys;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * After a login: while the user's avatar is not known (no PrefKeys.AVATAR_URL), shows the profile
 * photo and name the server holds for the user, and stores the photo's address as AVATAR_URL.
 * The listener always hears once: at once with false when the avatar was already known, otherwise
 * when the dialog closes, with true when an avatar address was stored meanwhile.
 */
public class AvatarDialog {
    private final Activity activity;
    /**
     * Set only when the dialog is built. loadProfile runs only after that, so the reply handler
     * finds these views set.
     */
    private ImageView avatarView;
    private TextView nameView;

    public AvatarDialog(Activity activity, final AvatarDialogListener listener) {
        this.activity = activity;
        if (PrefsHelper.getString(activity, PrefKeys.AVATAR_URL, null) != null) {
            listener.onAvatarResult(false);
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_avatar, null);
        avatarView = (ImageView) view.findViewById(R.id.dlg_avatar_image);
        nameView = (TextView) view.findViewById(R.id.dlg_avatar_name);
        nameView.setText(LoginSession.getInstance(activity).getUserName());
        // The positive button has no click listener; pressing it just closes the dialog, which
        // reaches the dismiss listener.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dlg_avatar_title)
                .setView(view)
                .setPositiveButton(R.string.dlg_avatar_continue, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Preferences are read at close time. A reply that arrives after the dialog closed
                // still stores the address, but the listener has already heard false.
                listener.onAvatarResult(PrefsHelper.getString(AvatarDialog.this.activity, PrefKeys.AVATAR_URL, null) != null);
            }
        });
        dialog.show();
        // Started after show, so the dialog first shows the session's name and no photo until the
        // reply arrives.
        loadProfile();
    }

    private void loadProfile() {
        JSONObject body = new JSONObject();
        try {
            LoginSession session = LoginSession.getInstance(activity);
            body.put("user_id", session.getUserId());
            body.put("email", session.getEmail());
            body.put("ae_token", session.getAeToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        new ApiRequest(activity, new ApiRequest.ProfileCallback() {
            @Override
            public void onSuccess(int status, JSONObject response) {
                if (!response.isNull("name")) {
                    nameView.setText(response.optString("name"));
                }
                if (!response.isNull("avatar")) {
                    String avatarUrl = response.optString("avatar");
                    // Stored even when empty, so the dismiss check then reports true although no
                    // image is loaded.
                    PrefsHelper.putString(activity, PrefKeys.AVATAR_URL, avatarUrl);
                    if (!avatarUrl.isEmpty()) {
                        Picasso.with(activity).load(avatarUrl).placeholder(R.drawable.placeholder).into(avatarView);
                    }
                }
            }

            // Failures are ignored; the dialog keeps the session's name and no photo.
            @Override
            public void onError(int status, String message) {
            }
        }).getProfile(body);
    }
}
