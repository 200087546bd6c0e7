package com.dalsato.allevents.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import apistandin.ApiServer;

/**
 * The start command's host, not a test (surefire's default includes do not pick it up by name):
 * starts the API stand-in in this process, launches the app's launcher activity, lets the main
 * looper run through the app's own delays, follows each activity the app starts, saves a PNG of
 * each screen reached under BUILD_DIR/screens/ and prints the screens' names.
 *   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Optional: -Dstart.link=URL (intent data; alone, the app's screen for it), -Dstart.extras=key=value,... (string extras),
 * -Dstart.activity=CLASS, -Dstart.screens=N (at
 * most N screens, default 12), -Dstart.wait=S (seconds of app time a screen gets, default 10),
 * -Dstart.grant=true (grant permission prompts; they are denied by default),
 * -Dstart.location=LAT,LNG (the device's location: its GPS provider on, with that fix),
 * -Dallevents.api=URL (a stand-in already running elsewhere).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        if (System.getProperty("allevents.api") == null) ApiServer.startForTests();
        if (System.getProperty("start.location") != null) locate(System.getProperty("start.location"));
        // As Android does at a process start: the manifest's content providers (the Facebook SDK's init).
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
        }
        Intent intent = launchIntent();
        File dir = new File(System.getProperty("build.dir", "target"), "screens");
        dir.mkdirs();
        ActivityController<? extends Activity> shown = null;
        for (int n = 1; intent != null && n <= Integer.getInteger("start.screens", 12); n++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (shown != null) shown.pause(); // as when one activity starts another
            ActivityController<? extends Activity> next = Robolectric.buildActivity(screen, intent).setup();
            if (shown != null && shown.stop().get().isFinishing()) shown.destroy();
            shown = next;
            Intent started = settle(shown.get());
            File png = new File(dir, String.format("%02d-%s.png", n, screen.getSimpleName()));
            System.out.println("screen " + n + ": " + screen.getName() + (save(shown.get(), png) ? " -> " + png : " (no window)"));
            intent = started == null ? null : inApp(started);
        }
    }

    /**
     * The launcher (or -Dstart.activity), with the link and extras the run gives it; a link alone goes, as on a
     * device, in a VIEW intent to the activity whose intent filter takes it.
     */
    private Intent launchIntent() {
        String cls = System.getProperty("start.activity");
        String link = System.getProperty("start.link");
        Intent intent = cls != null ? null : link != null
                ? inApp(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE))
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setClassName(app, cls != null ? cls : "com.dalsato.allevents.SplashTransparent");
        }
        if (link != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        String extras = System.getProperty("start.extras");
        for (String pair : extras == null ? new String[0] : extras.split(",")) {
            intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return intent;
    }

    /**
     * Runs the main looper (and the app's delays) until it starts another activity, or for a bounded time,
     * answering permission prompts; AppStartTest uses it too.
     */
    public Intent settle(Activity activity) throws InterruptedException {
        Intent started = null;
        ShadowActivity.PermissionsRequest answered = null;
        for (int round = 2 * Integer.getInteger("start.wait", 10); round > 0 && started == null; round--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50); // lets the stand-in's replies reach the queue
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null && asked != answered) answered = answer(activity, asked);
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) started = i; // answered above
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** The intent when it starts an activity of this app, else null (printed: the run ends there). */
    private Intent inApp(Intent next) {
        ResolveInfo info = next.getComponent() != null ? null : app.getPackageManager().resolveActivity(next, 0);
        if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) next.setClassName(app, info.activityInfo.name);
        if (next.getComponent() == null) System.out.println("leaves the app: " + next);
        return next.getComponent() == null ? null : next;
    }

    /** The device's location, "LAT,LNG": Robolectric's GPS provider on, with that fix; tests use it too. */
    public void locate(String latLng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(latLng.split(",")[0]));
        fix.setLongitude(Double.parseDouble(latLng.split(",")[1]));
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /** The person's answer to a permission prompt: denied, or granted with -Dstart.grant=true. */
    private ShadowActivity.PermissionsRequest answer(Activity activity, ShadowActivity.PermissionsRequest asked) {
        boolean grant = Boolean.getBoolean("start.grant");
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(app).grantPermissions(asked.requestedPermissions);
        System.out.println((grant ? "grants " : "denies ") + java.util.Arrays.toString(asked.requestedPermissions));
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return asked;
    }

    private boolean save(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) return false;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
