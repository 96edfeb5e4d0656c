/*
 * DialogFragment that shows a prebuilt view. The package-level fields are filled by CommonDialog
 * before showing. When the view is created, it is detached from any old parent, each registered
 * click is wrapped so every DialogListener gets onConfirm first, and the cancel view is wired to
 * onCancel followed by dismiss; then listeners get onViewCreated. onStart applies the
 * outside-touch rule and the width, then sends onShow, and onDismiss forwards the dismissal.
 * contentView must be set before the fragment's view is created.
 */
package com.meta.android.mpg.common.api.internal.ui.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话框: 显示给定的布局, 按 id 绑定点击, 通知监听者
 */
public class BaseDialog extends DialogFragment {

    View contentView;
    /**
     * Horizontal margin in pixels on each side of the window.
     */
    int margin;
    /**
     * 0 means no cancel view.
     */
    int cancelViewId;
    boolean canceledOnTouchOutside = true;
    /**
     * Keyed by view id, so a later registration for the same id replaces the earlier one.
     */
    final SparseArray<View.OnClickListener> clicks = new SparseArray<>();
    final List<DialogListener> listeners = new ArrayList<>();

    public interface DialogListener {
        void onViewCreated(View view, BaseDialog dialog);

        void onShow();

        void onConfirm();

        void onCancel();

        void onDismiss(DialogInterface dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, and re-showing the same view would otherwise make
        // adding it fail.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        for (int i = 0; i < clicks.size(); i++) {
            final View.OnClickListener listener = clicks.valueAt(i);
            View view = contentView.findViewById(clicks.keyAt(i));
            // Ids with no matching view in the layout are skipped without error.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (DialogListener l : listeners) {
                            l.onConfirm();
                        }
                        // A confirm click does not dismiss; the registered listener decides.
                        listener.onClick(v);
                    }
                });
            }
        }
        View cancelView = cancelViewId == 0 ? null : contentView.findViewById(cancelViewId);
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (DialogListener l : listeners) {
                        l.onCancel();
                    }
                    // dismiss also reaches onDismiss below, so listeners see onCancel and then
                    // onDismiss.
                    dismiss();
                }
            });
        }
        for (DialogListener l : listeners) {
            l.onViewCreated(contentView, this);
        }
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied here, not at construction, because the Dialog object exists only once the
        // fragment is showing.
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = getDialog().getWindow();
        if (window != null) {
            // Full screen width minus both margins: 1080 px with a margin of 48 gives 984 px, with
            // the height wrapping the content.
            int width = getResources().getDisplayMetrics().widthPixels - 2 * margin;
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        for (DialogListener l : listeners) {
            l.onShow();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        for (DialogListener l : listeners) {
            l.onDismiss(dialog);
        }
    }
}
