package com.belnemex.h5game;

import static com.belnemex.h5game.AppHarness.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.belnemex.gamesdk.activity.ZtLoginActivity;
import com.belnemex.platform.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final PlatformServer server = new PlatformServer();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void grantedStartOpensLoginFilledWithFreshAccount() throws Exception {
        serve(server);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerPermissions(main, true);
        ZtLoginActivity login = follow(ZtLoginActivity.class);

        EditText name = view(login, "et_username");
        waitUntil("fastreg", () -> name.getText().length() > 0);
        assertTrue(name.getText().toString().matches("bx\\d+"));
        assertEquals(8, ((EditText) view(login, "et_password")).getText().length());
    }
}
