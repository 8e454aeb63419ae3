/*
 * Shows the current game notice held in static Constants fields and lets the user mark it read.
 * initView turns the notice's "###" markers into HTML anchors, renders them as clickable links,
 * and shows a "read" button only when content exists. Tapping that button posts the read state to
 * the server; on success the shared notice fields are cleared, the panel closes and the floating
 * icon is refreshed. The owning HomeContentLayout must be set before close or read is triggered.
 */
package com.belnemex.gamesdk.activity.userhome.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.gamesdk.activity.HomeContentLayout;
import com.belnemex.gamesdk.floatView.ZtFloatView;
import com.belnemex.gamesdk.net.http.StringCallback;
import com.belnemex.gamesdk.net.http.ZtHttpUtils;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.gamesdk.utils.Constants;
import com.belnemex.gamesdk.utils.ResInstance;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements View.OnClickListener {

    private HomeContentLayout layout;
    private TextView tvUserName, belnemex_tv_ok, belnemex_news_tips;
    private ImageView ivClose;

    public void setLayout(HomeContentLayout layout) {
        this.layout = layout;
    }

    public static final NewsFragment newInstance(HomeContentLayout layout) {
        NewsFragment f = new NewsFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        f.setLayout(layout);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResInstance.getInstance().getLayout("belnemex_news_fragment"), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
    }

    private void initView(View view) {
        ivClose = view.findViewById(ResInstance.getInstance().getId("ivClose"));
        tvUserName = view.findViewById(ResInstance.getInstance().getId("tvUserName"));
        belnemex_tv_ok = view.findViewById(ResInstance.getInstance().getId("belnemex_tv_ok"));
        belnemex_news_tips = view.findViewById(ResInstance.getInstance().getId("belnemex_news_tips"));
        // An empty title falls back to the fixed default heading.
        if (TextUtils.isEmpty(Constants.NEWS_TITLE)) {
            tvUserName.setText("通知中心");
        } else {
            tvUserName.setText(Constants.NEWS_TITLE);
        }
        // With no content the read button is hidden and a placeholder message is shown instead.
        if (TextUtils.isEmpty(Constants.NEWS_CONTENT)) {
            belnemex_tv_ok.setVisibility(View.GONE);
            belnemex_news_tips.setText(Html.fromHtml("暂时没有消息"));
        } else {
            String htmlText = Constants.NEWS_CONTENT;
            // index tracks the position within the three-marker cycle: link start, link text
            // start, link end.
            int index = 0;
            while (htmlText.contains("###")) {
                String replace = null;
                if (index == 0) {
                    replace = "<a href=\"";
                } else if (index == 1) {
                    replace = "\">";
                } else if (index == 2) {
                    replace = "</a>";
                }
                // Each pass replaces only the first "###"; for example "a###u###b###c" becomes
                // "a<a href=\"u\">b</a>c" after three passes, and a fourth marker would begin a
                // new anchor because index wraps back to 0.
                htmlText = htmlText.substring(0, htmlText.indexOf("###")) + replace + htmlText.substring(htmlText.indexOf("###") + 3, htmlText.length());
                index = (index + 1) % 3;
            }
            belnemex_news_tips.setText(Html.fromHtml(htmlText));
            belnemex_tv_ok.setText("已读");
            belnemex_tv_ok.setVisibility(View.VISIBLE);
            belnemex_tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a news id the button does nothing and no request is sent.
                    if (!TextUtils.isEmpty(Constants.NEWS_ID)) {
                        read();
                    }
                }
            });
        }
        // Needed so that anchors in the parsed HTML respond to taps.
        belnemex_news_tips.setMovementMethod(LinkMovementMethod.getInstance());
        ivClose.setOnClickListener(this);
    }

    /**
     * Posts the username, news id and app id to mark the notice read; it expects a logged-in
     * session, since getUname is called on gSessionObj directly.
     */
    private void read() {
        ZtHttpUtils.getInstance().post().url("https://" + com.belnemex.statistics.entity.Constants.BASE_WWW_HOST + "/user/sdk_passport.php")
                .addParams("uname", ZtBaseInfo.gSessionObj.getUname())
                .addParams("news_id", Constants.NEWS_ID)
                .addParams("do", "read_game_news")
                .addParams("appid", ZtBaseInfo.gAppId)
                .build().executeUnionId(new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On ret "1" the shared notice fields are cleared so the next open shows the
                    // placeholder; any other value shows the server's msg. A missing key throws
                    // JSONException, which is only printed.
                    if (jsonObject.getString("ret") != null && jsonObject.getString("ret").equals("1")) {
                        Constants.NEWS_TITLE = "";
                        Constants.NEWS_CONTENT = "";
                        Constants.NEWS_ID = "";
                        layout.closeLayout();
                        ZtFloatView.getInstance().refreshFloatIcon();
                    } else {
                        Toast.makeText(getActivity(), "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only ivClose is registered with this listener, so no other view reaches this method.
        if (v == ivClose) {
            layout.closeLayout();
        }
    }
}
