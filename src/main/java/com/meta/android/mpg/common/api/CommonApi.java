/*
 * Entry points the game calls into the SDK: setup, login, payment, upgrade prompt, feature
 * toggles, real-name checks and server-status listening. Apart from getVersionName, results come
 * back through the callback objects passed in, not through return values. The login overload adds
 * an inGame flag.
 */
package com.meta.android.mpg.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * 游戏调用的接口, 由 app.core.CommonApiImpl.getInstance() 提供
 */
public interface CommonApi {

    void init(Application application, String appKey, InitCallback initCallback);

    void login(Activity activity, LoginCallback loginCallback);

    void login(Activity activity, LoginCallback loginCallback, boolean inGame);

    /**
     * name 商品名称, code 商品编号, count 数量, price 价格(分)
     */
    void pay(Activity activity, String name, String code, int count, int price, PayCallback payCallback);

    void onPayResult(boolean success, boolean isCancel, String orderNo);

    void showUpgrade(Activity activity);

    void setFeature(Activity activity, int feature, boolean open);

    String getVersionName();

    void startRealName(Context context, RealNameCallback callback);

    void realNameAuth(String userName, String userId, RealNameCallback callback);

    void queryRealName(boolean forceQuery, RealNameCallback callback);

    void setServerStatusListener(ServerStatusListener statusListener);
}
