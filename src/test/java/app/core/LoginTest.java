/*
 * Tests of login outside the host: a saved session, phone and SMS code, maintenance, blacklist,
 * visitor and real-name dialogs, the real-name whitelist and the upgrade stop. Server rules are
 * set before savedSession, or between it and login. savedSession stores a user, keeps its uid and
 * runs initSdk. floatBallShown scans collected views for an attached TextView showing the
 * mpg_float_ball string.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meta.android.mpg.common.EventResult;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgDialogActivity;

import org.junit.Test;


public class LoginTest extends SdkTestBase {

    private String uid;

    /**
     * The uid is kept so tests can blacklist or mark that user on the server after init.
     */
    private void savedSession() {
        uid = savedUser("13800001234")[0];
        initSdk();
    }

    private boolean floatBallShown() {
        for (View root : ViewCollector.collectViews()) {
            // Only attached views count, so a float ball that was removed does not pass.
            if (root instanceof TextView && root.isAttachedToWindow()
                    && string("mpg_float_ball").equals(((TextView) root).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void savedSessionLogsInWithWelcomeFloatBallAndNotice() {
        server.setRealNameRule(1, "0", "");
        server.addPack("新手礼包", 0, 0);
        savedSession();
        CommonApiImpl.getInstance().login(activity, loginCallback());
        // After 1 ms the check-upgrade text shows, before the welcome-back text replaces it.
        advance(1);
        assertEquals(string("mpg_loading_for_check_upgrade"), text("contentTv"));
        waitFor(() -> string("mpg_welcome_back", "玩家1234").equals(text("contentTv")));
        waitFor(() -> !results.isEmpty());
        assertEquals("success:" + uid + ":玩家1234", results.get(0));
        waitFor(() -> text("packTv") != null);
        // The one pack added by addPack gives the tip "1礼包可领取"; with no vouchers added, no voucher
        // tip is shown.
        assertEquals("1礼包可领取", text("packTv"));
        assertNull(shown("voucherTv"));
        assertEquals(1, UserSession.getInstance().getPackCount());
        assertTrue(floatBallShown());
        // After 2 s both the welcome text and the pack tip are gone.
        advance(2000);
        assertNull(shown("packTv"));
        assertNull(shown("contentTv"));
    }

    @Test
    public void withoutSessionThePhoneLoginViewLogsIn() {
        server.setRealNameRule(1, "0", "");
        initSdk();
        CommonApiImpl.getInstance().login(activity, loginCallback());
        waitFor(() -> shown("phoneEt") != null);
        // Opening the phone view reports ERROR_LOGIN_FAIL_NO_TOKEN first, so later results start
        // at index 1.
        assertEquals(EventResult.ERROR_LOGIN_FAIL_NO_TOKEN, results.get(0));
        click("enterBtn");
        // With no phone entered, tapping enter only shows a toast and reports nothing.
        assertEquals(string("mpg_please_input_phone"), toast());
        EditText phone = shown("phoneEt");
        phone.setText("13912345678");
        assertTrue(shown("getCodeTv").isEnabled());
        click("getCodeTv");
        waitFor(() -> string("mpg_get_sms_code_success").equals(toast()));
        click("enterBtn");
        assertEquals(string("mpg_please_input_code"), toast());
        ((EditText) shown("codeEt")).setText("wrong");
        click("enterBtn");
        waitFor(() -> results.size() == 2);
        assertEquals(EventResult.ERROR_LOGIN_FAIL_PHONE, results.get(1));
        ((EditText) shown("codeEt")).setText(server.smsCode("13912345678"));
        click("enterBtn");
        // The right code succeeds at index 2; the user name ends with the last four digits of the
        // phone.
        waitFor(() -> results.size() == 3 && floatBallShown());
        assertTrue(results.get(2).toString().endsWith(":玩家5678"));
        assertNull(shown("phoneEt"));
        assertEquals("13912345678", UserSession.getInstance().getUserPhone());
        // the login requests' statistics carry neither the phone nor its code
        waitFor(() -> server.statistics().stream().filter(s -> "LOGIN".equals(s.get("event"))).count() == 2);
        assertTrue(server.statistics().stream().filter(s -> "LOGIN".equals(s.get("event")))
                .allMatch(s -> s.get("phone").isEmpty() && s.get("code").isEmpty()));
    }

    @Test
    public void maintenanceStopsTheLoginWithItsPopup() {
        listenServerStatus();
        server.setMaintenance("停服维护", "<b>10:00</b> 恢复");
        savedSession();
        CommonApiImpl.getInstance().login(activity, loginCallback());
        waitFor(() -> !results.isEmpty());
        assertEquals(EventResult.ERROR_LOGIN_FAIL_MAINTAIN, results.get(0));
        waitFor(() -> shown("maintainTitleTv") != null);
        assertEquals("停服维护", text("maintainTitleTv"));
        // The HTML in the content is rendered, so "<b>10:00</b> 恢复" shows as "10:00 恢复".
        assertEquals("10:00 恢复", text("maintainContentTv"));
        click("maintainBtn");
        // Outside the host, the maintenance button reports both stop and confirm to the status
        // listener.
        assertEquals("stop;confirm;", serverEvents.toString());
    }

    @Test
    public void blacklistedUserFailsAndGetsTheLoginView() {
        savedSession();
        // Blacklisted after init, so the saved session loads but the login fails and falls back to
        // the login view.
        server.blacklist(uid);
        CommonApiImpl.getInstance().login(activity, loginCallback());
        waitFor(() -> !results.isEmpty());
        assertEquals(EventResult.ERROR_LOGIN_FAIL_BLACKLIST, results.get(0));
        waitFor(() -> shown("enterBtn") != null);
    }

    @Test
    public void visitorAndUnverifiedUsersGetTheirDialogs() {
        savedSession();
        server.setVisitor(uid);
        CommonApiImpl.getInstance().login(activity, loginCallback());
        // peek waits without consuming the intent; get then takes it for the checks below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(MpgDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // Visitors get dialog action 11; its quit button finishes the dialog and reports
        // ERROR_LOGIN_FAIL_TOURIST.
        assertEquals(11, dialog.getIntExtra("extra_key_action", 0));
        MpgDialogActivity screen = org.robolectric.Robolectric.buildActivity(MpgDialogActivity.class, dialog).setup().get();
        screen.findViewById(ResourceHelper.getId(activity, "quitBtn")).performClick();
        assertTrue(screen.isFinishing());
        waitFor(() -> !results.isEmpty());
        assertEquals(EventResult.ERROR_LOGIN_FAIL_TOURIST, results.get(0));
    }

    @Test
    public void realNameRuleAsksUnverifiedUsersToVerify() {
        // The rule's list names only another game, so this one must verify and gets dialog action
        // 4.
        server.setRealNameRule(1, "1", "com.other.game");
        savedSession();
        CommonApiImpl.getInstance().login(activity, loginCallback());
        waitFor(() -> !results.isEmpty());
        assertEquals(EventResult.ERROR_LOGIN_FAIL_REAL_NAME, results.get(0));
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(4, dialog.getIntExtra("extra_key_action", 0));
    }

    @Test
    public void whiteListedGameSkipsTheRealNameCheck() {
        // This package is in the comma-separated list, so the real-name check is skipped and login
        // succeeds.
        server.setRealNameRule(1, "1", "x," + app.getPackageName());
        savedSession();
        CommonApiImpl.getInstance().login(activity, loginCallback());
        waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0).toString().startsWith("success:"));
    }

    @Test
    public void anUpgradeStopsTheLoginAtTheUpgradeDialog() {
        // Registered this way, the game gets the upgrade dialog in place of the loading text.
        server.registerGame(app.getPackageName(), APP_KEY, 5);
        savedSession();
        CommonApiImpl.getInstance().login(activity, loginCallback());
        waitFor(() -> shown("downloadBtn") != null);
        assertNull(shown("contentTv"));
        click("downloadBtn");
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download link ends with this package's name plus ".apk".
        assertTrue(download.getDataString().endsWith(app.getPackageName() + ".apk"));
        advance(3000);
        // Even 3 s later no login result has been reported: the login stops at the dialog.
        assertTrue(results.isEmpty());
    }
}
