/*
 * Shows a notice image sized from the launching Intent, loads it over HTTP on a background thread
 * and sets it on the UI thread. Tapping the image opens the Intent's url in a web view. The close
 * button finishes this screen and then lets the notice flow continue to login. The Intent is read
 * for width, height, url and address extras.
 */
package com.belnemex.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belnemex.gamesdk.activity.ZtWebViewActivity;
import com.belnemex.gamesdk.log.Log;
import com.belnemex.gamesdk.utils.ResInstance;
import com.belnemex.mobile.gamenotice.ZtShowGameNotice;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 游戏公告：显示公告图片，点击打开公告链接，关闭后进入登录
 */
public class ZtGameNotifyActivity extends Activity {

    private ImageView mNoticeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android requires window features to be
        // requested first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and view ids are found by name, so ResInstance.init must have run, which
        // ztInitSDK does.
        setContentView(ResInstance.getInstance().getLayout("belnemex_game_notify_activity"));
        final Intent intent = getIntent();
        mNoticeImage = findViewById(ResInstance.getInstance().getId("belnemex_iv_notice"));
        // Missing width or height extras default to 0, which gives an image view of zero size.
        mNoticeImage.setLayoutParams(new FrameLayout.LayoutParams(intent.getIntExtra("width", 0), intent.getIntExtra("height", 0)));
        mNoticeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url is read from the launching Intent at the time of the tap.
                Intent web = new Intent(ZtGameNotifyActivity.this, ZtWebViewActivity.class);
                web.putExtra("url", intent.getStringExtra("url"));
                startActivity(web);
            }
        });
        findViewById(ResInstance.getInstance().getId("belnemex_iv_notice_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is closed before the login flow continues.
                finish();
                ZtShowGameNotice.getInstance().doLoginAfterShowNotice();
            }
        });
        loadImage(intent.getStringExtra("address"));
    }

    private void loadImage(final String address) {
        // Network access is not allowed on the main thread, so the download runs on its own
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    InputStream in = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode, which leaves the view
                    // empty.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    connection.disconnect();
                    // Views may only be changed on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mNoticeImage.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // A malformed or null address throws MalformedURLException, an IOException, so
                    // it is logged here too.
                    Log.e("belnemex", "notice image failed: " + e.getMessage());
                }
            }
        }).start();
    }
}
