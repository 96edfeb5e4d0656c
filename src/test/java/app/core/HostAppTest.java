/*
 * Robolectric tests of how login, pay, dialogs and the maintenance popup behave in three cases:
 * the SDK runs inside the host's process, the host is only installed, or the host is absent.
 * insideHost prepares the first case before initSdk is called. It clears the call list shared with
 * ModulesMgr.INSTANCE, sets the process name and attaches a QuitGameFloatView. Host login and pay
 * travel as broadcasts whose action is the app's package name plus a suffix. lastBroadcast and
 * sent read the shadow application's broadcast log, and loginAnswer builds the host's reply.
 * nextStarted drains started activities until one of the wanted class appears.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.WindowManager;

import com.meta.android.mpg.common.EventResult;
import com.meta.android.mpg.common.api.PayCallback;
import com.meta.android.mpg.common.api.PayParams;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgDialogActivity;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgRealNameActivity;
import com.meta.router.ModulesMgr;

import hostapp.QuitGameFloatView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.List;

public class HostAppTest extends SdkTestBase {

    /**
     * The same list object as ModulesMgr.INSTANCE.calls, so each call recorded there can be
     * asserted here in order, as host.get(0) or host.toString().
     */
    private final List<String> host = ModulesMgr.INSTANCE.calls;

    private void insideHost(String processName) {
        // Cleared first so the first entry a test reads belongs to that test.
        host.clear();
        // Every caller runs this before initSdk, so the SDK starts up under this process name,
        // either "com.meta.xyx" or "com.meta.box:game".
        ShadowApplication.setProcessName(processName);
        activity.getWindowManager().addView(new QuitGameFloatView(app), new WindowManager.LayoutParams());
    }

    private Intent lastBroadcast(String suffix) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks the log from the end, so the newest matching intent wins; with no match the result
        // is null.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getAction().endsWith(suffix)) {
                return sent.get(i);
            }
        }
        return null;
    }

    /**
     * Counts every matching intent so far; callers compare the count before and after an action to
     * spot a new broadcast.
     */
    private long sent(String suffix) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getAction().endsWith(suffix)).count();
    }

    /** The game logs in; the host answers the login request with this user. */
    private void hostLogin(String uid) {
        // Taken before login so the wait below needs a fresh request and cannot pass on one left
        // by an earlier login in the same test.
        long asked = sent("_META_LOGIN_REQ");
        CommonApiImpl.getInstance().login(activity, loginCallback());
        waitFor(() -> sent("_META_LOGIN_REQ") > asked);
        // The answer is broadcast only once the SDK has sent its request for this login.
        app.sendBroadcast(loginAnswer(uid));
    }

    /** The next screen the SDK starts of this class; others started before it are passed over. */
    private Intent nextStarted(Class<?> screen) {
        // A one-element array lets the lambda hand back the intent, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents with no component, or for another class, are consumed and dropped, so a
            // later call never sees them again.
            while (next != null && !screen.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            found[0] = next;
            // Returning false keeps waitFor polling until the wanted screen has been started.
            return next != null;
        });
        return found[0];
    }

    private Intent loginAnswer(String uid) {
        // The reply carries uid, session, user name and icon; the first test removes the icon to
        // get a failed host login.
        return new Intent(app.getPackageName() + "_META_LOGIN_RESP").putExtra("extra_cpuid", uid)
                .putExtra("extra_cpsid", "s1").putExtra("extra_username", "乐园玩家").putExtra("extra_usericon", "icon");
    }

    private void installHost() {
        // Registers the host package with a launcher activity, com.meta.xyx.Main, answering
        // ACTION_MAIN with CATEGORY_LAUNCHER in the shadow package manager.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.meta.xyx";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.meta.xyx", "com.meta.xyx.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            // This call declares a checked exception, so it is rethrown unchecked and the helper
            // needs no throws clause.
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void insideTheHostLoginGoesThroughBroadcastsWithoutFloatBall() {
        insideHost("com.meta.xyx");
        initSdk();

        CommonApiImpl.getInstance().login(activity, loginCallback());
        waitFor(() -> lastBroadcast("_META_LOGIN_REQ") != null);
        // An answer without extra_usericon must give ERROR_LOGIN_FAIL_METAAPP before the full
        // answer at index 1 succeeds.
        Intent incomplete = loginAnswer("host-uid");
        incomplete.removeExtra("extra_usericon");
        app.sendBroadcast(incomplete);
        waitFor(() -> !results.isEmpty());
        assertEquals(EventResult.ERROR_LOGIN_FAIL_METAAPP, results.get(0));
        hostLogin("host-uid");
        waitFor(() -> results.size() == 2);
        assertEquals("success:host-uid:乐园玩家", results.get(1));
        // After 100 ms there is still no gift-pack tip: inside the host the SDK shows none after
        // login.
        advance(100);
        assertNull(shown("packTv"));
    }

    @Test
    public void outsideWithTheHostInstalledQuickLoginAsksIt() {
        installHost();
        initSdk();
        // With the host installed, the login view's enter button reads as quick login.
        server.setRealNameRule(1, "0", "");
        CommonApiImpl.getInstance().login(activity, loginCallback());
        waitFor(() -> shown("enterBtn") != null);
        assertEquals(string("mpg_quick_login"), text("enterBtn"));
        click("enterBtn");
        // The tap starts an activity in the host package and passes this app's package as
        // extra_package.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.meta.xyx", asked.getComponent().getPackageName());
        assertEquals(app.getPackageName(), asked.getStringExtra("extra_package"));
        // A result already sits at index 0 from opening the login view, so the host's answer lands
        // at index 1.
        app.sendBroadcast(loginAnswer("quick-uid"));
        waitFor(() -> results.size() == 2);
        assertEquals("success:quick-uid:乐园玩家", results.get(1));
    }

    @Test
    public void withoutTheHostTheQuickLoginPromptOffersTheDownload() {
        initSdk();
        CommonApiImpl.getInstance().login(activity, loginCallback());
        waitFor(() -> shown("switchTv") != null);
        click("switchTv");
        // With no host installed, switching on the prompt shows a download button that opens an
        // ACTION_VIEW intent, and closing the prompt returns to enterBtn.
        assertTrue(((android.view.View) shown("downloadBtn")).isShown());
        click("downloadBtn");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        click("closeIv");
        assertTrue(((android.view.View) shown("enterBtn")).isShown());
        // The bridge reports version 0 and goHome false because there is no host to reach.
        assertEquals(0, RouterBridge.getInstance().getVersionCode());
        assertFalse(RouterBridge.getInstance().goHome());
    }

    @Test
    public void insideTheHostPayGoesThroughBroadcasts() {
        insideHost("com.meta.xyx");
        initSdk();
        PayCallback game = new PayCallback() {
            @Override
            public void payResult(EventResult eventResult) {
                results.add(eventResult);
            }

            @Override
            public void onPay(String name, String code, int count, int price, int payType, String voucherId, PayParams params) {
                results.add("onPay:" + name + ":" + code + ":" + count + ":" + price + ":" + payType + ":" + voucherId);
                HashMap<String, String> map = new HashMap<>();
                map.put("o", "game-order-9");
                params.fill(map);
            }
        };
        // Inside the host, pay broadcasts _META_PAY_INIT with the price as a string, here "600".
        CommonApiImpl.getInstance().pay(activity, "60钻石", "gem60", 1, 600, game);
        Intent init = lastBroadcast("_META_PAY_INIT");
        assertEquals("600", init.getStringExtra("extra_price"));
        // The host's notify broadcast sends every field as a string; the SDK hands them to onPay
        // as name, code, int count, int price, int pay type and voucher id.
        app.sendBroadcast(new Intent(app.getPackageName() + "_META_PAY_NOTIFY").putExtra("extra_name", "60钻石")
                .putExtra("extra_code", "gem60").putExtra("extra_count", "1").putExtra("extra_price", "600")
                .putExtra("extra_type", "1").putExtra("extra_voucher", "v9"));
        advance(10);
        assertEquals("onPay:60钻石:gem60:1:600:1:v9", results.get(0));
        // params.fill makes the SDK broadcast _META_PAY_FILL with the game's map as extra_map.
        assertEquals("game-order-9", ((HashMap<?, ?>) lastBroadcast("_META_PAY_FILL").getSerializableExtra("extra_map")).get("o"));
        // The host reports the outcome through onPayResult: success with an order id gives
        // SUCCESS, the second flag gives ERROR_PAY_CANCEL, and neither flag gives ERROR_PAY_FAIL.
        CommonApiImpl.getInstance().onPayResult(true, false, "game-order-9");
        assertEquals(EventResult.SUCCESS, results.get(1));
        CommonApiImpl.getInstance().pay(activity, "60钻石", "gem60", 1, 600, game);
        CommonApiImpl.getInstance().onPayResult(false, true, "");
        CommonApiImpl.getInstance().pay(activity, "60钻石", "gem60", 1, 600, game);
        CommonApiImpl.getInstance().onPayResult(false, false, "");
        assertEquals(EventResult.ERROR_PAY_CANCEL, results.get(2));
        assertEquals(EventResult.ERROR_PAY_FAIL, results.get(3));
    }

    @Test
    public void visitorDialogQuitGoesHomeAndLoginCallsTheHostLogin() {
        insideHost("com.meta.box:game");
        String uid = server.addUser("13800001234")[0];
        server.setVisitor(uid);
        initSdk();
        // Two rounds of host login and visitor dialog: quitBtn first, then okBtn, each followed by
        // 1 s so delayed work runs.
        for (String button : new String[]{"quitBtn", "okBtn"}) {
            hostLogin(uid);
            Intent dialog = nextStarted(MpgDialogActivity.class);
            Robolectric.buildActivity(MpgDialogActivity.class, dialog).setup().get()
                    .findViewById(ResourceHelper.getId(activity, button)).performClick();
            advance(1000);
        }
        // quitBtn asks the host to go home; okBtn asks it to log in again for this package.
        assertEquals("goHome", host.get(0));
        assertEquals("gotoLogin:" + app.getPackageName(), host.get(1));
        assertEquals(EventResult.ERROR_LOGIN_FAIL_TOURIST, results.get(0));
    }

    @Test
    public void realNameDialogVerifyOpensTheRealNameScreen() {
        insideHost("com.meta.box:game");
        initSdk();
        hostLogin(server.addUser("13800001234")[0]);
        Intent dialog = nextStarted(MpgDialogActivity.class);
        // A user who has not verified a real name gets dialog action 4, the same action LoginTest
        // checks for the real-name rule.
        assertEquals(4, dialog.getIntExtra("extra_key_action", 0));
        Robolectric.buildActivity(MpgDialogActivity.class, dialog).setup().get()
                .findViewById(ResourceHelper.getId(activity, "okBtn")).performClick();
        // Tapping okBtn leads to MpgRealNameActivity being started.
        nextStarted(MpgRealNameActivity.class);
        waitFor(() -> !results.isEmpty());
        assertEquals(EventResult.ERROR_LOGIN_FAIL_REAL_NAME, results.get(0));
        // the tap itself reports nothing; the real-name screen's result comes later
        advance(1000);
        assertEquals(1, results.size());
    }

    @Test
    public void maintenanceButtonInsideTheHostGoesHome() {
        insideHost("com.meta.xyx");
        listenServerStatus();
        initSdk();
        server.setMaintenance("维护", "稍后");
        // Runs a maintenance check by hand after initSdk, since setMaintenance is applied after
        // init.
        MaintainManager.getInstance().checkState(false);
        waitFor(() -> shown("maintainBtn") != null);
        click("maintainBtn");
        // Inside the host the button only reports stop and then asks the host to go home;
        // LoginTest's outside case also reports confirm.
        assertEquals("stop;", serverEvents.toString());
        assertEquals("goHome", host.get(0));
    }

    @Test
    public void routerBridgeReachesTheHostInsideAndAnswersNoOutside() {
        RouterBridge bridge = RouterBridge.getInstance();
        // asked before the host's float view is there: no context yet, looked up again later
        assertFalse(bridge.goHome());
        insideHost("com.meta.xyx");
        initSdk();
        // Inside the host each bridge call reaches ModulesMgr, which reports version 2310, a user
        // refresh for host-user and each call in order.
        assertEquals(2310, bridge.getVersionCode());
        assertTrue(bridge.refreshUserInfo());
        assertTrue(bridge.sendBroadcast(new Intent("x.ACTION")));
        assertTrue(bridge.goHome());
        assertTrue(bridge.gotoLogin());
        assertEquals("[refreshUserInfo:host-user, sendBroadcast:x.ACTION, goHome, gotoLogin:" + app.getPackageName() + "]",
                host.toString());
    }
}
