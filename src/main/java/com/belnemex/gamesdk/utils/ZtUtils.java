/*
 * Adds boolean preferences, parsing of remembered accounts, and saving bitmaps to the public
 * Pictures folder to the preference and screen helpers it inherits.
 */
package com.belnemex.gamesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.belnemex.gamesdk.log.Log;
import com.belnemex.gamesdk.net.model.LoginInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ZtUtils extends ImageUtils {

    public static void setSharePreferences(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getStringKeyForBoolValue(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    /** 记住的账号，旧的在前；没有或无法解析时为空列表 */
    public static List<LoginInfo> getLoginInfo(String json) {
        // Gson returns null for the JSON text null, so empty input, a null result and a parse
        // failure all end as a new empty list.
        List<LoginInfo> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<List<LoginInfo>>() {
                }.getType());
            } catch (JsonParseException e) {
                Log.e("belnemex", "bad login info: " + e.getMessage());
            }
        }
        return list == null ? new ArrayList<LoginInfo>() : list;
    }

    /** 保存图片到相册 */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A millisecond timestamp in the name gives each save a distinct file, such as
        // belnemex_<millis>.png.
        File file = new File(dir, "belnemex_" + System.currentTimeMillis() + ".png");
        try {
            // If the folder cannot be created, the FileOutputStream below throws
            // FileNotFoundException, an IOException, so the failure is logged.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // Also copies the file into the media store so it appears in the gallery; a
            // FileNotFoundException here is caught below.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (IOException e) {
            Log.e("belnemex", "save image failed: " + e.getMessage());
        }
    }

    /** 本版本没有QQ登录SDK，也没有QQ登录按钮，无需初始化 */
    public static void initQQParam(Activity activity) {
    }
}
