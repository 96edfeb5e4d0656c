/*
 * Drives the SDK's real-name flow, maintenance watch, upgrade button, stat reports and JSON login
 * against the local GameServer, each test starting from the fresh state that SdkTestBase sets up.
 * Most tests first save a player with savedUser and then call initSdk, since init loads that saved
 * session. Callbacks land in the shared results list, and asynchronous answers are awaited with
 * waitFor while the main looper clock moves on. The real-name screen is reached by letting the SDK
 * start MpgRealNameActivity from the game activity and then building that activity from the
 * captured intent.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.meta.android.mpg.common.api.bean.RealNameResult;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgRealNameActivity;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class RealNameAndServiceTest extends SdkTestBase {

    /**
     * Under Robolectric, startRealName leaves a recorded intent rather than a running screen. The
     * test checks that intent's target, then builds and sets up MpgRealNameActivity from it, so
     * any extras the SDK put there reach the screen. The callback is results::add, so the
     * RealNameResult lands in results.
     */
    private MpgRealNameActivity realNameScreen() {
        savedUser("13800001234");
        initSdk();
        CommonApiImpl.getInstance().startRealName(activity, results::add);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MpgRealNameActivity.class.getName(), intent.getComponent().getClassName());
        MpgRealNameActivity screen = Robolectric.buildActivity(MpgRealNameActivity.class, intent).setup().get();
        return screen;
    }

    private void submit(MpgRealNameActivity screen, String name, String number) {
        ((EditText) screen.findViewById(ResourceHelper.getId(activity, "etIdentifyRealName"))).setText(name);
        ((EditText) screen.findViewById(ResourceHelper.getId(activity, "etIdentifyNumber"))).setText(number);
        // The start button runs the screen's input checks. advance(1) then runs what the click
        // posted on the main looper, such as the toast or the confirm dialog.
        screen.findViewById(ResourceHelper.getId(activity, "tvStartIdentifyCertification")).performClick();
        advance(1);
    }

    @Test
    public void theRealNameScreenChecksInputConfirmsAndSucceeds() {
        MpgRealNameActivity screen = realNameScreen();
        // A one-character name is refused as too short. The next submit keeps a good name but cuts
        // the number to 10 digits.
        submit(screen, "张", "110101199001011234");
        assertEquals(string("mpg_error_name_too_short"), toast());
        submit(screen, "张三", "1101011990");
        assertEquals(string("mpg_error_no_too_short"), toast());
        // A valid 18-digit number brings up the confirm dialog, and its confirm sends the pair to
        // the server. The success dialog shows another tvRealNameConfirm, so the wait covers both
        // the callback and that dialog.
        submit(screen, "张三", "110101199001011234");
        click("tvRealNameConfirm");
        waitFor(() -> !results.isEmpty() && shown("tvRealNameConfirm") != null);
        RealNameResult result = (RealNameResult) results.get(0);
        assertEquals(200, result.getReturn_code());
        assertTrue(RealNameManager.getInstance().isVerified(result));
        // This second click hits the success dialog's button, which finishes the real-name screen.
        click("tvRealNameConfirm");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedRealNameGivesTheToastAndCodeNine() {
        MpgRealNameActivity screen = realNameScreen();
        // The 18 characters pass the screen's length check. The local server's saveAuth pattern
        // allows only digits, with an optional final X, so it refuses the pair.
        submit(screen, "张三", "11010119900101ABCD");
        click("tvRealNameConfirm");
        waitFor(() -> !results.isEmpty());
        assertEquals(9, ((RealNameResult) results.get(0)).getReturn_code());
        assertEquals(string("mpg_auth_failed"), toast());
        // A refused check leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theLinksOpenTheWebScreenWhoseBackStepsThroughHistory() {
        MpgRealNameActivity screen = realNameScreen();
        screen.findViewById(ResourceHelper.getId(activity, "tvIdentifyWhatIs")).performClick();
        // getNextStartedActivity takes the intent off the recorded queue, so the call after the
        // second link sees only the second start.
        assertEquals(string("mpg_id_explain"), shadowOf(screen).getNextStartedActivity().getStringExtra("extra_string_title"));
        screen.findViewById(ResourceHelper.getId(activity, "tvIdentifyNeedKnowledge")).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(string("mpg_real_name_notice"), intent.getStringExtra("extra_string_title"));
        assertTrue(intent.getStringExtra("extra_string_url").endsWith("certification.html"));
        // The web screen is built from the captured intent, so it loads the url given in
        // extra_string_url.
        MpgWebActivity web = Robolectric.buildActivity(MpgWebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(ResourceHelper.getId(activity, "wvWebView"));
        assertEquals(intent.getStringExtra("extra_string_url"), shadowOf(webView).getLastLoadedUrl());
        // With history available, back goes one page back in the WebView and the activity stays.
        // Without history, it finishes.
        shadowOf(webView).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void realNameAuthAndQueryUseTheServerOrTheStoredCopy() {
        savedUser("13800001234");
        initSdk();
        // The empty name is answered at once; the result is read with no wait.
        CommonApiImpl.getInstance().realNameAuth("", "110101199001011234", results::add);
        assertEquals(5, ((RealNameResult) results.remove(0)).getReturn_code());
        CommonApiImpl.getInstance().queryRealName(true, results::add);
        waitFor(() -> !results.isEmpty());
        // The server has no real-name record for this player yet, so verifyStatus is 0. After
        // realNameAuth stores one, it turns to 1.
        assertEquals(0, ((RealNameResult) results.remove(0)).getAuthInfo().getVerifyStatus());
        CommonApiImpl.getInstance().realNameAuth("张三", "110101199001011234", results::add);
        waitFor(() -> !results.isEmpty());
        assertEquals(1, ((RealNameResult) results.remove(0)).getAuthInfo().getVerifyStatus());
        // empty replies: code 6, and the maintenance check goes on
        server.blank("checkServerStatus");
        // blank makes the server answer these paths with HTTP 200 and an empty body, rather than
        // 404.
        server.blank("detail");
        server.blank("saveAuth");
        MaintainManager.getInstance().checkState(true);
        CommonApiImpl.getInstance().queryRealName(true, results::add);
        CommonApiImpl.getInstance().realNameAuth("张三", "110101199001011234", results::add);
        // The two calls are awaited together. Both answers are code 6, so their order in results
        // does not matter.
        waitFor(() -> results.size() == 2);
        assertEquals(6, ((RealNameResult) results.remove(0)).getReturn_code());
        assertEquals(6, ((RealNameResult) results.remove(0)).getReturn_code());
        // With the HTTP server stopped, queryRealName(false) still gives verifyStatus 1 from the
        // copy stored after the earlier success. queryRealName(true) fails with code 4.
        server.stop();
        CommonApiImpl.getInstance().queryRealName(false, results::add);
        assertEquals(1, ((RealNameResult) results.remove(0)).getAuthInfo().getVerifyStatus());
        CommonApiImpl.getInstance().queryRealName(true, results::add);
        waitFor(() -> !results.isEmpty());
        assertEquals(4, ((RealNameResult) results.remove(0)).getReturn_code());
        // another player on this device gets no stored copy of the first one's
        savedUser("13900005678");
        // addUser, called in savedUser, changes only the server's in-memory maps, so it works with
        // HTTP stopped. The new uid has no stored copy, and the awaited answer is code 4.
        CommonApiImpl.getInstance().queryRealName(false, results::add);
        waitFor(() -> !results.isEmpty());
        assertEquals(4, ((RealNameResult) results.get(0)).getReturn_code());
    }

    @Test
    public void afterLoginTheMaintenanceWatchShowsTheStopAndUpgradeOpensTheLastUrl() {
        listenServerStatus();
        // isHit is 1 but need_real_name is "0", so by the rule's own doc comment no real-name
        // check is asked for.
        server.setRealNameRule(1, "0", "");
        savedUser("13800001234");
        initSdk();
        CommonApiImpl.getInstance().login(activity, loginCallback());
        waitFor(() -> !results.isEmpty());
        CommonApiImpl.getInstance().showUpgrade(activity);
        click("downloadBtn");
        // The download opens the url from the server's checkVersion reply, which ends in the
        // package name plus .apk.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith(".apk"));
        server.setMaintenance("紧急维护", "<p>请稍候</p>");
        // Moves the looper clock on by just over 180 seconds, so maintenance checks scheduled in
        // that span run. checkServerStatus now returns the maintenance map set just above.
        advance(180_001);
        waitFor(() -> shown("maintainTitleTv") != null);
        assertEquals("紧急维护", text("maintainTitleTv"));
        // The HTML content is shown as text without its tags. trim allows for whitespace around
        // the rendered text.
        assertEquals("请稍候", text("maintainContentTv").trim());
        click("maintainBtn");
        // The listener heard stop when the popup showed and confirm when its button was clicked,
        // each once and in that order.
        assertEquals("stop;confirm;", serverEvents.toString());
    }

    @Test
    public void statReportsReachTheServerWithTheirKeys() {
        savedUser("13800001234");
        initSdk();
        // Init sends one statistics request of its own, so counting starts at 1.
        waitFor(() -> server.statistics().size() == 1);
        StatReporter.reportPlayTime(5000);
        StatReporter.reportPayError(LoginSession.StatType.PAYFAIL, "1", "o1", "600", "v1", 3002, "fail");
        waitFor(() -> server.statistics().size() == 3);
        // The two reports are awaited together, so the play-time one may be second or third.
        Map<String, String> play = server.statistics().get(1).get("event").equals("USERPLAYTIME")
                ? server.statistics().get(1) : server.statistics().get(2);
        assertEquals("5000", play.get("activity_play_time"));
        assertEquals(UserSession.getInstance().getUid(), play.get("uuid"));
        assertEquals(APP_KEY, play.get("appKey"));
        assertNotNull(play.get("sessionId"));
        // The pay error is found by its err_code in any stored request, not by its position.
        assertTrue(server.statistics().stream().anyMatch(s -> "3002".equals(s.get("err_code"))));
    }

    @Test
    public void loginFromJsonSavesAGoodUserAndRefusesABadOne() {
        initSdk();
        // An object with uid, sid, userName and userIcon is accepted, and the uid is saved under
        // meta_uid. A uid-only object and non-JSON text are both refused.
        assertTrue(UserSession.getInstance().loginFromJson("{\"uid\":\"u1\",\"sid\":\"s1\",\"userName\":\"n\",\"userIcon\":\"i\"}"));
        assertEquals("u1", PrefsUtil.get(app, "meta_uid", null));
        assertFalse(UserSession.getInstance().loginFromJson("{\"uid\":\"u2\"}"));
        assertFalse(UserSession.getInstance().loginFromJson("not json"));
        // The refused inputs leave the earlier login in place.
        assertEquals("u1", UserSession.getInstance().getUid());
    }
}
