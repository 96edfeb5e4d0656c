/*
 * Forwards visitor dialog clicks to handleKeyAction with the chain's step callback, but only for
 * keyAction 11, after which handleKeyAction reports step 2 whatever the clickId.
 */
package app.core;

import com.meta.android.mpg.common.api.internal.ui.activity.MpgDialogActivity;

class VisitorDialogCallback implements MpgDialogActivity.OnDialogClickListener {

  final VisitorCallback visitorCallback;

  VisitorDialogCallback(VisitorCallback visitorCallback) {
    this.visitorCallback = visitorCallback;
  }

  @Override
  public void onDialogClick(int keyAction, int clickId, int extra) {
    if (keyAction == 11) {
      visitorCallback.loginImpl.handleKeyAction(keyAction, clickId, visitorCallback.callback);
    }
  }
}
