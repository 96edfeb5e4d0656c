/*
 * Fluent builder around one BaseDialog: each setter writes straight into the dialog's fields and
 * returns the same builder, and build returns it unchanged. The values are read when the view is
 * created and in onStart, so set them before show. show adds the fragment under the tag
 * "CommonDialog", and dismiss allows state loss, so it does not fail after the host has saved its
 * state.
 */
package com.meta.android.mpg.common.api.internal.ui.dialog;

import android.app.FragmentManager;
import android.view.View;

/**
 * 通用对话框的链式构建: create().setLayout(view)...build().show(fragmentManager)
 */
public class CommonDialog {

    private final BaseDialog dialog = new BaseDialog();

    private CommonDialog() {
    }

    public static CommonDialog create() {
        return new CommonDialog();
    }

    public CommonDialog setLayout(View view) {
        dialog.contentView = view;
        return this;
    }

    public CommonDialog setOnClick(int id, View.OnClickListener listener) {
        dialog.clicks.put(id, listener);
        return this;
    }

    public CommonDialog setCancelView(int id) {
        dialog.cancelViewId = id;
        return this;
    }

    public CommonDialog setMargin(int px) {
        dialog.margin = px;
        return this;
    }

    public CommonDialog addListener(BaseDialog.DialogListener listener) {
        dialog.listeners.add(listener);
        return this;
    }

    public CommonDialog build() {
        return this;
    }

    public CommonDialog setCancelable(boolean cancelable) {
        // Uses DialogFragment's own flag; the outside-touch rule is separate and applied in
        // onStart.
        dialog.setCancelable(cancelable);
        return this;
    }

    public CommonDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.canceledOnTouchOutside = cancel;
        return this;
    }

    public CommonDialog show(FragmentManager manager) {
        dialog.show(manager, "CommonDialog");
        return this;
    }

    public void dismiss() {
        dialog.dismissAllowingStateLoss();
    }
}
