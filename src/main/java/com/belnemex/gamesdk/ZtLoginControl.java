/*
 * Runs the steps that follow a login: it shows the floating icon, turns on auto login and
 * remembers the account. Remembered accounts are kept as a JSON list in shared preferences under
 * belnemex_login. When storage-write permission is granted, the same list is also written to a
 * file named belnemex at the root of external storage.
 */
package com.belnemex.gamesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.belnemex.gamesdk.floatView.ZtFloatView;
import com.belnemex.gamesdk.log.Log;
import com.belnemex.gamesdk.net.model.LoginInfo;
import com.belnemex.gamesdk.utils.ZtUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

public class ZtLoginControl {

    private static ZtLoginControl mInstance;

    public static ZtLoginControl getInstance() {
        if (mInstance == null) {
            mInstance = new ZtLoginControl();
        }
        return mInstance;
    }

    /** 登录成功后：显示悬浮窗，开启自动登录，记住账号 */
    public void startFloatViewService(Activity activity, String username, String password) {
        ZtFloatView.getInstance().startFloatView(activity);
        ZtUtils.setSharePreferences(activity, "belnemex_auto_login", true);
        addInfoToSharePreferences(activity, username, password);
    }

    /** 记住账号：最新的在最后，同名只留一个；有存储权限时同时写入sd卡的belnemex文件 */
    public static void addInfoToSharePreferences(Context context, String username, String password) {
        // Entries with the same user name are dropped, so each name appears once and the newest
        // goes last. For example, stored [a, b] followed by a login as a gives [b, a]. username
        // must be non-null.
        List<LoginInfo> list = ZtUtils.getLoginInfo(ZtUtils.getStringKeyForValue(context, "belnemex_login"));
        for (Iterator<LoginInfo> it = list.iterator(); it.hasNext(); ) {
            if (username.equals(it.next().getU())) {
                it.remove();
            }
        }
        LoginInfo info = new LoginInfo();
        info.setU(username);
        info.setP(password);
        list.add(info);
        String json = new Gson().toJson(list);
        // Preferences are written before the file, so a file error, which is only logged, still
        // leaves the list saved.
        ZtUtils.setSharePreferences(context, "belnemex_login", json);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                // Overwrites the whole file with the full JSON list each time.
                FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory().getPath(), "belnemex"));
                out.write(json.getBytes(StandardCharsets.UTF_8));
                out.close();
            } catch (IOException e) {
                Log.e("belnemex", "save account failed: " + e.getMessage());
            }
        }
    }
}
