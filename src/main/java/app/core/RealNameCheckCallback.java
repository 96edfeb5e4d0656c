/*
 * Receives the real-name query result for the login chain. A verified result reports success with
 * step 0. Otherwise the real-name dialog is shown with a RealNameDialogCallback, and step 3 is
 * reported right away, before any dialog click.
 */
package app.core;

import com.meta.android.mpg.common.api.RealNameCallback;
import com.meta.android.mpg.common.api.bean.RealNameResult;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgDialogActivity;

class RealNameCheckCallback implements RealNameCallback {

  final LoginImpl loginImpl;
  final LoginImpl.LoginStepCallback callback;

  RealNameCheckCallback(LoginImpl loginImpl, LoginImpl.LoginStepCallback callback) {
    this.loginImpl = loginImpl;
    this.callback = callback;
  }

  @Override
  public void onResult(RealNameResult result) {

    Logger.log(LoginImpl.TAG, "login is RealName");

    if (RealNameManager.getInstance().isVerified(result)) {
      if (callback != null) {
        callback.onResult(true, 0);
      }
    } else {
      Logger.log(LoginImpl.TAG, "login not RealName");
      // Dialog clicks later reach handleKeyAction with the same step callback.
      MpgDialogActivity.showRealNameDialog(
        loginImpl.activity,
        new RealNameDialogCallback(this));
      if (callback != null) {
        callback.onResult(false, 3);
      }
    }
  }
}
