/*
 * Runs the login flow through one shared LoginImpl instance: a popup for one-tap or phone-plus-SMS
 * login, an automatic login from a stored session, and a broadcast exchange when AppEnv.isInside()
 * is true. Once user info is obtained, checkMaintainState starts the server chain: loginAuthorize
 * answers into MaintainCallback, which may call fetchController. That step checks a controller
 * config, then the visitor and real-name checks, and their outcomes reach a LoginStepCallback or,
 * for some config results, handleLoginResult directly. handleLoginResult routes login types 1 and
 * 2 to LoadingScreen and type 3 to completeLogin. The activity, root view, callbacks and loginType
 * fields are shared state, written by login or autoLogin and read by the helper callback classes.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.common.EventResult;
import com.meta.android.mpg.common.api.AfterLoginCallback;
import com.meta.android.mpg.common.api.LoginCallback;
import com.meta.android.mpg.common.api.RealNameCallback;
import com.meta.android.mpg.common.api.bean.ControllerBean;
import com.meta.android.mpg.common.api.bean.RealNameResult;

import java.util.Map;

public final class LoginImpl {

  final static String TAG = "LoginImpl";

  /**
   * 登录页面
   */
  View rootView;
  /**
   * Package-private so the helper callback classes can use it for dialogs and popups; login and
   * autoLogin replace it on each call.
   */
  Activity activity;
  /**
   * 登录状态
   */
  private boolean inLoginFlow;
  /**
   * 当前登录成功
   */
  private boolean loginSuccess;
  /**
   * 快速登录/账号登录
   */
  private boolean quickLoginMode;
  /**
   * 登录的方式
   */
  private int loginType = 1;
  /**
   * Set by setCallbacks, where a null argument keeps the previous value, so a callback stays
   * registered across calls until it is replaced.
   */
  private AfterLoginCallback afterLoginAction;
  private LoginCallback loginCallback;

  /**
   * The view references below are filled by findViews from rootView and must be set before
   * showQuickLoginLayout, showPhoneLoginLayout or any listener touches them.
   */
  private LinearLayout loginLayout;
  private LinearLayout promptLayout;
  private ImageView closeImageView;
  private Button downloadButton;
  private LinearLayout phoneLayout;
  private LinearLayout codeLayout;
  private TextView switchTextView;
  private EditText phoneEditText;
  private EditText codeEditText;
  private TextView getCodeTextView;
  private Button enterButton;

  /**
   * Read lazily from UserSession in fetchController when empty, and refreshed on every
   * checkMaintainState call.
   */
  private String appKey;

  /**
   * Private so that the SingletonHolder instance is the only one.
   */
  private LoginImpl() {
  }

  /**
   * Returns the holder's instance, which is created when SingletonHolder is first loaded.
   */
  public static LoginImpl getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * Handles a dialog button press; keyAction 11 comes from the visitor dialog and 4 from the
   * real-name dialog, since those listeners forward only these values. clickId 1 tries
   * RouterBridge.goHome, and clickId 2 tries gotoLogin for 11 or opens real-name verification for
   * 4. Except in that last case, the callback then gets a failure: step 2 for keyAction 11 and
   * step 3 for 4.
   */
  void handleKeyAction(int keyAction, int clickId, LoginStepCallback callback) {
    if (clickId == 1) {
      // Leaving through goHome is only attempted in the inside environment; a false return shows a
      // toast instead.
      if (AppEnv.isInside() && (keyAction == 11 || keyAction == 4)) {
        if (!RouterBridge.getInstance().goHome()) {
          ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_quit_by_float_view"));
        }
      }
    } else if (clickId == 2) {
      if (keyAction == 11) {
        if (AppEnv.isInside() && !RouterBridge.getInstance().gotoLogin()) {
          ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_need_login_meta"));
        }
      } else if (keyAction == 4) {
        // Returns early because verifyRealName reports the outcome itself once the real-name
        // activity answers; falling through would also report step 3 right now.
        verifyRealName(callback);
        return;
      }
    }

    // Example: a visitor-dialog click with clickId 2 and keyAction 11 ends here with
    // onResult(false, 2), which MaintainStepCallback turns into ERROR_LOGIN_FAIL_TOURIST.
    if (callback != null) {
      if (keyAction == 11) {
        callback.onResult(false, 2);
      } else if (keyAction == 4) {
        callback.onResult(false, 3);
      }
    }
  }

  /**
   * Routes a final result by login type. Type 1 (auto) and type 2 (broadcast) end on the loading
   * screen, type 3 (phone) goes to completeLogin, and any other type is ignored.
   */
  void handleLoginResult(int type, boolean success, EventResult error) {
    if (type == 1 || type == 2) {
      LoadingScreen.getInstance().completeLoading(activity, success, error);
    } else if (type == 3) {
      completeLogin(success, error);
    }
  }

  /**
   * First step after a passed maintenance check: loads the controller config for appKey and hands
   * it to checkControllerConfig. A request failure reports step 1.
   */
  void fetchController(LoginStepCallback callback) {

    // Inside the environment and under this specific own package name, the whole config, visitor
    // and real-name chain is skipped and success is reported at once.
    if (AppEnv.isInside() && "com.meta.xyx".equals(AppEnv.getSelfPackageName())) {
      callback.onResult(true, 0);
      return;
    }

    // checkMaintainState normally sets appKey first; this covers a call made before that.
    if (TextUtils.isEmpty(appKey)) {
      appKey = UserSession.getInstance().getAppKey();
    }

    UserApi.getStatisticsFrequency(appKey,
      new Callback<ControllerBean>() {
        @Override
        public void onSuccess(ControllerBean result) {
          checkControllerConfig(result, callback);
        }

        @Override
        public void onFailure(String reason) {
          Logger.log(TAG, "loginController onFail");
          // MaintainStepCallback maps step 1 to ERROR_LOGIN_FAIL_REQUEST_FAIL.
          callback.onResult(false, 1);
        }
      });
  }

  /**
   * Broadcast login used in the inside environment. It records login type 2, sends a request
   * broadcast, and waits for the reply in LoginReceiver.
   */
  private void startLoginApp(Activity activity) {
    StatReporter.reportLogin("2", "", "");
    setLoginType(2);
    LoginReceiver receiver = new LoginReceiver(activity);
    // The receiver is registered before the request broadcast goes out, so a reply sent right away
    // is not missed.
    activity.registerReceiver(receiver, new IntentFilter(receiver.getLoginRespAction()));
    Intent reqIntent = new Intent(receiver.getLoginReqAction());
    activity.sendBroadcast(reqIntent);
  }

  /**
   * Runs a 60 s countdown in 1 s ticks on the code button after an SMS code request.
   */
  private void startCountdown(final Context context) {
    new CountDownTimer(60000L, 1000L) {
      public void onTick(long millisUntilFinished) {
        // Shows whole seconds left; for example, 42700 ms left displays 42 because of integer
        // division.
        getCodeTextView.setText(ResourceHelper
          .formatString(context, "mpg_get_verify_code_countdown", millisUntilFinished / 1000));
      }

      @Override
      public void onFinish() {
        // The click handler turned clickability off; it is restored here so a new code can be
        // requested.
        getCodeTextView.setClickable(true);
        getCodeTextView.setText(ResourceHelper.getString(context, "mpg_get_verify_code_again"));
        String phone = phoneEditText.getText().toString().trim();
        // Enabled again only when the trimmed phone has exactly 11 characters, the same length the
        // text watcher requires.
        getCodeTextView.setEnabled(!TextUtils.isEmpty(phone) && phone.length() == 11);
      }
    }.start();
  }

  /**
   * Stores only non-null callbacks, so passing null for one keeps whatever an earlier login or
   * autoLogin call stored.
   */
  private void setCallbacks(LoginCallback callback, AfterLoginCallback afterLogin) {
    if (callback != null) {
      this.loginCallback = callback;
    }

    if (afterLogin != null) {
      this.afterLoginAction = afterLogin;
    }
  }

  /**
   * Decides from the controller config whether real-name checks run, and only the entry keyed
   * key_lock_real_name_biz matters. isHit 0 runs checkUser. isHit 1 with need_real_name "0"
   * finishes with success; with "1" it succeeds if white_list contains the package name and
   * otherwise runs checkUser. Success here calls handleLoginResult directly with the loginType
   * field instead of going through the callback.
   */
  private void checkControllerConfig(ControllerBean result, LoginStepCallback callback) {

    //result为空也直接后续流程
    if (result == null || result.getReturn_code() != 200 || result.getData() == null || result
      .getData().getResults() == null) {
      // A missing, non-200 or empty response does not block login; it falls back to the full
      // visitor and real-name checks.
      Logger.log(TAG, "result == null，login need checkUser");
      checkUser(callback);
      return;
    } else {
      // 返回非空
      Logger.log(TAG, "login start");
      // Scans every entry. A key entry whose isHit or need_real_name matches none of the cases is
      // passed over, and the loop ends in the checkUser call below.
      for (int i = 0; i < result.getData().getResults().size(); i++) {
        if ("key_lock_real_name_biz".equals(result.getData().getResults().get(i).getKey())) {

          Logger.log(TAG, "find key" + result.getData().getResults().get(i).getIsHit());
          if (result.getData().getResults().get(i).getIsHit() == 0) {
            checkUser(callback);
            return;
          } else if (result.getData().getResults().get(i).getIsHit() == 1) {
            if (result.getData().getResults().get(i).getParams() != null) {
              //不需要实名认证
              if ("0".equals(result.getData().getResults().get(i).getParams().getNeed_real_name())) {
                Logger.log(TAG, "login start don't check");
                handleLoginResult(loginType, true, null);
                return;
              }

              // 需要实名认证,
              if ("1".equals(result.getData().getResults().get(i).getParams().getNeed_real_name())) {
                Logger.log(TAG, "login start need check");
                // The white list is one string tested with contains; for example, white_list
                // "a.b,c.d" with package "c.d" matches and skips the real-name check.
                if (!TextUtils.isEmpty(result.getData().getResults().get(i).getParams()
                  .getWhite_list())
                  && result.getData().getResults().get(i).getParams().getWhite_list()
                  .contains(UserSession.getInstance().getPackageName())) {
                  Logger.log(TAG, "login start need check white list");
                  //packageName 在白名单中，则不需要实名认证
                  handleLoginResult(loginType, true, null);
                  return;
                } else {
                  Logger.log(TAG, "login start need check white list not have");
                  // 不在白名单中，就进行实名认证
                  checkUser(callback);
                  return;
                }
              }
            }
          }
        }
      }
    }

    // Reached when no entry decided the outcome, for example when the key is absent.
    Logger.log(TAG, "login need checkUser");
    checkUser(callback);
  }

  /**
   * Asks whether the user is a visitor; VisitorCallback then continues to checkRealName or shows
   * the visitor dialog.
   */
  private void checkUser(LoginStepCallback callback) {
    Logger.log(TAG, "login checkUser");
    UserApi.checkVisitor(new VisitorCallback(this, callback));
  }

  /**
   * Queries the real-name status with false as the first argument; RealNameCheckCallback reports
   * success with step 0 or failure with step 3.
   */
  void checkRealName(LoginStepCallback callback) {
    Logger.log(TAG, "login loginRealName");
    RealNameManager.getInstance().queryRealName(false, new RealNameCheckCallback(this, callback));
  }

  /**
   * Builds and shows the login popup for the activity. It dismisses any current popup of rootView,
   * binds the views, picks quick or phone mode, attaches the listeners and finally posts the view
   * for display.
   */
  private void setupLoginView(final Activity activity) {
    PopupManager.getInstance().postDismissView(activity, rootView);
    findViews(activity);

    // Quick mode is the default only when MetaAppManager.isInstalled() is true; otherwise the
    // phone and code fields are shown.
    if (MetaAppManager.isInstalled()) {
      showQuickLoginLayout(activity);
      quickLoginMode = true;
    } else {
      showPhoneLoginLayout(activity);
      quickLoginMode = false;
    }

    phoneEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The code button is enabled only while the field holds exactly 11 characters; with 10
        // digits it stays disabled.
        getCodeTextView
          .setEnabled(!TextUtils.isEmpty(s) && s.length() == 11);
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    getCodeTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // ClickFilter drops repeated taps on this view id, so a burst of taps does not send
        // several SMS requests.
        if (ClickFilter.isFastClick(v.getId())) {
          return;
        }
        // Clickability is cleared before the request, and the countdown's onFinish is what sets it
        // back.
        getCodeTextView.setClickable(false);
        if (getCodeTextView.isEnabled()) {
          String phone = phoneEditText.getText().toString().trim();
          if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_please_input_phone"));
            return;
          }

          UserApi.requestSmsCode(phone, new Callback<BaseResult>() {

            @Override
            public void onSuccess(BaseResult result) {
              if (result != null && result.getReturn_code() == 200) {
                Logger.log("getSmsCode success");
                ToastUtil
                  .show(activity, ResourceHelper.getString(activity, "mpg_get_sms_code_success"));
              } else {
                Logger.log("getSmsCode fail", result);
                ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_get_sms_code_fail"));
              }
            }

            @Override
            public void onFailure(String reason) {
              Logger.log("getSmsCode fail", reason);
              ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_get_sms_code_fail"));
            }
          });

          // The countdown starts right after the request is sent, before its asynchronous result
          // arrives.
          startCountdown(activity);
        }
      }
    });
    // Starts disabled until the text watcher sees an 11-character phone number.
    getCodeTextView.setEnabled(false);
    enterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The same button performs quick login or phone login, depending on the current mode.
        if (quickLoginMode) {
          startQuickLogin(activity);
        } else {
          loginByPhone(activity);
        }
      }
    });

    switchTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Switching to quick mode without the app installed shows the prompt layout and resets the
        // mode, so quickLoginMode stays false.
        quickLoginMode = !quickLoginMode;
        if (quickLoginMode) {
          if (MetaAppManager.isInstalled()) {
            showQuickLoginLayout(activity);
          } else {
            loginLayout.setVisibility(View.GONE);
            promptLayout.setVisibility(View.VISIBLE);

            quickLoginMode = false;
            inLoginFlow = false;
          }
        } else {
          // inLoginFlow is set only for phone mode, which lets addViewFlags and clearViewFlags
          // toggle focusability while the fields are in use.
          inLoginFlow = true;
          showPhoneLoginLayout(activity);
        }
      }
    });

    closeImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closing the prompt returns to the login layout; quickLoginMode was already reset when
        // the prompt appeared.
        loginLayout.setVisibility(View.VISIBLE);
        promptLayout.setVisibility(View.GONE);
      }
    });

    downloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MetaAppManager.launch(activity);
      }
    });

    phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // FLAG_NOT_FOCUSABLE keeps a window from taking key input, so it is removed while this
        // field has focus to allow typing and added back when focus leaves.
        if (hasFocus) {
          PopupManager.getInstance()
            .postRemoveFlags(activity, rootView, 2, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
          PopupManager.getInstance()
            .postAddFlags(activity, rootView, 2, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
      }
    });
    // Same focus handling as the phone field.
    codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          PopupManager.getInstance()
            .postRemoveFlags(activity, rootView, 2, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
          PopupManager.getInstance()
            .postAddFlags(activity, rootView, 2, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
      }
    });

    // Display is posted only after all listeners are attached.
    PopupManager.getInstance().postDisplayView(activity, rootView, 2);
  }

  /**
   * Hides the phone and code inputs, and the switch text then offers phone login.
   */
  private void showQuickLoginLayout(Context context) {
    phoneLayout.setVisibility(View.GONE);
    codeLayout.setVisibility(View.GONE);
    enterButton.setText(ResourceHelper.getString(context, "mpg_quick_login"));
    switchTextView.setText(ResourceHelper.getString(context, "mpg_phone_login"));
  }

  /**
   * Inflates the layout again only when there is none or it belongs to another activity; otherwise
   * the existing view is reused and its children are looked up again.
   */
  private void findViews(Activity activity) {
    if (rootView == null || rootView.getContext() != activity) {
      rootView = ResourceHelper.inflateLayout(activity, "mpg_view_login");
    }
    loginLayout = rootView.findViewById(ResourceHelper.getId(activity, "loginLayout"));
    phoneLayout = rootView.findViewById(ResourceHelper.getId(activity, "phoneLayout"));
    phoneEditText = rootView.findViewById(ResourceHelper.getId(activity, "phoneEt"));
    codeLayout = rootView.findViewById(ResourceHelper.getId(activity, "codeLayout"));
    codeEditText = rootView.findViewById(ResourceHelper.getId(activity, "codeEt"));
    getCodeTextView = rootView.findViewById(ResourceHelper.getId(activity, "getCodeTv"));
    enterButton = rootView.findViewById(ResourceHelper.getId(activity, "enterBtn"));
    switchTextView = rootView.findViewById(ResourceHelper.getId(activity, "switchTv"));
    promptLayout = rootView.findViewById(ResourceHelper.getId(activity, "promptLayout"));
    closeImageView = rootView.findViewById(ResourceHelper.getId(activity, "closeIv"));
    downloadButton = rootView.findViewById(ResourceHelper.getId(activity, "downloadBtn"));
  }

  /**
   * Shows the phone and code inputs and prefills the phone saved by an earlier successful phone
   * login, if there is one.
   */
  private void showPhoneLoginLayout(Context context) {
    phoneLayout.setVisibility(View.VISIBLE);
    codeLayout.setVisibility(View.VISIBLE);
    enterButton.setText(ResourceHelper.getString(context, "mpg_enter_game"));
    switchTextView.setText(ResourceHelper.getString(context, "mpg_quick_login"));
    String phone = UserSession.getInstance().getUserPhone();
    if (!TextUtils.isEmpty(phone)) {
      phoneEditText.setText(phone);
    }
  }

  /**
   * Opens the real-name activity. A verified result reports success with step 0, and any other
   * result reports step 3.
   */
  private void verifyRealName(final LoginStepCallback callback) {
    RealNameManager.getInstance().launchActivity(activity, new RealNameCallback() {
      @Override
      public void onResult(RealNameResult result) {
        if (RealNameManager.getInstance().isVerified(result)) {
          if (callback != null) {
            callback.onResult(true, 0);
          }
          return;
        }

        if (callback != null) {
          callback.onResult(false, 3);
        }
      }
    });
  }

  /**
   * Quick login reports ERROR_UNINSTALL_METAAPP if the app is missing and uses the broadcast login
   * inside the environment. Otherwise it tries ActivityJumper.jump and reports ERROR_START_METAAPP
   * only if that returns false.
   */
  private void startQuickLogin(Activity activity) {
    if (!MetaAppManager.isInstalled()) {
      if (loginCallback == null) {
        return;
      }
      Logger.log("uninstall metaapp");
      loginCallback.loginFail(EventResult.ERROR_UNINSTALL_METAAPP);
    } else if (AppEnv.isInside()) {
      // 内部环境，走广播登录
      Logger.log("inside");
      startLoginApp(activity);
    } else {
      // A successful jump returns without a callback from here; without a loginCallback, a failed
      // jump is silent.
      if (ActivityJumper.jump(activity) || loginCallback == null) {
        return;
      }

      Logger.log("unable start metaapp");
      loginCallback.loginFail(EventResult.ERROR_START_METAAPP);
    }
  }

  /**
   * Phone login needs both trimmed fields to be non-empty; a missing one shows a toast and stops.
   * On a SUCCESS reply, the phone and user info are saved and checkMaintainState(3) continues the
   * chain. Any other reply, or an exception, fails with ERROR_LOGIN_FAIL_PHONE.
   */
  private void loginByPhone(final Activity activity) {
    final String phone = phoneEditText.getText().toString().trim();
    if (TextUtils.isEmpty(phone)) {
      ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_please_input_phone"));
      return;
    }

    final String code = codeEditText.getText().toString().trim();
    if (TextUtils.isEmpty(code)) {
      ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_please_input_code"));
      return;
    }

    StatReporter.reportLogin("3", "", "");
    // Type 3 makes handleLoginResult send the final result to completeLogin.
    setLoginType(3);

    UserApi.loginByPhone(phone, code, new Callback<Map>() {

      @Override
      public void onFailure(String msg) {
        Logger.log("loginByPhone", msg);
        completeLogin(false, EventResult.ERROR_LOGIN_FAIL_REQUEST_FAIL);
      }

      @Override
      public void onSuccess(Map result) {
        try {
          boolean success = false;
          if (result != null) {
            Object returnType = result.get("returnType");
            if ("SUCCESS".equals(returnType)) {
              Logger.log("loginByPhone success");
              UserSession.getInstance().setUserPhone(phone);
              // These casts throw if a field is not a String, and the catch below reports that as
              // a phone login failure.
              String uuid = (String) result.get("uuid");
              String sid = (String) result.get("sessionId");
              String userName = (String) result.get("userName");
              String userIcon = (String) result.get("userIcon");
              UserSession.getInstance().saveUserInfo(uuid, sid, userName, userIcon);
              success = true;
              // Exceptions thrown while starting the maintenance check are also caught below and
              // reported as a failure.
              checkMaintainState(3);
            }
          }

          if (!success) {
            Logger.log("loginByPhone fail", result);
            completeLogin(false, EventResult.ERROR_LOGIN_FAIL_PHONE);
          }
        } catch (Throwable e) {
          Logger.log("loginByPhone", e);
          completeLogin(false, EventResult.ERROR_LOGIN_FAIL_PHONE);
        }
      }
    });
  }

  /**
   * Sets the type that getLoginTypeId reads for statistics and that checkControllerConfig uses
   * when it finishes a login.
   */
  public void setLoginType(int loginType) {
    this.loginType = loginType;
  }

  /**
   * Login without the popup. The inside environment uses the broadcast path; otherwise a stored
   * session is refreshed with getUserInfo, and a missing session fails with
   * ERROR_LOGIN_FAIL_NO_TOKEN. Failures here go straight to LoadingScreen, matching the routing of
   * type 1.
   */
  void autoLogin(final Activity activity, LoginCallback loginCallback, AfterLoginCallback afterLogin) {
    Logger.log("LoginImpl autoLogin", AppEnv.isInside());
    this.activity = activity;
    setCallbacks(loginCallback, afterLogin);
    if (AppEnv.isInside()) {
      // 内部环境，走广播登录
      startLoginApp(activity);
    } else {
      if (UserSession.getInstance().isLoggedIn()) {
        StatReporter.reportLogin("1", "", "");
        setLoginType(1);
        UserApi.getUserInfo(new Callback<Map>() {

          @Override
          public void onFailure(String msg) {
            Logger.log("autoLogin fail", msg);
            LoadingScreen.getInstance()
              .completeLoading(activity, false, EventResult.ERROR_LOGIN_FAIL_REQUEST_FAIL);
          }

          @Override
          public void onSuccess(Map result) {
            boolean success = false;
            if (result != null) {
              Object returnType = result.get("returnType");
              if ("SUCCESS".equals(returnType)) {
                Logger.log("LoginImpl autoLogin success");
                String uuid = (String) result.get("uuid");
                String sid = (String) result.get("sessionId");
                String userName = (String) result.get("userName");
                String userIcon = (String) result.get("userIcon");
                UserSession.getInstance().saveUserInfo(uuid, sid, userName, userIcon);
                success = true;
                // The loading view is shown before the maintenance chain starts, so the chain's
                // result can be completed on it.
                LoadingScreen.getInstance().showLoadingView(activity);
                checkMaintainState(1);
              }
            }

            if (!success) {
              Logger.log("LoginImpl autoLogin fail", result);
              LoadingScreen.getInstance()
                .completeLoading(activity, false, EventResult.ERROR_LOGIN_FAIL_AUTO);
            }
          }
        });
      } else {
        LoadingScreen.getInstance()
          .completeLoading(activity, false, EventResult.ERROR_LOGIN_FAIL_NO_TOKEN);
      }
    }
  }

  /**
   * Ends a popup login. On success the popup is dismissed and loginCallback gets the session's
   * uid, sid, name and icon; then afterLoginAction runs and the success statistic is sent, each
   * step only if its callback is set. On failure only loginCallback is told, and error must then
   * be non-null because its code and message are reported.
   */
  public void completeLogin(boolean success, EventResult error) {
    Logger.log("LoginImpl completeLogin", success);
    if (success) {
      // 只有登录成功的时候才消失
      PopupManager.getInstance().postDismissView(activity, rootView);
      if (loginCallback != null) {
        Logger.log("completeLogin", "callback");
        inLoginFlow = false;
        // loginSuccess is set only when a loginCallback exists.
        loginSuccess = true;
        loginCallback.loginSuccess(UserSession.getInstance().getUid(),
          UserSession.getInstance().getSid(),
          UserSession.getInstance().getUserName(),
          UserSession.getInstance().getUserIcon());
      }

      if (afterLoginAction != null) {
        Logger.log("completeLogin", "afterLogin");
        inLoginFlow = false;
        afterLoginAction.afterLogin();
        StatReporter.reportLoginSuccess(getLoginTypeId());
      }
    } else {
      if (loginCallback != null) {
        loginCallback.loginFail(error);
        StatReporter.reportLoginFail(getLoginTypeId(), error.getCode(), error.getMessage());
      }
    }
  }

  /**
   * Refreshes appKey from the session and asks the server for authorization; MaintainCallback
   * keeps the login type to route the result.
   */
  public void checkMaintainState(int type) {
    appKey = UserSession.getInstance().getAppKey();

    UserApi.loginAuthorize(new MaintainCallback(this, type));
  }

  /**
   * Popup login entry point: stores the activity and callbacks, then shows the login view.
   */
  void login(Activity activity, LoginCallback loginCallback, AfterLoginCallback afterLogin) {
    Logger.log("LoginImpl login", activity, loginCallback);
    this.activity = activity;
    setCallbacks(loginCallback, afterLogin);
    setupLoginView(activity);
  }

  /**
   * Returns the login type as text, for example "3" after a phone login.
   */
  public String getLoginTypeId() {
    return String.valueOf(loginType);
  }

  public boolean isLoginSuccess() {
    return loginSuccess;
  }

  /**
   * Acts only during phone login, and makes the popup non-focusable again.
   */
  public void addViewFlags() {
    if (inLoginFlow) {
      Logger.log("viewAddFlags");
      PopupManager.getInstance()
        .postAddFlags(activity, rootView, 2, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
  }

  /**
   * Acts only during phone login, and lets the popup take focus again.
   */
  public void clearViewFlags() {
    if (inLoginFlow) {
      Logger.log("viewAddFlags  Clear");
      PopupManager.getInstance()
        .postRemoveFlags(activity, rootView, 2, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
  }

  /**
   * Step result of the login chain. Success comes with step 0; failures use step 1 for a request
   * failure, 2 from the visitor dialog and 3 for real name, as MaintainStepCallback maps them.
   */
  public interface LoginStepCallback {

    void onResult(boolean isSuccess, int loginStep);
  }

  /**
   * Holder idiom: the instance is created when this class is first loaded, on the first
   * getInstance call, and JVM class initialization makes that happen once.
   */
  private static class SingletonHolder {

    /**
     * The instance keeps an Activity and a View in its fields, which Lint flags when held in a
     * static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static LoginImpl instance = new LoginImpl();
  }
}
