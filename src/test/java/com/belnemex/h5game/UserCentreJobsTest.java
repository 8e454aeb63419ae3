/*
 * Exercises the user centre reached through the float icon that MainActivity shows after sign-in:
 * its account, gift, service and news pages, password change, phone binding, real-name checks and
 * age levels. @Before signs in with the fresh account the login screen offers and keeps its name
 * and password, and @After stops the server. Pages open by tapping the float icon and then a menu
 * entry. Fragments, dialogs and server replies appear only as the looper runs, so checks wait on
 * them through waitUntil. Small helpers find views by resource name through ResInstance, read and
 * set text, and read the clipboard.
 */
package com.belnemex.h5game;

import static com.belnemex.h5game.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.gamesdk.activity.HomeContentLayout;
import com.belnemex.gamesdk.activity.ZtLoginActivity;
import com.belnemex.gamesdk.activity.ZtSDKUIActivity;
import com.belnemex.gamesdk.activity.ZtWebViewActivity;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.gamesdk.utils.Constants;
import com.belnemex.gamesdk.utils.ResInstance;
import com.belnemex.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCentreJobsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own server and no accounts
     * or read news carry over between tests.
     */
    private final PlatformServer server = new PlatformServer();
    /**
     * The activity that holds the float icon; open() and the icon checks look views up in its
     * tree.
     */
    private MainActivity main;
    /**
     * Kept from the registration form so tests can check the displayed name and give the old
     * password when changing it.
     */
    private String uname, password;

    /** Quick start as in signedIn(), keeping the password that the registration page shows. */
    @Before
    public void signIn() throws Exception {
        serve(server);
        ZtLoginActivity login = startToLogin();
        uname = text(view(login, "et_username"));
        password = text(view(login, "et_password"));
        // Signing in with the prefilled account; the login activity finishing is the sign-in
        // signal waited for below.
        click(login, "tv_login");
        waitUntil("the game", login::isFinishing);
        // The float icon lives in this activity, taken from the SDK's context after sign-in.
        main = (MainActivity) ZTSDK.getInstance().getContext();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Job 11: the float icon's entries open pages 0, 1, 2, 8; marked for unread news; gone on log out and on ztOnDestroy. */
    @Test
    public void floatIconOpensPagesIsMarkedForNewsAndGoesOnLogoutAndDestroy() throws Exception {
        // A fresh account has the news unread, so the icon starts as the news variant. Comparing
        // ConstantState compares the drawable resource, since each lookup gives a new Drawable
        // object.
        assertEquals(drawable("belnemex_float_icon_news"), iconDrawable());
        // Each pair is a float-menu entry and a view only its page shows: account, gift, service
        // and news.
        String[][] pages = {{"belnemex_tv_float_account", "belnemex_tv_exit"}, {"belnemex_tv_float_gift", "belnemex_rbtn_gift_allgift"},
                {"belnemex_tv_float_kefu", "tvCopyQQ"}, {"belnemex_tv_float_news", "belnemex_news_tips"}};
        for (String[] page : pages) {
            ZtSDKUIActivity ui = open(page[0]);
            shown(ui, page[1]);
            click(ui, "ivClose");
            // Waiting for finishing lets the page close fully before the next entry starts another
            // ZtSDKUIActivity.
            waitUntil("the close animation", ui::isFinishing);
        }
        // Logging out from the account page must remove the icon at once; it is checked right
        // after the click with no wait.
        click(open("belnemex_tv_float_account"), "belnemex_tv_exit");
        assertNull(view(main, "belnemex_iv_float_icon"));

        // Logging out leads to the login screen, where tv_login signs in again and the icon
        // returns.
        ZtLoginActivity login = follow(ZtLoginActivity.class);
        click(login, "tv_login");
        waitUntil("sign-in", login::isFinishing);
        assertNotNull(view(main, "belnemex_iv_float_icon"));
        // callActivityOnDestroy runs onDestroy directly, without finishing main, so the icon's
        // absence can be asserted immediately after.
        new Instrumentation().callActivityOnDestroy(main);
        assertNull(view(main, "belnemex_iv_float_icon"));
    }

    /** Job 12: the account page's user name and the state of its phone and real-name rows. */
    @Test
    public void accountPageShowsNameUnboundPhoneAndRealNameState() throws Exception {
        ZtSDKUIActivity ui = open("belnemex_tv_float_account");
        // The name row reads the 用户名： prefix followed by the name kept in @Before.
        assertEquals("用户名：" + uname, text(shown(ui, "tvUserName")));
        assertEquals("绑定手机", text(view(ui, "belnemex_tv_bindphone")));
        assertEquals("实名认证", text(view(ui, "belnemex_tv_id_card")));
        click(ui, "ivClose");

        // With the session object cleared, the name row falls back to the plain title 账户 while the
        // phone row still offers binding.
        ZtBaseInfo.gSessionObj = null; // as in a user centre restored after the process restarted
        ui = open("belnemex_tv_float_account");
        assertEquals("账户", text(shown(ui, "tvUserName")));
        assertEquals("绑定手机", text(view(ui, "belnemex_tv_bindphone")));
    }

    /** Job 13: a mismatched confirmation is refused; the change holds at the server and the login screen remembers it. */
    @Test
    public void changePasswordChecksChangesAtServerAndRemembersIt() throws Exception {
        ZtSDKUIActivity ui = open("belnemex_tv_float_account");
        click(shown(ui, "belnemex_tv_change_password"));
        // The old password is the one the registration page showed in @Before.
        type(shown(ui, "belnemex_changepwd_old_pwd"), password);
        type(view(ui, "belnemex_changepwd_new_pwd"), "newpass123");
        // The confirmation differs from the new password in its last digit. The page refuses with
        // a toast before sending anything, so the toast can be read at once.
        type(view(ui, "belnemex_changepwd_confirm_pwd"), "newpass124");
        click(ui, "belnemex_tv_ok");
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        type(view(ui, "belnemex_changepwd_confirm_pwd"), "newpass123");
        click(ui, "belnemex_tv_ok");
        toast("修改密码成功");
        // The access log holds only method and URL, so this shows the new password is not sent in
        // a query string.
        assertFalse("passwords stay out of request lines", server.accessLog().toString().contains("newpass123"));
        // Logging out returns to the login screen, which must then offer the changed password.
        click(shown(ui, "belnemex_tv_exit"));

        ZtLoginActivity login = follow(ZtLoginActivity.class);
        assertEquals("newpass123", text(view(login, "et_password")));
        click(login, "tv_login");
        // Only a sign-in that the server accepts finishes the login screen, so this shows the new
        // password is the one the server now checks.
        waitUntil("sign-in with the new password", login::isFinishing);
    }

    /** Job 14: no number is refused; code and bind; the account page masks the number and its row no longer opens binding. */
    @Test
    public void bindPhoneSendsCodeBindsAndAccountPageShowsMaskedNumber() throws Exception {
        ZtSDKUIActivity ui = open("belnemex_tv_float_account");
        click(shown(ui, "belnemex_tv_bindphone"));
        // Pressing send with the phone field empty must be refused on the page with a toast.
        click(shown(ui, "belnemex_bindingphone_phone_Btn"));
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(view(ui, "belnemex_bindingphone_phone_edit"), "13812345678");
        click(ui, "belnemex_bindingphone_phone_Btn");
        toast("验证码已发送");
        // lastCode is the code the server recorded for this number, the one a user would receive
        // by text message.
        type(view(ui, "belnemex_bindingphone_code_edit"), server.lastCode("13812345678"));
        click(ui, "belnemex_bindingphone_code_btn");
        toast("绑定成功");
        TextView bound = shown(ui, "belnemex_tv_bindphone");
        // Only the last four digits stay visible: 13812345678 shows as ****5678.
        assertEquals("绑定手机（****5678）", text(bound));
        click(bound);
        passTime(100);
        // After the tap and 100 ms of looper time, the binding page's phone field must be absent,
        // so the row no longer opens binding.
        assertNull(view(ui, "belnemex_bindingphone_phone_edit"));
    }

    /** Job 15: a 17-character ID is refused; the server's age level shows on the account page and the listener hears it. */
    @Test
    public void realNameChecksLengthSetsAgeLevelShownAndHeard() throws Exception {
        ZtSDKUIActivity ui = open("belnemex_tv_float_account");
        click(shown(ui, "belnemex_tv_id_card"));
        type(shown(ui, "belnemex_realname_edit"), "张三");
        // Seventeen digits, one short of 18, trips the page's length check before any request.
        type(view(ui, "belnemex_idCard"), "11010119900101123");
        click(ui, "belnemex_tv_ok");
        assertEquals("请输入18位身份证号码", ShadowToast.getTextOfLatestToast());
        // Characters 7 to 14 are the birth date 19900101, so the holder is over 18 and the
        // expected level is 4 (大于18岁).
        type(view(ui, "belnemex_idCard"), "110101199001011234");
        // Clearing the log first means the line matched below can only come from this submission.
        ShadowLog.clear();
        click(ui, "belnemex_tv_ok");
        toast("实名认证成功");
        assertEquals("实名认证（大于18岁）", text(shown(ui, "belnemex_tv_id_card")));
        // A line under the belnemex tag with ageLevel=4 and code=0 shows the result reached the
        // game's listener.
        assertTrue(ShadowLog.getLogsForTag("belnemex").stream().anyMatch(l -> l.msg.equals("identification ageLevel=4 code=0")));
    }

    /** Job 16: claim from a row (then had), copy, a run-out gift's server message, the had list, the detail's code pop-up. */
    @Test
    public void giftsListClaimCopyRunOutAndHadCodeInDetail() throws Exception {
        ZtSDKUIActivity ui = open("belnemex_tv_float_gift");
        ListView list = shown(ui, "belnemex_listview_fragment_gift");
        // The list is ready once it has three rows, one for each gift offered.
        waitUntil("gift rows", () -> list.getChildCount() == 3);
        click(row(list, 0, "belnemex_tv_gift_item_get"));
        // Claiming opens a pop-up, found as the application's latest PopupWindow. Its code field
        // fills once the server answers with an XS- code.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView code = pop.getContentView().findViewById(id("belnemex_tv_gift_code"));
        waitUntil("the claimed code", () -> text(code).startsWith("XS-"));
        String claimed = text(code);
        pop.getContentView().findViewById(id("belnemex_tv_gift_code_copy")).performClick();
        // Copy must put exactly the claimed code on the clipboard.
        assertEquals(claimed, clipboard());
        pop.getContentView().findViewById(id("belnemex_tv_gift_code_close")).performClick();
        passTime(100);
        // After the pop-up closes and the looper runs, the first row's button must read 已领取.
        assertEquals("已领取", text(row(list, 0, "belnemex_tv_gift_item_get")));
        // Row 2's gift has no codes left, so claiming it gets the server's run-out message as a
        // toast.
        click(row(list, 2, "belnemex_tv_gift_item_get"));
        toast("礼包已领完");

        click(ui, "belnemex_rbtn_gift_alreadygift");
        // The same ListView shows the had list after the tab switch. It has one row because only
        // the first gift was claimed, and isShown keeps the wait from passing on the old rows.
        waitUntil("the had list", () -> list.isShown() && list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("新手礼包", text(shown(ui, "belnemex_tv_gift_name_detail")));
        click(ui, "belnemex_btn_lookforgamecode");
        PopupWindow detailPop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The detail page must open its own pop-up, not reuse the one left from claiming.
        assertNotSame(pop, detailPop);
        assertEquals(claimed, text(detailPop.getContentView().findViewById(id("belnemex_tv_gift_code"))));
    }

    /** Job 17: server values and flags, the call dialog, copy QQ / WeChat with their dialogs, the online page with the user name. */
    @Test
    public void serviceShowsServerValuesHidesRowsCallsCopiesAndOpensOnlinePage() throws Exception {
        ZtSDKUIActivity ui = open("belnemex_tv_float_kefu");
        TextView phone = shown(ui, "tvKefuPhone");
        // The phone row fills only when the service info arrives, so the wait is on its exact
        // text.
        waitUntil("service info", () -> text(phone).equals("电话：400-800-1234"));
        assertEquals("  QQ ：800012345", text(view(ui, "tvKefuQQ")));
        // The online-service row stays hidden while the server's kf flag is off, until showService
        // turns it on below.
        assertEquals(View.GONE, view(ui, "rl_kf").getVisibility());
        click(ui, "belnemex_tv_call");
        confirm(ui, "访问客服电话");
        // Confirming the call dialog starts a dial intent with a tel: URI of the server's number;
        // getNextStartedActivity reads it without any dialer.
        assertEquals("tel:400-800-1234", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(ui, "tvCopyQQ");
        // The QQ number is copied on the tap itself, before its dialog is confirmed.
        assertEquals("800012345", clipboard());
        confirm(ui, "复制QQ号");
        // Confirming opens the plain QQ chat link for number 800012345.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(ui, "tvCopyWechat");
        assertEquals("belnemex_game", clipboard());
        confirm(ui, "复制微信公众号");
        // No WeChat app is installed under Robolectric, so confirming ends in the install-check
        // toast.
        toast("请检查是否安装微信");
        click(ui, "ivClose");

        // The flag is turned on before reopening, so the new page must read the flags again and
        // show the online row.
        server.showService("kf", true);
        ui = open("belnemex_tv_float_kefu");
        TextView online = shown(ui, "tvOnline");
        click(online);
        ZtWebViewActivity web = follow(ZtWebViewActivity.class);
        String url = web.getIntent().getStringExtra("url");
        // The chat address ends with the signed-in user name; the URL is the failure message so a
        // mismatch shows what was built.
        assertTrue(url, url.startsWith("http://www.belnemex.com/kf/chat.php?name=") && url.endsWith(uname));
        wentOverTls(server, "/api/kf.php");
    }

    /** Job 18: the news with its link; "已读" marks it read at the server, closes the page and unmarks the icon; then none. */
    @Test
    public void newsShowsLinkReadMarksServerClosesAndUnmarksIcon() throws Exception {
        ZtSDKUIActivity ui = open("belnemex_tv_float_news");
        TextView tips = shown(ui, "belnemex_news_tips");
        assertEquals("系统公告", text(view(ui, "tvUserName")));
        // The news text carries ### marks; the page shows it with exactly one link to the news
        // page.
        URLSpan[] links = ((Spanned) tips.getText()).getSpans(0, tips.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("http://www.belnemex.com/news/1.html", links[0].getURL());
        assertTrue(text(tips).contains("活动页面"));
        // 已读 reports the news read at the server and closes the page; isRead then confirms the
        // server stored it for this user.
        click(ui, "belnemex_tv_ok");
        waitUntil("the page to close", ui::isFinishing);
        assertTrue(server.isRead(uname, "1"));
        // With nothing unread, the icon goes back to the plain drawable.
        assertEquals(drawable("belnemex_float_icon"), iconDrawable());

        ui = open("belnemex_tv_float_news");
        assertEquals("暂时没有消息", text(shown(ui, "belnemex_news_tips")));
        // With the only news read, the page shows 暂时没有消息 and hides the 已读 button.
        assertFalse(view(ui, "belnemex_tv_ok").isShown());
    }

    /** The age level rises exactly on the 8th, 16th and 18th birthday, as the account page shows it. */
    @Test
    public void ageLevelsChangeExactlyOnBirthdays() throws Exception {
        LocalDate today = LocalDate.now();
        // Each pair is a birthday age and the level it starts. A birth exactly that many years ago
        // must give the level, and one day later the level below. For 18, today minus 18 years
        // gives 4 and one day later gives 3.
        int[][] edges = {{8, 2}, {16, 3}, {18, 4}};
        for (int[] edge : edges) {
            LocalDate birthday = today.minusYears(edge[0]);
            assertEquals(edge[1], realName(birthday));
            assertEquals(edge[1] - 1, realName(birthday.plusDays(1)));
        }
    }

    /** Each ### triple in a news text becomes a link, again for a second link. */
    @Test
    public void newsRewritesEveryThreeMarksToALink() throws Exception {
        // Each three ### marks split text, URL and link text. Here 甲, 乙 and 丙 stay plain, while 一
        // and 二 link to a.example/1 and a.example/2, so the shown text is 甲一乙二丙. Setting
        // NEWS_CONTENT before opening makes the page show this text.
        Constants.NEWS_CONTENT = "甲###http://a.example/1###一###乙###http://a.example/2###二###丙";
        TextView tips = shown(open("belnemex_tv_float_news"), "belnemex_news_tips");
        assertEquals("甲一乙二丙", text(tips));
        Spanned shown = (Spanned) tips.getText();
        URLSpan[] links = shown.getSpans(0, shown.length(), URLSpan.class);
        assertEquals(2, links.length);
        assertEquals("http://a.example/1", links[0].getURL());
        // The span must cover exactly the link text 一, not the marks or the URL.
        assertEquals("一", shown.subSequence(shown.getSpanStart(links[0]), shown.getSpanEnd(links[0])).toString());
        assertEquals("http://a.example/2", links[1].getURL());
        assertEquals("二", shown.subSequence(shown.getSpanStart(links[1]), shown.getSpanEnd(links[1])).toString());
    }

    /** Real-name on the user centre's real-name page for a birth date; answers the age level that the account page then shows. */
    private int realName(LocalDate birth) throws Exception {
        // Opens the user centre directly on the ID-card fragment, without the float icon, with
        // main as the starting context.
        Intent intent = new Intent(main, ZtSDKUIActivity.class).putExtra("init_fragment", HomeContentLayout.FRAGMENT_ID_CARD);
        ZtSDKUIActivity ui = Robolectric.buildActivity(ZtSDKUIActivity.class, intent).setup().get();
        type(shown(ui, "belnemex_realname_edit"), "李四");
        // The birth date goes in as yyyyMMdd between six leading and four trailing digits, making
        // an 18-character ID.
        type(view(ui, "belnemex_idCard"), "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "1234");
        click(ui, "belnemex_tv_ok");
        TextView state = shown(ui, "belnemex_tv_id_card");
        String[] levels = {"小于8岁", "8-15岁", "16-17岁", "大于18岁"};
        // Maps the row text back to a level by its place in levels, so 实名认证（8-15岁） gives 2; any
        // other text fails with that text as the message.
        for (int level = 1; level <= 4; level++) {
            if (text(state).equals("实名认证（" + levels[level - 1] + "）")) {
                return level;
            }
        }
        throw new AssertionError(text(state));
    }

    /**
     * Taps the float icon to show its menu, then the entry, and returns the ZtSDKUIActivity that
     * starts.
     */
    private ZtSDKUIActivity open(String entry) throws InterruptedException {
        click(main, "belnemex_iv_float_icon");
        click(main, entry);
        return follow(ZtSDKUIActivity.class);
    }

    /** The view once it shows (a fragment's views appear when the looper runs). */
    private static <V extends View> V shown(Activity activity, String id) throws InterruptedException {
        // view() gives null until the fragment has inflated the view, so null is checked before
        // isShown.
        waitUntil(id, () -> view(activity, id) != null && view(activity, id).isShown());
        return view(activity, id);
    }

    /** Confirms the dialog fragment with that title. */
    private static void confirm(Activity activity, String title) throws InterruptedException {
        // A one-element array lets the lambda hand back the fragment it found, since lambdas
        // capture only effectively final locals.
        DialogFragment[] dialog = new DialogFragment[1];
        // Waits until the fragment tagged dialog exists, has its view and shows this title, so an
        // earlier dialog under the same tag is not confirmed by mistake.
        waitUntil(title, () -> (dialog[0] = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")) != null
                && dialog[0].getView() != null && title.equals(text(dialog[0].getView().findViewById(id("belnemex_tv_dialog_title")))));
        dialog[0].getView().findViewById(id("belnemex_tv_dialog_confirm")).performClick();
    }

    private static View row(ListView list, int position, String id) {
        // getChildAt counts only rows currently laid out, so the position must be a visible row,
        // or the lookup throws on null.
        return list.getChildAt(position).findViewById(id(id));
    }

    private Drawable.ConstantState iconDrawable() {
        // Comparing ConstantState compares the drawable resource rather than the Drawable object,
        // which differs on each load.
        return ((ImageView) view(main, "belnemex_iv_float_icon")).getDrawable().getConstantState();
    }

    private Drawable.ConstantState drawable(String name) {
        // Resolves the name to a resource id through ResInstance and loads it through main, giving
        // a state comparable with iconDrawable().
        return main.getDrawable(ResInstance.getInstance().getDrawable(name)).getConstantState();
    }

    private static int id(String name) {
        return ResInstance.getInstance().getId(name);
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // String.valueOf turns an empty clipboard's null text into the string null rather than
        // throwing.
        return String.valueOf(cm.getText());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void type(View view, String text) {
        ((TextView) view).setText(text);
    }

    private static void click(View view) {
        view.performClick();
    }

    private static void click(Activity activity, String id) {
        // Throws NullPointerException when no view with that name is in the activity's tree.
        view(activity, id).performClick();
    }
}
