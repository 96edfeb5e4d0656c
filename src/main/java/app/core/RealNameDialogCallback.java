package app.core;

import com.meta.android.mpg.common.api.internal.ui.activity.MpgDialogActivity;

class RealNameDialogCallback implements MpgDialogActivity.OnDialogClickListener {

  final RealNameCheckCallback realNameCallback;

  RealNameDialogCallback(RealNameCheckCallback realNameCallback) {
    this.realNameCallback = realNameCallback;
  }

  @Override
  public void onDialogClick(int key_action, int clickId, int hbqk) {
    if (key_action == 4) {
      realNameCallback.loginImpl.handleKeyAction(key_action, clickId, realNameCallback.callback);
    }
  }
}
