/*
 * Acts as a pass-through launch screen that turns intent extras into a destination activity and
 * then finishes itself. onCreate copies every extra into a JSONObject. It hands a non-empty map to
 * loadPayload, which routes by "type", or by "image_url" and "endpoint" when no type is present.
 * An absent bundle, an empty map or an exception leads to openSplashScreen instead. Destinations
 * are started from the application context, so each intent carries FLAG_ACTIVITY_NEW_TASK, which a
 * non-activity context requires.
 */
package com.dalsato.allevents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.dalsato.allevents.activities.ChatviewNewActivity;
import com.dalsato.allevents.aestories.MediaPhotosActivity;
import com.dalsato.allevents.utill.OpenFromUrl;

import org.json.JSONObject;

public class SplashTransparent extends Activity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent that getIntent returns; without it getIntent would keep returning
        // the intent the activity was first launched with.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only API level 26 leaves the orientation unspecified; every other level locks the screen
        // to portrait.
        if (Build.VERSION.SDK_INT == 26) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent getIntent = getIntent();
        Bundle bundle = getIntent.getExtras();
        if (bundle != null) {
            JSONObject notificationMap = new JSONObject();
            try {
                // Each extra is read as a string. Bundle.getString returns null for a non-string
                // value, and JSONObject.put with a null value removes the key, so such extras
                // never reach the map.
                for (String key : bundle.keySet()) {
                    notificationMap.put(key, bundle.getString(key));
                }

                // A bundle whose extras all drop out, e.g. one holding only an int extra, leaves
                // the map empty and falls back to the splash screen.
                if (notificationMap.length() == 0) {
                    openSplashScreen();
                } else {
                    loadPayload(notificationMap);
                }
                // Every path through onCreate ends in finish, so this screen is removed once the
                // next activity has been started.
                finish();
            } catch (Exception e) {
                openSplashScreen();
                finish();
            }
        } else {
            openSplashScreen();
            finish();
        }
    }

    /**
     * @param data Open activity according to notification payload parameters
     */
    private void loadPayload(JSONObject data) {
        // Keys missing from data read as null through optString(key, null), and an empty type
        // string takes the same path as a missing one.
        try {
            if (data != null) {
                String imageUrl, type;
                imageUrl = data.optString("image_url", null);
                type = data.optString("type", null);
                // Without a type, image_url takes precedence, then endpoint, and otherwise the
                // city page opens. E.g. {image_url:"a"} with no endpoint sends the endpoint extra
                // "null", because the null from optString is concatenated into the string.
                if (type == null || type.equals("")) {
                    if (imageUrl != null && !imageUrl.equals("")) {
                        Intent intent = new Intent(getApplicationContext(), EventsCitypage.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("image_url", imageUrl);
                        intent.putExtra("endpoint", "" + data.optString("endpoint", null));
                        getApplicationContext().startActivity(intent);
                    } else if (data.optString("endpoint", null) != null && !data.optString("endpoint", null).equals("")) {
                        try {
                            // A non-empty endpoint is passed as the intent's data URI to
                            // OpenFromUrl; a failure to start it is only logged.
                            Intent intent = new Intent(getApplicationContext(), OpenFromUrl.class);
                            intent.setData(Uri.parse(data.optString("endpoint", null)));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getApplicationContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent(getApplicationContext(), EventsCitypage.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getApplicationContext().startActivity(intent);
                    }
                } else {
                    // Only the four listed types start an activity; any other type value matches
                    // no case, nothing opens, and onCreate still finishes.
                    switch (data.optString("type", null)) {
                        case "APP_UPDATE":
                            try {
                                // The market: scheme is tried first; if no app handles it,
                                // ActivityNotFoundException sends the same details to the web
                                // store page.
                                Intent i = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=YOUR_APP_ID"));
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Intent j = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
                                j.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(j);
                            }
                            break;
                        case "NEWMESSAGE":
                            try {
                                if (data.optString("room_id") != null) {
                                    Intent k = new Intent(getApplicationContext(), ChatviewNewActivity.class);
                                    k.putExtra("room_id", data.optString("room_id"));
                                    if (data.optString("message_id") != null) {
                                        k.putExtra("message_id", data.optString("message_id"));
                                    }
                                    // CLEAR_TOP removes the activities above an existing instance
                                    // of the target in its task, instead of stacking a second
                                    // copy.
                                    k.putExtra("isFromNotification", true);
                                    k.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    getApplicationContext().startActivity(k);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case "AESTRYNEWVIEW":
                            // media_id is attached only when non-empty, while story_id is always
                            // put, as null when the key is missing.
                            Intent k = new Intent(getApplicationContext(), MediaPhotosActivity.class);
                            if (data.optString("media_id", null) != null && !data.optString("media_id", null).equals("")) {
                                k.putExtra("media_id", data.optString("media_id", null));
                            }
                            k.putExtra("story_id", data.optString("story_id", null));
                            k.putExtra("isFromNotification", true);
                            k.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getApplicationContext().startActivity(k);
                            break;
                        // This case and AESTRYRPLY build the same intent. They also add a
                        // non-empty message_id and set isCommentView, which AESTRYNEWVIEW does
                        // not.
                        case "AESTRYMSG":
                            Intent storyMessageIntent = new Intent(getApplicationContext(), MediaPhotosActivity.class);
                            if (data.optString("message_id", null) != null && !data.optString("message_id", null).equals("")) {
                                storyMessageIntent.putExtra("message_id", data.optString("message_id", null));
                            }
                            if (data.optString("media_id", null) != null && !data.optString("media_id", null).equals("")) {
                                storyMessageIntent.putExtra("media_id", data.optString("media_id", null));
                            }
                            storyMessageIntent.putExtra("story_id", data.optString("story_id", null));
                            storyMessageIntent.putExtra("isFromNotification", true);
                            storyMessageIntent.putExtra("isCommentView", true);
                            storyMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getApplicationContext().startActivity(storyMessageIntent);
                            break;
                        case "AESTRYRPLY":
                            Intent storyReplyIntent = new Intent(getApplicationContext(), MediaPhotosActivity.class);
                            if (data.optString("message_id", null) != null && !data.optString("message_id", null).equals("")) {
                                storyReplyIntent.putExtra("message_id", data.optString("message_id", null));
                            }
                            if (data.optString("media_id", null) != null && !data.optString("media_id", null).equals("")) {
                                storyReplyIntent.putExtra("media_id", data.optString("media_id", null));
                            }
                            storyReplyIntent.putExtra("story_id", data.optString("story_id", null));
                            storyReplyIntent.putExtra("isFromNotification", true);
                            storyReplyIntent.putExtra("isCommentView", true);
                            storyReplyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getApplicationContext().startActivity(storyReplyIntent);
                            break;
                    }
                }
            } else {
                // A null payload opens the city page without extras.
                Intent intent = new Intent(getApplicationContext(), EventsCitypage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getApplicationContext().startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception while routing falls back to the splash screen.
            openSplashScreen();
            e.printStackTrace();
        }
    }

    private void openSplashScreen() {
        try {
            // Uses this activity's own context, so no NEW_TASK flag is needed; a failure is only
            // logged, and callers still finish afterwards.
            startActivity(new Intent(this, SplashScreen.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
