/*
 * Repeats LoginNextListener's steps for the full login path started by LoginFlow.onLoadingFailed.
 * It resets LoginSession and, outside the host, shows the float ball and notice banner now or once
 * an activity of the flow's class is ready.
 */
package app.core;

import android.app.Activity;

import com.meta.android.mpg.common.api.AfterLoginCallback;

class ReloginNextListener implements AfterLoginCallback {

    final LoginFlow flow;

    ReloginNextListener(LoginFlow flow) {
        this.flow=flow;

    }

    @Override
    public void afterLogin() {
        Logger.log("MetaCommonApiImpl callRelogin next");
        LoginSession.resetSession();
        if(!flow.waitForActivity){
            if(!AppEnv.isInside()){   // 非Meta环境时显示浮球
                FloatBallManager.getInstance().show(flow.activity);
                NoticeBanner.getInstance().show(flow.activity);
            }
        }else {
            // Uses the activity passed to the callback, which can be a different instance of the
            // same class than flow.activity.
            ActivityTracker.getInstance().waitForActivity(flow.activity.getClass().getName(), new ActivityTracker.ActivityReadyListener() {
                @Override
                public void onActivityReady(Activity activity) {
                    if(!AppEnv.isInside()){   // 非Meta环境时显示浮球
                        FloatBallManager.getInstance().show(activity);
                        NoticeBanner.getInstance().show(activity);
                    }
                }
            });
        }
    }
}
