/*
 * Collects a real name and an ID number, sends them to the server's setFcm action, and on success
 * updates the session and notifies the SDK's identification listener. The three newInstance
 * variants differ only in arguments: none, a "close" flag, or a "pay_method" string. Both initView
 * and the success handler read these arguments to pick the exit icon and where to go. onClick
 * serves both the back icon and the submit button, validating input before toSetFcm starts the
 * request behind a progress dialog.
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

import com.belnemex.gamesdk.activity.HomeContentLayout;
import com.belnemex.gamesdk.base.CommonFunctionUtils;
import com.belnemex.gamesdk.custom.CustProgressDialog;
import com.belnemex.gamesdk.log.Log;
import com.belnemex.gamesdk.net.http.Callback;
import com.belnemex.gamesdk.net.http.ZtHttpUtils;
import com.belnemex.gamesdk.net.model.CommenHttpResult;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.gamesdk.utils.ResInstance;
import com.belnemex.mobile.ZtAPI;
import com.belnemex.sdk.net.service.BaseService;
import com.belnemex.statistics.entity.Constants;

/**
 * Real-name form. Where it returns to depends on the arguments: a non-empty "pay_method" wins over
 * "close" == 1, and otherwise it goes to the account page.
 */
public class IdCardFragment extends Fragment implements View.OnClickListener {

	/**
	 * Host layout that performs every navigation here; it is set only by setLayout.
	 */
	private HomeContentLayout layout;

	private ImageView ivBack,ivClose;

	private TextView tvUserName;

	private TextView belnemex_tv_ok;

	private EditText belnemex_realname_edit;

	private EditText belnemex_idCard;

	private TextView belnemex_tv_tip;

	public void setLayout(HomeContentLayout layout){
		this.layout = layout;
	}

	/**
	 * With an empty bundle, getString("pay_method") returns null and getInt("close") returns 0, so
	 * this instance falls through to the account-page behaviour.
	 */
	public static final IdCardFragment newInstance (HomeContentLayout layout){
		IdCardFragment f = new IdCardFragment();
		Bundle bdl = new Bundle();
		f.setArguments(bdl);
		f.setLayout(layout);
		return f;
	}

	/**
	 * Only close == 1 changes behaviour; any other value acts like the no-argument form.
	 */
	public static final IdCardFragment newInstance (HomeContentLayout layout, int close){
		IdCardFragment f = new IdCardFragment();
		Bundle bdl = new Bundle();
		bdl.putInt("close", close);
		f.setArguments(bdl);
		f.setLayout(layout);
		return f;
	}
	/**
	 * With a non-empty pay_method, both closing and a successful submit send it back to the pay
	 * page.
	 */
	public static final IdCardFragment newInstance (HomeContentLayout layout, String pay_method){
		IdCardFragment f = new IdCardFragment();
		Bundle bdl = new Bundle();
		bdl.putString("pay_method", pay_method);
		f.setArguments(bdl);
		f.setLayout(layout);
		return f;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResInstance.getInstance().getLayout("belnemex_idcard_fragment"), null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getView());
	}

	private void initView(View view){
		belnemex_tv_tip = view.findViewById(ResInstance.getInstance().getId("belnemex_tv_tip"));
		ivClose = view.findViewById(ResInstance.getInstance().getId("ivClose"));
		ivBack = view.findViewById(ResInstance.getInstance().getId("ivBack"));
		ivBack.setVisibility(View.VISIBLE);
		ivClose.setVisibility(View.GONE);
		tvUserName = view.findViewById(ResInstance.getInstance().getId("tvUserName"));
		belnemex_tv_ok = view.findViewById(ResInstance.getInstance().getId("belnemex_tv_ok"));
		tvUserName.setText("实名认证");
		belnemex_realname_edit = view.findViewById(ResInstance.getInstance().getId("belnemex_realname_edit"));
		belnemex_idCard = view.findViewById(ResInstance.getInstance().getId("belnemex_idCard"));

		// Set before the branches; the two close-icon branches then hide back, so this listener is
		// only reachable in the default branch.
		ivBack.setOnClickListener(this);
		// Every branch attaches the same submit listener; only the visible exit icon and its
		// target differ.
		if(!TextUtils.isEmpty(getArguments().getString("pay_method"))){
			ivBack.setVisibility(View.GONE);
			ivClose.setVisibility(View.VISIBLE);
			ivClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Hands the same pay_method string to the pay page.
					layout.turnFragment(HomeContentLayout.FRAGMENT_ID_PAY,getArguments().getString("pay_method"));
				}
			});
			belnemex_tv_ok.setOnClickListener(this);
		}else if(getArguments().getInt("close")==1){
			ivBack.setVisibility(View.GONE);
			ivClose.setVisibility(View.VISIBLE);
			ivClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					layout.closeLayout();
				}
			});
			belnemex_tv_ok.setOnClickListener(this);
		}else {
			ivBack.setVisibility(View.VISIBLE);
			belnemex_tv_ok.setOnClickListener(this);
		}
		// Tapping the tip shows a long toast stating that the regulations require real-name
		// registration with a valid ID.
		belnemex_tv_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(getActivity(),"根据《网络游戏管理暂行办法》，网络游戏用户需使用有效身份证件进行实名注册。请玩家尽快实名注册", Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// These are two separate ifs, but v can equal at most one of the two views, so only one
		// branch runs.
		if(v == ivBack){
			layout.turnFragment(HomeContentLayout.FRAGMENT_HOME,null);
		}
		if(v==belnemex_tv_ok){
			String realName = belnemex_realname_edit.getText().toString().trim();
			String idCard = belnemex_idCard.getText().toString().trim();
			// Inputs are trimmed first, so a whitespace-only name counts as empty; the checks stop
			// at the first failure with a short toast.
			if (TextUtils.isEmpty(realName)) {
				Toast.makeText(getActivity(),"名字不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(idCard)) {
				Toast.makeText(getActivity(),"身份证号码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the length is checked locally, so a 15-character number is rejected and any 18
			// characters go on to the server.
			if(idCard.length()!=18){
				Toast.makeText(getActivity(),"请输入18位身份证号码", Toast.LENGTH_SHORT).show();
				return;
			}
			toSetFcm(realName,idCard);
		}
	}

	private void toSetFcm(String realName,String idCard){

		// The dialog is final so both callbacks can dismiss it; each callback cancels it before
		// doing anything else.
		final Dialog mProgressdialog = new CustProgressDialog(getActivity(), ResInstance.getInstance().getStyle("belnemex_LoginDialog"),
				getActivity().getString(ResInstance.getInstance().getString("belnemex_progress_wait")));
		mProgressdialog.show();
		// The session id is read from gSessionObj, so a session object must exist before
		// submitting.
		ZtHttpUtils.getInstance().get().url(BaseService.BASE_URL)
				.addDo("setFcm")
				.addParams("android_version", Constants.SDK_VERSION)
				.addParams("truename", realName)
				.addParams("idcard", idCard)
				.addParams("appid", ZtBaseInfo.gAppId)
				.addParams("phpsessid", ZtBaseInfo.gSessionObj.getSessionid())
				.build()
				.execute(new Callback<CommenHttpResult>(CommenHttpResult.class) {
					@Override
					protected void onError(int ret, String msg) {
						CommonFunctionUtils.cancelDialog(mProgressdialog);
						Toast.makeText(getActivity(),msg+"",Toast.LENGTH_SHORT).show();
						Log.e("test",msg+"");
					}

					@Override
					protected void onNext(CommenHttpResult	baseData) {
						CommonFunctionUtils.cancelDialog(mProgressdialog);
						// Only ret == 1 counts as success; any other ret just dismisses the dialog
						// and leaves the form open, showing no message.
						if(baseData.getRet() == 1){
							ZtBaseInfo.gSessionObj.setFcm("1");
							// The same age level goes to the session, to Constants.ageLevel and to
							// the identification listener, whose second argument is 0.
							ZtBaseInfo.gSessionObj.setAgeLevel(baseData.getAgeLevel());
							Constants.ageLevel = baseData.getAgeLevel();
							ZtAPI.getInstance().getOnIdentificationListener().onIdentificationUpdate(baseData.getAgeLevel(),0);
							Toast.makeText(getActivity(),baseData.getMsg()+"",Toast.LENGTH_SHORT).show();
							// Same precedence as initView: the pay page first, then closing the
							// layout, otherwise the account page.
							if(!TextUtils.isEmpty(getArguments().getString("pay_method"))){
								layout.turnFragment(HomeContentLayout.FRAGMENT_ID_PAY,getArguments().getString("pay_method"));
							}else if(getArguments().getInt("close")==1){
								layout.closeLayout();
							}else {
								layout.turnFragment(HomeContentLayout.FRAGMENT_HOME,null);
							}
						}
					}
				});
	}
}
