package com.belnemex.h5game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.gamesdk.activity.ZtLoginActivity;

import com.belnemex.gamesdk.utils.ResInstance;
import com.belnemex.platform.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The Android host's part of a run: the platform server stand-in, permission answers, the clock, started activities. */
final class AppHarness {

    private AppHarness() {
    }

    static PlatformServer serve(PlatformServer server) throws Exception {
        server.start();
        server.useAsProxy();
        return server;
    }

    /** Answers MainActivity's permission request the way the user does. */
    static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Runs the main looper until the condition holds: network answers arrive from worker threads, and
     * the app's clock moves on with the real one.
     */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Every request to that path reached the server over TLS. */
    static void wentOverTls(PlatformServer server, String path) {
        for (String line : server.accessLog()) {
            if (line.contains(path)) {
                assertTrue(line, line.contains(" https://"));
            }
        }
    }

    static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates, starts and resumes the next activity that the app started. */
    static <T extends Activity> T follow(Class<T> expected) throws InterruptedException {
        return followController(expected).get();
    }

    /** As follow, keeping the controller that drives the rest of the activity's life (pause, destroy). */
    static <T extends Activity> ActivityController<T> followController(Class<T> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        // the system's own screens (the permission request) have no component of the app
        waitUntil(expected.getSimpleName() + " to start", () -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        });
        if (!next[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName() + ", not " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next[0]).setup();
    }

    /** Starts the app with its permissions granted and returns it once the login screen has its fresh account. */
    static ZtLoginActivity startToLogin() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerPermissions(main, true);
        ZtLoginActivity login = follow(ZtLoginActivity.class);
        EditText name = view(login, "et_username");
        waitUntil("fastreg", () -> name.length() > 0);
        return login;
    }

    /** Quick start as a user does it: the fresh account, "进入游戏", the registration page's countdown. */
    static MainActivity signedIn() throws InterruptedException {
        ZtLoginActivity login = startToLogin();
        view(login, "tv_login").performClick();
        waitUntil("the registration page to close", login::isFinishing);
        return (MainActivity) ZTSDK.getInstance().getContext();
    }

    static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    static void toast(String expected) throws InterruptedException {
        waitUntil("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V view(Activity activity, String id) {
        return (V) activity.findViewById(ResInstance.getInstance().getId(id));
    }
}
