package com.meta.router.interfaces.business.login;

import android.content.Context;

import kotlin.jvm.functions.Function1;

/** STAND-IN: the host app's login module (see com.meta.router.ModulesMgr). */
public interface ILoginModule {
    void gotoLogin(Context context, String gamePackage);

    void refreshUserInfo(Function1<Object, Object> callback);
}
