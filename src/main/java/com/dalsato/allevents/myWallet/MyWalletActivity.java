/*
 * Shows the user's referral wallet: the referral link, a balance, a label cached under
 * "install_app", and tiles that share an invitation through WhatsApp, Twitter, Facebook, email,
 * the clipboard or the system share chooser. onCreate first fills the views from values cached in
 * PrefsHelper, so the screen has content at once. fetchBalance then posts the user's email and,
 * when the reply parses, overwrites both the cache and the views. The share messages are built
 * once in onCreate from referralUrl and kept in fields that the click listeners read later. The
 * WhatsApp tile's behaviour is fixed once, from the SIM state at creation time.
 */
package com.dalsato.allevents.myWallet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends AppCompatActivity {

    /**
     * Referral link cached in preferences; null when nothing was cached, in which case string
     * concatenation puts the literal text "null" into every share message built from it.
     */
    private String referralUrl;
    /**
     * Kept as fields, unlike the other views, because fetchBalance's response callback writes to
     * these two after onCreate has returned.
     */
    private TextView balanceView;
    private TextView installAppText;
    /**
     * Built once in onCreate: shareText for chooser, WhatsApp and email shares, twitterText for
     * the Twitter app, encodedTwitterText for the web tweet URL.
     */
    private String shareText, twitterText, encodedTwitterText;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        // Both reads default to null, so a first visit before any successful fetch shows empty
        // views until fetchBalance answers.
        referralUrl = PrefsHelper.getString(getApplicationContext(), "referral_url", null);
        String balance = PrefsHelper.getString(getApplicationContext(), "balance", null);

        AppLog.d("Wallet Activity", "Url is : " + referralUrl + " Balance  : " + balance);

        TextView inviteFriendsView = (TextView) findViewById(R.id.invite_friends);
        TextView shareLinkView = (TextView) findViewById(R.id.share_link);
        TextView otherShareView = (TextView) findViewById(R.id.other_share);
        balanceView = (TextView) findViewById(R.id.referral_point_wallet);
        RelativeLayout shareFacebookLayout = (RelativeLayout) findViewById(R.id.share_facebook);
        RelativeLayout shareWhatsappLayout = (RelativeLayout) findViewById(R.id.share_whatsapp);
        RelativeLayout shareTwitterLayout = (RelativeLayout) findViewById(R.id.share_twitter);
        RelativeLayout shareEmailLayout = (RelativeLayout) findViewById(R.id.share_email);
        TextView faqsView = (TextView) findViewById(R.id.faqs);
        installAppText = (TextView) findViewById(R.id.install_app_text);
        RelativeLayout prizeToWinLayout = (RelativeLayout) findViewById(R.id.prize_to_win);
        TextView whatsappTextView = (TextView) findViewById(R.id.whatsapp_text);
        ImageView whatsappLogoView = (ImageView) findViewById(R.id.whatsapp_logo);

        // Close icon; it and the invite-friends text both only call finish, returning to the
        // screen that started this one.
        ImageView closeView = (ImageView) findViewById(R.id.imageView3);

        inviteFriendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                finish();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                finish();
            }
        });


        // Shows the cached link and balance right away; fetchBalance below may replace the balance
        // text later.
        shareLinkView.setText(referralUrl);
        balanceView.setText(balance);

        installAppText.setText(PrefsHelper.getString(getApplicationContext(), "install_app", null));

        // Asynchronous: it only queues a request, so the code below runs before any reply arrives
        // and the listeners are attached before the balance can update.
        fetchBalance();

        // referralUrl is appended as-is at the end; for email it is percent-encoded later, while
        // for chooser and WhatsApp shares it goes out raw.
        shareText = "Hi, Join me on Happening Hub. The app helps us to discover events happening in our city like concerts, workshops, exhibitions, parties etc also gives free tickets. Download Now: " + referralUrl;
        // Raw text for the Twitter app intent; the "&" and "#" here stay literal, which is why a
        // separate encoded copy exists for the URL fallback.
        twitterText = "Join me at " + referralUrl + " & Discover #Concerts #Parties #Festivals #Exhibitions etc happening in our city!Also gives #FREE tickets.";
        // Same message as twitterText, with "&" written as %26 and "#" as %23 so it can go into a
        // URL query. For example, "#FREE" becomes "%23FREE". referralUrl is encoded with Uri.encode.
        encodedTwitterText = "Join me at " + Uri.encode(referralUrl) + " %26 Discover %23Concerts %23Parties %23Festivals %23Exhibitions etc happening in our city!Also gives %23FREE tickets.";

        // WhatsApp sharing is offered only when the SIM card is ready
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        // Every not-ready state listed turns the WhatsApp tile into a generic "Share Using"
        // chooser, and so does any state not listed (default shares SIM_STATE_UNKNOWN's branch).
        switch (telephonyManager.getSimState()) {
            // The five non-ready branches are identical: each relabels the tile "Share Using",
            // swaps in the generic share icon, and attaches the same chooser listener that
            // otherShareView uses.
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                whatsappTextView.setText("Share Using");
                whatsappLogoView.setImageResource(R.drawable.ic_action_share);
                shareWhatsappLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        // createChooser makes the picker appear every time, even when the user has
                        // set a default app for plain-text sends.
                        startActivity(Intent.createChooser(sendIntent, "Share using"));
                    }
                });
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                whatsappTextView.setText("Share Using");
                whatsappLogoView.setImageResource(R.drawable.ic_action_share);
                shareWhatsappLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        startActivity(Intent.createChooser(sendIntent, "Share using"));
                    }
                });
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                whatsappTextView.setText("Share Using");
                whatsappLogoView.setImageResource(R.drawable.ic_action_share);
                shareWhatsappLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        startActivity(Intent.createChooser(sendIntent, "Share using"));
                    }
                });
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                whatsappTextView.setText("Share Using");
                whatsappLogoView.setImageResource(R.drawable.ic_action_share);
                shareWhatsappLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        startActivity(Intent.createChooser(sendIntent, "Share using"));
                    }
                });
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
            default:
                whatsappTextView.setText("Share Using");
                whatsappLogoView.setImageResource(R.drawable.ic_action_share);
                shareWhatsappLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        startActivity(Intent.createChooser(sendIntent, "Share using"));
                    }
                });
                break;
            // Only here does the tile keep its WhatsApp label and logo from the layout and send
            // straight to that app.
            case TelephonyManager.SIM_STATE_READY:
                shareWhatsappLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        Context context = view.getContext();
                        PackageManager pm = context.getPackageManager();
                        try {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            // Used only as an existence check: the returned info is ignored, and a
                            // missing package throws NameNotFoundException, jumping to the toast
                            // before any intent is started.
                            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                            // Restricting the intent to one package means the chooser lists only
                            // WhatsApp's share targets.
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            startActivity(Intent.createChooser(sendIntent, "Share with"));
                        } catch (PackageManager.NameNotFoundException e) {
                            Toast toast = Toast.makeText(MyWalletActivity.this, "WhatsApp not Installed", Toast.LENGTH_SHORT);
                            toast.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            try {
                                pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                            } catch (PackageManager.NameNotFoundException err) {
                                err.printStackTrace();
                            }
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            startActivity(Intent.createChooser(sendIntent, "Share with"));

                        }
                    }
                });
                break;
        }






        // Copies only the bare referral link, not the longer invitation text, with "Copied Text"
        // as the clip label.
        shareLinkView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", referralUrl);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(MyWalletActivity.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        // Generic share of the full invitation through any app accepting plain text.
        otherShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(sendIntent, "Share using"));
            }
        });

        // The FAQ and prize tiles open in-app screens with no extras; OfferPageActivity fetches
        // its own content.
        faqsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Intent intent = new Intent(MyWalletActivity.this, FaqsAndTerms.class);
                startActivity(intent);
            }
        });

        prizeToWinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Intent intent = new Intent(MyWalletActivity.this, OfferPageActivity.class);
                startActivity(intent);
            }
        });

        shareEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // ACTION_SENDTO with a mailto URI limits the choice to email apps, unlike
                // ACTION_SEND.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // Subject and body are percent-encoded so that spaces, colons or any "&" inside
                // shareText cannot break the mailto query; for example a space becomes %20, and
                // the "&" before body stays the only separator.
                emailIntent.setData(Uri.parse("mailto:?subject=" + Uri.encode("Happening Hub: Best event discovery app") + "&body=" + Uri.encode(shareText)));
                startActivity(Intent.createChooser(emailIntent, "Share via"));
            }
        });

        shareTwitterLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        // Set when an installed Twitter app can take the share directly.
                        boolean found = false;
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, twitterText);

                        share.setType("text/plain");


                        // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT,
                        // the ones startActivity could launch for this implicit intent.
                        List<ResolveInfo> resInfo = view.getContext().getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo info : resInfo) {
                            // The first activity whose package starts with the Twitter app's
                            // package name wins; setClassName makes the intent explicit, so no
                            // chooser appears.
                            if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                                share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            Intent tweetIntent = new Intent();
                            tweetIntent.putExtra(Intent.EXTRA_TEXT, encodedTwitterText);
                            tweetIntent.setAction(Intent.ACTION_VIEW);
                            // setData on the next line clears this type, so the intent resolves as
                            // a plain https VIEW, normally a browser, and the text travels in the
                            // URL query.
                            tweetIntent.setType("text/plain");

                            // Example: with link L, the query text begins "Join me at " followed
                            // by Uri.encode(L), so ":" and "/" in the link become %3A and %2F.
                            tweetIntent.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + encodedTwitterText));
                            startActivity(tweetIntent);
                        } else {
                            startActivity(share);
                        }
                    }
                });

        shareFacebookLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                // Only the bare referral link is shared to Facebook, not the invitation text.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, referralUrl);
                sendIntent.putExtra(Intent.EXTRA_STREAM, "share_url");
                boolean app_installed = false;


                PackageManager packageManager = getPackageManager();
                // Flags are 0 here, so activities without CATEGORY_DEFAULT are listed too, unlike
                // in the Twitter query.
                List<ResolveInfo> list = packageManager.queryIntentActivities(sendIntent, 0);
                for (ResolveInfo resInfo : list) {
                    // Matched on the activity's class name, not its package; the first match is
                    // launched directly and the loop stops.
                    if (resInfo.activityInfo.name.contains("facebook")) {
                        app_installed = true;
                        ActivityInfo activityInfo = resInfo.activityInfo;
                        String packageName = activityInfo.applicationInfo.packageName;
                        String className = activityInfo.name;
                        ComponentName componentName = new ComponentName(packageName, className);
                        sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // NEW_TASK starts the target in a task separate from this screen.
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        sendIntent.setComponent(componentName);
                        startActivity(sendIntent);
                        break;
                    }
                }
                // With no matching activity, the share dialog opens in a browser with referralUrl
                // as both href and redirect_uri.
                if (!app_installed) {
                    Intent shareIntentWeb = new Intent();
                    shareIntentWeb.setAction(Intent.ACTION_VIEW);

                    shareIntentWeb.setData(Uri.parse("https://www.facebook.com/dialog/share?app_id=YOUR_FACEBOOK_APP_ID&display=popup&href=" + referralUrl + "&redirect_uri=" + referralUrl));
                    startActivity(shareIntentWeb);
                }
            }
        });

    }

    /**
     * Only defers to the superclass; the balance is fetched once in onCreate, not on every resume.
     */
    @Override
    protected void onResume () {
        super.onResume();
    }

    /**
     * Balance refresh: posts {"email": ...} to the URL composed by BuggyFile, then the listener
     * caches and shows data.balance and the top-level label under the same preference keys that
     * onCreate reads.
     */
    private void fetchBalance () {

        String url = new BuggyFile().composeString(44);
        JSONObject jsonRequest = new JSONObject();
        try {
            // If the session has no email, JSONObject.put with a null value leaves the key out
            // instead of sending null.
            jsonRequest.put("email", getUserEmail());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest balanceRequest = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse (JSONObject response) {
                        JSONObject jsonObject = null;
                        String balance = null;
                        String appInstalled = null;
                        try {
                            // Order matters: a missing "data" or "balance" throws before either
                            // preference is written, and a missing "label" throws after the
                            // balance was cached, leaving the old install_app value in place.
                            jsonObject = (JSONObject) response.get("data");
                            balance = jsonObject.getString("balance");
                            PrefsHelper.putString(getApplicationContext(), "balance", balance);
                            appInstalled = response.getString("label");
                            PrefsHelper.putString(getApplicationContext(), "install_app", appInstalled);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // After a parse failure these values can be null, and setText(null) then
                        // shows empty text, replacing what onCreate showed from the cache.
                        installAppText.setText(appInstalled);
                        balanceView.setText(balance);
                        AppLog.d("Wallet Activity", "JSON Object :" + jsonObject + "value : " + balance);
                    }

                },
                new Response.ErrorListener() {
                    // Nothing is done on error, so the cached values from onCreate stay on screen.
                    @Override
                    public void onErrorResponse (VolleyError volleyError) {

                    }

                }

        );
        // 50000 ms initial timeout, 3 retries and a backoff multiplier of 1: Volley adds timeout
        // times multiplier on each retry, so the four attempts wait 50, 100, 200 and 400 seconds.
        balanceRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                3,
                1f));

        RequestManager.getInstance(MyWalletActivity.this).addToRequestQueue(balanceRequest);
    }

    private String getUserEmail () {
        return LoginSession.getInstance(MyWalletActivity.this).getEmail();
    }
}
