/*
 * Starts other activities for the SDK: one overload asks the installed host app to log the player
 * in and answer with a broadcast, and the other opens either an in-SDK web page or an external
 * link.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.meta.android.mpg.common.api.internal.ui.activity.MpgWebActivity;

/**
 * 跳转: 请宿主 App 登录, 打开活动
 */
public final class ActivityJumper {

    private ActivityJumper() {
    }

    /**
     * 请已安装的宿主 App 为本游戏登录, 结果由 _META_LOGIN_RESP 广播送回 LoginReceiver
     */
    public static boolean jump(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(MetaAppManager.PACKAGE);
        // A null launch intent means the host package is not installed or has no launcher entry,
        // so nothing is registered.
        if (intent == null) {
            return false;
        }
        LoginImpl.getInstance().setLoginType(2);
        LoginReceiver receiver = new LoginReceiver(activity);
        // The receiver is registered before the host app is started, so a fast reply on the
        // response action is not missed.
        activity.registerReceiver(receiver, new IntentFilter(receiver.getLoginRespAction()));
        intent.putExtra("extra_package", activity.getPackageName());
        // These extras tell the host app which package asked and which action its reply should
        // use.
        intent.putExtra("extra_action", receiver.getLoginReqAction());
        try {
            activity.startActivity(intent);
            return true;
        } catch (Throwable e) {
            Logger.log("ActivityJumper jump", e);
            // When the start fails, the receiver registered above is removed again before
            // reporting false.
            activity.unregisterReceiver(receiver);
            return false;
        }
    }

    /**
     * 活动跳转: jumpType 1 打开网页, 其他打开链接
     */
    public static void jump(Activity activity, int jumpType, String jumpParam) {
        // Only jumpType 1 opens MpgWebActivity; any other value sends jumpParam to ACTION_VIEW,
        // and a failure there is logged and swallowed.
        if (jumpType == 1) {
            MpgWebActivity.start(activity, jumpParam, null);
        } else {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jumpParam)));
            } catch (Throwable e) {
                Logger.log("ActivityJumper jump", e);
            }
        }
    }
}
