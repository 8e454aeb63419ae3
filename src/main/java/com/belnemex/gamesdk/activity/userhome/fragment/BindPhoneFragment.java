/*
 * Runs a two-step phone binding screen: the user types a phone number to request a verification
 * code, then types the code to confirm the binding. onClick checks that the relevant field is not
 * empty and starts one of two GET requests to BaseService.BASE_URL, each covered by a progress
 * dialog until its callback runs. A successful code request stores the number in codePhone, and a
 * successful bind later copies that number into the shared session object and marks the session as
 * bound, so the two requests are meant to run in that order. Navigation back home goes through the
 * HomeContentLayout injected by newInstance.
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
 * 手机绑定页面
 */
public class BindPhoneFragment extends Fragment implements View.OnClickListener{
	/** 切换界面 */
	private HomeContentLayout layout;


	/** 关闭 */
	private ImageView ivClose;
	/** 返回 */
	private ImageView ivBack;
	/**
	 * Title label of the shared header; initView fills it with the fixed screen title, not a user
	 * name.
	 */
	private TextView tvUserName;

	/** 手机号码 */
	private EditText belnemex_bindingphone_phone_edit;
	/** 验证码 */
	private EditText belnemex_bindingphone_code_edit;
	/** 获取验证码 */
	private TextView belnemex_bindingphone_phone_Btn;
	/** 确认绑定 */
	private TextView belnemex_bindingphone_code_btn;
	/** 验证码发往的手机号码 */
	private String codePhone;


	/**
	 * Public no-argument constructor required by the fragment framework; layout is only assigned
	 * through setLayout.
	 */
	public BindPhoneFragment() {
	}

	// 设置操作接口
	public void setLayout(HomeContentLayout layout) {
		// onClick and the bind callback both call turnFragment on this, so it must be set before
		// any click or response arrives.
		this.layout = layout;
	}

	/**
	 * Attaches an empty argument bundle and injects the layout in one step, so a fragment built
	 * here is ready to navigate.
	 */
	public static final BindPhoneFragment newInstance(HomeContentLayout layout) {
		BindPhoneFragment f = new BindPhoneFragment();
		Bundle bdl = new Bundle();
		f.setArguments(bdl);
		f.setLayout(layout);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout id is looked up by resource name at run time and inflated without a parent;
		// the host attaches the returned view.
		return inflater.inflate(ResInstance.getInstance ().getLayout("belnemex_bind_phone_fragment"), null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are wired here rather than in onCreateView, because getView() only returns the
		// inflated root after onCreateView has returned.
		initView(getView());
	}

	private void initView(View view) {
		// Every id is resolved by its resource name through ResInstance instead of generated R
		// constants.
		ivClose = view.findViewById(ResInstance.getInstance ().getId("ivClose"));
		ivBack =  view.findViewById(ResInstance.getInstance ().getId("ivBack"));
		tvUserName = view.findViewById(ResInstance.getInstance ().getId("tvUserName"));
		belnemex_bindingphone_phone_edit = view.findViewById(ResInstance.getInstance ().getId("belnemex_bindingphone_phone_edit"));
		belnemex_bindingphone_code_edit = view.findViewById(ResInstance.getInstance ().getId("belnemex_bindingphone_code_edit"));
		belnemex_bindingphone_phone_Btn = view.findViewById(ResInstance.getInstance ().getId("belnemex_bindingphone_phone_Btn"));
		belnemex_bindingphone_code_btn = view.findViewById(ResInstance.getInstance ().getId("belnemex_bindingphone_code_btn"));

		// The header is shared with other screens: here the back arrow is shown and wired, and the
		// close icon is hidden.
		tvUserName.setText("手机绑定");
		ivBack.setOnClickListener(this);
		ivClose.setVisibility(View.GONE);
		ivBack.setVisibility(View.VISIBLE);
		belnemex_bindingphone_phone_Btn.setOnClickListener(this);
		belnemex_bindingphone_code_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The three checks are separate ifs, but each compares against a different view, so at
		// most one branch runs per click.
		if (v==ivBack) {
			layout.turnFragment(HomeContentLayout.FRAGMENT_HOME, null);
		}

		if (belnemex_bindingphone_phone_Btn==v) {
			// Trimmed, so input made only of spaces counts as empty; no other format check is done
			// before sending.
			String phoneNumber = belnemex_bindingphone_phone_edit.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNumber)) {
				Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else {
				startGetBindingCode(phoneNumber);
			}
		}

		if (belnemex_bindingphone_code_btn==v) {
			String codeNumber = belnemex_bindingphone_code_edit.getText().toString().trim();
			if (TextUtils.isEmpty(codeNumber)) {
				Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				// The bind request carries only the code and user data, not the phone number.
				startGetBinding(codeNumber);
			}
		}
	}

	/**
	 * @Description 获得验证码
	 */
	private void startGetBindingCode(String phoneNumber) {
		// A new dialog is built for each request and declared final so the anonymous callback can
		// dismiss it.
		final Dialog mProgressdialog = new CustProgressDialog(getActivity(), ResInstance.getInstance ().getStyle("belnemex_LoginDialog"), getActivity()
				.getString(ResInstance.getInstance ().getString("belnemex_progress_wait")));
		mProgressdialog.show();
		// Sends the SDK version, action bind_phone_code, the current token's user name, the phone
		// number, app id and session id.
		ZtHttpUtils.getInstance().get().url(BaseService.BASE_URL)
				.addParams("android_version", Constants.SDK_VERSION)
				.addDo("bind_phone_code")
				.addParams("uname",ZTSDK.getInstance().getUToken().getUsername())
				.addParams("phone",phoneNumber)
				.addParams("appid", ZtBaseInfo.gAppId)
				.addParams("phpsessid", ZtBaseInfo.gSessionObj.getSessionid())
				.build()
				.execute(new Callback<CommenHttpResult>(CommenHttpResult.class) {
					@Override
					protected void onError(int ret, String msg) {
						// The dialog is dismissed first on both the error and the response path,
						// so it never stays on screen after a reply.
						CommonFunctionUtils.cancelDialog(mProgressdialog);
						Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
						Log.e("test", "" + msg);
					}

					@Override
					protected void onNext(CommenHttpResult baseData) {
						CommonFunctionUtils.cancelDialog(mProgressdialog);
						// Only ret == 1 counts as success; any other value just dismisses the
						// dialog with no message.
						if(baseData.getRet() == 1){
							Toast.makeText(getActivity(), "" + baseData.getMsg(), Toast.LENGTH_SHORT).show();
							// Records which number received the code; requesting a code for a
							// second number overwrites it, and startGetBinding later stores this
							// value as the session's mobile.
							codePhone = phoneNumber;
						}
					}
				});
	}

	/**
	 * @Description 绑定手机
	 */
	private void startGetBinding(String codeNumber) {
		// Same dialog-and-request pattern as startGetBindingCode, but with action bind_phone and
		// the entered code.
		final Dialog mProgressdialog = new CustProgressDialog(getActivity(), ResInstance.getInstance ().getStyle("belnemex_LoginDialog"), getActivity()
				.getString(ResInstance.getInstance ().getString("belnemex_progress_wait")));
		mProgressdialog.show();
		ZtHttpUtils.getInstance().get().url(BaseService.BASE_URL)
				.addDo("bind_phone")
				.addParams("android_version", Constants.SDK_VERSION)
				.addParams("uname",ZTSDK.getInstance().getUToken().getUsername())
				.addParams("code",codeNumber)
				.addParams("appid", ZtBaseInfo.gAppId)
				.addParams("phpsessid", ZtBaseInfo.gSessionObj.getSessionid())
				.build()
				.execute(new Callback<CommenHttpResult>(CommenHttpResult.class) {
					@Override
					protected void onError(int ret, String msg) {
						CommonFunctionUtils.cancelDialog(mProgressdialog);
						Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
						Log.e("test", "" + msg);
					}

					@Override
					protected void onNext(CommenHttpResult baseData) {
						CommonFunctionUtils.cancelDialog(mProgressdialog);
						if(baseData.getRet() == 1){
							Toast.makeText(getActivity(), "" + baseData.getMsg(), Toast.LENGTH_SHORT).show();
							// Goes back home on success, then updates the shared session fields.
							layout.turnFragment(HomeContentLayout.FRAGMENT_HOME, null);

							// Marks the session as bound with "1" and stores codePhone as the
							// mobile; if no code request succeeded in this fragment instance,
							// codePhone is still null here.
							ZtBaseInfo.gSessionObj.setBindPhone("1");
							ZtBaseInfo.gSessionObj.setMobile(codePhone);
						}
					}
				});
	}
}
