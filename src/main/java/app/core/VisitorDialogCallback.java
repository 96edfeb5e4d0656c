package app.core;

import com.meta.android.mpg.common.api.internal.ui.activity.MpgDialogActivity;

class VisitorDialogCallback implements MpgDialogActivity.OnDialogClickListener {

  final VisitorCallback visitorCallback;

  VisitorDialogCallback(VisitorCallback visitorCallback) {
    this.visitorCallback = visitorCallback;
  }

  @Override
  public void onDialogClick(int key_action, int clickId, int hbqk) {
    if (key_action == 11) {
      visitorCallback.loginImpl.handleKeyAction(key_action, clickId, visitorCallback.callback);
    }
  }
}
