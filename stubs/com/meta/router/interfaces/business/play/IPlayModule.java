package com.meta.router.interfaces.business.play;

import android.content.Intent;

/** STAND-IN: the host app's play module (see com.meta.router.ModulesMgr). */
public interface IPlayModule {
    void sendBroadcast(Intent intent);
}
