/*
 * Calls into the host app's modules through reflection, using a Context taken from the host's view
 * hierarchy. Each public call first makes sure contextRef holds a live context. If not, it scans
 * the collected views for one whose text form contains QuitGameFloatView and takes its first
 * child's context. It then loads router classes through that context's class loader, gets the
 * module from ModulesMgr.INSTANCE.get and invokes the method. Every call catches all Throwables
 * and returns a boolean, so a missing class, null context or changed signature gives false.
 * Version code and name read from the host's build config are cached in fields.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class RouterBridge {

    /**
     * A weak reference, so the host context can still be collected. Once it is, the next call
     * searches again.
     */
    private WeakReference<Context> contextRef;
    private int versionCode;
    private String versionName;

    private static final String logTag = "RouterBridge";

    private RouterBridge() {
    }

    public static RouterBridge getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private static class SingletonHolder {
        private static RouterBridge INSTANCE = new RouterBridge();
    }

    /**
     * Collects only direct children, not descendants. A view that is not a ViewGroup yields an
     * empty list.
     */
    private List<View> childViews(View view) {
        List<View> views = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                views.add(viewGroup.getChildAt(i));
            }
        }
        return views;
    }

    private Context findContext() {
        Context context = null;
        try {
            ArrayList<View> views = ViewCollector.collectViews();
            if (views == null) {
                Logger.log(logTag + "没有拿到的view列表");
                return null;
            }
            Logger.log(logTag + "拿到的view列表" + views.size());
            for (View view : views) {
                // Matches on toString text. The first match with at least one child wins, and
                // matching views without children are skipped.
                if (view.toString().contains("QuitGameFloatView")) {
                    Logger.log(logTag, "QuitGameFloatView", view.toString());
                    List<View> viewGroups = childViews(view);
                    if (!viewGroups.isEmpty()) {
                        context = viewGroups.get(0).getContext();
                        Logger.log(logTag, "context", context);
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.log("fetchContext Exception", throwable.toString());
        }
        return context;
    }

    public boolean sendBroadcast(Intent intent) {
        if (contextRef == null || contextRef.get() == null) {
            // findContext may return null, which is still wrapped. The null check above then
            // triggers a new search on the next call.
            contextRef = new WeakReference<Context>(findContext());
        }
        try {
            // The false argument loads the class without running its static initializer. The
            // context's class loader is used so the lookup sees the host's classes.
            Class<?> iPlayModuleClass = Class.forName("com.meta.router.interfaces.business.play.IPlayModule", false, contextRef.get().getClassLoader());
            Method sendBroadcastMethod = iPlayModuleClass.getMethod("sendBroadcast",Intent.class);

            Class<?> modulesMgrClass = Class.forName("com.meta.router.ModulesMgr",false,contextRef.get().getClassLoader());
            // get is called on the value of the static INSTANCE field with the interface class,
            // and returns the object whose method is invoked below.
            Object iPlayModule = modulesMgrClass.getMethod("get",Class.class).invoke(modulesMgrClass.getField("INSTANCE").get(null),iPlayModuleClass);
            Logger.log(logTag, "sendBroadcast",iPlayModule);
            sendBroadcastMethod.invoke(iPlayModule,intent);
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.log(logTag, "invokeSendBroadcast Exception", throwable.toString());
        }
        return false;
    }

    /**
     * Returns 0 outside the host. The code is loaded lazily on the first call, and if loading
     * fails it stays 0 and each later call tries again.
     */
    public int getVersionCode() {
        // 非Meta环境直接返回0
        if(!AppEnv.isInside()) {
            return 0;
        }
        if(versionCode==0){
            loadMetaConfig();
        }
        return versionCode;
    }

    /**
     * 功能描述: 跳转大厅界面
     *
     * @return boolean
     */
    public boolean goHome() {
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<Context>(findContext());
        }
        try {
            Class<?> iHomeModuleClass = Class.forName("com.meta.router.interfaces.business.home.IHomeModule", false, contextRef.get().getClassLoader());
            Method goHomeMethod = iHomeModuleClass.getMethod("goHome", Context.class);

            Class<?> modulesMgrClass = Class.forName("com.meta.router.ModulesMgr",false,contextRef.get().getClassLoader());
            Object iHomeModule = modulesMgrClass.getMethod("get",Class.class).invoke(modulesMgrClass.getField("INSTANCE").get(null),iHomeModuleClass);
            Logger.log(logTag, "goHome",iHomeModule);
            // The host context from contextRef is the argument to goHome.
            goHomeMethod.invoke(iHomeModule, contextRef.get());
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.log(logTag, "invokeGoHome Exception", throwable.toString());
        }
        return false;
    }

    /**
     * 功能描述:  跳转到登录界面
     *
     * @return boolean
     */
    public boolean gotoLogin() {
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<Context>(findContext());
        }
        try {
            Class<?> iLoginModuleClass = Class.forName("com.meta.router.interfaces.business.login.ILoginModule", false, contextRef.get().getClassLoader());
            Method gotoLoginMethod = iLoginModuleClass.getMethod("gotoLogin",Context.class,String.class);

            Class<?> modulesMgrClass = Class.forName("com.meta.router.ModulesMgr",false,contextRef.get().getClassLoader());
            Object iLoginModule = modulesMgrClass.getMethod("get",Class.class).invoke(modulesMgrClass.getField("INSTANCE").get(null),iLoginModuleClass);
            Logger.log(logTag, "gotoLogin",iLoginModule);
            // Passes the host context and this game's package name from UserSession.
            gotoLoginMethod.invoke(iLoginModule, contextRef.get(),UserSession.getInstance().getPackageName());
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.log(logTag, "invokeLogin Exception", throwable.toString());
        }
        return false;
    }

    public boolean loadMetaConfig() {
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<Context>(findContext());
        }
        try {
            Class<?> libBuildConfigClass = Class.forName("com.meta.config.LibBuildConfig", false,
                    contextRef.get().getClassLoader());
            // Public static fields, read with a null receiver.
            Field versionCodeField = libBuildConfigClass.getField("META_VERSION_CODE");
            Field versionNameField = libBuildConfigClass.getField("META_VERSION_NAME");
            versionCode =versionCodeField.getInt(null);
            // String.valueOf turns a null field value into the text null instead of throwing.
            versionName = String.valueOf(versionNameField.get(null));
            Logger.log(logTag, "versionCode", versionCode, "versionName", versionName);
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.log(logTag, "invokeMetaConfig Exception", throwable.toString());
        }
        return false;
    }



    // 刷新用户信息
    class RefreshUserInfoHandler implements InvocationHandler {

        /**
         * Backs the Function1 proxy: a call to a method named invoke returns its first argument,
         * and any other method returns null. Any Throwable inside is logged and null is returned.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                Logger.log(logTag, "InvocationHandler invoke", method.getName(), args[0]);
                if ("invoke".equals(method.getName())) {
                    return args[0];
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                Logger.log(logTag, "InvocationHandler Exception", throwable.toString());
            }
            return null;
        }

    }

    /**
     * 功能描述: 刷新用户信息
     *
     * @return boolean
     */
    public boolean refreshUserInfo() {
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<Context>(findContext());
        }
        try {
            RefreshUserInfoHandler refreshUserInfoHandler = new RefreshUserInfoHandler();

            Class<?> iLoginModuleClass = Class.forName("com.meta.router.interfaces.business.login.ILoginModule", false, contextRef.get().getClassLoader());

            // Function1 is loaded through the host's class loader, so the proxy implements the
            // same Class object that the host method's parameter uses.
            Class<?> function1Class = Class.forName("kotlin.jvm.functions.Function1", false, contextRef.get().getClassLoader());
            // 动态代理实现Function1回调接口
            Object proxyFunction = Proxy.newProxyInstance(contextRef.get().getClassLoader(), new Class<?>[]{function1Class}, refreshUserInfoHandler);

            Method refreshMethod = iLoginModuleClass.getMethod("refreshUserInfo",function1Class);

            Class<?> modulesMgrClass = Class.forName("com.meta.router.ModulesMgr", false, contextRef.get().getClassLoader());
            Object iLoginModuleObject = modulesMgrClass.getMethod("get", Class.class).invoke(modulesMgrClass.getField("INSTANCE").get(null), iLoginModuleClass);
            // True means only that the call was made. The refresh result comes back through the
            // proxy and is not awaited.
            refreshMethod.invoke(iLoginModuleObject,proxyFunction);
            Logger.log(logTag, "refreshUserInfo invoke");
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.log(logTag, "invokeMetaRefreshUserInfo Exception", throwable.toString());
        }
        return false;
    }

}
