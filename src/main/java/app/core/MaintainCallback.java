/*
 * Handles the authorization reply for one login type. A 200 reply with data means maintenance: the
 * login fails, the popup is dismissed and the maintenance screen is shown. A 200 reply without
 * data continues to fetchController with a MaintainStepCallback. Other replies and request
 * failures end the login through handleLoginResult, with an error chosen from the code.
 */
package app.core;

import com.meta.android.mpg.common.EventResult;
import com.meta.android.mpg.common.api.bean.MaintainBean;

class MaintainCallback implements Callback<MaintainBean> {

  /**
   * MaintainStepCallback reads both fields to finish the login later.
   */
  final LoginImpl loginImpl;
  final int loginType;

  MaintainCallback(LoginImpl loginImpl, int type) {
    this.loginImpl = loginImpl;
    this.loginType = type;
  }

  @Override
  public void onSuccess(MaintainBean result) {
    // Maintenance fails the login through completeLogin whatever the type, then replaces the popup
    // with the maintenance view and notifies any status listener.
    if (result != null && result.getReturn_code() == 200 && result.getData() != null) {
      // 游戏维护
      loginImpl.completeLogin(false, EventResult.ERROR_LOGIN_FAIL_MAINTAIN);

      PopupManager.getInstance().postDismissView(loginImpl.activity, loginImpl.rootView);
      MaintainManager.getInstance().show(loginImpl.activity, result.getData());
      if (MaintainManager.getInstance().getStatusListener() != null) {
        MaintainManager.getInstance().getStatusListener().onReceiveServerStop();
      }
    } else if (result != null && result.getReturn_code() == 200 && result.getData() == null) {
      loginImpl.fetchController(new MaintainStepCallback(this));
      // Another maintenance check is scheduled while the login continues.
      MaintainManager.getInstance().scheduleNextCheck();
    } else {
      // Code 3009 maps to ERROR_LOGIN_FAIL_BLACKLIST; any other code, or a null reply, maps to the
      // auth error.
      if (result != null && result.getReturn_code() == 3009) {
        loginImpl.handleLoginResult(loginType, false, EventResult.ERROR_LOGIN_FAIL_BLACKLIST);
      } else {
        loginImpl
          .handleLoginResult(loginType, false, EventResult.ERROR_LOGIN_FAIL_REQUEST_AUTH_ERROR);
      }
    }
  }

  @Override
  public void onFailure(String reason) {
    Logger.log("checkState fail", reason);
    loginImpl.handleLoginResult(loginType, false, EventResult.ERROR_LOGIN_FAIL_REQUEST_FAIL);
  }
}
