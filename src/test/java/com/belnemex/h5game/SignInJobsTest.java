package com.belnemex.h5game;

import static com.belnemex.h5game.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.gamesdk.activity.ZtLoginActivity;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInJobsTest {

    private final PlatformServer server = new PlatformServer();

    @Before
    public void startServer() throws Exception {
        serve(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void quickStartRegistersShowsAccountSavesScreenAndLoadsGame() throws Exception {
        File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        int pictures = gallery.exists() ? gallery.list().length : 0;
        ZtLoginActivity login = startToLogin();
        String name = ((TextView) view(login, "et_username")).getText().toString();
        String password = ((TextView) view(login, "et_password")).getText().toString();
        view(login, "tv_login").performClick();
        TextView enter = view(login, "tv_regsucc_ok");
        waitUntil("the registration page", () -> enter.getText().toString().startsWith("进入游戏（"));
        assertEquals(name, ((TextView) view(login, "belnemex_tv_account")).getText().toString());
        assertEquals(password, ((TextView) view(login, "belnemex_tv_password")).getText().toString());
        waitUntil("the countdown", login::isFinishing);

        assertEquals(pictures + 1, gallery.list().length);
        MainActivity main = (MainActivity) ZTSDK.getInstance().getContext();
        WebView web = (WebView) ((FrameLayout) main.findViewById(R.id.rootView)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("uid=" + ZtBaseInfo.gSessionObj.getUid() + "&uname=" + name + "&appid=1001&sessionid="
                + ZTSDK.getInstance().getUToken().getToken()));
        assertNotNull("float icon", view(main, "belnemex_iv_float_icon"));
    }
}
