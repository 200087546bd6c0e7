/*
 * Logs a seed user in through LoginSession.loginWithFacebook, using a preset Facebook access token
 * and ApiServer. One test then drops the singleton and checks that a new LoginSession restores
 * email, user id and token, and that checkLogin fills in the user name. The other reaches the
 * wallet through OpenFromUrl and checks that it shows and shares the login's referral link. The
 * callbacks write into the shared result slot, which await polls.
 */
package com.dalsato.allevents.LoginTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dalsato.allevents.R;
import com.dalsato.allevents.myWallet.MyWalletActivity;
import com.dalsato.allevents.utill.OpenFromUrl;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import apistandin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {

    /**
     * One-slot holder that the callbacks write into; null means no answer yet. It is an array so a
     * lambda can set it.
     */
    private final Boolean[] result = new Boolean[1];

    @Test
    public void facebookLoginIsSavedAndRestoredAfterRestart() throws Exception {
        Activity activity = facebookLogin();

        // With the static instance dropped, getInstance builds a new session, as after a restart,
        // so its values must come from what the login saved.
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginSession restored = LoginSession.getInstance(activity);
        assertEquals("ava@mail.example", restored.getEmail());
        assertEquals("1", restored.getUserId());
        assertNotNull(restored.getAeToken());
        // Cleared so that await waits for checkLogin's own answer and not the earlier login's
        // true.
        result[0] = null;
        restored.checkLogin(activity, (success, error) -> result[0] = success);
        assertTrue(await());
        // The name is checked only after checkLogin has answered with success.
        assertEquals("Ava Stone", restored.getUserName());
    }

    /** The login reply's referral link is kept; the wallet, opened by its site link, shows and shares it. */
    @Test
    public void walletShowsAndSharesTheLoginsReferralLink() throws Exception {
        Activity activity = facebookLogin();
        // OpenFromUrl handles the site link and starts the wallet; that intent is taken from the
        // application's queue and used to build MyWalletActivity.
        Robolectric.buildActivity(OpenFromUrl.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://outingsapp.example/screen/referal-share"))).setup();
        Activity wallet = Robolectric.buildActivity(MyWalletActivity.class, shadowOf(activity.getApplication()).getNextStartedActivity()).setup().get();
        String link = "https://outingsapp.example/app?ref=ava-stone-1";
        assertEquals(link, ((TextView) wallet.findViewById(R.id.share_link)).getText().toString());
        wallet.findViewById(R.id.other_share).performClick();
        // other_share starts a chooser, so the actual share intent is read from its EXTRA_INTENT.
        Intent shared = shadowOf(wallet).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with a space followed by the link.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + link));
    }

    private Activity facebookLogin() throws Exception {
        ApiServer.startForTests();
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookSdk.setApplicationId("1");
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        // The provider's side: Facebook has signed in the seed user with facebook_id 7001.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-7001", "1", "7001",
                Arrays.asList("public_profile", "email"), null, null, null, null, null));
        // Every path of the login is expected to call back into result with success or failure.
        LoginSession.getInstance(activity).loginWithFacebook(activity, (success, error) -> result[0] = success);
        assertTrue(await());
        return activity;
    }

    /**
     * Idles the main looper every 20 ms of real time for up to ten seconds, until a callback sets
     * result. It returns true only on reported success, and false on failure or when time runs
     * out.
     */
    private boolean await() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return Boolean.TRUE.equals(result[0]);
    }
}
