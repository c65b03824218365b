/*
 * Builds, on a background thread, the Intent that starts DownloadService with the file name,
 * download URL and version taken from the URL. It then starts the service from onPostExecute on
 * the UI thread.
 */
package com.ObroRia.Utile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把新版安装包的下载交给DownloadService：文件名取自地址的最后一段，版本号取自文件名中的
 * 数字版本（如 xxx_1.2.apk 中的 1.2），没有则为空。
 */
public class AutoUpdateAsyncTask extends AsyncTask<String, Void, Intent> {

    private Context context;
    private String url;

    public AutoUpdateAsyncTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    protected Intent doInBackground(String... params) {
        // The first execute argument is used when present and non-null; otherwise the URL passed
        // to the constructor is used.
        String appUrl = params.length > 0 && params[0] != null ? params[0] : url;
        String fileName = Uri.parse(appUrl).getLastPathSegment();
        if (fileName == null) {
            fileName = "";
        }
        String verName = "";
        // The pattern needs at least one dot: app_1.2.3.apk yields 1.2.3, while app_12.apk yields
        // an empty version.
        Matcher matcher = Pattern.compile("\\d+(\\.\\d+)+").matcher(fileName);
        if (matcher.find()) {
            verName = matcher.group();
        }
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("FileName", fileName);
        intent.putExtra("AppURL", appUrl);
        intent.putExtra("VerName", verName);
        return intent;
    }

    @Override
    protected void onPostExecute(Intent intent) {
        context.startService(intent);
    }
}
