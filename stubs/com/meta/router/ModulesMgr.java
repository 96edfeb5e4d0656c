package com.meta.router;

import android.content.Context;
import android.content.Intent;

import com.meta.router.interfaces.business.home.IHomeModule;
import com.meta.router.interfaces.business.login.ILoginModule;
import com.meta.router.interfaces.business.play.IPlayModule;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * STAND-IN for the host app's module router, which RouterBridge reaches by reflection; the host
 * app can't be had here. get() hands out one plain module that records each call in calls and
 * does the host's part plainly: home and login start the host's screens, sendBroadcast sends
 * through the host's context, refreshUserInfo answers with the user it holds.
 */
public final class ModulesMgr {

    public static final ModulesMgr INSTANCE = new ModulesMgr();

    public final List<String> calls = new ArrayList<>();
    public String userInfo = "host-user";

    private final HostModules modules = new HostModules();

    private ModulesMgr() {
    }

    public Object get(Class<?> type) {
        return type.isInstance(modules) ? modules : null;
    }

    private final class HostModules implements IHomeModule, ILoginModule, IPlayModule {

        @Override
        public void goHome(Context context) {
            calls.add("goHome");
            context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @Override
        public void gotoLogin(Context context, String gamePackage) {
            calls.add("gotoLogin:" + gamePackage);
            context.startActivity(new Intent("com.meta.xyx.action.LOGIN").putExtra("extra_package", gamePackage)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @Override
        public void refreshUserInfo(Function1<Object, Object> callback) {
            calls.add("refreshUserInfo:" + callback.invoke(userInfo));
        }

        @Override
        public void sendBroadcast(Intent intent) {
            calls.add("sendBroadcast:" + intent.getAction());
        }
    }
}
