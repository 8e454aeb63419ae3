/*
 * Lists gift packs fetched from BaseService.NEW_DATAS_URL with action "gamecode", and offers two
 * radio buttons that switch between all gifts and only those with had == 1. The first successful
 * response stores the result in mGiftBean, sets the filter to all and runs initView to wire the
 * list, the adapter and the buttons. Each later response only replaces mDataList and refreshes the
 * adapter. Each radio click hides the list, shows the loading row and fetches again, and the
 * callback reverses that swap. mDataList is reset to the displayed list on each response, so item
 * clicks map a position to the gift shown there.
 */
package com.belnemex.gamesdk.activity.userhome.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.gamesdk.ZtPlatform;
import com.belnemex.gamesdk.activity.HomeContentLayout;
import com.belnemex.gamesdk.activity.userhome.adapter.ZtGiftFragmentAdapter;
import com.belnemex.gamesdk.log.Log;
import com.belnemex.gamesdk.net.http.Callback;
import com.belnemex.gamesdk.net.http.ZtHttpUtils;
import com.belnemex.gamesdk.net.model.GiftHttpResult;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.gamesdk.statistics.entity.GiftDetailEntity;
import com.belnemex.gamesdk.statistics.util.Util;
import com.belnemex.gamesdk.utils.ResInstance;
import com.belnemex.sdk.net.service.BaseService;
import com.belnemex.statistics.entity.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * onClick serves the two filter radio buttons, and onItemClick serves rows of the gift list.
 */
public class GiftFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 切换界面
     */
    private HomeContentLayout layout;
    /**
     * 当前view
     */
    private View currentView;


    /**
     * Folder under external storage where onItemClick looks for a cached image named after the
     * game id.
     */
    private final String PATH = "/BelnemexDownload/";
    /**
     * 标题
     */
    private TextView tvUserName;

    private ZtGiftFragmentAdapter mAdapter;
    private ListView mGiftListView;
    private RadioButton mAllGift;
    private RadioButton mAlreadyGift;
    private LinearLayout mLLgetGift;
    /**
     * The list the adapter currently shows, either the full response or its had == 1 subset;
     * onItemClick indexes into it.
     */
    private List<GiftHttpResult.DataBean> mDataList;

    /**
     * Stays null until the first successful response, and so acts as the flag that chooses between
     * a first initView and a later refresh.
     */
    private GiftHttpResult mGiftBean;
    /**
     * The current filter code, passed to the adapter and to GiftDetailEntity.
     */
    private int mSelectGiftType;
    public static final int GIFTTYPE_ALREADY = 1000;
    public static final int GIFTTYPE_ALL = 1001;

    /**
     * Public no-argument constructor required by the fragment framework; layout is only assigned
     * through setLayout.
     */
    public GiftFragment() {
    }

    // 设置操作接口
    public void setLayout(HomeContentLayout layout) {
        this.layout = layout;
    }

    /**
     * Attaches an empty argument bundle and injects the layout.
     */
    public static final GiftFragment newInstance(HomeContentLayout layout) {
        GiftFragment f = new GiftFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        f.setLayout(layout);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResInstance.getInstance().getLayout("belnemex_gift_fragment"), null);
        // Stored so initView can give the adapter this root.
        currentView = view;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the title is set here; the rest of the screen is wired once data arrives.
        tvUserName = getView().findViewById(ResInstance.getInstance().getId("tvUserName"));
        tvUserName.setText("礼包");
        getGiftData();
    }

    // 获取礼包数据
    private void getGiftData() {
        // GET with the device parameters, session id, user name and user id of the current login.
        ZtHttpUtils.getInstance().get().url(BaseService.NEW_DATAS_URL)
                .addDo("gamecode")
                .addParams("from", "u8")
                .addParams("android_version", Constants.SDK_VERSION)
                .addParams("device_id", Util.getDeviceParams(getActivity()))
                .addParams("phpsessid", ZtBaseInfo.gSessionObj.getSessionid())
                .addParams("username", ZTSDK.getInstance().getUToken()
                        .getUsername())
                .addParams("userid", ZtPlatform.getInstance().ztGetUid())
                .build()
                .execute(new Callback<GiftHttpResult>(GiftHttpResult.class) {
                    @Override
                    protected void onError(int ret, String msg) {
                        // Before the first success, mLLgetGift is still null, so an error then
                        // only shows a message; after that, an error restores the list with its
                        // previous data.
                        Log.e("test", "" + msg);
                        Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
                        if (mLLgetGift != null) {
                            mLLgetGift.setVisibility(View.GONE);
                            mGiftListView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected void onNext(GiftHttpResult baseData) {
                        if (mGiftBean == null) {
                            mGiftBean = baseData;
                            mDataList = mGiftBean.getData();
                            // 默认显示全部礼包
                            mSelectGiftType = GIFTTYPE_ALL;
                            // Runs only on the first success, and reads getView(), so it needs the
                            // fragment's view to exist.
                            initView(getView());
                        } else {
                            if (mLLgetGift != null) {
                                mLLgetGift.setVisibility(View.GONE);
                                mGiftListView.setVisibility(View.VISIBLE);

                                // 保持点击列表项时取到的数据与当前显示的一致
                                if (mSelectGiftType == GIFTTYPE_ALL) {
                                    mDataList = baseData.getData();
                                    mAdapter.updateData(mDataList, GIFTTYPE_ALL);
                                } else {
                                    // The filtered subset is what the list shows, so it is also
                                    // what mDataList holds.
                                    mDataList = getAlreadyGift(baseData.getData());
                                    mAdapter.updateData(mDataList, GIFTTYPE_ALREADY);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Keeps entries with had == 1 in their original order; for had values [1, 0, 1] it returns the
     * first and third. An empty input gives an empty list.
     */
    private List<GiftHttpResult.DataBean> getAlreadyGift(List<GiftHttpResult.DataBean> dataList) {
        List<GiftHttpResult.DataBean> data = new ArrayList<GiftHttpResult.DataBean>();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getHad() == 1) {
                data.add(dataList.get(i));
            }
        }
        return data;
    }

    private void initView(View view) {
        // The close icon closes the whole layout instead of going back one screen.
        view.findViewById(ResInstance.getInstance().getId("ivClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.closeLayout();
            }
        });
        mGiftListView = view.findViewById(ResInstance.getInstance().getId("belnemex_listview_fragment_gift"));
        mAllGift = view.findViewById(ResInstance.getInstance().getId("belnemex_rbtn_gift_allgift"));
        mAlreadyGift = view.findViewById(ResInstance.getInstance().getId("belnemex_rbtn_gift_alreadygift"));
        mLLgetGift = view.findViewById(ResInstance.getInstance().getId("belnemex_ll_getgiftdata"));
        // Hidden at first because the data is already loaded when initView runs.
        mLLgetGift.setVisibility(View.GONE);
        mGiftListView.setOnItemClickListener(this);
        mAdapter = new ZtGiftFragmentAdapter(currentView);
        mGiftListView.setAdapter(mAdapter);
        // The first fill uses mDataList and the default filter set in onNext.
        mAdapter.addData(mDataList, getActivity(), mSelectGiftType);
        mAllGift.setOnClickListener(this);
        mAlreadyGift.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For game id 25 the file is external storage + PATH + "25gift". decodeFile returns null
        // when the file is missing or cannot be decoded, so the detail entity may carry a null
        // bitmap.
        String fileName = mDataList.get(position).getGame_id() + "gift";
        Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + PATH
                + fileName);
        GiftDetailEntity giftDetailEntity = new GiftDetailEntity(bitmap, mDataList.get(position), mSelectGiftType);
        layout.turnFragment(HomeContentLayout.FRAGMENT_GIFT_DETAIL, giftDetailEntity);
    }

    @Override
    public void onClick(View v) {
        // Shows the loading row in place of the list until the refetch answers; any other view
        // reaching here leaves the filter unchanged.
        mGiftListView.setVisibility(View.GONE);
        mLLgetGift.setVisibility(View.VISIBLE);
        if (v == mAllGift) {// 显示全部礼包
            mSelectGiftType = GIFTTYPE_ALL;
        } else if (v == mAlreadyGift) {// 显示已领取礼包
            mSelectGiftType = GIFTTYPE_ALREADY;
        }
        // Filtering is done by refetching and filtering the fresh response, not by filtering the
        // cached mGiftBean.
        getGiftData();
    }

}
