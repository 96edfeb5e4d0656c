/*
 * Singleton that asks the server whether the host app needs an update, and shows a download
 * prompt. loadVersionInfo copies the installed versionCode and versionName into fields, and
 * checkUpdate sends them with the package name and the session app key; if loadVersionInfo has not
 * run, the request carries 0 and null. The response handler stores needUpdate and downloadUrl. The
 * dialog's button opens that stored URL, so it only has a URL to open after a check has returned
 * one.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.meta.android.mpg.common.api.UpgradeCallback;
import com.meta.android.mpg.common.api.bean.UpgradeBean;

import java.util.HashMap;
import java.util.Map;

public final class UpgradeChecker {

    private boolean checked;
    private boolean needUpdate = false;
    private String downloadUrl;
    private int versionCode;
    private String versionName;
    private View upgradeView;

    private UpgradeChecker() {
    }

    static UpgradeChecker getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static UpgradeChecker instance = new UpgradeChecker();
    }

    private void checkVersion(String pkg, int versionCode, String versionName, final UpgradeCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("pkg", pkg);
        params.put("appKey", UserSession.getInstance().getAppKey());
        params.put("versionCode", String.valueOf(versionCode));
        params.put("versionName", versionName);
        // Every outcome reports through callback.onResult once when a callback is given, and marks
        // the check done. A malformed body, a non-200 body and a transport failure all become
        // needUpdate false with a null URL.
        HttpClient.post("https://api.example/apiserv/api/intermodal/checkVersion", params, new Callback<UpgradeBean>() {
            @Override
            public void onSuccess(UpgradeBean bean) {
                checked = true;
                if (bean == null || bean.getReturn_code() != 200 || bean.getData() == null) {
                    needUpdate = false;
                    downloadUrl = null;
                    if (callback != null) {
                        callback.onResult(needUpdate, downloadUrl);
                    }
                    return;
                }
                // A valid body replaces both fields, so a dialog shown later opens the newest URL.
                needUpdate = bean.getData().isNeedUpdate();
                downloadUrl = bean.getData().getUrl();
                if (callback != null) {
                    callback.onResult(needUpdate, downloadUrl);
                }
            }

            @Override
            public void onFailure(String error) {
                checked = true;
                needUpdate = false;
                downloadUrl = null;
                if (callback != null) {
                    callback.onResult(needUpdate, downloadUrl);
                }
            }
        }, UpgradeBean.class);
    }

    private void openDownloadPage(Activity activity) {
        // ACTION_VIEW lets the system pick an app for whatever downloadUrl the last check stored.
        activity.startActivity(new Intent(
                Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
    }

    void showUpgradeDialog(final Activity activity) {
        // Each call inflates a fresh view and replaces the one held in upgradeView.
        upgradeView = ResourceHelper.inflateLayout(activity, "mpg_view_upgrade");
        Button downloadBtn = upgradeView.findViewById(ResourceHelper.getId(activity, "downloadBtn"));
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadPage(activity);
            }
        });
        PopupManager.getInstance().postDisplayView(activity, upgradeView, 1);
    }

    void loadVersionInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks for no extra package data, since only the version fields are read. On
            // NameNotFoundException the fields keep their earlier values.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            Logger.log(versionCode, versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    void checkUpdate(Context context, final UpgradeCallback callback) {
        checkVersion(context.getPackageName(), versionCode, versionName, callback);
    }
}
