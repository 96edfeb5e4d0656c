/*
 * Runs after the auto-login path succeeds and resets LoginSession. Outside the host environment it
 * then shows the float ball and notice banner, either at once on the flow's activity or, if the
 * flow must wait, once ActivityTracker reports an activity of the same class as ready.
 */
package app.core;

import android.app.Activity;

import com.meta.android.mpg.common.api.AfterLoginCallback;

class LoginNextListener implements AfterLoginCallback {


    final LoginFlow flow;

    LoginNextListener(LoginFlow flow) {
        this.flow=flow;

    }

    @Override
    public void afterLogin() {
        Logger.log("MetaCommonApiImpl callLogin next");
        // 重置用户登录态
        LoginSession.resetSession();
        // With waitForActivity false, nothing is shown inside the host environment.
        if(!flow.waitForActivity){//直接显示
            if(!AppEnv.isInside()){   // 非Meta环境时显示浮球
                FloatBallManager.getInstance().show(flow.activity);
                NoticeBanner.getInstance().show(flow.activity);
            }
        }else {//等待该activity就绪后再显示
            // The wait is keyed by class name, and the callback shows the views on the activity it
            // is handed, not on flow.activity.
            ActivityTracker.getInstance().waitForActivity(flow.activity.getClass().getName(), new ActivityTracker.ActivityReadyListener() {
                @Override
                public void onActivityReady(Activity activity) {
                    // The environment is checked again when the activity becomes ready, not when
                    // the wait is registered.
                    if(!AppEnv.isInside()){   // 非Meta环境时显示浮球
                        FloatBallManager.getInstance().show(activity);
                        NoticeBanner.getInstance().show(activity);
                    }
                }
            });
        }
    }
}
