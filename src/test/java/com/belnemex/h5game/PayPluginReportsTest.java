/*
 * Drives the pay screen and the plug-in adapter end to end under Robolectric, against a platform
 * server started before each test and stopped after it. Each test acts as a user would. The
 * harness follows each started activity and runs the main looper. Outcomes are read from log
 * lines: the "belnemex" tag carries pay results and plug-in init codes, while "GameReportHelper"
 * and "TurboAgent" carry report events. The tests expect which report tag fills to follow the
 * manifest's BELNEMEX_SDK_PLATFORM value, which setPlatform rewrites in the middle of a test.
 */
package com.belnemex.h5game;

import static com.belnemex.h5game.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.ZTUserExtraData;
import com.belnemex.gamesdk.ZtPayParams;
import com.belnemex.gamesdk.ZtPlatform;
import com.belnemex.gamesdk.activity.ZtLoginActivity;
import com.belnemex.gamesdk.activity.ZtSDKUIActivity;
import com.belnemex.gamesdk.activity.ZtWebViewActivity;
import com.belnemex.platform.PlatformServer;
import com.zt.sdk.SDKUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayPluginReportsTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own server and
     * none of its settings or paid orders carry over.
     */
    private final PlatformServer server = new PlatformServer();

    @Before
    public void startServer() throws Exception {
        // serve also installs the server as the proxy, so the SDK's requests reach it instead of
        // the network.
        serve(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void payGoesThroughRealNameToTheServerPageAndClosingChecksTheOrder() throws Exception {
        // With this server setting, the test expects choosing a pay method to open the real-name
        // page before the pay page.
        server.forcePay(1);
        MainActivity game = signedIn();
        // Order id, price in yuan and product name; the pay screen's two labels and the pay URL
        // below are built from these values.
        ZtPayParams order = new ZtPayParams("A1001", 6, "钻石×60");
        ZtPlatform.getInstance().ztPay(game, order);
        ActivityController<ZtSDKUIActivity> payScreen = followController(ZtSDKUIActivity.class);
        ZtSDKUIActivity pay = payScreen.get();
        assertEquals("商品：钻石×60", text(pay, "belnemex_tv_pay_product"));
        assertEquals("金额：6元", text(pay, "belnemex_tv_pay_price"));

        view(pay, "belnemex_tv_pay_alipay").performClick();
        // The real-name fragment loads after the click, so its ID-card field is polled for rather
        // than looked up at once.
        waitUntil("the real-name page", () -> view(pay, "belnemex_idCard") != null);
        ((TextView) view(pay, "belnemex_realname_edit")).setText("张三");
        ((TextView) view(pay, "belnemex_idCard")).setText("110101199003071234");
        view(pay, "belnemex_tv_ok").performClick();
        ZtWebViewActivity web = follow(ZtWebViewActivity.class);
        String url = shadowOf((WebView) view(web, "belnemex_webview")).getLastLoadedUrl();
        // The web page's URL carries the order id, the chosen method and the price from the
        // ZtPayParams above.
        assertTrue(url, url.contains("/pay/pay.php?order=A1001&pay_method=alipay&price=6"));
        view(web, "belnemex_tv_webview_close").performClick();

        // Closing the pay screen makes the SDK ask the server about the order; the order is still
        // unpaid, so result 11 is logged and no purchase report may appear.
        close(payScreen);
        waitUntil("the unpaid result", () -> logs("belnemex").contains("pay result 11"));
        assertFalse(logs("GameReportHelper").toString().contains("onEventPurchase"));

        // Once the server holds the order as paid, reopening and closing the pay screen gives
        // result 10, and the purchase report then carries the amount 6.
        server.markPaid("A1001");
        ZtPlatform.getInstance().ztPay(game, order);
        close(followController(ZtSDKUIActivity.class));
        waitUntil("the paid result", () -> logs("belnemex").contains("pay result 10"));
        List<String> reports = logs("GameReportHelper");
        // Compared as one exact message, so any change to the report's fields or their order fails
        // here.
        assertTrue(reports.toString(), reports.contains("onEventPurchase game null null 1 null null true 6"));
    }

    @Test
    public void pluginSignsInThroughTheLoginScreenAndOut() throws Exception {
        SDKUser user = plugin();
        String name = signInThroughPlugin(user);
        assertEquals(name, ZTSDK.getInstance().getUToken().getUsername());
        user.logout();
        waitUntil("the sign-out", () -> ZTSDK.getInstance().getUToken() == null);
        // After logout the float icon is looked up by name on the SDK's context and must be gone.
        assertNull("the user centre's icon", view(ZTSDK.getInstance().getContext(), "belnemex_iv_float_icon"));
        assertTrue(user.isSupportMethod("login") && user.isSupportMethod("logout") && user.isSupportMethod("submitExtraData"));
        // The plug-in claims login, logout and extra-data calls only; pay and exit are left to the
        // game.
        assertFalse(user.isSupportMethod("pay") || user.isSupportMethod("exit"));
    }

    @Test
    public void reportsGoToThePlatformThatTheManifestNames() throws Exception {
        SDKUser user = plugin();
        signInThroughPlugin(user);
        submitRoles(user);
        user.logout();
        user.login();
        follow(ZtLoginActivity.class);
        waitUntil("the remembered account's sign-in", () -> ZTSDK.getInstance().getUToken() != null);
        // Under the default platform the role submissions yield only two reports, create-role and
        // level-up, and the remembered account's second sign-in reports a login rather than a
        // register.
        assertEquals(List.of("onEventRegister account_reg true", "onEventCreateGameRole 勇者", "onEventUpdateLevel 12",
                "onEventLogin account true"), logs("GameReportHelper"));
        assertEquals(List.of(), logs("TurboAgent"));

        // Clears every tag's log, so both lists checked in the second half start empty.
        ShadowLog.reset();
        setPlatform(2);
        user.logout();
        user.login();
        ActivityController<ZtLoginActivity> login = followController(ZtLoginActivity.class);
        // Stopping the remembered account's auto sign-in and then taking the quick-registration
        // entry creates a new account, which gives the onRegister event.
        view(login.get(), "btnChangeAccount").performClick();
        view(login.get(), "ll_to_fastreg").performClick();
        waitUntil("the registration page to close", login.get()::isFinishing);
        // Pausing the login screen by hand gives the onPagePause event that the expected list
        // places right after onRegister.
        login.pause();
        submitRoles(user);
        server.markPaid("A1002");
        ZtPlatform.getInstance().ztPay(ZTSDK.getInstance().getContext(), new ZtPayParams("A1002", 6, "钻石×60"));
        close(followController(ZtSDKUIActivity.class));
        waitUntil("the paid result", () -> logs("belnemex").contains("pay result 10"));
        assertEquals(List.of("onPageResume ZtLoginActivity", "onRegister", "onPagePause ZtLoginActivity", "onGameCreateRole 勇者",
                "onGameUpgradeRole 12", "onPageResume ZtSDKUIActivity", "onPagePause ZtSDKUIActivity", "onPay 6"),
                logs("TurboAgent"));
        assertEquals(List.of(), logs("GameReportHelper"));
    }

    /** A game on the framework: its host hands the SDK its activity, then creates the plug-in. */
    private static SDKUser plugin() throws InterruptedException {
        // A bare Activity plays the game host here, so MainActivity and its permission flow are
        // never involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZTSDK.getInstance().setContext(activity);
        SDKUser user = new SDKUser(activity);
        // The plug-in reports its start-up by log line; code 0 is the one the tests wait for
        // before calling login.
        waitUntil("the SDK's init", () -> logs("belnemex").contains("plugin init 0"));
        return user;
    }

    /** Quick start on the login screen that login() opens, up to the game; answers the fresh account's name. */
    private static String signInThroughPlugin(SDKUser user) throws InterruptedException {
        user.login();
        ZtLoginActivity login = follow(ZtLoginActivity.class);
        waitUntil("fastreg", () -> !text(login, "et_username").isEmpty());
        String name = text(login, "et_username");
        view(login, "tv_login").performClick();
        waitUntil("the registration page to close", login::isFinishing);
        return name;
    }

    private static void submitRoles(SDKUser user) {
        // Data types 2, 3 and 4 are each sent with the same role name and level, so each report
        // event can be matched by text.
        for (int type : new int[]{2, 3, 4}) {
            ZTUserExtraData data = new ZTUserExtraData();
            data.setDataType(type);
            data.setRoleName("勇者");
            data.setRoleLevel("12");
            user.submitExtraData(data);
        }
    }

    /** The close icon, then the system ends the screen that its close animation finished. */
    private static void close(ActivityController<ZtSDKUIActivity> screen) throws InterruptedException {
        // The click only starts the close animation; isFinishing turns true once it ends.
        // Robolectric keeps a finishing activity alive, so the controller drives pause, stop and
        // destroy, and the pay result is only awaited after this.
        view(screen.get(), "ivClose").performClick();
        waitUntil("the close animation", screen.get()::isFinishing);
        screen.pause().stop().destroy();
    }

    /** BELNEMEX_SDK_PLATFORM in the installed manifest, read again as at the application's start. */
    private static void setPlatform(int platform) {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the installed package's metadata in place. Calling onCreate again makes the
        // application read the new value, as it would on a fresh launch.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("BELNEMEX_SDK_PLATFORM", platform);
        app.onCreate();
    }

    private static List<String> logs(String tag) {
        // Only the message text is kept, in logging order, so tests can compare whole lists and
        // look for single lines.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
