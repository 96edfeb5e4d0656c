/*
 * Starts a dialog-styled activity with two buttons and hands the clicked button back to a
 * listener. The listener is kept in a static field, because an activity started by intent cannot
 * be given an object. That leaves one listener at a time: a second start replaces the first one's
 * listener. A click takes the listener, clears the field, finishes the activity and then calls
 * back with keyAction, clickId and an extra of 0.
 */
package com.meta.android.mpg.common.api.internal.ui.activity;

import app.core.ResourceHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 两个按钮的对话框页面: 游客提示 (keyAction 11) 和实名提示 (keyAction 4).
 * 退出的 clickId 为 1, 登录/认证的 clickId 为 2.
 */
public class MpgDialogActivity extends Activity {

    private static final int KEY_VISITOR = 11;
    private static final int KEY_REAL_NAME = 4;
    /**
     * Set by start and consumed by the first button click.
     */
    private static OnDialogClickListener sListener;
    private int keyAction;

    public interface OnDialogClickListener {
        void onDialogClick(int keyAction, int clickId, int extra);
    }

    public static void showVisitorDialog(Context context, OnDialogClickListener listener) {
        start(context, KEY_VISITOR, listener);
    }

    public static void showRealNameDialog(Context context, OnDialogClickListener listener) {
        start(context, KEY_REAL_NAME, listener);
    }

    private static void start(Context context, int keyAction, OnDialogClickListener listener) {
        if (context == null) {
            // A null context does nothing and leaves any earlier listener in place.
            return;
        }
        sListener = listener;
        Intent intent = new Intent(context, MpgDialogActivity.class);
        intent.putExtra("extra_key_action", keyAction);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.inflateLayout(this, "mpg_act_dialog"));
        // Touching outside does not close it, so closing it goes through the buttons or the back
        // key.
        setFinishOnTouchOutside(false);
        // A missing extra falls back to the visitor dialog; any keyAction other than 11 gets the
        // real-name texts.
        keyAction = getIntent().getIntExtra("extra_key_action", KEY_VISITOR);
        boolean visitor = keyAction == KEY_VISITOR;
        TextView contentTv = findViewById(ResourceHelper.getId(this, "contentTv"));
        Button quitBtn = findViewById(ResourceHelper.getId(this, "quitBtn"));
        Button okBtn = findViewById(ResourceHelper.getId(this, "okBtn"));
        contentTv.setText(ResourceHelper.getString(this, visitor ? "mpg_dialog_visitor_tips" : "mpg_dialog_real_name_tips"));
        okBtn.setText(ResourceHelper.getString(this, visitor ? "mpg_dialog_login" : "mpg_dialog_verify"));
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickId(1);
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickId(2);
            }
        });
    }

    private void onClickId(int clickId) {
        OnDialogClickListener listener = sListener;
        // Cleared before the callback, so a listener that opens another dialog keeps that dialog's
        // new listener and a second click cannot fire twice.
        sListener = null;
        finish();
        if (listener != null) {
            listener.onDialogClick(keyAction, clickId, 0);
        }
    }
}
