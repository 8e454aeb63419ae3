/*
 * Shows one gift's details inside the host HomeContentLayout. newInstance packs the gift data,
 * bitmap and gift type into the argument bundle and keeps the layout reference. onActivityCreated
 * reads the data and type back, and initView binds every view and fills it from the gift. Views
 * are found by name through ResInstance, so the layout resource must define each named id. The
 * code button opens a BelnemexGetGiftCodePop sized to this fragment's root view, and the back icon
 * returns the host to the gift list.
 */
package com.belnemex.gamesdk.activity.userhome.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.gamesdk.activity.HomeContentLayout;
import com.belnemex.gamesdk.activity.userhome.popwindow.BelnemexGetGiftCodePop;
import com.belnemex.gamesdk.net.model.GiftHttpResult;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.gamesdk.statistics.entity.GiftDetailEntity;
import com.belnemex.gamesdk.utils.ImageUtils;
import com.belnemex.gamesdk.utils.ResInstance;

public class GridDetailFragment extends Fragment{
	
	/**
	 * Host layout used for navigation; only setLayout assigns it, and it is not kept in the
	 * argument bundle.
	 */
	private HomeContentLayout layout;

	private ImageView ivClose, ivBack;

	private TextView mGiftName;

	private TextView mGiftSurplusNum;

	private TextView mGiftDeadLine;

	private TextView mGiftContent;

	private TextView mTv_GetGift;

	private TextView mBtn_LookCode;

	private GiftHttpResult.DataBean giftDetail;

	/**
	 * Root view kept from onCreateView; its width and height are read at click time to size the
	 * code popup.
	 */
	private View currentView;

	private TextView tvUserName;

	/**
	 * Gift category taken from the arguments; it is compared with GiftFragment.GIFTTYPE_ALL to
	 * decide whether the code button shows.
	 */
	private int mGiftType;

	public void setLayout(HomeContentLayout layout){
		this.layout = layout;
	}

	/**
	 * Stores the entity's parts under the keys "data", "mBitmap" and "giftType"; the entity is
	 * dereferenced, so it must not be null.
	 */
	public static final GridDetailFragment newInstance (HomeContentLayout layout,GiftDetailEntity giftDetailEntity){
		GridDetailFragment f = new GridDetailFragment();
		Bundle bdl = new Bundle();
		bdl.putParcelable("data", giftDetailEntity.getGiftDetail());
		bdl.putParcelable("mBitmap", giftDetailEntity.getBitmap());
		bdl.putInt("giftType", giftDetailEntity.getGiftType());
		f.setArguments(bdl);
		f.setLayout(layout);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params from the container are not applied to the
		// root.
		View view = inflater.inflate(ResInstance.getInstance().getLayout("belnemex_giftfragment_detail"), null);
		currentView = view;
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments are read here, before initView, because initView fills every text view
		// from giftDetail.
		giftDetail = getArguments().getParcelable("data");
		mGiftType = getArguments().getInt("giftType");
		initView(getView());
	}

	private void initView(View view){



		tvUserName = view.findViewById(ResInstance.getInstance().getId("tvUserName"));
		tvUserName.setText("礼包详情");

		mGiftName = view.findViewById(ResInstance.getInstance().getId("belnemex_tv_gift_name_detail"));


		mGiftSurplusNum = view.findViewById(ResInstance.getInstance().getId("belnemex_tv_gift_surplus_detail"));

		ivClose = view.findViewById(ResInstance.getInstance().getId("ivClose"));
		ivBack = view.findViewById(ResInstance.getInstance().getId("ivBack"));
		mGiftDeadLine = view.findViewById(ResInstance.getInstance().getId("belnemex_tv_gift_deadline_detail"));
		mGiftContent = view.findViewById(ResInstance.getInstance().getId("belnemex_tv_gift_content_detail"));
		mTv_GetGift = view.findViewById(ResInstance.getInstance().getId("belnemex_tv_gift_getgift_detail"));

		// The two layouts use different ids for the code button: 0 picks the plain id and 1 picks
		// the id ending in _port.
		if( ZtBaseInfo.screenOrientation== 0) {
			mBtn_LookCode = view.findViewById(ResInstance.getInstance().getId("belnemex_btn_lookforgamecode"));
		}else if(ZtBaseInfo.screenOrientation==1){
			mBtn_LookCode = view.findViewById(ResInstance.getInstance().getId("belnemex_btn_lookforgamecode_port"));
		}

		mBtn_LookCode.setVisibility(View.VISIBLE);
		// The all-gifts type hides the code button and attaches no listener.
		if(mGiftType == GiftFragment.GIFTTYPE_ALL){
			mBtn_LookCode.setVisibility(View.GONE);
		}else{
			mBtn_LookCode.setVisibility(View.VISIBLE);
			mBtn_LookCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ImageUtils.getScreenWidth(getActivity()) > ImageUtils.getScreenHeight(getActivity())) {
						// The size comes from currentView when clicked, so the popup matches the
						// fragment as it is already laid out.
						new BelnemexGetGiftCodePop(getActivity(), currentView.getWidth(), currentView.getHeight(), giftDetail, null);
					} else {
						new BelnemexGetGiftCodePop(getActivity(), currentView.getWidth(), currentView.getHeight(), giftDetail, null);

					}

				}
			});
		}


		// The detail page shows back rather than close in the shared title bar.
		ivBack.setVisibility(View.VISIBLE);
		ivClose.setVisibility(View.GONE);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back icon sends the host layout to the gift list with no payload.
				layout.turnFragment(HomeContentLayout.FRAGMENT_GIFT_LIST,null);
			}
		});

		mGiftName.setText(giftDetail.getName());
		mGiftSurplusNum.setText(giftDetail.getNum());
		mGiftDeadLine.setText("截止日期："+giftDetail.getE_date());
		// Three tabs are prefixed to the content and usage text as a paragraph indent.
		mGiftContent.setText("\t\t\t"+giftDetail.getContent());
		// Without usage text, mTv_GetGift keeps whatever text the layout resource gives it.
		if(!TextUtils.isEmpty(giftDetail.getUsage()))
			mTv_GetGift.setText( "\t\t\t"+ giftDetail.getUsage());
	}
}
