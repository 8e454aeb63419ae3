/*
 * Hosts an HTML5 game in an H5Webview and drives its startup and login through the ZtAPI SDK.
 * onCreate builds the webview, a splash image and a background view, then either starts the SDK at
 * once or waits for runtime permissions; the permission result, and a return from the settings
 * page, lead to the same initWebView call. The SDK callbacks then chain: a successful init opens
 * login, a successful token loads a login URL into the webview, and logout code -82 blanks the
 * page and reopens login. The isLogout flag is shared across these steps so that each login loads
 * the page once, and most lifecycle and result events are forwarded to ZtAPI.
 */
package com.belnemex.h5game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.x5.x5webview.H5Webview;
import com.x5.x5webview.WebViewLoadProcess;
import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.connect.ZtConnectSDK;
import com.belnemex.game.sdk.utils.ZTHttpUtils;
import com.belnemex.game.sdk.verify.ZTToken;
import com.belnemex.mobile.ZtAPI;
import com.belnemex.statistics.entity.Constants;
import com.belnemex.statistics.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {

	private H5Webview webView;
	private FrameLayout rootView;
	/**
	 * True while no session page is loaded. onLoginResult loads the game only when it is true and
	 * then clears it, onLogoutResult sets it back on code -82, and the background click handler
	 * only opens login while it is true.
	 */
	private boolean isLogout = true;// 控制是否需要登录的
	private View background;
	/**
	 * Set by onNewIntent and cleared again by the next onResume.
	 */
	private boolean isStop = false;
	// 跳转到权限设置页面后，返回时重新检查权限
	private boolean toPermissionSettings = false;
	/**
	 * Full-screen splash laid over the content frame in onCreate and removed one second after the
	 * SDK reports a successful init.
	 */
	private ImageView splashIv;

	// 用户拒绝了读取手机信息的权限后，提示重新申请或跳转到设置页面
	private void askUserLetPermission() {
		// Builds the dialog from the SDK context, which onCreate sets to this activity, so it
		// needs to run after onCreate.
		AlertDialog.Builder builder = new AlertDialog.Builder(ZTSDK.getInstance().getContext(),
				android.R.style.Theme_Material_Light_Dialog);
		TextView tv = new TextView(ZTSDK.getInstance().getContext());
		tv.setPadding(30, 20, 30, 20);
		tv.setTextColor(Color.BLACK);
		tv.setText("游戏需要读取设备信息，以更流畅游戏，您拒绝了权限，游戏无法正常运行");
		builder.setTitle("没有权限");
		builder.setView(tv);
		// Not cancelable, so the user has to choose either to request again or to open the
		// settings page.
		builder.setCancelable(false);
		builder.setPositiveButton("再次申请", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// requestRunTimePermission sends only the entries that are still ungranted, so a
				// permission already allowed is not asked for again.
				String[] permissions = new String[] {
						android.Manifest.permission.READ_PHONE_STATE,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
				requestRunTimePermission(permissions);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("跳转权限设置页面", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent localIntent = new Intent();
				localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// From API 9 this opens the system app-details screen for this package; older
				// versions instead open the settings component by class name, passing the package
				// as an extra.
				if (Build.VERSION.SDK_INT >= 9) {
					localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					localIntent.setData(Uri.fromParts("package", getPackageName(), null));
				} else if (Build.VERSION.SDK_INT <= 8) {
					localIntent.setAction(Intent.ACTION_VIEW);
					localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
					localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
				}
				// onRestart reads this flag when the user comes back from settings, and checks
				// READ_PHONE_STATE once more.
				toPermissionSettings = true;
				startActivity(localIntent);
			}
		});
		builder.show();
	}

	private void initSDK() {

		// The callbacks below carry the rest of startup: onInitResult opens login, onLoginResult
		// loads the game page, onLogoutResult resets to the login screen and onExit asks for
		// confirmation.
		ZtAPI.getInstance().ztInitSDK(this, new ZtConnectSDK.ZtSDKCallBack() {

			@Override
			public void onLoginResult(ZTToken token) {
				Log.i("belnemex", "get token success, " + " tokenInfo : " + token);
				
				// Failed tokens are only logged; the background stays up so the user can tap it to
				// try again.
				if (token.isSuc()) {
					Log.i("belnemex", "Token received");
					// h5登陆逻辑
					Log.i("belnemex","userid : "+token.getUserID());
					background.setVisibility(View.GONE);
					// Guards against a second success callback reloading the page while a session
					// is already loaded.
					if(isLogout){
						// Username and token pass through Uri.encode and appid is an int read from
						// manifest metadata; for example uid 42 with username "a b" gives
						// uid=42&uname=a%20b.
						webView.loadUrl(
								"https://" + Constants.BASE_WWW_HOST + "/h5/login_skip.php?uid=" + token.getUserID() + "&uname=" + Uri.encode(token.getUsername())
										+ "&appid=" + ZTHttpUtils.getIntFromMateData(MainActivity.this, "BELNEMEX_GAME_ID")
										+ "&sessionid=" + Uri.encode(token.getToken()) + "&logotype=1");
						// Logs the same URL with the session id masked as *** so the token does
						// not appear in the log.
						Log.i("url","https://" + Constants.BASE_WWW_HOST + "/h5/login_skip.php?uid=" + token.getUserID() + "&uname=" + Uri.encode(token.getUsername())
						+ "&appid=" + ZTHttpUtils.getIntFromMateData(MainActivity.this, "BELNEMEX_GAME_ID")
						+ "&sessionid=***" + "&logotype=1");
						isLogout = false;
					}	
				}
			}

			@Override
			public void onLogoutResult(int code) {
				Log.i("belnemex", "logout success");
				// Only code -82 is treated as a logout; every other code leaves the current page
				// and state as they are.
				if (code == -82) {
					isLogout = true;
					background.setVisibility(View.VISIBLE);
					// The hidden webview becomes visible again through the onLoadFinish callback
					// once the next login URL has loaded.
					webView.loadBlank();
					webView.setVisibility(View.GONE);
					// Login is reopened 100 ms later through a Handler created on the thread that
					// runs this callback.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							ZtAPI.getInstance().ztLogin(MainActivity.this);
							
						}
					}, 100);
				}

			}

			@Override
			public void onExit() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ZTSDK.getInstance().getContext(),
						android.R.style.Theme_Material_Light_Dialog);
				TextView tv = new TextView(ZTSDK.getInstance().getContext());
				tv.setPadding(30, 20, 30, 20);
				tv.setTextColor(Color.BLACK);
				tv.setText("主人，现在还早，要不要再玩一会？？");
				builder.setTitle("退出确认");
				builder.setView(tv);
				builder.setPositiveButton("一会再玩", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// After finishing the activity, System.exit(0) also ends the whole
						// process.
						MainActivity.this.finish();
						System.exit(0);
					}
				});
				builder.setNegativeButton("再玩一会", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder.show();
			}

			@Override
			public void onInitResult(int state) {
				// State 0 means success; any other value keeps the splash on screen and opens no
				// login.
				if (state == 0) {
					Log.i("belnemex", "init success");
					// After a 1000 ms delay this opens login, removes the splash and shows the
					// background, which reopens login on each tap.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							ZtAPI.getInstance().ztLogin(MainActivity.this);
							((FrameLayout) findViewById(android.R.id.content)).removeView(splashIv);
							background.setVisibility(View.VISIBLE);
							background.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ZtAPI.getInstance().ztLogin(MainActivity.this);									
									
								}
							});
						}
					}, 1000);
				} else {
					Log.i("belnemex", "init fail");
				}
			}
		}, false);
	}

	/**
	 * Only starts the SDK; the webview itself is already built in onCreate.
	 */
	private void initWebView() {
		initSDK();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_zt_home);

		// When the activity is not the root of its task, it finishes at once and does no further
		// setup.
		if (!isTaskRoot()) {
			finish();
			return;
		}
		ZtAPI.getInstance().ztSetScreenOrientation(0);

		// Must come before any dialog that uses the SDK context, such as the no-network dialog
		// further down.
		ZTSDK.getInstance().setContext(this);
		rootView = findViewById(R.id.rootView);
		webView = new H5Webview(this);
		webView.setCallback(new WebViewLoadProcess() {
			@Override
			public void onLoadFinish() {
				Log.i("wanzi", "onLoadFinish");
				webView.setVisibility(View.VISIBLE);
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		rootView.addView(webView);
		// Clears the background color and then sets the drawable, which is what shows until the
		// page draws over it.
		webView.setBackgroundColor(0);
		webView.setBackgroundResource(R.drawable.zt_demo_u16_original);
		background = findViewById(R.id.background);
				splashIv = new ImageView(this);
				splashIv.setImageResource(R.drawable.demo_splash);
				params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				splashIv.setLayoutParams(params);
				splashIv.setScaleType(ImageView.ScaleType.FIT_XY);
				((FrameLayout) findViewById(android.R.id.content)).addView(splashIv);
		ZtAPI.getInstance().ztPrintVersion();
		// Below API 23, or when READ_PHONE_STATE is already granted, the SDK starts at once;
		// otherwise startup waits for onRequestPermissionsResult.
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
					!= PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
						!= PackageManager.PERMISSION_GRANTED) {
					// Channel 4, read from manifest metadata, asks only for READ_PHONE_STATE;
					// every other channel also asks for storage read and write.
					if (ZTHttpUtils.getIntFromMateData(this, "BELNEMEX_CHANNELID") == 4){
						String[] permissions = new String[] {
								android.Manifest.permission.READ_PHONE_STATE ,
							};
						
						requestRunTimePermission(permissions);
					}else{
						String[] permissions = new String[] {
								android.Manifest.permission.READ_EXTERNAL_STORAGE,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
								android.Manifest.permission.READ_PHONE_STATE };
						
						requestRunTimePermission(permissions);
					}
				}
			} else {
				initWebView();
			}
		} else {
			initWebView();
		}

		ZtAPI.getInstance().ztOnCreate(savedInstanceState);

		// Runs on every path through onCreate; the dialog only offers to open the Wi-Fi picker and
		// does not stop startup.
		if (!isNetworkAvailable(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ZTSDK.getInstance().getContext(),
					android.R.style.Theme_Material_Light_Dialog);
			TextView tv = new TextView(ZTSDK.getInstance().getContext());
			tv.setPadding(30, 20, 30, 20);
			tv.setTextColor(Color.BLACK);
			tv.setText("检测到手机无网络，是否需要打开WIFI设置页面？");
			builder.setTitle("网络异常");
			builder.setView(tv);
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent();
					intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
					startActivity(intent);
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	/*
	 * 判断网络是否可用
	 */
	private boolean isNetworkAvailable(Context context) {
		// Returns true on the first network reported as CONNECTED; a null context, manager or
		// array, or no connected entry, gives false.
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo[] info = manager.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * If every permission is already granted, no request is made and no result callback follows,
	 * so initWebView is not reached from this path.
	 */
	private void requestRunTimePermission(String[] permissions) {

		List<String> mPermissionList = new ArrayList<>();

		// 判断哪些权限未授予
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permission);
			}
		}

		// 判断是否为空
		if (!mPermissionList.isEmpty()) {
			// Request code 1 is the only case handled in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case 1:

			// An empty result array, as when the request is interrupted, starts nothing.
			if (grantResults.length > 0) {
				List<String> deniedPermissions = new ArrayList<>();
				List<String> grantedPermissions = new ArrayList<>();

				// 被禁止的权限
				for (int i = 0; i < grantResults.length; i++) {
					int grantResult = grantResults[i];
					String permission = permissions[i];

					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						deniedPermissions.add(permission);
					} else {
						grantedPermissions.add(permissions[i]);
					}
				}

				// With nothing denied the SDK starts; off channel 4 it also starts whatever was
				// denied.
				if (deniedPermissions.isEmpty()) {
					// 没有被禁止的权限，则执行操作
					initWebView();
				} else {
					if (ZTHttpUtils.getIntFromMateData(this, "BELNEMEX_CHANNELID") == 4){
						// On channel 4 the SDK is not started while READ_PHONE_STATE is denied.
						// The dialog is shown once for each denied entry of that name; when only
						// other permissions are denied, the SDK starts.
						for (String p : deniedPermissions) {
							if (p.equalsIgnoreCase(android.Manifest.permission.READ_PHONE_STATE)) {
								askUserLetPermission();
							}
						}
						if (!deniedPermissions.contains(android.Manifest.permission.READ_PHONE_STATE)) {
							initWebView();
						}
					}
					else 
					{	
						initWebView();
					}	
				}
			}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result on to the SDK with its original request code.
		ZtAPI.getInstance().ztOnActivityResult(requestCode, resultCode, data);
	}

	// 动态监听横竖屏切换
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ZtAPI.getInstance().ztOnConfigurationChanged(newConfig);
	}

	// 退出游戏
	@Override
	public void onBackPressed() {
		ZtAPI.getInstance().ztExit(this);
	}

	// 按返回键时调用退出游戏
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so the key event is never reported as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ZtAPI.getInstance().ztExit(MainActivity.this);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.background:
			// Login is skipped when Util.isdoubleclick(1) returns true or when a session is
			// already loaded.
			if (!Util.isdoubleclick(1)) {
				if (isLogout) {
					ZtAPI.getInstance().ztLogin(this);
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ZtAPI.getInstance().ztOnSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("belnemex", "onDestroy");
		ZtAPI.getInstance().ztOnDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ZtAPI.getInstance().ztOnNewIntent(intent);
		isStop = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ZtAPI.getInstance().ztOnPause();
		Log.e("h5_app", "onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ZtAPI.getInstance().ztOnRestart();
		// Applies only after the settings page opened from askUserLetPermission; it checks
		// READ_PHONE_STATE alone, whatever the channel, and shows the dialog again if it is still
		// denied.
		if (toPermissionSettings) {
			toPermissionSettings = false;
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				initWebView();
			} else {
				askUserLetPermission();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZtAPI.getInstance().ztOnResume();
		if(webView!=null){
			webView.onResume() ;
		}
		// Both branches clear isStop, so any resume after onNewIntent resets it.
		if ((background.getVisibility() == View.VISIBLE) && isLogout && isStop) {
			isStop = false;
		} else if (isStop) {
			isStop = false;
		}
		Log.e("h5_app", "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		ZtAPI.getInstance().ztOnStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("belnemex", "onStop");
		ZtAPI.getInstance().ztOnStop();
		// Pairs with webView.onResume in onResume, so the page is paused while the activity is not
		// visible.
		if (webView != null) {
			webView.onPause();
		}
	}
}
