/*
 * Shows a customer-support panel with phone, QQ, WeChat and online-chat entries. On activity
 * creation it fills phone and QQ from values cached in shared preferences and wires the click
 * handlers. It then requests fresh contact data over HTTP; the response overwrites the fields,
 * re-caches phone and QQ, and shows or hides each contact row. The string fields are shared
 * between the network callback and the click handlers, so dial, copy and open actions use whatever
 * the latest response or the cache provided. The owning HomeContentLayout must be supplied through
 * newInstance or setLayout before the close button is tapped.
 */
package com.belnemex.gamesdk.activity.userhome.fragment;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.gamesdk.activity.HomeContentLayout;
import com.belnemex.gamesdk.activity.ZtWebViewActivity;
import com.belnemex.gamesdk.dialog.ZtCommomDialog;
import com.belnemex.gamesdk.log.Log;
import com.belnemex.gamesdk.net.http.Callback;
import com.belnemex.gamesdk.net.http.ZtHttpUtils;
import com.belnemex.gamesdk.net.model.CommenHttpResult;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.gamesdk.utils.ImageUtils;
import com.belnemex.gamesdk.utils.ResInstance;
import com.belnemex.statistics.entity.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KefuFragment extends Fragment {

    /**
     * Container that closes this panel; it is set only through setLayout and is not kept in the
     * fragment arguments.
     */
    private HomeContentLayout layout;
    private TextView tvKefuQQ,tvKefuPhone,tvUserName,tvNameUser,tvOnline,belnemex_tv_sdk_version,textView;
    private RelativeLayout rl_phone,rl_qq,rl_wx,rl_kf;
    /**
     * Starts empty, but onActivityCreated replaces it with the cached value, which may be null.
     */
    private String qq = "";
    private String phone;
    private String wc;
    /**
     * kf_url and qq_link are filled only from a successful server response, after URL-decoding;
     * until then both stay null.
     */
    private String kf_url;
    private String qq_link;

    public void setLayout(HomeContentLayout layout) {
        this.layout = layout;
    }

    /**
     * The bundle is empty; the layout is held in a field, so it does not travel with the
     * arguments.
     */
    public static final KefuFragment newInstance(HomeContentLayout layout) {
        KefuFragment f = new KefuFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        f.setLayout(layout);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is looked up by name at runtime through ResInstance, and the view is
        // inflated without a parent.
        return inflater.inflate(ResInstance.getInstance().getLayout("belnemex_kefu_fragment"), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached values are loaded before initView so the labels show the last known phone and QQ
        // while the network request is pending.
        phone = ImageUtils.getStringKeyForValue(getActivity(),"KEY_KEFU_PHONE");
        qq = ImageUtils.getStringKeyForValue(getActivity(),"KEY_KEFU_QQ");
        initView(getView());
    }

    private void initView(View view) {
        view.findViewById(ResInstance.getInstance().getId("ivClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.closeLayout();
            }
        });
        // While phone is empty the dial button does nothing; otherwise a confirmation dialog opens
        // the dialer prefilled with the number and never places the call itself.
        view.findViewById(ResInstance.getInstance().getId("belnemex_tv_call")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进行判空处理
                if (!TextUtils.isEmpty(phone)) {
                    ZtCommomDialog dialog = new ZtCommomDialog("访问客服电话",
                            "即将打开拨号器拨打客服电话",
                            false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Any failure to start the dialer is caught and only printed.
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show(getActivity().getFragmentManager(), "dialog");
                }
            }
        });
        rl_phone=view.findViewById(ResInstance.getInstance().getId("rl_phone"));
        rl_qq=view.findViewById(ResInstance.getInstance().getId("rl_qq"));
        rl_wx=view.findViewById(ResInstance.getInstance().getId("rl_wx"));
        rl_kf=view.findViewById(ResInstance.getInstance().getId("rl_kf"));

        belnemex_tv_sdk_version=view.findViewById(ResInstance.getInstance().getId("belnemex_tv_sdk_version"));
        textView=view.findViewById(ResInstance.getInstance().getId("textView"));
        tvUserName=view.findViewById(ResInstance.getInstance().getId("tvUserName"));
        tvNameUser=view.findViewById(ResInstance.getInstance().getId("tvNameUser"));
        tvKefuPhone=view.findViewById(ResInstance.getInstance().getId("tvKefuPhone"));
        tvKefuQQ=view.findViewById(ResInstance.getInstance().getId("tvKefuQQ"));
        tvOnline=view.findViewById(ResInstance.getInstance().getId("tvOnline"));
        belnemex_tv_sdk_version.setText("Version："+ Constants.SDK_VERSION);

        // The username line is filled only when a session exists; otherwise it keeps the layout's
        // text.
        if( ZtBaseInfo.gSessionObj != null){
            tvNameUser.setText("用户名："+ZtBaseInfo.gSessionObj.getUname());
        }
        // Only null is skipped here, so an empty cached value still shows the label with nothing
        // after it.
        if(phone!=null){
            tvKefuPhone.setText("电话："+phone);
        }
        if(qq!=null){
            tvKefuQQ.setText("  QQ ："+qq);
        }
        tvUserName.setText("客服");

        view.findViewById(ResInstance.getInstance().getId("tvCopyWechat")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyWechat();
            }
        });
        view.findViewById(ResInstance.getInstance().getId("tvCopyQQ")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyQQ();
            }
        });
        // The request starts only after every view is bound, because its callback writes into
        // these views.
        getPhoneAndQQ();

        tvOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(getActivity(),ZtWebViewActivity.class);
                // The chat URL is kf_url with the application name and then the username, or an
                // empty string without a session, appended directly with no separator or encoding.
                intent.putExtra("url",kf_url+ImageUtils.getApplicationName(getActivity())+ (ZtBaseInfo.gSessionObj != null ? ZtBaseInfo.gSessionObj.getUname() : ""));
                startActivity(intent);
            }
        });
    }
    /**
     * 网络请求获取客服的QQ、电话号码
     */
    private void getPhoneAndQQ(){
        // Sends a GET with game_id, os and sdk_version_code; the result's data string is parsed as
        // a JSON object.
        ZtHttpUtils.getInstance().get().url("https://"+Constants.BASE_WWW_HOST+"/api/kf.php").emptyParams()
                .addParams("game_id", ZtBaseInfo.gAppId)
                .addParams("os","android")
                .addParams("sdk_version_code",Constants.SDK_VERSION)
                .build().execute(new Callback<CommenHttpResult>(CommenHttpResult.class) {
            @Override
            protected void onError(int ret, String msg) {
                // On error the message is shown as a toast and logged, and the cached values stay
                // on screen.
                Toast.makeText(getActivity(), ""+msg, Toast.LENGTH_SHORT).show();
                Log.e("belnemex1",""+msg);
            }

            @Override
            protected void onNext(CommenHttpResult baseData) {
                // Only ret == 1 counts as success; any other code leaves every field and view
                // unchanged, with no message.
                if (baseData.getRet() == 1) {
                    Log.e("belnemex2",""+baseData.getData());
                    try {
                        // getString throws JSONException for a missing key, so if, for example,
                        // "wc" is absent, the assignments already made stay but labels, caching
                        // and row visibility are all skipped.
                        JSONObject json = new JSONObject(baseData.getData());
                        phone = json.getString("tel");
                        qq = json.getString("qq");
                        wc = json.getString("wc");
                        try {
                            // UTF-8 is a charset every Java platform must support, so this inner
                            // catch is reached only in theory.
                            kf_url = URLDecoder.decode(json.getString("kf"),"utf-8");
                            qq_link=URLDecoder.decode(json.getString("qq_link"),"utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // JSONObject.getString returns a string or throws and does not return
                        // null, so after a successful parse these checks pass.
                        if(phone!=null){
                            tvKefuPhone.setText("电话："+phone);
                            ImageUtils.setSharePreferences(getActivity(),"KEY_KEFU_PHONE",phone);
                        }
                        if(qq!=null){
                            tvKefuQQ.setText("  QQ ："+qq);
                         ImageUtils.setSharePreferences(getActivity(),"KEY_KEFU_QQ",qq);
                        }
                        if(wc!=null){
                            textView.setText("打开微信，搜索："+wc+"，关注微信公众号，尊享贵族礼遇！");
                        }

                        // A row is visible only when its flag is exactly the string "1"; any other
                        // value, such as "0" or "true", hides it.
                        if(json.getString("show_tel").equals("1")){
                           rl_phone.setVisibility(View.VISIBLE);
                        }else{
                            rl_phone.setVisibility(View.GONE);
                        }
                        if(json.getString("show_qq").equals("1")){
                            rl_qq.setVisibility(View.VISIBLE);
                        }else{
                            rl_qq.setVisibility(View.GONE);
                        }

                        if(json.getString("show_wc").equals("1")){
                            rl_wx.setVisibility(View.VISIBLE);
                        }else{
                            rl_wx.setVisibility(View.GONE);
                        }

                        if(json.getString("show_kf").equals("1")){
                            rl_kf.setVisibility(View.VISIBLE);
                        }else{
                            rl_kf.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Copies the QQ number to the clipboard, then offers to open qq_link; it does nothing while qq
     * is empty.
     */
    private void copyQQ(){
        //进行判空处理
        if (!TextUtils.isEmpty(qq)){
            ClipboardManager cm = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(qq);
            ZtCommomDialog dialog = new ZtCommomDialog("复制QQ号",
                    "复制QQ号成功,是否打开QQ", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any failure to parse or launch the link is caught and reported as a toast
                    // asking the user to check that QQ is installed.
                    try {
                        Uri uri = Uri.parse(qq_link);
                        startActivity(new Intent(Intent.ACTION_VIEW,uri));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(),"请检查是否安装QQ",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.show(getActivity().getFragmentManager(), "dialog");
        }
    }
    /**
     * Copies the WeChat account name, then offers to launch WeChat; it does nothing while wc is
     * empty.
     */
    private void copyWechat(){
        //进行判空处理
        if (!TextUtils.isEmpty(wc)){
            ClipboardManager cm = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(wc);
            ZtCommomDialog dialog = new ZtCommomDialog("复制微信公众号",
                    "复制微信公众号成功,是否打开微信", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The launcher activity is started by explicit component only after the
                    // installed-package check passes; otherwise a toast is shown.
                    if(isWeixinAvailable(getActivity())) {
                        Intent intent= new Intent();
                        ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        startActivity(intent);
                    }else{
                        Toast.makeText(getActivity(),"请检查是否安装微信",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.show(getActivity().getFragmentManager(), "dialog");
        }
    }
    /**
     * Scans every installed package for the exact name com.tencent.mm, returning false when the
     * list is null or has no match.
     */
    public boolean isWeixinAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
}
