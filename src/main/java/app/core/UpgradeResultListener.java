/*
 * Forwards the upgrade result to LoadingScreen.onUpgradeFinished with the flow's activity. The
 * download url is not used.
 */
package app.core;

import com.meta.android.mpg.common.api.UpgradeCallback;

class UpgradeResultListener implements UpgradeCallback {

    final LoginFlow flow;

    UpgradeResultListener(LoginFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onResult(boolean needUpdate, String url) {
        LoadingScreen.getInstance().onUpgradeFinished(flow.activity, needUpdate);
    }
}
