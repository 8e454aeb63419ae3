/*
 * Checks the sign-in jobs of the game shell under Robolectric. Each test starts the app through
 * MainActivity or the harness, then steps through the login screen's pages by clicking views
 * looked up by resource name. No @Before method starts the server. Each test calls serve itself,
 * sometimes after setting up the server (notice window, forced login, grace seconds) or the
 * manifest's channel id, and the @After method stops it. Results are read from the SDK's static
 * state (ZTSDK's user token, ZtBaseInfo.gSessionObj), toasts, dialogs, started intents, and the
 * server's access log and sent codes.
 */
package com.belnemex.h5game;

import static com.belnemex.h5game.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.gamesdk.activity.ZtLoginActivity;
import com.belnemex.gamesdk.activity.ZtSDKUIActivity;
import com.belnemex.gamesdk.activity.ZtWebViewActivity;
import com.belnemex.gamesdk.net.model.LoginInfo;
import com.belnemex.gamesdk.net.model.LoginReturn;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.gamesdk.utils.ResInstance;
import com.belnemex.mobile.ZtAPI;
import com.belnemex.mobile.activity.ZtGameNotifyActivity;
import com.belnemex.platform.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 1–10: start, notice, quick start, sign in, register, phone, forgotten password, real-name prompt, log out, exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInJobsTest {

    /**
     * A new server for each test instance. It stays unstarted until the test calls serve, so a
     * test can configure it first.
     */
    private final PlatformServer server = new PlatformServer();

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sets the text directly, with no key events, as the field's contents are all the login screen
     * reads.
     */
    private static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    private static void signsIn(ZtLoginActivity login, String name) throws InterruptedException {
        // The login screen finishing is the sign-in signal; the token read right after must belong
        // to the expected name.
        waitUntil("sign-in", login::isFinishing);
        assertEquals(name, ZTSDK.getInstance().getUToken().getUsername());
    }

    /** The game asks for the login screen again, over the running game. */
    private static ZtLoginActivity reopenLogin() throws InterruptedException {
        // After signedIn the SDK's context is MainActivity, so the login screen opens over the
        // running game, as a new ztLogin call from the game does.
        ZtAPI.getInstance().ztLogin(ZTSDK.getInstance().getContext());
        return follow(ZtLoginActivity.class);
    }

    private static String phoneSignIn(PlatformServer server, ZtLoginActivity login, String phone) throws InterruptedException {
        view(login, "ll_to_phone").performClick();
        type(login, "et_phonereg_phone", phone);
        type(login, "et_phonereg_code", "123456");
        view(login, "tv_phone_reg").performClick();
        // A code typed before one was requested is refused at once on the click, with no server
        // round trip, so the toast is read without waiting.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        view(login, "tv_phonereg_getcode").performClick();
        // Sending the code goes to the server on a worker thread, so the toast is waited for.
        toast("验证码发送成功");
        // The server hands out the code it sent to that number, which is the only code the sign-in
        // accepts.
        type(login, "et_phonereg_code", server.lastCode(phone));
        view(login, "tv_phone_reg").performClick();
        // The account name is the phone number with an "m" in front, e.g. "m13800000001".
        signsIn(login, "m" + phone);
        return ZtBaseInfo.gSessionObj.getUname();
    }

    @Test
    public void channelFourDeniedPhoneStateAsksAgainAndStartsOnceGranted() throws Exception {
        // The channel id must be in the metadata before MainActivity is built, because the
        // activity reads it on setup.
        channelFour();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Channel 4 asks only for phone state at first.
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        answerPermissions(main, false);
        assertEquals("没有权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Three seconds pass after the denial. Draining every started intent then shows that only
        // system screens, which have no app component, were started.
        passTime(3000);
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNull("nothing starts", started.getComponent());
        }
        // 再次申请 asks for storage as well; the SDK starts once phone state is granted, even with storage denied
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        passTime(100);
        ShadowActivity.PermissionsRequest retry = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                retry.requestedPermissions);
        // Only phone state is granted to the application, and the results array says the same, so
        // the retry gets a mixed answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main.onRequestPermissionsResult(retry.requestCode, retry.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The login screen starting is the proof that the SDK started.
        follow(ZtLoginActivity.class);
    }

    /** Channel 4: the permission granted on the settings page starts the SDK when the user comes back. */
    @Test
    public void channelFourStartsAfterGrantOnSettingsPage() throws Exception {
        channelFour();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        answerPermissions(controller.get(), false);
        // The negative button leads to the app's settings page, checked through the intent's
        // action.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        passTime(100);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Pausing and stopping, then granting, then restarting mirrors a user who leaves for
        // settings and comes back. Only the return can start the SDK here, as no permission result
        // is delivered.
        controller.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        controller.restart().start().resume();
        follow(ZtLoginActivity.class);
    }

    private void channelFour() throws Exception {
        serve(server);
        // Sets the channel id to 4 in the installed package's metadata after the server starts;
        // callers build MainActivity only after this.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putInt("BELNEMEX_CHANNELID", 4);
    }

    @Test
    public void noNetworkShowsTheNetworkDialog() throws Exception {
        serve(server);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every network type as disconnected, so no connection remains for the app to find.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // The dialog is expected during setup itself, before any permission answer.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("网络异常", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void noticeShowsServerImageAndLinkThenLogin() throws Exception {
        // With showWindow on, the server answers with a notice, and the notice screen comes before
        // the login screen.
        serve(server.showWindow(true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerPermissions(main, true);
        ZtGameNotifyActivity notice = follow(ZtGameNotifyActivity.class);
        ImageView image = view(notice, "belnemex_iv_notice");
        // The notice image is downloaded from the server, so its drawable appears only after a few
        // looper runs.
        waitUntil("the notice image", () -> image.getDrawable() != null);
        image.performClick();
        ZtWebViewActivity link = follow(ZtWebViewActivity.class);
        assertEquals("http://www.belnemex.com/notice/index.html", link.getIntent().getStringExtra("url"));
        // Closing the notice finishes it at once, and only then does the login screen start.
        view(notice, "belnemex_iv_notice_close").performClick();
        assertTrue(notice.isFinishing());
        follow(ZtLoginActivity.class);
    }

    @Test
    public void quickStartRegistersShowsAccountSavesScreenAndLoadsGame() throws Exception {
        serve(server);
        File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The gallery may not exist yet; its picture count before the run is compared below.
        int pictures = gallery.exists() ? gallery.list().length : 0;
        ZtLoginActivity login = startToLogin();
        String name = text(login, "et_username");
        String password = text(login, "et_password");
        view(login, "tv_login").performClick();
        // The registration page's button starts its countdown at 3 once the account is shown.
        waitUntil("the registration page", () -> text(login, "tv_regsucc_ok").equals("进入游戏（3）"));
        assertEquals(name, text(login, "belnemex_tv_account"));
        assertEquals(password, text(login, "belnemex_tv_password"));
        // One second of the app's clock takes the countdown from 3 to 2, and signsIn then waits
        // for it to end.
        passTime(1000);
        assertEquals("进入游戏（2）", text(login, "tv_regsucc_ok"));
        signsIn(login, name);

        // Quick start saves exactly one picture of the new account to the public gallery.
        assertEquals(pictures + 1, gallery.list().length);
        MainActivity main = (MainActivity) ZTSDK.getInstance().getContext();
        // The game's WebView is taken as the first child of the root layout.
        WebView web = (WebView) ((FrameLayout) main.findViewById(R.id.rootView)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The game URL carries the session's uid, the account name, app id 1001 and the token as
        // its session id.
        assertTrue(url, url.contains("uid=" + ZtBaseInfo.gSessionObj.getUid() + "&uname=" + name + "&appid=1001&sessionid="
                + ZTSDK.getInstance().getUToken().getToken()));
        // A signed-in game shows the user centre's float icon.
        assertNotNull("float icon", view(main, "belnemex_iv_float_icon"));
    }

    @Test
    public void fastRegEntryRegistersAtOnce() throws Exception {
        serve(server);
        ZtLoginActivity login = startToLogin();
        String offered = text(login, "et_username");
        // The quick-registration entry registers at once, with no further tap, and makes an
        // account other than the one the form offered.
        view(login, "ll_to_fastreg").performClick();
        waitUntil("the registration page", () -> view(login, "ll_reg_succ").getVisibility() == View.VISIBLE);
        assertNotEquals(offered, text(login, "belnemex_tv_account"));
        signsIn(login, text(login, "belnemex_tv_account"));
    }

    @Test
    public void signInWithNameAndPasswordAfterStoppingAutoSignIn() throws Exception {
        serve(server);
        signedIn();
        String name = ZTSDK.getInstance().getUToken().getUsername();
        ZtLoginActivity login = reopenLogin();
        view(login, "btnChangeAccount").performClick();
        // The countdown starts at 3, so four seconds without the screen finishing show that the
        // tap stopped auto sign-in.
        passTime(4000);
        assertFalse("auto sign-in stopped", login.isFinishing());
        assertEquals(name, text(login, "et_username"));
        String password = text(login, "et_password");
        type(login, "et_password", "");
        view(login, "tv_login").performClick();
        // An empty password is refused on the click itself, with no request, so the toast is read
        // at once.
        assertEquals("账号密码不可为空", ShadowToast.getTextOfLatestToast());
        type(login, "et_password", password + "x");
        view(login, "tv_login").performClick();
        // A wrong password goes to the server, and its refusal comes back as a toast that must be
        // waited for.
        toast("账号或密码错误");
        type(login, "et_password", password);
        view(login, "tv_login").performClick();
        signsIn(login, name);
        // Every request to the passport path must have gone over TLS.
        wentOverTls(server, "/user/sdk_passport.php");
    }

    @Test
    public void rememberedAccountSignsInAfterCountdown() throws Exception {
        serve(server);
        signedIn();
        String name = ZTSDK.getInstance().getUToken().getUsername();
        LoginReturn before = ZtBaseInfo.gSessionObj;
        ZtLoginActivity login = reopenLogin();
        assertEquals(name + "欢迎回来", text(login, "tvAutoLogin"));
        // The change-account label counts 3, then 2 a second later. At two seconds the screen is
        // still open, and signsIn waits out the rest.
        assertEquals("切换账号，(3)", text(login, "btnChangeAccount"));
        passTime(1000);
        assertEquals("切换账号，(2)", text(login, "btnChangeAccount"));
        passTime(1000);
        assertFalse(login.isFinishing());
        signsIn(login, name);
        // A new session object shows that the server was asked again, not that the old session was
        // reused.
        assertNotSame(before, ZtBaseInfo.gSessionObj);
    }

    @Test
    public void registerPageCreatesNamedAccountAndSignsIn() throws Exception {
        serve(server);
        ZtLoginActivity login = startToLogin();
        view(login, "ll_to_accountreg").performClick();
        type(login, "et_account_name", "player01");
        view(login, "tv_account_reg").performClick();
        // A name without a password is refused on the click.
        assertEquals("账号密码不可为空", ShadowToast.getTextOfLatestToast());
        type(login, "et_account_password", "secret01");
        view(login, "tv_account_reg").performClick();
        waitUntil("the registration page", () -> "player01".equals(text(login, "belnemex_tv_account")));
        // On success the account-registration form is hidden and the registration page shows the
        // chosen name.
        assertEquals(View.GONE, view(login, "ll_accountreg").getVisibility());
        signsIn(login, "player01");
        wentOverTls(server, "/user/sdk_passport.php");
    }

    /** The account list: newest first, one row per name, a row fills the fields. */
    @Test
    public void rememberedAccountsNewestFirstOncePerName() throws Exception {
        serve(server);
        signedIn();
        String first = ZTSDK.getInstance().getUToken().getUsername();
        ZtLoginActivity login = reopenLogin();
        view(login, "btnChangeAccount").performClick();
        // Stops auto sign-in, then registers a second, named account, so the list holds two names.
        view(login, "ll_to_accountreg").performClick();
        type(login, "et_account_name", "player02");
        type(login, "et_account_password", "secret02");
        view(login, "tv_account_reg").performClick();
        signsIn(login, "player02");

        login = reopenLogin();
        view(login, "btnChangeAccount").performClick();
        view(login, "iv_more_account").performClick();
        ListView list = view(login, "mListView");
        assertEquals(View.VISIBLE, list.getVisibility());
        // Two names give two rows, and player02 is first because it signed in last.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("player02", ((LoginInfo) list.getAdapter().getItem(0)).getU());
        View row = list.getAdapter().getView(1, null, list);
        // Tapping the second row's account field fills the form with the first account's name and
        // password.
        row.findViewById(ResInstance.getInstance().getId("belnemex_history_account")).performClick();
        assertEquals(first, text(login, "et_username"));
        view(login, "tv_login").performClick();
        signsIn(login, first);

        login = reopenLogin();
        assertEquals(first + "欢迎回来", text(login, "tvAutoLogin"));
        view(login, "btnChangeAccount").performClick();
        list = view(login, "mListView");
        // Signing in again as the first account moves it to the top, and the count stays at 2, so
        // a name never gets a second row.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(first, ((LoginInfo) list.getAdapter().getItem(0)).getU());
    }

    /** A phone sign-in remembers the account with its MD5 password: the auto sign-in sends it as type 2. */
    @Test
    public void phoneSignInCreatesAccountAndSignsInAgainWithRememberedHash() throws Exception {
        serve(server);
        ZtLoginActivity login = startToLogin();
        String name = phoneSignIn(server, login, "13800000001");
        // For a phone account the server gives the same value for uid and platform user id.
        assertEquals(ZtBaseInfo.gSessionObj.getUid(), ZtBaseInfo.gSessionObj.getPlatuserid());
        login = reopenLogin();
        // The remembered password is 32 characters, the length of an MD5 hex string, not the typed
        // code.
        assertEquals(32, text(login, "et_password").length());
        // Three seconds let the auto sign-in countdown run out, and the stored hash signs in.
        passTime(3000);
        signsIn(login, name);
    }

    @Test
    public void forgotPasswordResetsThroughBoundPhone() throws Exception {
        serve(server);
        String name = phoneSignIn(server, startToLogin(), "13800000002");
        ZtLoginActivity login = reopenLogin();
        view(login, "btnChangeAccount").performClick();
        view(login, "tv_to_forget").performClick();
        type(login, "et_forget_username", name);
        type(login, "et_forget_phone", "13800000002");
        // A code typed before one is requested is refused, like on the phone page.
        type(login, "et_forget_code", "000000");
        view(login, "te_forget_ok").performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        view(login, "tv_forget_getcode").performClick();
        toast("验证码已发送");
        // The server's code for the bound phone moves the flow to the new-password page.
        type(login, "et_forget_code", server.lastCode("13800000002"));
        view(login, "te_forget_ok").performClick();
        ZtLoginActivity page = login;
        waitUntil("the new password page", () -> view(page, "ll_reset_pwd2").getVisibility() == View.VISIBLE);
        type(login, "et_resetpwd_pwd1", "newpass01");
        type(login, "et_resetpwd_pwd2", "newpass01");
        view(login, "tv_resetpwd_ok").performClick();
        // After the reset the screen returns to the main sign-in page, where the new password must
        // work.
        waitUntil("the sign-in page", () -> view(page, "ll_main").getVisibility() == View.VISIBLE);
        type(login, "et_username", name);
        type(login, "et_password", "newpass01");
        view(login, "tv_login").performClick();
        signsIn(login, name);
        wentOverTls(server, "/user/sdk_passport.php");
    }

    @Test
    public void unverifiedAccountGetsRealNameScreenAtExpiry() throws Exception {
        // The test expects this account to get a 30-second grace period before the real-name
        // screen.
        serve(server.forceLogin(1).graceSeconds(30));
        signedIn();
        // At 20 seconds nothing has started; by 35 seconds the real-name screen must be up.
        passTime(20_000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        passTime(15_000);
        ZtSDKUIActivity realName = follow(ZtSDKUIActivity.class);
        // The screen is opened on fragment 7, and its close icon is shown.
        assertEquals(7, realName.getIntent().getIntExtra("init_fragment", 0));
        waitUntil("the real-name page", () -> view(realName, "belnemex_idCard") != null);
        assertEquals(View.VISIBLE, view(realName, "ivClose").getVisibility());
    }

    @Test
    public void logoutClearsGameAndOpensLoginWithoutAutoSignIn() throws Exception {
        serve(server);
        MainActivity main = signedIn();
        view(main, "belnemex_iv_float_icon").performClick();
        // The float icon opens its menu; the account entry opens the user centre on the account
        // page.
        view(main, "belnemex_tv_float_account").performClick();
        ZtSDKUIActivity centre = follow(ZtSDKUIActivity.class);
        waitUntil("the account page", () -> view(centre, "belnemex_tv_exit") != null);
        view(centre, "belnemex_tv_exit").performClick();
        waitUntil("the close animation", centre::isFinishing);
        // Logging out clears the user token, and the wait ends once it is null.
        waitUntil("the log out", () -> ZTSDK.getInstance().getUToken() == null);
        WebView web = (WebView) ((FrameLayout) main.findViewById(R.id.rootView)).getChildAt(0);
        // The game page is blanked and the background layout is shown again.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.background).getVisibility());
        ZtLoginActivity login = follow(ZtLoginActivity.class);
        // After logout the login screen shows its main page, not the auto sign-in countdown.
        assertEquals(View.GONE, view(login, "llAutoLogin").getVisibility());
        assertEquals(View.VISIBLE, view(login, "ll_main").getVisibility());
    }

    @Test
    public void backKeyAsksToConfirmExit() throws Exception {
        serve(server);
        startToLogin();
        MainActivity main = (MainActivity) ZTSDK.getInstance().getContext();
        // The back key is sent to MainActivity even though the login screen is still open over it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出确认", shadowOf(dialog).getTitle());
        // The negative button only closes the dialog; the activity must not be finishing
        // afterwards.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil("the dialog to close", () -> !dialog.isShowing());
        assertFalse(main.isFinishing());
    }
}
