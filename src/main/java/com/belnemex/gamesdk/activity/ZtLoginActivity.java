/*
 * Runs the SDK's login screen. One activity holds several panels: account login, phone code login,
 * account registration, password recovery, password reset, registration success and an auto-login
 * banner, and it moves between them by changing their visibility. On start it loads saved accounts
 * and then does one of three things: counts down to an automatic login, fills and shows the login
 * panel, or asks the server for a generated account. Each action posts a signed form. On success
 * the login paths store the reply in ZtBaseInfo.gSessionObj, notify ZtCallBackListener, start the
 * float view and may schedule the identity screen. Clicks, timers and network callbacks share the
 * activity's fields, so flags such as isAutoReg, isCodeSent and sessionid decide what a later
 * click sends.
 */
package com.belnemex.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.GameReportHelper;
import com.kwai.monitor.log.TurboAgent;
import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.utils.ZTHttpUtils;
import com.belnemex.gamesdk.ZtApp;
import com.belnemex.gamesdk.ZtCallBackListener;
import com.belnemex.gamesdk.ZtLoginControl;
import com.belnemex.gamesdk.base.CommonFunctionUtils;
import com.belnemex.gamesdk.event.LoginEvent;
import de.greenrobot.event.EventBus;
import com.belnemex.gamesdk.floatView.ZtFloatView;
import com.belnemex.gamesdk.net.http.CallBackAdapter;
import com.belnemex.gamesdk.net.http.StringCallback;
import com.belnemex.gamesdk.net.http.ZtHttpUtils;
import com.belnemex.gamesdk.net.model.CommenHttpResult;
import com.belnemex.gamesdk.net.model.LoginInfo;
import com.belnemex.gamesdk.net.model.LoginReturn;
import com.belnemex.gamesdk.net.service.BaseService;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.gamesdk.net.utilss.MD5;
import com.belnemex.gamesdk.net.utilss.json.JsonUtility;
import com.belnemex.gamesdk.net.utilss.reflection.ReflectionUtils;
import com.belnemex.gamesdk.statistics.util.ToastUtils;
import com.belnemex.gamesdk.utils.ImageUtils;
import com.belnemex.gamesdk.utils.ResInstance;
import com.belnemex.gamesdk.utils.ZtUtils;
import com.belnemex.gamesdk.widget.ZtLoadingDialog;
import com.belnemex.mobile.ZtAPI;
import com.belnemex.statistics.entity.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *      desc   : 登录界面
 * </pre>
 */


public class ZtLoginActivity extends Activity implements View.OnClickListener {

    /**
     * Panels and entry links of the layout. Which panel is visible is the whole screen state, and
     * onClick moves between panels by setting one to GONE and another to VISIBLE.
     */
    private LinearLayout ll_phone, ll_to_fastreg, ll_main, ll_to_accountreg, ll_to_phone;

    private ImageView iv_close_act, iv_phone_back, iv_accountreg_back, iv_more_account, iv_forgetpwd_back, iv_reset2_back;
    private TextView tv_login;
    private EditText et_username, et_password;

    private EditText et_phonereg_phone, et_phonereg_code;
    /**
     * Reply to the phone code request. phoneLoginOrReg sends its session id back with the typed
     * code, and while this is null or has no session id the phone login button only shows a toast.
     */
    private CommenHttpResult commenHttpResult;
    private TextView tv_phonereg_getcode, tv_phone_reg;

    private LinearLayout ll_accountreg;
    private EditText et_account_name, et_account_password;
    private TextView tv_account_reg;

    private TextView tv_to_forget;
    private LinearLayout ll_forget_password;
    private EditText et_forget_username, et_forget_phone, et_forget_code;
    private TextView te_forget_ok, tv_forget_getcode;
    private TextView tv_forget_kf;
    /**
     * Session id from the password recovery replies. toFindPwd sets it, reSetPwd replaces it with
     * the id returned after the code check, and changePwd sends that id, so the three requests
     * must run in this order.
     */
    private String sessionid;

    private LinearLayout ll_reset_pwd2;
    private TextView tv_resetpwd_ok;
    private EditText et_resetpwd_pwd1, et_resetpwd_pwd2;

    /**
     * Account shown in the login fields. The history list marks the row whose username equals this
     * one, and the auto-login countdown logs in with its name and password.
     */
    private LoginInfo currentInfo;

    private ListView mListView;
    /**
     * Saved accounts as loaded by getHistoryAccount, reversed so the last stored entry comes
     * first. The drop-down adapter reads this list directly on every call.
     */
    private List<LoginInfo> mList;

    /**
     * True from a phone code request until its 30 second countdown ends or the request fails.
     * While it is true a second request is blocked, and clearing it stops the countdown on its
     * next tick.
     */
    private boolean isCodeSent = false;

    private LinearLayout ll_reg_succ;
    private TextView tv_regsucc_ok;
    private TextView belnemex_tv_account, belnemex_tv_password, tv_reg_tip;

    /**
     * Handler that drives the registration success countdown. The countdown runnable reads this
     * field each time it ticks.
     */
    private Handler mHandler;

    /**
     * Set as soon as fastreg runs. Together with autoRegUsername it makes the login button
     * register the generated account instead of logging in.
     */
    private boolean isAutoReg = false;
    /**
     * True only after the fast registration link is tapped. In that case the fastreg reply is
     * registered at once instead of being placed in the login fields.
     */
    private boolean from_user_fastreg = false;

    /**
     * Username returned by the last automatic fastreg. The login button compares the typed name
     * with it.
     */
    private String autoRegUsername = "";

    private Button btnChangeAccount;

    private LinearLayout llAutoLogin;
    private TextView tvAutoLogin;

    /**
     * Seconds left before the automatic login. It is reset to 3 when the countdown starts and when
     * it is cancelled.
     */
    private int autoLoginTime = 3;
    /**
     * The auto-login countdown keeps ticking only while this is true. The change account button
     * clears it to stop the countdown before it reaches zero.
     */
    private boolean isAutoLogin = false;

    /**
     * One-second tick of the registration success countdown. It is kept in a field so the tick can
     * remove itself from mHandler.
     */
    private Runnable runnable;
    /**
     * Seconds left before the registration success panel enters the game by itself. Setting it to
     * 0 makes the next tick stop the countdown without clicking.
     */
    private int enterGameTime = 3;

    /**
     * Initialises the resource lookup first, because every layout and view id in this class is
     * resolved by name through ResInstance. The title bar and full screen flags are set before
     * setContentView, since Android only accepts window features requested before the content view
     * is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化资源工具类
        ResInstance.init(getApplicationContext());
        // Must stay ahead of setContentView below, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResInstance.getInstance().getLayout("belnemex_login"));
        ZtUtils.initQQParam(this);
        initUI();

    }

    /**
     * UI初始化
     */
    private void initUI() {
        // Registers for login events before any view work, then binds views and picks the starting
        // panel. If no saved account has both a name and a password, it shows the login panel and
        // requests a generated account. A saved account with the auto-login flag starts a three
        // second countdown. Any other saved account fills the fields and shows the login panel.
        initEventBus();
        initView();

        // The support contact text on the recovery panel comes from this stored key. When nothing
        // is stored, a fixed fallback text is shown instead.
        String kfqq = ImageUtils.getStringKeyForValue(this, "KEY_KEFU_QQ");
        if (TextUtils.isEmpty(kfqq)) {
            tv_forget_kf.setText("客服QQ：" + "123456789");
        } else {
            tv_forget_kf.setText("客服QQ：" + kfqq);
        }

        // getHistoryAccount does not return null. On a first launch it returns an empty name and
        // password, which is what sends that launch into fastreg.
        currentInfo = getHistoryAccount();
        if (currentInfo == null || TextUtils.isEmpty(currentInfo.getU()) || TextUtils.isEmpty(currentInfo.getP())) {

            showMain();
            // Called while from_user_fastreg is still false, so the reply fills the login fields
            // instead of registering straight away.
            fastreg();
        } else {

            et_username.setText(currentInfo.getU());
            et_password.setText(currentInfo.getP());
            autoLoginTime = 3;
            //是否自动登录
            if (ZtUtils.getStringKeyForBoolValue(this, "belnemex_auto_login")) {
                // This class writes the auto-login flag as true after each successful account
                // login or registration, so only users who did one of those see the countdown
                // banner.
                isAutoLogin = true;
                llAutoLogin.setVisibility(View.VISIBLE);
                // Cancelling hides the banner and shows the login panel with the saved fields
                // already filled. The pending tick still runs once but does nothing, because
                // isAutoLogin is now false.
                btnChangeAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAutoLogin) {
                            isAutoLogin = false;
                            autoLoginTime = 3;

                            llAutoLogin.setVisibility(View.GONE);
                            showMain();
                        }
                    }
                });
                tvAutoLogin.setText(currentInfo.getU() + "欢迎回来");
                btnChangeAccount.setText("切换账号，" + "(" + autoLoginTime + ")");
                // Ticks once a second, starting at 3. The label shows 2, then 1, then 0, and on
                // the third tick login is called with the saved name and password, so the whole
                // wait is about three seconds.
                tvAutoLogin.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAutoLogin) {
                            autoLoginTime--;
                            btnChangeAccount.setText("切换账号，" + "(" + autoLoginTime + ")");
                            if (autoLoginTime == 0) {
                                login(currentInfo.getU(), currentInfo.getP());
                            } else {
                                // Reposting the same runnable keeps a single tick chain alive. The
                                // chain ends when the count reaches 0 or when the countdown was
                                // cancelled, because then nothing is reposted.
                                tvAutoLogin.postDelayed(this, 1000);
                            }
                        }
                    }
                }, 1000);

            } else {
                // The panel is made visible here and again in showMain, which also plays the
                // opening animation.
                ll_main.setVisibility(View.VISIBLE);
                showMain();

            }
        }

        // Adapter for the account history drop-down. It reads mList on every call, so the list has
        // to be loaded before the ListView is shown.
        mListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mList.size();
            }

            @Override
            public Object getItem(int position) {
                return mList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Rows are reused through the view holder stored in the tag. A recycled row only
                // needs its text, check mark and click listener set again.
                ViewHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(ZtLoginActivity.this).inflate(ResInstance.getInstance().getLayout("belnemex_login_history_popup"), null);
                    holder = new ViewHolder();

                    holder.textView = convertView.findViewById(ResInstance.getInstance().getId("belnemex_history_account"));
                    holder.belnemex_account_is_select = convertView.findViewById(ResInstance.getInstance().getId("belnemex_account_is_select"));
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.textView.setText(mList.get(position).getU());
                // Compares usernames rather than objects, so the check mark follows whichever
                // account is in currentInfo after a row is tapped.
                if (mList.get(position).getU().equals(currentInfo.getU())) {
                    holder.belnemex_account_is_select.setVisibility(View.VISIBLE);
                } else {
                    holder.belnemex_account_is_select.setVisibility(View.GONE);
                }

                // A new listener is set on every bind, so the captured position always matches the
                // row being shown.
                holder.textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentInfo = mList.get(position);
                        // Entries missing a name or a password are ignored. A valid entry fills
                        // both fields, closes the drop-down and rebinds the rows so the check mark
                        // moves to it.
                        if (!TextUtils.isEmpty(currentInfo.getU()) && !TextUtils.isEmpty(currentInfo.getP())) {
                            et_username.setText(currentInfo.getU());
                            et_password.setText(currentInfo.getP());
                            mListView.setVisibility(View.GONE);
                            notifyDataSetChanged();
                        }
                    }
                });
                return convertView;
            }

            // Caches the two row views found by resource name, so findViewById runs only once per
            // inflated row.
            class ViewHolder {
                TextView textView;
                ImageView belnemex_account_is_select;//是否为当前账号
            }
        });
    }

    /**
     * 展示主界面
     */
    private void showMain() {
        ll_main.setVisibility(View.VISIBLE);
        // Grows the panel from zero to full size around its own centre (pivot 0.5 of its width and
        // height) over 300 ms.
        ScaleAnimation sa = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(300);
        ll_main.startAnimation(sa);
    }

    @Override
    public void onClick(View v) {
        // Handles every registered click by comparing the view id with ids looked up by name at
        // runtime. Those ids are not compile-time constants, so an if chain is used instead of a
        // switch.
        int vId = v.getId();
        //手机号登录或注册
        if (vId == ResInstance.getInstance().getId("ll_to_phone")) {
            // Each panel link hides one panel and shows one other. No other panel is touched.
            ll_main.setVisibility(View.GONE);
            ll_phone.setVisibility(View.VISIBLE);
        } else if (vId == ResInstance.getInstance().getId("iv_phone_back")) {
            ll_main.setVisibility(View.VISIBLE);
            ll_phone.setVisibility(View.GONE);
        }
        //账号注册
        else if (vId == ResInstance.getInstance().getId("ll_to_accountreg")) {
            ll_accountreg.setVisibility(View.VISIBLE);
            ll_main.setVisibility(View.GONE);
        } else if (vId == ResInstance.getInstance().getId("iv_accountreg_back")) {
            ll_accountreg.setVisibility(View.GONE);
            ll_main.setVisibility(View.VISIBLE);
        }
        //忘记密码
        else if (vId == ResInstance.getInstance().getId("tv_to_forget")) {
            ll_forget_password.setVisibility(View.VISIBLE);
            ll_main.setVisibility(View.GONE);
        } else if (vId == ResInstance.getInstance().getId("iv_forgetpwd_back")) {
            ll_forget_password.setVisibility(View.GONE);
            ll_main.setVisibility(View.VISIBLE);
        }
        //重置密码界面返回
        else if (vId == ResInstance.getInstance().getId("iv_reset2_back")) {
            // Back from the reset panel goes straight to the login panel, not to the recovery
            // panel, and sessionid keeps its value.
            ll_reset_pwd2.setVisibility(View.GONE);
            ll_main.setVisibility(View.VISIBLE);
        }
        //快速注册
        else if (vId == ResInstance.getInstance().getId("ll_to_fastreg")) {
            // Marks the request as started by the user, so the fastreg reply is registered and
            // shown as a new account straight away.
            from_user_fastreg = true;
            fastreg();
        }
        //注册账号
        else if (vId == ResInstance.getInstance().getId("tv_account_reg")) {
            // Both fields are trimmed, so input made only of spaces counts as empty.
            String username = et_account_name.getText().toString().trim();
            String password = et_account_password.getText().toString().trim();
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                reg(username, password);
            } else {
                Toast.makeText(this, "账号密码不可为空", Toast.LENGTH_SHORT).show();
            }
        }
        //登录
        else if (vId == ResInstance.getInstance().getId("tv_login")) {
            String username = et_username.getText().toString().trim();
            String password = et_password.getText().toString().trim();
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                // A generated account whose username is unchanged is submitted through reg,
                // because fastreg only returned the name and password pair. If the user edited the
                // username, a normal login request is sent instead. Editing only the password
                // keeps the reg path and sends the new password.
                if (isAutoReg && autoRegUsername != null && username.equals(autoRegUsername)) {
                    reg(username, password);
                } else {
                    login(username, password);
                }
            } else {
                Toast.makeText(this, "账号密码不可为空", Toast.LENGTH_SHORT).show();
            }
        }

        else if (vId == ResInstance.getInstance().getId("iv_close_act")) {
            // 关闭按钮不做处理
        }
        //手机号登录发送验证码
        else if (vId == ResInstance.getInstance().getId("tv_phonereg_getcode")) {
            // getVerificationCode reads the phone field itself; this check only stops an empty
            // number.
            String phone = et_phonereg_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
            } else {
                getVerificationCode();
            }

        }
        else if (vId == ResInstance.getInstance().getId("tv_phone_reg")) {
            String phone = et_phonereg_phone.getText().toString().trim();
            String phonecode = et_phonereg_code.getText().toString().trim();
            if (TextUtils.isEmpty(phonecode) || TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "手机号或验证码为空", Toast.LENGTH_SHORT).show();
            } else {
                // Checking the code needs the session id from a successful code request. Without
                // it, no server call is made.
                if (commenHttpResult == null || TextUtils.isEmpty(commenHttpResult.getSessionid())) {
                    Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
                } else {
                    phoneLoginOrReg();
                }

            }
        }
        //找回密码获取验证码
        else if (vId == ResInstance.getInstance().getId("tv_forget_getcode")) {
            String username = et_forget_username.getText().toString().trim();
            String phone = et_forget_phone.getText().toString().trim();

            // The checks run in order and stop at the first empty field, so the user sees one
            // message at a time.
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "绑定的手机号不能为空", Toast.LENGTH_SHORT).show();
            } else {
                toFindPwd(username, phone);
            }
        }
        //找回密码确定
        else if (vId == ResInstance.getInstance().getId("te_forget_ok")) {
            String username = et_forget_username.getText().toString().trim();
            String phone = et_forget_phone.getText().toString().trim();
            String phonecode = et_forget_code.getText().toString().trim();
            // The session id is checked first, because reSetPwd must send the id returned by a
            // successful code request.
            if (TextUtils.isEmpty(sessionid)) {
                Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();

            } else if (TextUtils.isEmpty(phonecode)) {
                Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();

            } else if (TextUtils.isEmpty(username)) {
                Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();

            } else if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "绑定的手机号不能为空", Toast.LENGTH_SHORT).show();

            } else {
                // The phone number is checked here but not sent; only the username, the code and
                // sessionid reach the server.
                reSetPwd(username, phonecode);
            }
        }

        //重置密码确定
        else if (vId == ResInstance.getInstance().getId("tv_resetpwd_ok")) {
            String pwd1 = et_resetpwd_pwd1.getText().toString().trim();
            String pwd2 = et_resetpwd_pwd2.getText().toString().trim();
            // The username is taken from the recovery panel, whose fields stay filled while the
            // reset panel is shown.
            String username = et_forget_username.getText().toString().trim();
            if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
                Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            } else if (!pwd1.equals(pwd2)) {
                Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    changePwd(username, pwd2);
                }

            }
        }
        //显示更多账号列表
        else if (vId == ResInstance.getInstance().getId("iv_more_account")) {
            // Switches the history drop-down between shown and hidden.
            if (mListView.getVisibility() == View.GONE) {
                mListView.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.GONE);
            }
        }

        else if (vId == ResInstance.getInstance().getId("tv_regsucc_ok")) {
            //1、保存账号到本地
            View view = findViewById(android.R.id.content);
            //1、创建图片
            Bitmap temBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            // The content view is drawn through its drawing cache, and that cached bitmap is what
            // gets saved. The saved picture therefore shows the success panel with the new account
            // name and password.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            temBitmap = view.getDrawingCache();
            //2、保存图片到相册
            ZtUtils.saveImageToGallery(this, temBitmap);

            // Closes the screen. Setting enterGameTime to 0 makes the next countdown tick remove
            // itself instead of clicking again.
            finish();
            enterGameTime = 0;

            //##后台防沉迷
            long sys_time = System.currentTimeMillis() / 1000;
            // The identity screen is scheduled only when fcm is "0", login is forced and ageLevel
            // is 0. The deadline login_expire is compared with the current time in seconds.
            if (ZtBaseInfo.gSessionObj.getFcm().equals("0") && ZtBaseInfo.gSessionObj.getIs_force().getLogin() == 1 && ZtBaseInfo.gSessionObj.getAgeLevel() == 0) {
                // If the deadline has already passed, the screen opens after 500 ms. Otherwise it
                // waits until the deadline: for example, a login_expire 600 seconds ahead gives a
                // delay of 600000 ms.
                if (sys_time >= ZtBaseInfo.gSessionObj.getIs_force().getLogin_expire()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                ((Activity) ZtBaseInfo.gContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Activity activity = ((Activity) ZtBaseInfo.gContext);
                                        Intent mIntent = new Intent(activity, ZtSDKUIActivity.class);
                                        mIntent.putExtra("init_fragment", HomeContentLayout.FRAGMENT_ID_CARD_CLOSE);
                                        activity.startActivity(mIntent);
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    // Captures the current session object. The delayed start then checks that this
                    // same session is still current and still has ageLevel 0, so a later login
                    // cancels the pending screen.
                    final LoginReturn loginReturn = ZtBaseInfo.gSessionObj;
                    // A Handler made with no arguments uses the looper of the calling thread,
                    // which here is the UI thread running onClick.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) ZtBaseInfo.gContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loginReturn == ZtBaseInfo.gSessionObj && ZtBaseInfo.gSessionObj.getAgeLevel() == 0) {
                                        final Activity activity = ((Activity) ZtBaseInfo.gContext);
                                        Intent mIntent = new Intent(activity, ZtSDKUIActivity.class);
                                        mIntent.putExtra("init_fragment", HomeContentLayout.FRAGMENT_ID_CARD_CLOSE);
                                        activity.startActivity(mIntent);
                                    }
                                }
                            });
                        }
                    }, (ZtBaseInfo.gSessionObj.getIs_force().getLogin_expire() - sys_time) * 1000);
                }
            }
        }
    }

    /**
     * This registration is paired with the unregister call in onDestroy. Until then, LoginEvent
     * posts reach onEventMainThread.
     */
    private void initEventBus() {
        EventBus.getDefault().register(this);
    }

    private void initView() {
        // Every view is found by resource name through ResInstance, so the layout must define each
        // of these names.
        ll_phone = findViewById(ResInstance.getInstance().getId("ll_phone"));
        ll_main = findViewById(ResInstance.getInstance().getId("ll_main"));
        ll_accountreg = findViewById(ResInstance.getInstance().getId("ll_accountreg"));
        ll_forget_password = findViewById(ResInstance.getInstance().getId("ll_forget_password"));

        ll_to_phone = findViewById(ResInstance.getInstance().getId("ll_to_phone"));
        ll_to_fastreg = findViewById(ResInstance.getInstance().getId("ll_to_fastreg"));
        ll_to_accountreg = findViewById(ResInstance.getInstance().getId("ll_to_accountreg"));

        iv_phone_back = findViewById(ResInstance.getInstance().getId("iv_phone_back"));
        tv_login = findViewById(ResInstance.getInstance().getId("tv_login"));
        et_username = findViewById(ResInstance.getInstance().getId("et_username"));
        et_password = findViewById(ResInstance.getInstance().getId("et_password"));
        iv_more_account = findViewById(ResInstance.getInstance().getId("iv_more_account"));
        iv_close_act = findViewById(ResInstance.getInstance().getId("iv_close_act"));

        et_phonereg_phone = findViewById(ResInstance.getInstance().getId("et_phonereg_phone"));
        et_phonereg_code = findViewById(ResInstance.getInstance().getId("et_phonereg_code"));

        tv_phonereg_getcode = findViewById(ResInstance.getInstance().getId("tv_phonereg_getcode"));
        tv_phone_reg = findViewById(ResInstance.getInstance().getId("tv_phone_reg"));


        iv_accountreg_back = findViewById(ResInstance.getInstance().getId("iv_accountreg_back"));
        et_account_name = findViewById(ResInstance.getInstance().getId("et_account_name"));
        et_account_password = findViewById(ResInstance.getInstance().getId("et_account_password"));
        tv_account_reg = findViewById(ResInstance.getInstance().getId("tv_account_reg"));

        tv_to_forget = findViewById(ResInstance.getInstance().getId("tv_to_forget"));
        iv_forgetpwd_back = findViewById(ResInstance.getInstance().getId("iv_forgetpwd_back"));
        et_forget_username = findViewById(ResInstance.getInstance().getId("et_forget_username"));
        et_forget_phone = findViewById(ResInstance.getInstance().getId("et_forget_phone"));
        et_forget_code = findViewById(ResInstance.getInstance().getId("et_forget_code"));
        te_forget_ok = findViewById(ResInstance.getInstance().getId("te_forget_ok"));
        tv_forget_getcode = findViewById(ResInstance.getInstance().getId("tv_forget_getcode"));
        tv_forget_kf = findViewById(ResInstance.getInstance().getId("tv_forget_kf"));

        ll_reset_pwd2 = findViewById(ResInstance.getInstance().getId("ll_reset_pwd2"));
        iv_reset2_back = findViewById(ResInstance.getInstance().getId("iv_reset2_back"));
        tv_resetpwd_ok = findViewById(ResInstance.getInstance().getId("tv_resetpwd_ok"));
        et_resetpwd_pwd1 = findViewById(ResInstance.getInstance().getId("et_resetpwd_pwd1"));
        et_resetpwd_pwd2 = findViewById(ResInstance.getInstance().getId("et_resetpwd_pwd2"));

        mListView = findViewById(ResInstance.getInstance().getId("mListView"));

        llAutoLogin = findViewById(ResInstance.getInstance().getId("llAutoLogin"));
        tvAutoLogin = findViewById(ResInstance.getInstance().getId("tvAutoLogin"));
        btnChangeAccount = findViewById(ResInstance.getInstance().getId("btnChangeAccount"));

        tv_regsucc_ok = findViewById(ResInstance.getInstance().getId("tv_regsucc_ok"));
        ll_reg_succ = findViewById(ResInstance.getInstance().getId("ll_reg_succ"));
        belnemex_tv_account = findViewById(ResInstance.getInstance().getId("belnemex_tv_account"));
        belnemex_tv_password = findViewById(ResInstance.getInstance().getId("belnemex_tv_password"));
        tv_reg_tip = findViewById(ResInstance.getInstance().getId("tv_reg_tip"));
        // The clickable views share this activity as their listener, and onClick tells them apart
        // by id. btnChangeAccount is not registered here; initUI gives it its own listener, and
        // only in the auto-login case.
        ll_to_accountreg.setOnClickListener(this);
        ll_to_phone.setOnClickListener(this);
        iv_phone_back.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        iv_close_act.setOnClickListener(this);
        tv_phonereg_getcode.setOnClickListener(this);
        tv_phone_reg.setOnClickListener(this);

        iv_accountreg_back.setOnClickListener(this);
        tv_account_reg.setOnClickListener(this);
        ll_to_fastreg.setOnClickListener(this);

        tv_to_forget.setOnClickListener(this);
        iv_forgetpwd_back.setOnClickListener(this);
        tv_forget_getcode.setOnClickListener(this);
        te_forget_ok.setOnClickListener(this);

        iv_reset2_back.setOnClickListener(this);
        tv_resetpwd_ok.setOnClickListener(this);

        iv_more_account.setOnClickListener(this);

        tv_regsucc_ok.setOnClickListener(this);
    }

    /**
     * Left empty, so Back never closes the login screen. The screen closes only through the finish
     * calls after a login, after entering the game from the success panel, or on a LoginEvent with
     * code 1.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Closes any loading dialog when a started activity returns a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZtLoadingDialog.cancelDialogForLoading();
    }

    /**
     * Starts from an account with an empty name and password, so callers always get a non-null
     * result even when nothing was saved.
     */
    private LoginInfo getHistoryAccount() {
        LoginInfo returnLoginInfo = new LoginInfo();//返回信息
        returnLoginInfo.setP("");
        returnLoginInfo.setU("");

        // Without storage write permission, only the preference copy under the key belnemex_login
        // is read. With the permission, a file named belnemex at the root of external storage is
        // used first, and the preference copy is the fallback.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 缺少权限
            String jsonstr = ZtUtils.getStringKeyForValue(this, "belnemex_login");
            mList = ZtUtils.getLoginInfo(jsonstr);
            if (mList.size() != 0) {
                // Reversing puts the last stored entry at index 0, and that entry is returned. The
                // returned object is the list element itself, so the adapter's name match marks it
                // as current.
                Collections.reverse(mList);//反转集合
                returnLoginInfo = mList.get(0);
            }
        } else {
            //有权限
            try {
                String path = Environment.getExternalStorageDirectory().getPath();//sd卡路径
                File f = new File(path, "belnemex");

                if (f.exists()) {
                    FileInputStream stream = new FileInputStream(f);
                    // Reads the whole file into one buffer sized from the file length, then
                    // decodes it with the platform default charset.
                    byte[] buf = new byte[(int) f.length()];
                    stream.read(buf);
                    stream.close();
                    String jsonstr = new String(buf);
                    mList = ZtUtils.getLoginInfo(jsonstr);
                    if (mList.size() != 0) {
                        Collections.reverse(mList);//反转集合
                        returnLoginInfo = mList.get(0);
                    }
                } else {
                    String jsonstr = ZtUtils.getStringKeyForValue(this, "belnemex_login");
                    mList = ZtUtils.getLoginInfo(jsonstr);
                    if (mList.size() != 0) {
                        Collections.reverse(mList);//反转集合
                        returnLoginInfo = mList.get(0);
                    }
                }
            } catch (IOException e) {
                // After a read error, the preference copy is used only if it is not empty.
                // Otherwise mList is left unchanged and the empty account is returned.
                e.printStackTrace();
                String jsonstr = ZtUtils.getStringKeyForValue(this, "belnemex_login");
                if (!TextUtils.isEmpty(jsonstr)) {
                    mList = ZtUtils.getLoginInfo(jsonstr);
                    if (mList.size() != 0) {
                        Collections.reverse(mList);//反转集合
                        returnLoginInfo = mList.get(0);
                    }
                }
            }
        }
        return returnLoginInfo;
    }

    @Override
    protected void onDestroy() {
        // Clearing isCodeSent makes a running phone code countdown restore its label and stop
        // reposting on its next tick.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        isCodeSent = false;
    }

    /**
     * EventBus calls this on the main thread for each LoginEvent posted while the activity is
     * registered. Only code 1 closes the screen.
     */
    public void onEventMainThread(LoginEvent event) {
    	if (event.getCode() == 1) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking through TurboAgent runs only when SDK_PLATFORM is 2, and is paired with
        // the matching call in onPause.
        if (ZtApp.SDK_PLATFORM == 2) {
            TurboAgent.onPageResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ZtApp.SDK_PLATFORM == 2) {
            TurboAgent.onPagePause(this);
        }
    }

    /**
     * 用户登录
     *
     * @param username
     * @param password
     */
    private void login(final String username, final String password) {
        // The sign is the MD5 of the app key from the manifest metadata followed by this
        // millisecond time, and the same time is sent with it. For example, a time of 1234 hashes
        // the key followed by the text 1234.
        long time = System.currentTimeMillis();

        String sign = MD5.getMD5String(ZTHttpUtils.getStringFromMateData(this, "BELNEMEX_APP_KEY") + time);
        int loginType;
        // A password of exactly 32 characters is sent as type 2, and any other length as type 1.
        // For example, an 8 character password gives type 1.
        if (password.length() == 32) {
            loginType = 2;
        } else {
            loginType = 1;
        }
        String uuid = "";
        // If encrypting the device id throws, the request still goes out, with an empty uuid.
        try {
            uuid = BaseService.encryptUDID();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posts the login form to the passport endpoint; executeUnionId hands the raw reply text
        // to onResult.
        ZtHttpUtils.getInstance()
                .post()
                .url("https://" + Constants.BASE_WWW_HOST + "/user/sdk_passport.php")
                .addParams("sdk_version_code", Constants.SDK_VERSION)
                .addParams("sign", sign)
                .addParams("time", String.valueOf(time))
                .addParams("do", "login")
                .addParams("uname", username)
                .addParams("pwd", password)
                .addParams("type", String.valueOf(loginType))

                .addParams("uuid",uuid)
                .addParams("oaid", ZTSDK.getInstance().getOAID())
                .addParams("appid", String
                        .valueOf(ZTHttpUtils.getIntFromMateData
                                (this, "BELNEMEX_GAME_ID")))
                .build()
                .executeUnionId(new StringCallback() {
                    @Override
                    public void onResult(String string) {
                        try {
                            JSONObject json = new JSONObject(string);
                            // Success means ret equals "1". If the reply has no ret key, getString
                            // throws a JSONException that is only logged, so the user sees
                            // nothing.
                            if (json.getString("ret") != null && json.getString("ret").equals("1")) {

                                if (ZtApp.SDK_PLATFORM == 1) {
                                    GameReportHelper.onEventLogin("account", true);
                                }
                                try {
                                    // Parses the same text into LoginReturn and makes it the
                                    // global session before anything below reads
                                    // ZtBaseInfo.gSessionObj.
                                    LoginReturn loginReturn = (LoginReturn) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(LoginReturn.class), string);
                                    ZtBaseInfo.gSessionObj = loginReturn;

                                    //##后台防沉迷
                                    long sys_time = System.currentTimeMillis() / 1000;
                                    Constants.ageLevel = loginReturn.getAgeLevel();
                                    ZtAPI.getInstance().getOnIdentificationListener().onIdentificationUpdate(loginReturn.getAgeLevel(), 0);
                                    ZtFloatView.getInstance().startFloatView((Activity) ZtBaseInfo.gContext);
                                    // Saves the auto-login flag and the trimmed credentials. On
                                    // the next launch, getHistoryAccount and initUI read them back
                                    // to offer the countdown.
                                    ZtUtils.setSharePreferences(ZtLoginActivity.this, "belnemex_auto_login", true);
                                    ZtLoginControl.addInfoToSharePreferences(ZtLoginActivity.this, username.trim(), password.trim());
                                    // The host game's listener gets the server ret value as its
                                    // message code.
                                    if (ZtCallBackListener.mOnLoginProcessListener != null) {
                                        ZtCallBackListener.mOnLoginProcessListener.sendEmptyMessage(loginReturn.getRet());
                                    }
                                    // The screen closes before the identity check. The check
                                    // starts the next screen from ZtBaseInfo.gContext, not from
                                    // this activity.
                                    ZtLoginActivity.this.finish();

                                    // Reports the age level a second time, now read from the
                                    // global session.
                                    ZtAPI.getInstance().getOnIdentificationListener().onIdentificationUpdate(ZtBaseInfo.gSessionObj.getAgeLevel(), 0);

                                    //需要实名时弹出实名界面
                                    if (ZtBaseInfo.gSessionObj.getFcm().equals("0") &&
                                            ZtBaseInfo.gSessionObj.getIs_force().getLogin() == 1 && ZtBaseInfo.gSessionObj.getAgeLevel() == 0) {

                                        // Same rule as on the success panel: if the deadline has
                                        // passed, the identity screen opens after 500 ms;
                                        // otherwise it is delayed until login_expire.
                                        if (sys_time >= ZtBaseInfo.gSessionObj.getIs_force().getLogin_expire()) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Thread.sleep(500);
                                                        ((Activity) ZtBaseInfo.gContext).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                final Activity activity = ((Activity) ZtBaseInfo.gContext);
                                                                Intent mIntent = new Intent(activity, ZtSDKUIActivity.class);
                                                                mIntent.putExtra("init_fragment", HomeContentLayout.FRAGMENT_ID_CARD_CLOSE);
                                                                activity.startActivity(mIntent);
                                                            }
                                                        });
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                        } else {
                                            // If another login replaces gSessionObj before the
                                            // delay ends, this reference no longer matches and the
                                            // pending screen is not opened.
                                            final LoginReturn sessionObj = ZtBaseInfo.gSessionObj;
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((Activity) ZtBaseInfo.gContext).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (sessionObj == ZtBaseInfo.gSessionObj && ZtBaseInfo.gSessionObj.getAgeLevel() == 0) {
                                                                final Activity activity = ((Activity) ZtBaseInfo.gContext);
                                                                Intent mIntent = new Intent(activity, ZtSDKUIActivity.class);
                                                                mIntent.putExtra("init_fragment", HomeContentLayout.FRAGMENT_ID_CARD_CLOSE);
                                                                activity.startActivity(mIntent);
                                                            }
                                                        }
                                                    });
                                                }
                                            }, (ZtBaseInfo.gSessionObj.getIs_force().getLogin_expire() - sys_time) * 1000);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any parse or callback failure here is only logged. The
                                    // screen keeps its state and shows no message.
                                    e.printStackTrace();
                                }

                            } else {
                                // A failed login shows the server's msg text as a toast.
                                if (json.getString("msg") != null) {
                                    Toast.makeText(ZtLoginActivity.this, "" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 注册
     *
     * @param username
     * @param password
     */
    private void reg(final String username, final String password) {
        // Builds the same sign and type as login, then adds the channel ids agent_id, placeid and
        // cplaceid and sends do=reg.
        long time = System.currentTimeMillis();

        String sign = MD5.getMD5String(ZTHttpUtils.getStringFromMateData(this, "BELNEMEX_APP_KEY") + time);
        int loginType;
        if (password.length() == 32) {
            loginType = 2;
        } else {
            loginType = 1;
        }
        String uuid = "";
        try {
            uuid = BaseService.encryptUDID();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The channel ids come from CommonFunctionUtils and are sent as agent_id, placeid and
        // cplaceid.
        String agent_id = CommonFunctionUtils.getAgentId(this);
        String site_id = CommonFunctionUtils.getSiteId(this);
        String cp_id = CommonFunctionUtils.getCorpsId(this);
        ZtHttpUtils.getInstance()
                .post()
                .url("https://" + Constants.BASE_WWW_HOST + "/user/sdk_passport.php")
                .addParams("sdk_version_code", Constants.SDK_VERSION)
                .addParams("sign", sign)
                .addParams("time", String.valueOf(time))
                .addParams("do", "reg")
                .addParams("agent_id", agent_id)
                .addParams("placeid", site_id)
                .addParams("cplaceid", cp_id)
                .addParams("uname", username)
                .addParams("pwd", password)
                .addParams("oaid", ZTSDK.getInstance().getOAID())
                .addParams("type", String.valueOf(loginType))
                .addParams("uuid",uuid)
                .addParams("appid", String
                        .valueOf(ZTHttpUtils.getIntFromMateData
                                (this, "BELNEMEX_GAME_ID")))
                .build()
                .executeUnionId(new StringCallback() {
                    @Override
                    public void onResult(String string) {
                        try {
                            JSONObject json = new JSONObject(string);
                            if (json.getString("ret") != null && json.getString("ret").equals("1")) {

                                if (ZtApp.SDK_PLATFORM == 1) {
                                    GameReportHelper.onEventRegister("account_reg", true);
                                } else if (ZtApp.SDK_PLATFORM == 2) {
                                    TurboAgent.onRegister();
                                }

                                try {
                                    LoginReturn loginReturn = (LoginReturn) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(LoginReturn.class), string);
                                    // The new account is marked as having no bound phone and an
                                    // fcm of "0", and ageLevel is set to 0. The identity check on
                                    // the success panel then applies to this account.
                                    loginReturn.setBindPhone("0");
                                    loginReturn.setFcm("0");
                                    ZtBaseInfo.gSessionObj = loginReturn;
                                    Constants.ageLevel = 0;
                                    ZtFloatView.getInstance().startFloatView((Activity) ZtBaseInfo.gContext);
                                    ZtUtils.setSharePreferences(ZtLoginActivity.this, "belnemex_auto_login", true);
                                    ZtLoginControl.addInfoToSharePreferences(ZtLoginActivity.this, username.trim(), password.trim());

                                    // Login completion is reported here, but the activity stays
                                    // open on the success panel until the game is entered.
                                    if (ZtCallBackListener.mOnLoginProcessListener != null) {
                                        ZtCallBackListener.mOnLoginProcessListener.sendEmptyMessage(loginReturn.getRet());
                                    }

                                    //显示注册成功界面，倒计时后进入游戏
                                    mHandler = new Handler();
                                    // Switches to the success panel, which shows the new name and
                                    // password so the user can keep them.
                                    ll_main.setVisibility(View.GONE);
                                    ll_accountreg.setVisibility(View.GONE);
                                    ll_reg_succ.setVisibility(View.VISIBLE);
                                    belnemex_tv_account.setText(username);
                                    belnemex_tv_password.setText(password);
                                    tv_regsucc_ok.setText("进入游戏（" + enterGameTime + "）");
                                    // Counts down from enterGameTime. Starting at 3, the button
                                    // shows 2, then 1, and on the third tick reaches 0, shows the
                                    // entering text and clicks itself. The tick after that sees 0
                                    // and removes itself. A value of 0 or below on any tick also
                                    // stops the chain, which is how the success button stops it.
                                    runnable = new Runnable() {

                                        @Override
                                        public void run() {
                                            if (enterGameTime == 0) {
                                                mHandler.removeCallbacks(runnable);

                                            } else if (enterGameTime < 0) {
                                                mHandler.removeCallbacks(runnable);
                                            } else {
                                                enterGameTime--;
                                                tv_regsucc_ok.setText("进入游戏（" + enterGameTime + "）");

                                                if (enterGameTime == 0) {
                                                    tv_regsucc_ok.setText("进入游戏中...");
                                                    tv_regsucc_ok.performClick();
                                                }
                                                mHandler.postDelayed(this, 1000);
                                            }
                                        }
                                    };
                                    // The runnable reads mHandler when it ticks, so it uses the
                                    // handler assigned here.
                                    mHandler = new Handler();
                                    mHandler.postDelayed(runnable, 1000);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (json.getString("msg") != null) {
                                    Toast.makeText(ZtLoginActivity.this, "" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asks the server for a generated account with do=fastreg. A loading dialog stays up until the
     * reply arrives, and isAutoReg is set at once so the login button can later register the
     * generated pair. The reply is either registered straight away, when the user tapped the fast
     * registration link, or placed in the login fields with the password visible.
     */
    private void fastreg() {

        ZtLoadingDialog.showDialogForLoading(this, "请求中...", false);
        isAutoReg = true;
        long time = System.currentTimeMillis();

        String sign = MD5.getMD5String(ZTHttpUtils.getStringFromMateData(this, "BELNEMEX_APP_KEY") + time);
        String uuid = "";
        try {
            uuid = BaseService.encryptUDID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String agent_id = CommonFunctionUtils.getAgentId(this);
        String site_id = CommonFunctionUtils.getSiteId(this);
        String cp_id = CommonFunctionUtils.getCorpsId(this);

        // reg_type and server_id are both sent as the fixed value 1.
        ZtHttpUtils.getInstance()
                .post()
                .url("https://" + Constants.BASE_WWW_HOST + "/user/sdk_passport.php")
                .addParams("sdk_version_code", Constants.SDK_VERSION)
                .addParams("sign", sign)
                .addParams("time", String.valueOf(time))
                .addParams("do", "fastreg")
                .addParams("reg_type", "1")
                .addParams("agent_id", agent_id)
                .addParams("oaid", ZTSDK.getInstance().getOAID())
                .addParams("placeid", site_id)
                .addParams("cplaceid", cp_id)
                .addParams("uuid",uuid)
                .addParams("server_id","1")
                .addParams("appid", String
                        .valueOf(ZTHttpUtils.getIntFromMateData
                                (this, "BELNEMEX_GAME_ID")))
                .build()
                .executeUnionId(new StringCallback() {
                    @Override
                    public void onResult(String string) {
                        // The dialog is closed on every reply, including failures; the catch below
                        // closes it again when the text cannot be parsed.
                        ZtLoadingDialog.cancelDialogForLoading();
                        try {
                            JSONObject json = new JSONObject(string);
                            if (json.getString("ret") != null && json.getString("ret").equals("1")) {
                                try {
                                    // 快速注册成功后，处理用户名
                                    if (from_user_fastreg) {
                                        // Registering straight away means a success leads to the
                                        // registration success panel with the generated
                                        // credentials.
                                        ZtLoginActivity.this.reg(json.getString("uname"), json.getString("pwd"));
                                    } else {

                                        // The recovery link stays hidden while the generated pair
                                        // is untouched. textWatcher, attached below to both
                                        // fields, brings the link back on the first edit of either
                                        // field.
                                        tv_to_forget.setVisibility(View.GONE);
                                        autoRegUsername = json.getString("uname");
                                        et_username.setText(json.getString("uname"));
                                        et_password.setText(json.getString("pwd"));
                                        // Shows the generated password as plain text so the user
                                        // can read it before entering the game.
                                        et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                        tv_reg_tip.setVisibility(View.VISIBLE);
                                        Toast.makeText(ZtLoginActivity.this, "已为您准备了新的账号密码，点击进入游戏立刻体验", Toast.LENGTH_LONG).show();
                                        //输入变化时重新显示忘记密码入口
                                        et_username.addTextChangedListener(textWatcher);
                                        et_password.addTextChangedListener(textWatcher);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (json.getString("msg") != null) {
                                    Toast.makeText(ZtLoginActivity.this, "" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            ZtLoadingDialog.cancelDialogForLoading();
                            e.printStackTrace();
                        }
                    }
                });
    }

    //账号或密码被修改后显示忘记密码入口
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit of either field shows the recovery link again and detaches the watcher from
            // both fields, so it runs only once. The setText calls in fastreg happen before the
            // watcher is attached, so they do not trigger it.
            tv_to_forget.setVisibility(View.VISIBLE);
            et_username.removeTextChangedListener(textWatcher);
            et_password.removeTextChangedListener(textWatcher);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        // isCodeSent blocks a second request while a code request is pending or the countdown is
        // running, so taps during that time do nothing.
        if (!isCodeSent) {
            isCodeSent = true;
            ZtLoadingDialog.showDialogForLoading(this, getString(ResInstance.getInstance().getString("belnemex_sendverificationcodeing")), true);
            // Uses the base URL helper with do=get_login_phone_code, not the passport URL used by
            // the account requests.
            ZtHttpUtils.getInstance().postBASE_URL().addDo("get_login_phone_code")
                    .addParams("android_version", Constants.SDK_VERSION)
                    .addParams("phone", et_phonereg_phone.getText().toString().trim())
                    .build()
                    .execute(new CallBackAdapter<CommenHttpResult>(CommenHttpResult.class) {
                                 @Override
                                 protected void onNext(CommenHttpResult results) {
                                     // Keeps the whole reply; phoneLoginOrReg later sends its
                                     // session id together with the typed code.
                                     commenHttpResult = results;
                                     ZtLoadingDialog.cancelDialogForLoading();
                                     String succ = ZtLoginActivity.this.getString((ResInstance.getInstance().getString("belnemex_verificationcode_sendsuccess")));
                                     ToastUtils.toastShow(ZtLoginActivity.this, succ);
                                 }

                                 @Override
                                 protected void onError(int ret, String msg) {
                                     ZtLoadingDialog.cancelDialogForLoading();
                                     ToastUtils.toastShow(ZtLoginActivity.this, msg);
                                     // Clearing the flag re-enables requests, and makes the
                                     // countdown's next tick restore the label and stop.
                                     isCodeSent = false;
                                     tv_phonereg_getcode.setText("获取验证码");
                                 }
                             }
                    );

            // The countdown keeps its state in the button text. Each tick parses the number shown,
            // subtracts one and writes the result back: 30, 29, down to 0. At 0 it restores the
            // prompt and clears isCodeSent. The text must therefore stay numeric while isCodeSent
            // is true.
            tv_phonereg_getcode.setText("30");

            // This Handler uses the looper of the calling thread, which is the UI thread, because
            // the method runs from onClick.
            final Handler countdownHandler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    if (isCodeSent) {
                        int time = Integer.valueOf(tv_phonereg_getcode.getText().toString());
                        time--;
                        tv_phonereg_getcode.setText(String.valueOf(time));
                        if (time != 0) {
                            countdownHandler.postDelayed(this, 1000);
                        } else {
                            tv_phonereg_getcode.setText("获取验证码");
                            isCodeSent = false;
                        }
                    } else {
                        // When isCodeSent was cleared by an error or by onDestroy, the tick
                        // restores the prompt and does not repost.
                        tv_phonereg_getcode.setText("获取验证码");
                    }
                }
            };
            countdownHandler.postDelayed(runnable, 1000);
        }
    }

    //手机号登录或注册
    private void phoneLoginOrReg() {
        // Sends the typed code together with the session id from getVerificationCode, using
        // do=check_login_phone_code. The reply is parsed straight into a LoginReturn.
        ZtHttpUtils.getInstance().postBASE_URL()
                .addParams("android_version", Constants.SDK_VERSION)
                .addDo("check_login_phone_code")
                .addParams("phpsessid", commenHttpResult.getSessionid())
                .addParams("code", et_phonereg_code.getText().toString().trim())
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                             @Override
                             protected void onNext(LoginReturn results) {

                                 //判断是服务器返回的是否为注册消息
                                 int ret = results.getRet();
                                 // A non-empty platuserid marks the reply as a new registration,
                                 // which is reported as phone_reg. For platform 1, the login event
                                 // is reported in every case.
                                 if (!TextUtils.isEmpty(results.getPlatuserid())) {
                                     if (ZtApp.SDK_PLATFORM == 1) {
                                         GameReportHelper.onEventRegister("phone_reg", true);
                                     } else if (ZtApp.SDK_PLATFORM == 2) {
                                         TurboAgent.onRegister();
                                     }
                                 }

                                 if (ZtApp.SDK_PLATFORM == 1) {
                                     GameReportHelper.onEventLogin("phone_login", true);
                                 }

                                 ZtBaseInfo.gSessionObj = results;
                                 Constants.ageLevel = results.getAgeLevel();
                                 // Unlike login and reg, this path starts the float view through
                                 // ZtLoginControl with the returned name and password, and it does
                                 // not set the auto-login flag.
                                 ZtLoginControl.getInstance().startFloatViewService((Activity) ZtBaseInfo.gContext, results.getUname(), results.getP());
                                 if (ZtCallBackListener.mOnLoginProcessListener != null) {
                                     ZtCallBackListener.mOnLoginProcessListener.sendEmptyMessage(ret);
                                 }

                                 //##后台防沉迷
                                 final long sys_time = System.currentTimeMillis() / 1000;
                                 // Same identity screen rule as the account login, based on the
                                 // session that was just stored.
                                 if (ZtBaseInfo.gSessionObj.getFcm().equals("0") &&
                                         ZtBaseInfo.gSessionObj.getIs_force().getLogin() == 1 && ZtBaseInfo.gSessionObj.getAgeLevel() == 0) {

                                     if (sys_time >= ZtBaseInfo.gSessionObj.getIs_force().getLogin_expire()) {
                                         new Thread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 try {
                                                     Thread.sleep(500);
                                                     ((Activity) ZtBaseInfo.gContext).runOnUiThread(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             final Activity activity = ((Activity) ZtBaseInfo.gContext);
                                                             Intent mIntent = new Intent(activity, ZtSDKUIActivity.class);
                                                             mIntent.putExtra("init_fragment", HomeContentLayout.FRAGMENT_ID_CARD_CLOSE);
                                                             activity.startActivity(mIntent);
                                                         }
                                                     });
                                                 } catch (InterruptedException e) {
                                                     e.printStackTrace();
                                                 }
                                             }
                                         }).start();
                                     } else {
                                         final LoginReturn loginReturn = ZtBaseInfo.gSessionObj;
                                         new Handler().postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 ((Activity) ZtBaseInfo.gContext).runOnUiThread(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         if (loginReturn == ZtBaseInfo.gSessionObj && ZtBaseInfo.gSessionObj.getAgeLevel() == 0) {
                                                             final Activity activity = ((Activity) ZtBaseInfo.gContext);
                                                             Intent mIntent = new Intent(activity, ZtSDKUIActivity.class);
                                                             mIntent.putExtra("init_fragment", HomeContentLayout.FRAGMENT_ID_CARD_CLOSE);
                                                             activity.startActivity(mIntent);
                                                         }
                                                     }
                                                 });
                                             }
                                         }, (ZtBaseInfo.gSessionObj.getIs_force().getLogin_expire() - sys_time) * 1000);
                                     }
                                 }

                                 // Every successful reply closes the screen once the identity
                                 // check has been scheduled.
                                 ZtLoginActivity.this.finish();
                             }


                             @Override
                             protected void onError(int ret, String msg) {
                                 // A failure closes any loading dialog and shows the server
                                 // message, and the phone panel stays open.
                                 ZtLoadingDialog.cancelDialogForLoading();
                                 ToastUtils.toastShow(ZtLoginActivity.this, msg);
                             }
                         }
                );
    }

    //获取找回密码验证码
    private void toFindPwd(final String username, final String phone) {
        // Requests a recovery code for the username and the bound phone with
        // do=getpwd_mobile_code. On success it stores the returned session id, which the recovery
        // confirm button requires.
        long time = System.currentTimeMillis();

        String sign = MD5.getMD5String(ZTHttpUtils.getStringFromMateData(this, "BELNEMEX_APP_KEY") + time);
        ZtHttpUtils.getInstance()
                .post()
                .url("https://" + Constants.BASE_WWW_HOST + "/user/sdk_passport.php")
                .addParams("sdk_version_code", Constants.SDK_VERSION)
                .addParams("sign", sign)
                .addParams("time", String.valueOf(time))
                .addParams("do", "getpwd_mobile_code")
                .addParams("oaid", ZTSDK.getInstance().getOAID())
                .addParams("uname", username)
                .addParams("phone", phone)
                .addParams("appid", String
                        .valueOf(ZTHttpUtils.getIntFromMateData
                                (this, "BELNEMEX_GAME_ID")))
                .build()
                .executeUnionId(new StringCallback() {
                    @Override
                    public void onResult(String string) {
                        try {
                            JSONObject json = new JSONObject(string);
                            if (json.getString("ret") != null && json.getString("ret").equals("1")) {
                                try {
                                    // If the reply has no sessionid, the exception is caught and
                                    // logged, and the previous value is kept.
                                    sessionid = json.getString("sessionid");
                                    Toast.makeText(ZtLoginActivity.this, "" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                if (json.getString("msg") != null) {
                                    Toast.makeText(ZtLoginActivity.this, "" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //找回密码校验验证码
    private void reSetPwd(final String username, String phonecode) {
        // Checks the recovery code with do=getpwd_mobile_check, using the session id from
        // toFindPwd. On success it stores the new session id and switches to the reset panel.
        long time = System.currentTimeMillis();

        String sign = MD5.getMD5String(ZTHttpUtils.getStringFromMateData(this, "BELNEMEX_APP_KEY") + time);
        ZtHttpUtils.getInstance()
                .post()
                .url("https://" + Constants.BASE_WWW_HOST + "/user/sdk_passport.php")
                .addParams("sdk_version_code", Constants.SDK_VERSION)
                .addParams("sign", sign)
                .addParams("time", String.valueOf(time))
                .addParams("do", "getpwd_mobile_check")
                .addParams("uname", username)
                .addParams("oaid", ZTSDK.getInstance().getOAID())
                .addParams("code", phonecode)
                .addParams("phpsessid", sessionid)
                .addParams("appid", String
                        .valueOf(ZTHttpUtils.getIntFromMateData
                                (this, "BELNEMEX_GAME_ID")))
                .build()
                .executeUnionId(new StringCallback() {
                    @Override
                    public void onResult(String string) {
                        try {
                            JSONObject json = new JSONObject(string);
                            if (json.getString("ret") != null && json.getString("ret").equals("1")) {
                                try {
                                    // This replacement session id is the one changePwd must send.
                                    sessionid = json.getString("sessionid");
                                    Toast.makeText(ZtLoginActivity.this, "" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    ll_reset_pwd2.setVisibility(View.VISIBLE);
                                    ll_forget_password.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                if (json.getString("msg") != null) {
                                    Toast.makeText(ZtLoginActivity.this, "" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //找回密码重置密码
    private void changePwd(final String username, final String pwd) {
        // Sends the new password with do=getpwd_mobile_reset and the session id from reSetPwd. On
        // success it returns to the login panel without filling the fields or logging in.
        long time = System.currentTimeMillis();

        String sign = MD5.getMD5String(ZTHttpUtils.getStringFromMateData(this, "BELNEMEX_APP_KEY") + time);
        ZtHttpUtils.getInstance()
                .post()
                .url("https://" + Constants.BASE_WWW_HOST + "/user/sdk_passport.php")
                .addParams("sdk_version_code", Constants.SDK_VERSION)
                .addParams("sign", sign)
                .addParams("time", String.valueOf(time))
                .addParams("do", "getpwd_mobile_reset")
                .addParams("uname", username)
                .addParams("newpwd", pwd)
                .addParams("phpsessid", sessionid)
                .addParams("oaid", ZTSDK.getInstance().getOAID())
                .addParams("appid", String
                        .valueOf(ZTHttpUtils.getIntFromMateData
                                (this, "BELNEMEX_GAME_ID")))
                .build()
                .executeUnionId(new StringCallback() {
                    @Override
                    public void onResult(String string) {
                        try {
                            JSONObject json = new JSONObject(string);
                            if (json.getString("ret") != null && json.getString("ret").equals("1")) {
                                // On success, the server's msg is shown, when present, before the
                                // panel switch.
                                if (json.getString("msg") != null) {
                                    Toast.makeText(ZtLoginActivity.this, "" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                                //重置成功，跳入登录界面
                                ll_main.setVisibility(View.VISIBLE);
                                ll_reset_pwd2.setVisibility(View.GONE);
                            } else {
                                if (json.getString("msg") != null) {
                                    Toast.makeText(ZtLoginActivity.this, "" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
