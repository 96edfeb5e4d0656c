/*
 * Forwards real-name dialog clicks to handleKeyAction with the chain's step callback; only
 * keyAction 4 is passed on, and other actions are dropped.
 */
package app.core;

import com.meta.android.mpg.common.api.internal.ui.activity.MpgDialogActivity;

class RealNameDialogCallback implements MpgDialogActivity.OnDialogClickListener {

  final RealNameCheckCallback realNameCallback;

  RealNameDialogCallback(RealNameCheckCallback realNameCallback) {
    this.realNameCallback = realNameCallback;
  }

  @Override
  public void onDialogClick(int keyAction, int clickId, int extra) {
    if (keyAction == 4) {
      realNameCallback.loginImpl.handleKeyAction(keyAction, clickId, realNameCallback.callback);
    }
  }
}
