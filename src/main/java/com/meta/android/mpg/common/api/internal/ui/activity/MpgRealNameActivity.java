/*
 * Collects a real name and ID number, checks their lengths, asks the user to confirm in a dialog,
 * and then passes them to RealNameManager for verification. The static start method opens the
 * screen and stores the caller's callback in a static field, which the verification handler reads
 * when a result arrives. onCreate sets the layout before initViews runs, because initViews looks
 * up views in that layout and attaches their click handlers. When verification succeeds, a success
 * dialog opens that cannot be cancelled, and closing it finishes the activity.
 */
package com.meta.android.mpg.common.api.internal.ui.activity;

import app.core.DensityUtil;
import app.core.Logger;
import app.core.RealNameManager;
import app.core.ResourceHelper;
import app.core.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meta.android.mpg.common.api.RealNameCallback;
import com.meta.android.mpg.common.api.bean.RealNameResult;
import com.meta.android.mpg.common.api.internal.ui.dialog.BaseDialog;
import com.meta.android.mpg.common.api.internal.ui.dialog.CommonDialog;

/**
 * 实名认证 Activity
 */
public class MpgRealNameActivity extends Activity {
    private static final String TAG = MpgRealNameActivity.class.getSimpleName();
    /**
     * Shared by all instances. It is set by start and read only inside the verification result
     * handler; when it is null, results go to no one.
     */
    private static RealNameCallback sCallback;
    private ImageButton backButton;
    private TextView startButton;
    private TextView whatIsView;
    private TextView needKnowledgeView;
    private EditText nameInput;
    private EditText numberInput;
    private CommonDialog dialog;

    /**
     * Returns at once on a null context. A context that is not an Activity has no task for the new
     * screen to join, so Android requires FLAG_ACTIVITY_NEW_TASK before startActivity.
     */
    public static void start(final Context context, RealNameCallback callback) {
        if (context == null) {
            return;
        }
        final Intent intent = new Intent(context, MpgRealNameActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        // Replaces any earlier callback, so only the most recent caller of start receives results.
        MpgRealNameActivity.sCallback = callback;
    }

    /**
     * 提交实名
     *
     * @param realName 真实姓名
     * @param idNumber 身份证号码
     */
    private void submitRealName(final String realName, final String idNumber) {
        // Verification starts only from the confirm button of this dialog. The dialog is kept in a
        // field so the click handler can dismiss it.
        dialog = CommonDialog.create().setLayout(ResourceHelper.inflateLayout(this, "mpg_dialog_real_name_confirm"))
                .setOnClick(ResourceHelper.getId(this, "tvRealNameConfirm"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // verifyRealName reports through its own callback, and this callback turns
                        // that result into what sCallback receives.
                        RealNameManager.getInstance().verifyRealName(realName, idNumber, new RealNameCallback() {
                            @Override
                            public void onResult(RealNameResult result) {
                                Logger.log(TAG, String.valueOf(result));
                                if (result != null) {
                                    Logger.log(TAG, result.getReturn_code(), result.getReturn_msg());
                                    // Codes 200 and 500 both follow the success path: the success
                                    // dialog is shown and the unchanged result is forwarded. Any
                                    // other code, for example 403, shows a failure toast and
                                    // forwards a new result with code 9 that keeps the original
                                    // message.
                                    if (result.getReturn_code() == 200 || result.getReturn_code() == 500) {
                                        // 显示认证成功提示
                                        showSuccessDialog();

                                        if (MpgRealNameActivity.sCallback != null) {
                                            MpgRealNameActivity.sCallback.onResult(result);
                                        }
                                    } else {
                                        // 认证失败
                                        ToastUtil.show(MpgRealNameActivity.this, ResourceHelper.getString(MpgRealNameActivity.this, "mpg_auth_failed"));
                                        if (MpgRealNameActivity.sCallback != null) {
                                            MpgRealNameActivity.sCallback.onResult(new RealNameResult(9, result.getReturn_msg()));
                                        }
                                    }
                                } else if (sCallback != null) {
                                    sCallback.onResult(new RealNameResult(6, "result is null or blank"));
                                }
                            }
                        });

                        // Runs right after verifyRealName is called, not when its result arrives,
                        // so the confirm dialog closes whether or not verification has finished.
                        dialog.dismiss();
                    }
                })
                .setCancelView(ResourceHelper.getId(this, "tvRealNameCancel"))
                .setMargin(DensityUtil.dp2px(this, 40.0F))
                .build()
                .show(getFragmentManager());
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // View ids are looked up by name through ResourceHelper, so each name must exist in the
        // layout set in onCreate; otherwise findViewById returns null and the listener setup below
        // fails.
        backButton = findViewById(ResourceHelper.getId(this, "ibBack"));
        whatIsView = findViewById(ResourceHelper.getId(this, "tvIdentifyWhatIs"));
        needKnowledgeView = findViewById(ResourceHelper.getId(this, "tvIdentifyNeedKnowledge"));
        startButton = findViewById(ResourceHelper.getId(this, "tvStartIdentifyCertification"));
        nameInput = findViewById(ResourceHelper.getId(this, "etIdentifyRealName"));
        numberInput = findViewById(ResourceHelper.getId(this, "etIdentifyNumber"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both info links open MpgWebActivity with a fixed page and a localized title.
        whatIsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MpgWebActivity.start(MpgRealNameActivity.this, "https://webcdn.portal.example/app/explain/certificationsteps/index.html",
                        ResourceHelper.getString(MpgRealNameActivity.this, "mpg_id_explain"));
            }
        });

        needKnowledgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MpgWebActivity.start(MpgRealNameActivity.this, "http://webcdn.agreement.example/app/userAgreement/certification.html",
                        ResourceHelper.getString(MpgRealNameActivity.this, "mpg_real_name_notice"));
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed before every check, so surrounding spaces neither count
                // toward the length limits nor reach verification.
                String realName = nameInput.getText().toString().trim();
                String idNumber = numberInput.getText().toString().trim();

                if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idNumber)) {
                    ToastUtil.show(MpgRealNameActivity.this, ResourceHelper.getString(MpgRealNameActivity.this, "mpg_error_name_no_input"));
                    return;
                }

                // The name must be 2 to 15 characters after trimming. For example, a 1-character
                // name and a 16-character name both get the same too-short message.
                if (realName.length() < 2 || realName.length() > 15) {
                    ToastUtil.show(MpgRealNameActivity.this, ResourceHelper.getString(MpgRealNameActivity.this, "mpg_error_name_too_short"));
                    return;
                }

                // Only the length of the ID number is checked, 15 to 18 characters, and not its
                // characters, so a string of 15 letters passes this step.
                if (idNumber.length() < 15 || idNumber.length() > 18) {
                    ToastUtil.show(MpgRealNameActivity.this, ResourceHelper.getString(MpgRealNameActivity.this, "mpg_error_no_too_short"));
                    return;
                }

                submitRealName(realName, idNumber);
            }
        });
    }

    /**
     * 实名认证成功提示
     */
    private void showSuccessDialog() {
        // Both the confirm button and the dismiss listener call finish, so the activity ends
        // however the dialog closes. Cancel and touches outside the dialog are turned off, so back
        // presses and outside taps leave it open.
        CommonDialog.create().setLayout(ResourceHelper.inflateLayout(this, "mpg_dialog_real_name_success"))
                .setOnClick(ResourceHelper.getId(this, "tvRealNameConfirm"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .addListener(new BaseDialog.DialogListener() {
                    @Override
                    public void onViewCreated(View view, BaseDialog dialog) {

                    }

                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .setMargin(DensityUtil.dp2px(MpgRealNameActivity.this, 40.0F))
                .build()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show(getFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated by resource name and must be set before initViews looks up its
        // views.
        setContentView(ResourceHelper.inflateLayout(this, "mpg_act_real_name"));
        initViews();
    }
}
