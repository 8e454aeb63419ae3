/*
 * Checks that a start with permissions granted reaches the login screen prefilled with a fresh
 * account: a user name of bx followed by digits and an eight-character password.
 */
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
        ZtLoginActivity login = startToLogin();
        EditText name = view(login, "et_username");
        assertTrue(name.getText().toString().matches("bx\\d+"));
        assertEquals(8, ((EditText) view(login, "et_password")).getText().length());
    }
}
