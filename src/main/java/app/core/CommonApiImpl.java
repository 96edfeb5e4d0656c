/*
 * Implements the SDK's public CommonApi as a lazily created singleton, and it holds back login,
 * real-name and payment calls until a shared initialized flag is set. init registers the lifecycle
 * and activity-holder callbacks, sets up the user, host and runtime state and loads version info.
 * It then asks SdkVerifier to check the package name and app key. Only a SUCCESS result from that
 * check sets the flag, and any other result unregisters both callbacks. Calls made before the flag
 * is set fail at once through their own callbacks. Login is handed to LoadingScreen with a
 * LoginFlow, and payment takes the host PayReceiver path or the local PayPanel depending on
 * AppEnv.isInside.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.common.EventResult;
import com.meta.android.mpg.common.api.ActivityHolder;
import com.meta.android.mpg.common.api.CommonApi;
import com.meta.android.mpg.common.api.InitCallback;
import com.meta.android.mpg.common.api.LoginCallback;
import com.meta.android.mpg.common.api.PayCallback;
import com.meta.android.mpg.common.api.RealNameCallback;
import com.meta.android.mpg.common.api.ServerStatusListener;
import com.meta.android.mpg.common.api.bean.RealNameResult;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CommonApiImpl implements CommonApi {

    /**
     * Set only by the verification callback in init and read by every gated entry point. The shown
     * code never resets it, so a failed verification after an earlier success leaves it true.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    private CommonApiImpl() {
    }

    /**
     * The holder class below is loaded on the first call here, so INSTANCE is created lazily and
     * exactly once by class initialization.
     */
    public static CommonApiImpl getInstance() {
        return CommonApiImpl.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static CommonApiImpl INSTANCE = new CommonApiImpl();
    }

    // 升级
    @Override
    public void showUpgrade(Activity activity) {
        UpgradeChecker.getInstance().showUpgradeDialog(activity);
    }

    /**
     * feature 功能
     * open 是否开启
     */
    @Override
    public void setFeature(Activity activity, int feature, boolean open) {
        // Only feature code 4 is handled, and it toggles the float ball. Any other code is ignored
        // without a callback.
        if (feature == 4) {
            if (open) {
                FloatBallManager.getInstance().showFeature(activity);
            } else {
                FloatBallManager.getInstance().hideFeature(activity);
            }
        }
    }

    // 版本名
    @Override
    public String getVersionName() {
        return AppVersion.getVersionName();
    }

    @Override
    public void login(Activity activity, LoginCallback loginCallback) {
        // Passes inGame as false, so after login the float ball and banner are shown on this
        // activity right away instead of waiting for it to become ready.
        login(activity, loginCallback, false);
    }

    // 登录流程
    @Override
    public void login(final Activity activity, final LoginCallback loginCallback, boolean inGame) {
        Logger.log("MetaCommonApiImpl login", activity, loginCallback, inGame, initialized.get());
        // Initialization is checked before the activity. A null callback makes either failure
        // silent.
        if (!initialized.get()) {
            if (loginCallback != null) {
                loginCallback.loginFail(EventResult.ERROR_INIT_FAIL);
            }
            return;
        }
        // 开始加载
        if (activity != null) {
            // LoginFlow receives the loading-screen events that drive the rest of login, and
            // inGame becomes its waitForActivity flag.
            LoadingScreen.getInstance().startLoading(activity, new LoginFlow(activity, loginCallback, inGame));
        } else {
            if (loginCallback != null) {
                loginCallback.loginFail(EventResult.ERROR_ACTIVITY_NULL);
            }
        }
    }

    // 初始化
    @Override
    public void init(Application application, String appKey, InitCallback initCallback) {
        Logger.log("MetaCommonApiImpl initMetaSdk", application, appKey, initCallback);
        // 设置生命周期回调
        application.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        // 注册回调
        CallbackRegistry.getInstance().register(ActivityHolder.getInstance());
        // 用户环境
        UserSession.getInstance().init(application, appKey);
        // Meta环境
        MetaAppManager.init(application);
        // 运行环境
        AppEnv.init(application);
        // 加载版本信息
        UpgradeChecker.getInstance().loadVersionInfo(application);
        // 验证appkey合法性 (校验包名，是否合法)
        SdkVerifier.verifySdk(application.getPackageName(), appKey, new InitCallback() {
            @Override
            public void onInitialized(EventResult eventResult) {
                Logger.log("MetaCommonApiImpl initMetaSdk", eventResult);
                if (EventResult.SUCCESS == eventResult) {
                    //初始化结果最终标记为成功
                    initialized.set(true);
                } else {
                    // 注册失败，需要将注册的回调还原
                    application.unregisterActivityLifecycleCallbacks(ActivityTracker.getInstance());
                    CallbackRegistry.getInstance().unregister(ActivityHolder.getInstance());
                }
                if (null != initCallback) {
                    initCallback.onInitialized(eventResult);
                }
            }
        });
        // Called right after verifySdk returns, without waiting for the verification result.
        SdkVerifier.reportSdkVersion(appKey);
    }

    // 启动实名认证
    @Override
    public void startRealName(Context context, RealNameCallback callback) {
        // All three real-name methods answer with code 7 and the same message when initialization
        // has not succeeded.
        if (!initialized.get()) {
            if (null != callback) {
                callback.onResult(new RealNameResult(7, "initialization fail"));
            }
            return;
        }
        RealNameManager.getInstance().launchActivity(context, callback);
    }

    /**
     * 认证
     */
    @Override
    public void realNameAuth(String userName, String userId, RealNameCallback callback) {
        if (!initialized.get()) {
            if (null != callback) {
                callback.onResult(new RealNameResult(7, "initialization fail"));
            }
            return;
        }
        RealNameManager.getInstance().verifyRealName(userName, userId, callback);
    }

    // 查询实名状态
    @Override
    public void queryRealName(boolean forceQuery, RealNameCallback callback) {
        if (!initialized.get()) {
            if (null != callback) {
                callback.onResult(new RealNameResult(7, "initialization fail"));
            }
            return;
        }
        // The flag is passed inverted, so forceQuery true becomes false in the call to
        // RealNameManager.
        RealNameManager.getInstance().queryRealName(!forceQuery, callback);
    }

    /**
     * Not gated by initialization. Outside the host environment the result is dropped.
     */
    @Override
    public void onPayResult(boolean success, boolean isCancel, String orderNo) {
        // Meta环境时回传支付结果
        if (AppEnv.isInside()) {
            PayReceiver.getInstance().payBack(success, isCancel, orderNo);
        }
    }

    @Override
    public void pay(Activity activity, String name, String code, int count, int price, PayCallback payCallback) {
        Logger.log("MetaCommonApiImpl pay", activity, name, code, count, price, payCallback);
        // 支付前查询停止维护状态
        MaintainManager.getInstance().checkState(false);
        if (!initialized.get()) {
            if (payCallback != null) {
                payCallback.payResult(EventResult.ERROR_INIT_FAIL);
            }
            return;
        }
        if (AppEnv.isInside()) {
            // prepare is called on the same activity before pay.
            PayReceiver.getInstance().prepare(activity);
            PayReceiver.getInstance().pay(activity, name, code, count, price, payCallback);
        } else {
            PayPanel.getInstance().showPayView(activity, name, code, count, price, payCallback);
        }
    }
    // 服务端状态
    @Override
    public void setServerStatusListener(ServerStatusListener statusListener) {
        MaintainManager.getInstance().setStatusListener(statusListener);
    }

}
