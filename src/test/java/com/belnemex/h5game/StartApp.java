/*
 * Drives a cold start under Robolectric in a fixed order: serve the platform server, build
 * MainActivity, answer its permission request with yes, then follow it to ZtLoginActivity. A
 * screenshot is taken after each stage. The finally block stops the server even when a step fails,
 * so a broken run does not leave it listening.
 */
package com.belnemex.h5game;

import static com.belnemex.h5game.AppHarness.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belnemex.gamesdk.activity.ZtLoginActivity;
import com.belnemex.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device would (README: {@code mvn test -Dtest=StartApp}): the platform server
 * stand-in on 127.0.0.1, MainActivity with its permissions granted, then the login screen it opens.
 * Saves a picture of each screen under target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PlatformServer server = serve(new PlatformServer());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            save(main, "1-splash");
            answerPermissions(main, true);
            ZtLoginActivity login = follow(ZtLoginActivity.class);
            // The login screen is saved only once its user-name field holds text, so the picture
            // shows the account the server handed out rather than an empty form.
            waitUntil("the fresh account", () -> ((android.widget.EditText) view(login, "et_username")).length() > 0);
            save(login, "2-login");
        } finally {
            server.stop();
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws on a zero width or
        // height, so this relies on setup() having laid the window out. NATIVE graphics mode is
        // what makes draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots", name + ".png");
        // mkdirs creates target/screenshots on first use; a later run with the same name
        // overwrites the PNG.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
