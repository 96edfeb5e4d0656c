/*
 * Drives one login attempt as the LoadingScreen listener. When loading starts it runs the upgrade
 * check, whose result goes back to LoadingScreen through UpgradeResultListener. onUserGreeted
 * starts auto-login and onLoadingFailed starts a full login. Each uses a next-step listener that
 * keeps this flow so it can read the activity and the waitForActivity flag.
 */
package app.core;

import android.app.Activity;

import com.meta.android.mpg.common.api.LoginCallback;

class LoginFlow implements LoadingScreen.LoadingListener {

    final Activity activity;
    final LoginCallback callback;
    //是否一定要等待activity启动再显示浮球
    final boolean waitForActivity;

    LoginFlow(Activity activity, LoginCallback callback, boolean waitForActivity) {
        this.activity = activity;
        this.callback = callback;
        // Holds the inGame argument from CommonApiImpl.login.
        this.waitForActivity=waitForActivity;
    }

    @Override
    public void onLoadingStarted() {
        //检查更新
        Logger.log("MetaCommonApiImpl callUpgrade", activity);
        UpgradeChecker.getInstance().checkUpdate(activity, new UpgradeResultListener(this));
    }

    @Override
    public void onUserGreeted() {
        Logger.log("MetaCommonApiImpl callLogin", activity);
        // 用户登录
        LoginImpl.getInstance().autoLogin(activity, callback, new LoginNextListener(this));
    }

    @Override
    public void onLoadingFailed() {
        Logger.log("MetaCommonApiImpl callRelogin", activity);
        LoginImpl.getInstance().login(activity, callback, new ReloginNextListener(this));
    }
}
