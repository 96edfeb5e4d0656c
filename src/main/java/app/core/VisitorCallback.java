/*
 * Handles the visitor check. A 200 reply whose data flag is false moves on to checkRealName. Any
 * other reply, including null, shows the visitor dialog and reports nothing until it is clicked. A
 * request failure reports step 1.
 */
package app.core;

import com.meta.android.mpg.common.api.bean.VisitorBean;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgDialogActivity;

class VisitorCallback implements Callback<VisitorBean> {

  final LoginImpl loginImpl;
  final LoginImpl.LoginStepCallback callback;

  VisitorCallback(LoginImpl loginImpl, LoginImpl.LoginStepCallback callback) {
    this.loginImpl = loginImpl;
    this.callback = callback;
  }

  @Override
  public void onSuccess(VisitorBean result) {
    if (result != null && result.getReturn_code() == 200 && !result.isData()) {
      loginImpl.checkRealName(callback);
    } else {
      MpgDialogActivity
        .showVisitorDialog(loginImpl.activity, new VisitorDialogCallback(this));
    }
  }

  @Override
  public void onFailure(String reason) {
    if (callback != null) {
      callback.onResult(false, 1);
    }
  }
}
