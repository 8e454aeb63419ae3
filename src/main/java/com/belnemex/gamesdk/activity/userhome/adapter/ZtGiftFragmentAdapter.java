/*
 * Backs a gift list view. Each row shows a gift's name, remaining count and end date, plus a claim
 * button whose state follows the gift's had flag. Pressing claim opens BelnemexGetGiftCodePop
 * sized to the fragment view. The popup then marks the gift claimed in place and calls
 * notifyDataSetChanged on this adapter, so the row redraws as claimed.
 */
package com.belnemex.gamesdk.activity.userhome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnemex.gamesdk.activity.userhome.popwindow.BelnemexGetGiftCodePop;
import com.belnemex.gamesdk.net.model.GiftHttpResult;
import com.belnemex.gamesdk.utils.ResInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包列表：名称、剩余、截止日期；未领取的礼包可直接领取
 */
public class ZtGiftFragmentAdapter extends BaseAdapter {

    private final View mFragmentView;
    private List<GiftHttpResult.DataBean> mData = new ArrayList<>();
    /**
     * Set by addData, and getView inflates rows with it, so addData must run before any row is
     * drawn.
     */
    private Activity mActivity;

    public ZtGiftFragmentAdapter(View fragmentView) {
        mFragmentView = fragmentView;
    }

    public void addData(List<GiftHttpResult.DataBean> data, Activity activity, int giftType) {
        mActivity = activity;
        updateData(data, giftType);
    }

    public void updateData(List<GiftHttpResult.DataBean> data, int giftType) {
        // Keeps the caller's list itself rather than a copy, which is why changes the popup makes
        // to a gift show up after a refresh.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResInstance res = ResInstance.getInstance();
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(res.getLayout("belnemex_gift_item"), parent, false);
        }
        final GiftHttpResult.DataBean gift = mData.get(position);
        ((TextView) convertView.findViewById(res.getId("belnemex_tv_gift_item_name"))).setText(gift.getName());
        ((TextView) convertView.findViewById(res.getId("belnemex_tv_gift_item_num"))).setText("剩余：" + gift.getNum());
        ((TextView) convertView.findViewById(res.getId("belnemex_tv_gift_item_deadline"))).setText("截止日期：" + gift.getE_date());
        TextView get = convertView.findViewById(res.getId("belnemex_tv_gift_item_get"));
        // Rows are recycled through convertView, so both branches reset the text, enabled state
        // and listener; without that, a reused row could keep another gift's claim handler.
        if (gift.getHad() == 1) {
            get.setText("已领取");
            get.setEnabled(false);
            get.setOnClickListener(null);
        } else {
            get.setText("领取");
            get.setEnabled(true);
            get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new BelnemexGetGiftCodePop(mActivity, mFragmentView.getWidth(), mFragmentView.getHeight(), gift,
                            ZtGiftFragmentAdapter.this);
                }
            });
        }
        return convertView;
    }
}
