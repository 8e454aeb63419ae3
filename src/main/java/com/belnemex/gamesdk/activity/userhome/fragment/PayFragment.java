/*
 * Payment screen that shows the pending order from ZtPlatform.mPayParams with Alipay and WeChat
 * Pay buttons. Choosing a method either sends the user to real-name verification, carrying the
 * method along, or opens the payment page in ZtWebViewActivity. When the fragment is built with a
 * pay_method argument, as it is after verification, it starts that payment as soon as it is
 * created, so the user does not have to choose again.
 */
package com.belnemex.gamesdk.activity.userhome.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnemex.gamesdk.ZtPayParams;
import com.belnemex.gamesdk.ZtPlatform;
import com.belnemex.gamesdk.activity.HomeContentLayout;
import com.belnemex.gamesdk.activity.ZtWebViewActivity;
import com.belnemex.gamesdk.net.model.LoginReturn;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.gamesdk.utils.ResInstance;
import com.belnemex.statistics.entity.Constants;

/**
 * 支付界面：商品、价格和支付方式。需要实名时先进入实名认证，认证后带着支付方式回到这里
 */
public class PayFragment extends Fragment implements View.OnClickListener {

	private HomeContentLayout layout;
	private TextView belnemex_tv_pay_alipay, belnemex_tv_pay_wxpay;

	public void setLayout(HomeContentLayout layout) {
		this.layout = layout;
	}

	public static final PayFragment newInstance(HomeContentLayout layout) {
		PayFragment f = new PayFragment();
		// An empty Bundle keeps getArguments non-null for the pay_method lookup in
		// onActivityCreated.
		f.setArguments(new Bundle());
		f.setLayout(layout);
		return f;
	}

	public static final PayFragment newInstance(HomeContentLayout layout, String pay_method) {
		PayFragment f = new PayFragment();
		Bundle bdl = new Bundle();
		bdl.putString("pay_method", pay_method);
		f.setArguments(bdl);
		f.setLayout(layout);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResInstance.getInstance().getLayout("belnemex_pay_fragment"), null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		ResInstance res = ResInstance.getInstance();
		// mPayParams must already be set, as ZtPlatform.ztPay does, before this fragment is shown.
		ZtPayParams params = ZtPlatform.getInstance().mPayParams;
		((TextView) view.findViewById(res.getId("tvUserName"))).setText("支付");
		((TextView) view.findViewById(res.getId("belnemex_tv_pay_product"))).setText("商品：" + params.getProductName());
		((TextView) view.findViewById(res.getId("belnemex_tv_pay_price"))).setText("金额：" + params.getPrice() + "元");
		view.findViewById(res.getId("ivClose")).setOnClickListener(this);
		belnemex_tv_pay_alipay = view.findViewById(res.getId("belnemex_tv_pay_alipay"));
		belnemex_tv_pay_wxpay = view.findViewById(res.getId("belnemex_tv_pay_wxpay"));
		belnemex_tv_pay_alipay.setOnClickListener(this);
		belnemex_tv_pay_wxpay.setOnClickListener(this);
		// A null or empty value means no method was carried over, so the user picks one.
		String pay_method = getArguments().getString("pay_method");
		if (!TextUtils.isEmpty(pay_method)) {
			pay(pay_method);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == belnemex_tv_pay_alipay) {
			pay("alipay");
		} else if (v == belnemex_tv_pay_wxpay) {
			pay("wxpay");
		} else {
			// Any other view wired to this listener, which here is only ivClose, closes the
			// layout.
			layout.closeLayout();
		}
	}

	private void pay(String pay_method) {
		LoginReturn session = ZtBaseInfo.gSessionObj;
		// 未实名且支付需要实名时，先实名
		if ("0".equals(session.getFcm()) && session.getIs_force().getPay() == 1) {
			// The chosen method is passed on so that verification can return to a PayFragment that
			// pays with it.
			layout.turnFragment(HomeContentLayout.FRAGMENT_ID_CARD_CLOSE, pay_method);
			return;
		}
		ZtPayParams params = ZtPlatform.getInstance().mPayParams;
		String url = Uri.parse("https://" + Constants.BASE_WWW_HOST + "/pay/pay.php").buildUpon()
				.appendQueryParameter("order", params.getOrderID())
				.appendQueryParameter("pay_method", pay_method)
				.appendQueryParameter("price", String.valueOf(params.getPrice()))
				.appendQueryParameter("uname", session.getUname())
				.appendQueryParameter("appid", ZtBaseInfo.gAppId)
				.build().toString();
		Intent intent = new Intent(getActivity(), ZtWebViewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
}
