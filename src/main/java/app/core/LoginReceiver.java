/*
 * Receives the host app's login response broadcast for this activity's package. If uid, session
 * id, user name and icon are all present, they are saved to UserSession and LoginImpl goes on to
 * its maintenance check. If any is missing, loading ends as failed with ERROR_LOGIN_FAIL_METAAPP.
 * getLoginRespAction must be called before a broadcast arrives, because it also stores the string
 * that onReceive matches.
 */
package app.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meta.android.mpg.common.EventResult;

public final class LoginReceiver extends BroadcastReceiver {
    private Activity activity;

    private String loginReqAction;
    private String loginRespAction;

    public LoginReceiver(Activity activity) {
        this.activity = activity;
    }

    public String getLoginReqAction() {
        // Builds and caches the action from the package name, so package com.x.game gives
        // com.x.game_META_LOGIN_REQ.
        return loginReqAction = activity.getPackageName() + "_META_LOGIN_REQ";
    }

    public String getLoginRespAction() {
        return loginRespAction = activity.getPackageName() + "_META_LOGIN_RESP";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.log("LoginReceiver onReceive", action, intent);
        // 登录
        if (loginRespAction.equals(action)) {
            // Missing extras default to an empty string, which the emptiness check below treats as
            // absent.
            String uid = IntentUtils.getStringExtra(intent, "extra_cpuid", "");
            String sid = IntentUtils.getStringExtra(intent, "extra_cpsid", "");
            String userName = IntentUtils.getStringExtra(intent, "extra_username", "");
            String userIcon = IntentUtils.getStringExtra(intent, "extra_usericon", "");
            // All four values are required. One empty value fails the whole login.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sid) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(userIcon)) {
                Logger.log("LoginReceiver onReceive get null");
                LoadingScreen.getInstance().completeLoading(activity, false, EventResult.ERROR_LOGIN_FAIL_METAAPP);
            } else {
                Logger.log("LoginReceiver onReceive get user", uid, sid, userName, userIcon);
                UserSession.getInstance().saveUserInfo(uid, sid, userName, userIcon);
                LoginImpl.getInstance().checkMaintainState(2);
            }
            // Unregisters after the first login response whatever its outcome, so one receiver
            // handles exactly one response.
            activity.unregisterReceiver(this);
        }
    }
}
