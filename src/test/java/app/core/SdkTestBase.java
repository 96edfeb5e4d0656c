/*
 * Sets up each Robolectric test as a game that uses the SDK. Before every test, the listed SDK
 * singletons get fresh field values and some static fields are cleared. A GameServer starts on a
 * free local port and is named in the mpg.server property, the package is registered with APP_KEY,
 * and a plain Activity is created but not started. Tests call savedUser before initSdk so init
 * finds a saved session; initSdk then brings the activity to the front. Other helpers advance the
 * main looper, wait for answers, find and click views across windows, and record callbacks in
 * results and serverEvents.
 */
package app.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.meta.android.mpg.common.EventResult;
import com.meta.android.mpg.common.api.ActivityHolder;
import com.meta.android.mpg.common.api.LoginCallback;
import com.meta.android.mpg.common.api.ServerStatusListener;
import com.meta.android.mpg.common.api.bean.GiftBean;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgDialogActivity;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgRealNameActivity;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A game under Robolectric: fresh SDK singletons, the stand-in game server, one game activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Must match what setUpGame registers for the package, because the server's sdkVerification
     * compares the appKey sent against it.
     */
    static final String APP_KEY = "key-123";

    GameServer server;
    ActivityController<Activity> controller;
    Activity activity;
    Application app;
    /**
     * Every callback helper adds here in arrival order: init events, RealNameResults, login
     * strings, EventResults and the claimed marker. Tests read entries by index, so they remove or
     * clear them once checked.
     */
    final List<Object> results = new ArrayList<>();
    /**
     * Filled by listenServerStatus with stop; and confirm; entries.
     */
    final StringBuilder serverEvents = new StringBuilder();

    @Before
    public void setUpGame() throws Exception {
        // Each listed singleton keeps its identity, so the object that getInstance hands out
        // starts each test with the field values a new instance would have.
        for (Object singleton : new Object[]{CommonApiImpl.getInstance(), LoginImpl.getInstance(),
                LoadingScreen.getInstance(), PopupManager.getInstance(), FloatBallManager.getInstance(),
                NoticeBanner.getInstance(), GiftPanel.getInstance(), ExchangeDialog.getInstance(),
                VoucherSelector.getInstance(), ActivityListManager.getInstance(), PayPanel.getInstance(),
                PayReceiver.getInstance(), WxPayHelper.getInstance(), MaintainManager.getInstance(),
                UpgradeChecker.getInstance(), RouterBridge.getInstance(), UserSession.getInstance(),
                ActivityTracker.getInstance(), CallbackRegistry.getInstance(), ActivityHolder.getInstance()}) {
            renew(singleton);
        }
        // renew leaves static fields alone, so these are reset one by one.
        setStatic(ClickFilter.class, "lastId", 0);
        setStatic(MpgRealNameActivity.class, "sCallback", null);
        setStatic(MpgDialogActivity.class, "sListener", null);
        server = new GameServer();
        // Set before any init, so the SDK is pointed at this server.
        System.setProperty("mpg.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // With latest version 0, checkVersion reports no update for any versionCode of 0 or more.
        server.registerGame(app.getPackageName(), APP_KEY, 0);
        // Only create() runs here; start, resume and visible follow in initSdk.
        controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        System.clearProperty("mpg.server");
        server.stop();
    }

    // the singleton gets the fields of a newly made instance, but keeps its own inner objects
    private static void renew(Object singleton) throws Exception {
        // Needs a no-argument constructor; private ones are allowed.
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        // Only fields declared by the singleton's own class are copied, so inherited fields keep
        // their values.
        for (Field field : singleton.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            // Static fields read as null and are skipped below. A null instance value is still
            // copied, clearing that field.
            Object value = Modifier.isStatic(field.getModifiers()) ? null : field.get(fresh);
            if (value != null && value.getClass().getEnclosingClass() == singleton.getClass()) {
                continue;
            }
            if (!Modifier.isStatic(field.getModifiers())) {
                field.set(singleton, value);
            }
        }
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Lets time pass (10 ms a step) and the server answer until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        waitFor(10, condition);
    }

    /** As waitFor, with the main looper's clock moved on by step ms at a time (0: it stands still). */
    static void waitFor(long step, BooleanSupplier condition) {
        // The 30-second limit is wall-clock time, not looper time. Each round advances the looper,
        // checks the condition, then sleeps 5 ms so server and network threads can answer.
        // Example: with step 10, a task posted 1000 ms ahead runs by the hundredth round.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            advance(step);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checks once more at the deadline and fails with this message if the condition is still
        // false.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Moves the main looper's clock on, running what falls due. */
    static void advance(long millis) {
        // Runs the tasks that fall due within the window and moves the looper clock by the full
        // amount.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** A player whose session the SDK saved earlier; init loads it. */
    String[] savedUser(String phone) {
        // addUser returns the uuid and then the sessionId, which are saved under meta_uid and
        // meta_sid. UserSession.init is called right away, so the session is loaded now.
        String[] user = server.addUser(phone);
        PrefsUtil.put(app, "meta_uid", user[0]);
        PrefsUtil.put(app, "meta_sid", user[1]);
        UserSession.getInstance().init(app, APP_KEY);
        return user;
    }

    void initSdk() {
        CommonApiImpl.getInstance().init(app, APP_KEY, results::add);
        // Init reports EventResult.SUCCESS through results. The list is then cleared, so tests
        // start with it empty.
        waitFor(() -> results.contains(EventResult.SUCCESS));
        results.clear();
        // the game inits in its activity's onCreate; the activity then comes to the front
        controller.start().postCreate(null).resume().visible();
    }

    /** The shown view with this id name among the windows of the process, or null. */
    <T extends View> T shown(String idName) {
        List<View> roots = ViewCollector.collectViews();
        // Roots are searched from last to first, so the most recently added window wins when two
        // windows show the same id. A view counts only if its root is attached and the view itself
        // is shown.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(ResourceHelper.getId(activity, idName));
            if (view != null && roots.get(i).isAttachedToWindow() && view.isShown()) {
                return (T) view;
            }
        }
        return null;
    }

    String text(String idName) {
        TextView view = shown(idName);
        // Null when no such view is shown.
        return view == null ? null : view.getText().toString();
    }

    void click(String idName) {
        // The clock moves 600 ms first, so views posted with a delay in that span exist. After the
        // click, idle() runs the work the click posted.
        advance(600);
        View view = shown(idName);
        assertTrue(idName + " not shown", view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    String string(String name, Object... args) {
        // Resolved through the base activity, with args passed as format arguments.
        return ResourceHelper.formatString(activity, name, args);
    }

    /** The game's server-status listener; its calls are recorded in serverEvents. */
    void listenServerStatus() {
        CommonApiImpl.getInstance().setServerStatusListener(new ServerStatusListener() {
            @Override
            public void onReceiveServerStop() {
                serverEvents.append("stop;");
            }

            @Override
            public void onConfirmServerStop() {
                serverEvents.append("confirm;");
            }
        });
    }

    /** Claims a gift or voucher for the signed-in player, as if done earlier. */
    void claimed(boolean voucher, String propId) {
        // Only success adds the claimed marker. A failure adds nothing, so waitFor runs out and
        // fails the test.
        Callback<GiftBean> done = new Callback<GiftBean>() {
            @Override
            public void onSuccess(GiftBean result) {
                results.add("claimed");
            }

            @Override
            public void onFailure(String error) {
            }
        };
        if (voucher) {
            GiftApi.bindVoucher(propId, done);
        } else {
            GiftApi.bindGift(propId, done);
        }
        // remove returns true only when the marker is present, and it takes the marker out, so it
        // does not stay in results.
        waitFor(() -> results.remove("claimed"));
    }

    LoginCallback loginCallback() {
        // Success is recorded as success:uid:userName, and failure as the EventResult itself.
        return new LoginCallback() {
            @Override
            public void loginSuccess(String uid, String sid, String userName, String userIcon) {
                results.add("success:" + uid + ":" + userName);
            }

            @Override
            public void loginFail(EventResult eventResult) {
                results.add(eventResult);
            }
        };
    }
}
