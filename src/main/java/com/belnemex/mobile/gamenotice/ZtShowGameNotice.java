/*
 * Decides whether to show a game notice window before login, using the "show", "img" and "url"
 * fields of the config object from ZtConnectSDK. When "show" is "1", show sizes the window from
 * the screen dimensions and starts ZtGameNotifyActivity with the size and both fields as extras.
 * Otherwise, or when reading the fields fails, it goes straight to login. The singleton keeps the
 * activity from the latest show call, and doLoginAfterShowNotice logs in with it, so show must run
 * first.
 */
package com.belnemex.mobile.gamenotice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belnemex.game.sdk.connect.ZtConnectSDK;
import com.belnemex.mobile.BelneMexCallBackListener;
import com.belnemex.mobile.ZtControlCenter;
import com.belnemex.mobile.activity.ZtGameNotifyActivity;
import com.belnemex.mobile.utils.ImageUtils;

import org.json.JSONException;

/**
 * 显示游戏公告
 *
 */
public class ZtShowGameNotice {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ZtShowGameNotice mInstance;
	
	/**
	 * Set by show and passed to login by doLoginAfterShowNotice, so it is null until show has run.
	 */
	private Activity mActivity = null;
	/**
	 * Refreshed from ImageUtils by getScreenWidthHeight before each size calculation.
	 */
	private static int mScreenWidth = 0;
	private static int mScreenHeight = 0;
	
	/** 获取实例 */
	public static ZtShowGameNotice getInstance() {
		if (mInstance == null) {
			mInstance = new ZtShowGameNotice();
		}
		return mInstance;
	}
	
	/**
	 * 显示公告窗
	 * @param activity 用于启动公告页面的activity
	 * @param listener 登录流程回调，不为空时替换当前回调
	 */
	public void show(final Activity activity, BelneMexCallBackListener.OnLoginProcessListener listener) {
		mActivity = activity;
		if(null != listener){
			BelneMexCallBackListener.mOnLoginProcessListener = listener;
		}
		getScreenWidthHeight(activity);
		try{
			//只有在配置打开公告窗口的情况下，才打开公告窗口
			String showWindow = ZtConnectSDK.getInstance().getRe_showWindow().optString("show");
			// Only the exact string "1" opens the window; any other value, including the result
			// optString gives for a missing key, leads to login instead.
			if("1".equals(showWindow)){
				getScreenWidthHeight(activity);
				
				int width = mScreenWidth;
				int height = mScreenWidth/2;
				
				//横屏情况下，游戏公告窗口的显示
				if(mScreenWidth > mScreenHeight){
					width = mScreenWidth*2/3;
				}else{
					width = mScreenWidth;
				}
				
				//横屏情况下，游戏公告窗口的显示
				if(mScreenWidth > mScreenHeight){
					height = mScreenHeight*9/10;
				}else{
					height = mScreenHeight/2;
				}
				
				Intent intent = new Intent(activity, ZtGameNotifyActivity.class);
				intent.putExtra("width", width);
				intent.putExtra("height", height);
				// getString throws JSONException if "img" or "url" is missing, so the activity is
				// not started and the catch block logs in instead.
				intent.putExtra("address", ZtConnectSDK.getInstance().getRe_showWindow().getString("img"));
				intent.putExtra("url", ZtConnectSDK.getInstance().getRe_showWindow().getString("url"));
				activity.startActivity(intent);
			}else{
				doLoginAfterShowNotice();
			}
		}catch(JSONException e){
			e.printStackTrace();
			doLoginAfterShowNotice();
		}
	}
	
	/** 获取屏幕的宽、高 */
	private void getScreenWidthHeight(Activity activity) {
		mScreenWidth = ImageUtils.getScreenWidth(activity);
		mScreenHeight = ImageUtils.getScreenHeight(activity);
	}
	
	private View getView(Activity activity){
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		return decorView.getChildAt(0);
	}
	
	
	/**
	 * 公告窗口处理之后，调用登陆接口
	 * */
	public void doLoginAfterShowNotice(){
		// The false and "" arguments are passed unchanged to ZtControlCenter.login.
		ZtControlCenter.getInstance().login(mActivity, false, "");
	}
}
