/*
 * Lets a signed-in user change their password: three input fields are read when the confirm button
 * is clicked, checked locally in a fixed order, and only when all checks pass are they sent in one
 * POST to BaseService.BASE_URL with action "password". A progress dialog covers the request. On
 * ret == 1 the user name and new password are written to shared preferences through
 * ZtLoginControl, and the screen returns home through the injected HomeContentLayout. The layout
 * must be supplied through newInstance or setLayout before any click, because both the back button
 * and the success path navigate through it.
 */
package com.belnemex.gamesdk.activity.userhome.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.gamesdk.ZtLoginControl;
import com.belnemex.gamesdk.activity.HomeContentLayout;
import com.belnemex.gamesdk.base.CommonFunctionUtils;
import com.belnemex.gamesdk.custom.CustProgressDialog;
import com.belnemex.gamesdk.log.Log;
import com.belnemex.gamesdk.net.http.Callback;
import com.belnemex.gamesdk.net.http.ZtHttpUtils;
import com.belnemex.gamesdk.net.model.CommenHttpResult;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.gamesdk.utils.ResInstance;
import com.belnemex.sdk.net.service.BaseService;
import com.belnemex.statistics.entity.Constants;

/**
 * 修改密码界面
 */
public class ChangePasswordFragment extends Fragment implements View.OnClickListener {
    /**
     * 切换界面
     */
    private HomeContentLayout layout;

    /**
     * 左侧关闭 *
     */
    private ImageView ivClose;
    /**
     * 左侧返回 *
     */
    private ImageView ivBack;
    /**
     * 标题名称 *
     */
    private TextView tvUserName;
    /**
     * 确定 *
     */
    private TextView belnemex_tv_ok;
    /**
     * 旧密码 *
     */
    private EditText belnemex_changepwd_old_pwd;
    /**
     * 新密码 *
     */
    private EditText belnemex_changepwd_new_pwd;
    /**
     * 确认密码 *
     */
    private EditText belnemex_changepwd_confirm_pwd;

    /**
     * Public no-argument constructor required by the fragment framework; layout is only assigned
     * through setLayout.
     */
    public ChangePasswordFragment() {
    }

    // 设置操作接口
    public void setLayout(HomeContentLayout layout) {
        this.layout = layout;
    }

    /**
     * Attaches an empty argument bundle and injects the layout, so the returned fragment can
     * navigate.
     */
    public static final ChangePasswordFragment newInstance(HomeContentLayout layout) {
        ChangePasswordFragment f = new ChangePasswordFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        f.setLayout(layout);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is resolved by resource name and inflated without a parent; the host
        // attaches the view.
        return inflater.inflate(ResInstance.getInstance().getLayout("belnemex_change_password_fragment"), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are wired here because getView() only returns the inflated root after
        // onCreateView.
        initView(getView());
    }

    private void initView(View view) {
        ivClose = view.findViewById(ResInstance.getInstance().getId("ivClose"));
        ivBack = view.findViewById(ResInstance.getInstance().getId("ivBack"));
        tvUserName = view.findViewById(ResInstance.getInstance().getId("tvUserName"));
        belnemex_tv_ok = view.findViewById(ResInstance.getInstance().getId("belnemex_tv_ok"));
        belnemex_changepwd_old_pwd = view.findViewById(ResInstance.getInstance().getId("belnemex_changepwd_old_pwd"));
        belnemex_changepwd_new_pwd = view.findViewById(ResInstance.getInstance().getId("belnemex_changepwd_new_pwd"));
        belnemex_changepwd_confirm_pwd = view.findViewById(ResInstance.getInstance().getId("belnemex_changepwd_confirm_pwd"));

        // Only the back arrow and the OK button get listeners; the close icon of the shared header
        // is hidden.
        tvUserName.setText("修改密码");
        ivBack.setOnClickListener(this);
        ivBack.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.GONE);
        belnemex_tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            layout.turnFragment(HomeContentLayout.FRAGMENT_HOME, null);
        }

        if (v == belnemex_tv_ok) {
            // All three values are trimmed, so "  abc " is compared and sent as "abc".
            String oldpwd = belnemex_changepwd_old_pwd.getText().toString().trim();
            String newpwd = belnemex_changepwd_new_pwd.getText().toString().trim();
            String confirmpwd = belnemex_changepwd_confirm_pwd.getText().toString().trim();
            // The checks run in order and the first failure shows its message and stops. For
            // example, old "a", new "b", confirm "c" gives the mismatch message, while old "a",
            // new "a", confirm "a" passes the match check and fails on the old-equals-new check.
            if (TextUtils.isEmpty(oldpwd)) {
                Toast.makeText(getActivity(), "旧密码不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(newpwd)) {
                Toast.makeText(getActivity(), "新密码不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(confirmpwd)) {
                Toast.makeText(getActivity(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
            } else if (!newpwd.equals(confirmpwd)) {
                Toast.makeText(getActivity(), "密码不一致", Toast.LENGTH_SHORT).show();
            } else if (oldpwd.equals(newpwd)) {
                Toast.makeText(getActivity(), "新旧密码不能一样", Toast.LENGTH_SHORT).show();
            } else {
                // The user name comes from the current SDK token, not from any field on this
                // screen.
                toChangePwd(ZTSDK.getInstance().getUToken().getUsername(), oldpwd, newpwd);
            }

        }
    }

    /**
     * @Description 修改密码
     */
    private void toChangePwd(String username, String oldpwd, final String newpwd) {
        // A new dialog is built for each request and declared final so the callback can dismiss
        // it.
        final Dialog mProgressdialog = new CustProgressDialog(getActivity(), ResInstance.getInstance().getStyle("belnemex_LoginDialog"), getActivity()
                .getString(ResInstance.getInstance().getString("belnemex_progress_wait")));
        mProgressdialog.show();
        // POST with action "password", carrying the old and new passwords along with the app id,
        // session id and SDK version.
        ZtHttpUtils.getInstance().post().url(BaseService.BASE_URL)
                .addDo("password")
                .addParams("uname",username)
                .addParams("pwd",oldpwd)
                .addParams("newpwd",newpwd)
                .addParams("appid", ZtBaseInfo.gAppId)
                .addParams("phpsessid", ZtBaseInfo.gSessionObj.getSessionid())
                .addParams("android_version", Constants.SDK_VERSION)
                .build()
                .execute(new Callback<CommenHttpResult>(CommenHttpResult.class) {
                    @Override
                    protected void onError(int ret, String msg) {
                        // The dialog is dismissed first on both paths so it cannot outlive the
                        // reply.
                        CommonFunctionUtils.cancelDialog(mProgressdialog);
                        Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
                        Log.e("test", "" + msg);
                    }

                    @Override
                    protected void onNext(CommenHttpResult baseData) {
                        CommonFunctionUtils.cancelDialog(mProgressdialog);
                        // Only ret == 1 is handled; any other value just closes the dialog without
                        // a message.
                        if (baseData.getRet() == 1) {
                            Toast.makeText(getActivity(), "修改密码成功", Toast.LENGTH_SHORT).show();

                            // Stores the new credentials so the saved login matches the changed
                            // password; newpwd is final so the callback can read it.
                            ZtLoginControl.addInfoToSharePreferences(getActivity(), username, newpwd);
                            layout.turnFragment(HomeContentLayout.FRAGMENT_HOME, null);
                        }
                    }
                });
    }

}
