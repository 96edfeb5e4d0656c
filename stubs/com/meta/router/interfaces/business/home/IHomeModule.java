package com.meta.router.interfaces.business.home;

import android.content.Context;

/** STAND-IN: the host app's home module (see com.meta.router.ModulesMgr). */
public interface IHomeModule {
    void goHome(Context context);
}
