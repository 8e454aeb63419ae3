/*
 * Floating icon laid over the game activity's content. Starting it copies the session's
 * announcement into Constants, removes any earlier icon, inflates a fresh one at the top-start
 * corner, and picks the icon image by whether an announcement is present. Tapping the icon toggles
 * a menu, and each menu entry hides the menu and opens ZtSDKUIActivity on its own fragment.
 */
package com.belnemex.gamesdk.floatView;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belnemex.gamesdk.activity.HomeContentLayout;
import com.belnemex.gamesdk.activity.ZtSDKUIActivity;
import com.belnemex.gamesdk.net.model.LoginReturn;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.gamesdk.utils.Constants;
import com.belnemex.gamesdk.utils.ResInstance;

/**
 * 游戏上的悬浮图标，点开后进入账号、礼包、客服、消息
 */
public class ZtFloatView {

    private static ZtFloatView mInstance;
    private View mFloatView;
    private ImageView mFloatIcon;

    public static ZtFloatView getInstance() {
        if (mInstance == null) {
            mInstance = new ZtFloatView();
        }
        return mInstance;
    }

    public void startFloatView(final Activity activity) {
        LoginReturn session = ZtBaseInfo.gSessionObj;
        // gSessionObj must be set. Null announcement fields become empty strings so that
        // refreshFloatIcon can test them.
        Constants.NEWS_ID = session.getNews_id() == null ? "" : session.getNews_id();
        Constants.NEWS_TITLE = session.getNews_title() == null ? "" : session.getNews_title();
        Constants.NEWS_CONTENT = session.getNews_content() == null ? "" : session.getNews_content();
        // Removing the old view first keeps only one icon on screen when login happens again.
        onDestroyFloatView();

        final ResInstance res = ResInstance.getInstance();
        mFloatView = LayoutInflater.from(activity).inflate(res.getLayout("belnemex_float_view"), null);
        mFloatIcon = mFloatView.findViewById(res.getId("belnemex_iv_float_icon"));
        final View menu = mFloatView.findViewById(res.getId("belnemex_ll_float_menu"));
        mFloatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        String[] entries = {"belnemex_tv_float_account", "belnemex_tv_float_gift", "belnemex_tv_float_kefu", "belnemex_tv_float_news"};
        // Paired with entries by index, so both arrays must keep the same length and order; for
        // example, the second entry, gift, opens FRAGMENT_GIFT_LIST.
        final int[] fragments = {HomeContentLayout.FRAGMENT_HOME, HomeContentLayout.FRAGMENT_GIFT_LIST,
                HomeContentLayout.FRAGMENT_KEFU, HomeContentLayout.FRAGMENT_ID_NEWS};
        for (int i = 0; i < entries.length; i++) {
            // Copied into a final local so that each listener keeps its own fragment id.
            final int fragment = fragments[i];
            mFloatView.findViewById(res.getId(entries[i])).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.setVisibility(View.GONE);
                    Intent intent = new Intent(activity, ZtSDKUIActivity.class);
                    intent.putExtra("init_fragment", fragment);
                    activity.startActivity(intent);
                }
            });
        }
        // android.R.id.content is the FrameLayout that holds the activity's layout, so the icon
        // sits above the game's views.
        FrameLayout content = activity.findViewById(android.R.id.content);
        content.addView(mFloatView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        refreshFloatIcon();
    }

    /** 有未读消息时显示带标记的图标 */
    public void refreshFloatIcon() {
        // Does nothing after onDestroyFloatView or before the first start.
        if (mFloatIcon != null) {
            mFloatIcon.setImageResource(ResInstance.getInstance().getDrawable(
                    TextUtils.isEmpty(Constants.NEWS_CONTENT) ? "belnemex_float_icon" : "belnemex_float_icon_news"));
        }
    }

    public void onDestroyFloatView() {
        if (mFloatView != null && mFloatView.getParent() != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
        // Cleared so that refreshFloatIcon does nothing and a later start builds everything anew.
        mFloatView = null;
        mFloatIcon = null;
    }
}
