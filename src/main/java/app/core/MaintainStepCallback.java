/*
 * Turns the result of the controller, visitor and real-name steps into the final handleLoginResult
 * call for the stored login type. Success ends the login at once. Failures map step 1 to a request
 * failure, 2 to a visitor failure and 3 to a real-name failure, while step 0 and unknown steps
 * report nothing.
 */
package app.core;

import com.meta.android.mpg.common.EventResult;

class MaintainStepCallback implements LoginImpl.LoginStepCallback {

  final MaintainCallback maintainCallback;

  MaintainStepCallback(MaintainCallback maintainCallback) {
    this.maintainCallback = maintainCallback;
  }

  @Override
  public void onResult(boolean isSuccess, int loginStep) {
    if (isSuccess) {
      maintainCallback.loginImpl.handleLoginResult(maintainCallback.loginType, true, null);
    } else {
      switch (loginStep) {
        case 1:
          maintainCallback.loginImpl
            .handleLoginResult(maintainCallback.loginType, false,
              EventResult.ERROR_LOGIN_FAIL_REQUEST_FAIL);
          break;
        case 2:
          maintainCallback.loginImpl
            .handleLoginResult(maintainCallback.loginType, false, EventResult.ERROR_LOGIN_FAIL_TOURIST);
          break;
        case 3:
          maintainCallback.loginImpl
            .handleLoginResult(maintainCallback.loginType, false, EventResult.ERROR_LOGIN_FAIL_REAL_NAME);
          break;
        case 0:
        default:
          break;
      }
    }
  }
}
