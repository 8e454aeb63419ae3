/*
 * Account page of the overlay. It reads the session in ZtBaseInfo.gSessionObj to label the user
 * name, phone binding and real-name rows. Those rows call HomeContentLayout.turnFragment to open
 * the change-password, bind-phone and ID-card pages. The logout row calls ZtPlatform.ztLogout and
 * handles the result on the UI thread, while the close button plays the overlay's closing
 * animation. The host layout comes from newInstance and must be set before the views are built,
 * because every click handler calls it.
 */
package com.belnemex.gamesdk.activity.userhome.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.gamesdk.ZtCallBackListener;
import com.belnemex.gamesdk.ZtPlatform;
import com.belnemex.gamesdk.activity.HomeContentLayout;
import com.belnemex.gamesdk.floatView.ZtFloatView;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.gamesdk.utils.ResInstance;
import com.belnemex.gamesdk.utils.ZtUtils;

public class AccountFragment extends Fragment {


	private HomeContentLayout layout;
	private TextView tvUserName;
	private TextView belnemex_tv_bindphone;
	private TextView belnemex_tv_id_card;

	public void setLayout(HomeContentLayout layout) {
		this.layout = layout;
	}

	/**
	 * The layout is kept in a field rather than in the argument bundle, which stays empty.
	 */
	public static final AccountFragment newInstance(HomeContentLayout layout) {
		AccountFragment fragment = new AccountFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		fragment.setLayout(layout);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the XML root's layout params are not resolved against the
		// container.
		return inflater.inflate(ResInstance.getInstance().getLayout("belnemex_account_fragment"), null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are wired here because getView() now returns the view built in onCreateView.
		initView(getView());
	}

	private void initView(View view) {
		tvUserName = view.findViewById(ResInstance.getInstance().getId("tvUserName"));
		// The generic label stays when there is no session.
		tvUserName.setText("账户");
		if(ZtBaseInfo.gSessionObj != null){
			tvUserName.setText("用户名："+ZtBaseInfo.gSessionObj.getUname());
		}
		view.findViewById(ResInstance.getInstance().getId("belnemex_tv_change_password")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.turnFragment(HomeContentLayout.FRAGMENT_CHANGE_PASSWORD, null);
			}
		});

		belnemex_tv_bindphone = view.findViewById(ResInstance.getInstance().getId("belnemex_tv_bindphone"));
		// The phone and real-name rows are set up only when a session exists; otherwise they keep
		// their layout text and have no click handler.
		if(ZtBaseInfo.gSessionObj != null){
			if(ZtBaseInfo.gSessionObj.getBindPhone().equals("1")){
				try{
					// Shows characters 7 to 10 of the number, so 12345678901 gives ****8901; a
					// shorter or null number throws, and the catch shows a plain bound label.
					belnemex_tv_bindphone.setText("绑定手机（****"+ZtBaseInfo.gSessionObj.getMobile().substring(7,11)+"）");
				}catch(Exception e){
					belnemex_tv_bindphone.setText("绑定手机（已绑定）");
				}
			}else{
				// Only an unbound phone row gets a click handler.
				belnemex_tv_bindphone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						layout.turnFragment(HomeContentLayout.FRAGMENT_BIND_PHONE, null);
					}
				});
			}
			belnemex_tv_id_card = view.findViewById(ResInstance.getInstance().getId("belnemex_tv_id_card"));
			// A verified session with ageLevel 0 shows the verified label and gets no click
			// handler.
			if(ZtBaseInfo.gSessionObj.getFcm().equals("1") && ZtBaseInfo.gSessionObj.getAgeLevel() == 0){
				belnemex_tv_id_card.setText("实名认证（已认证）");
			}else{
				// ageLevel 0 to 4 each pick a label; any other value keeps the layout text.
				if(ZtBaseInfo.gSessionObj.getAgeLevel() == 0){
					belnemex_tv_id_card.setText("实名认证");
				}else if(ZtBaseInfo.gSessionObj.getAgeLevel() == 1){
					belnemex_tv_id_card.setText("实名认证（小于8岁）");
				}else if(ZtBaseInfo.gSessionObj.getAgeLevel() == 2){
					belnemex_tv_id_card.setText("实名认证（8-15岁）");
				}else if(ZtBaseInfo.gSessionObj.getAgeLevel() == 3){
					belnemex_tv_id_card.setText("实名认证（16-17岁）");
				}else if(ZtBaseInfo.gSessionObj.getAgeLevel() == 4){
					belnemex_tv_id_card.setText("实名认证（大于18岁）");
				}
				belnemex_tv_id_card.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ageLevel is read again at click time, and only 0 opens the ID-card page,
						// so rows showing an age band do nothing when tapped.
						if(ZtBaseInfo.gSessionObj.getAgeLevel() == 0){
							layout.turnFragment(HomeContentLayout.FRAGMENT_ID_CARD, null);
						}
					}
				});
			}
		}
		view.findViewById(ResInstance.getInstance().getId("belnemex_tv_exit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZtPlatform.getInstance().ztLogout(getActivity(), new ZtCallBackListener.OnCallbackListener() {
					@Override
					public void callback(final int code) {
						// The result is handled on the UI thread of ZTSDK's context, because it
						// touches preferences, the floating view and the overlay.
						ZTSDK.getInstance().getContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//退出帐号
								switch (code) {
									// Only -82 clears the saved auto-login flags, removes the
									// floating view and closes the overlay; other codes only reach
									// the login process listener.
									case -82:
										ZtUtils.setSharePreferences(getActivity(), "belnemex_auto_login", false);
										ZtUtils.setSharePreferences(getActivity(), "qq_auto_login", "null");
										ZtUtils.setSharePreferences(getActivity(), "wx_auto_login", "null");
										ZtFloatView.getInstance().onDestroyFloatView();
										layout.closeLayout();
										break;
								}
								// Every code, including -82, is forwarded when a login process
								// listener is registered.
								if (ZtCallBackListener.mOnLoginProcessListener != null) {
									ZtCallBackListener.mOnLoginProcessListener.sendEmptyMessage(code);
								}

							}
						});
					}
				});
			}
		});
		view.findViewById(ResInstance.getInstance().getId("ivClose")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plays the closing animation; the activity finishes when that animation ends.
				layout.closeLayout();
			}
		});
	}


}
