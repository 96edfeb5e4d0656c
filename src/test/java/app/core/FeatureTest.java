/*
 * Robolectric tests of the floating ball and its panel of packs, vouchers and activities, run
 * against the test server and helpers from SdkTestBase. Each test seeds the server, logs in
 * through loggedIn, opens the panel with setFeature(activity, 4, true), then drives views found by
 * resource name and advances the clock so posted and timed UI work runs. Assertions read texts,
 * toasts, child counts, the clipboard and started intents.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.common.api.internal.ui.activity.MpgWebActivity;

import org.junit.Test;

public class FeatureTest extends SdkTestBase {

    /**
     * Values of the saved login user; the first one is part of the pack codes the server hands
     * out.
     */
    private String[] user;

    private void loggedIn() {
        server.setRealNameRule(1, "0", "");
        user = savedUser("13800001234");
        initSdk();
        CommonApiImpl.getInstance().login(activity, loginCallback());
        // Waits for both a login result and an attached ball; the extra 2500 ms lets the ball
        // settle before a test starts.
        waitFor(() -> !results.isEmpty() && ball() != null);
        advance(2500);
    }

    /**
     * Finds the ball as an attached TextView showing the mpg_float_ball text; null once it has
     * been removed.
     */
    private TextView ball() {
        for (View root : ViewCollector.collectViews()) {
            if (root instanceof TextView && root.isAttachedToWindow()
                    && string("mpg_float_ball").equals(((TextView) root).getText().toString())) {
                return (TextView) root;
            }
        }
        return null;
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Lets the work posted by the event run before the next step.
        advance(1);
    }

    /**
     * Child index within a section; in the pack and voucher tests the first row sits at index 1,
     * not 0.
     */
    private View row(String section, int index) {
        return ((ViewGroup) shown(section)).getChildAt(index);
    }

    private void tap(View row, String idName) {
        // Waits 600 ms before each click, the same gap the ball test leaves between its two taps.
        advance(600);
        row.findViewById(ResourceHelper.getId(activity, idName)).performClick();
        advance(1);
    }

    @Test
    public void theFloatBallDragsTogglesThePanelHidesAtTheEdgeAndGoesWithItsActivity() {
        loggedIn();
        TextView ball = ball();
        int[] start = PopupManager.getInstance().getPosition(3);
        // The settled x offset: a third of the ball's width off the left edge, rounded, so a 90 px
        // ball gives -30.
        int edge = -Math.round(ball.getWidth() / 3f);
        assertTrue(ball.getWidth() > 0);
        // untouched since the login, the ball has slid partly off the left edge
        assertEquals(edge, start[0]);
        touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
        touch(ball, MotionEvent.ACTION_MOVE, 160, 140);
        touch(ball, MotionEvent.ACTION_UP, 160, 140);
        // The drag moved the pointer by 60 and 40 px, and the stored position moves by exactly
        // that.
        assertEquals(start[0] + 60, PopupManager.getInstance().getPosition(3)[0]);
        assertEquals(start[1] + 40, PopupManager.getInstance().getPosition(3)[1]);
        advance(2000);
        // After 2000 ms untouched, the ball slides back to the edge, while y keeps the dragged
        // value.
        assertEquals(edge, PopupManager.getInstance().getPosition(3)[0]);
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        assertNotNull(shown("activityTv"));
        advance(600);
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        assertNull(shown("activityTv"));
        // Finishing the host activity also removes the ball.
        controller.pause().stop().destroy();
        advance(10);
        assertNull(ball());
    }

    @Test
    public void noCountsNoBannerAndEachEntryShowsItsTip() {
        loggedIn();
        // Without setFeature the panel entries are not shown.
        assertNull(shown("packLayout"));
        CommonApiImpl.getInstance().setFeature(activity, 4, true);
        advance(1);
        for (String[] entry : new String[][]{{"packTv", "mpg_pack_null", "packNullIv"},
                {"voucherTv", "mpg_voucher_null", "voucherNullIv"}, {"activityTv", "mpg_activity_null", "activityNullIv"}}) {
            click(entry[0]);
            // With no counts, each entry shows its own empty-state text and image, which are gone
            // again after 1600 ms.
            assertEquals(string(entry[1]), text("nullTv"));
            assertNotNull(shown(entry[2]));
            advance(1600);
            assertNull(shown("nullTv"));
        }
        CommonApiImpl.getInstance().setFeature(activity, 4, false);
        advance(1);
        // Turning the feature off removes the entries again.
        assertNull(shown("packTv"));
    }

    @Test
    public void aCountWithAnEmptyListShowsTheTipInstead() {
        loggedIn();
        // Nonzero counts make the entries fetch from the server, which returns empty lists, so the
        // empty tip still appears and no list or banner is built.
        UserSession.getInstance().setPackCount(1);
        UserSession.getInstance().setActivityCount(1);
        CommonApiImpl.getInstance().setFeature(activity, 4, true);
        click("packTv");
        waitFor(() -> string("mpg_pack_null").equals(text("nullTv")));
        assertNull(shown("availableLayout"));
        advance(1600);
        click("activityTv");
        waitFor(() -> string("mpg_activity_null").equals(text("nullTv")));
        assertNull(shown("bannerIv"));
    }

    @Test
    public void packsAreClaimedInPlaceOrThroughTheExchangeDialog() {
        String free = server.addPack("新手礼包", 0, 0);
        String taken = server.addPack("每日礼包", 0, 0);
        server.addPack("豪华礼包", 100, 1);
        String refused = server.addPack("至尊礼包", 200, 1);
        server.addVoucher("金币券", 300, 0, 50, 1, false);
        loggedIn();
        CommonApiImpl.getInstance().setFeature(activity, 4, true);
        click("packTv");
        waitFor(() -> shown("availableLayout") != null);
        assertEquals(string("mpg_pack"), text("titleTv"));
        // Five children for the four seeded packs, the first pack at index 1.
        assertEquals(5, ((ViewGroup) shown("availableLayout")).getChildCount());
        // free: the code shows in the row and copies
        View row = row("availableLayout", 1);
        tap(row, "packGetBtn");
        waitFor(() -> string("mpg_gift_get_success").equals(toast()));
        TextView code = row.findViewById(ResourceHelper.getId(activity, "codeTv"));
        // A free pack is claimed in the row, and its code combines the user value and the pack id.
        assertEquals("CODE-" + user[0] + "-" + free, code.getText().toString());
        tap(row, "copyBtn");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // claimed elsewhere already: the server's message
        claimed(false, taken);
        tap(row("availableLayout", 2), "packGetBtn");
        waitFor(() -> "已经领取过了".equals(toast()));
        // priced: the exchange dialog claims it and moves it to received
        tap(row("availableLayout", 3), "packGetBtn");
        assertEquals(string("mpg_pack_exchange"), text("titleTv"));
        // A priced pack opens the exchange dialog with its price as a negative coin amount and no
        // voucher amount line.
        assertEquals("-100金币", text("contentTv"));
        assertNull(shown("voucherAmountTv"));
        click("exchangeBtn");
        waitFor(() -> shown("exchangeBtn") == null && shown("receivedLayout") != null);
        assertEquals(2, ((ViewGroup) shown("receivedLayout")).getChildCount());
        // The exchanged pack leaves the available list (5 to 4 children), and the received list
        // appears with 2 children.
        assertEquals(4, ((ViewGroup) shown("availableLayout")).getChildCount());
        // refused by the server: the failure toast
        claimed(false, refused);
        // With the exchanged pack gone, the refused pack has moved up from index 4 to 3.
        tap(row("availableLayout", 3), "packGetBtn");
        click("exchangeBtn");
        waitFor(() -> string("mpg_gift_get_fail").equals(toast()));
        // a priced voucher after the pack shows the voucher's details
        click("voucherTv");
        waitFor(() -> shown("availableLayout") != null);
        tap(row("availableLayout", 1), "voucherGetBtn");
        // The voucher dialog must show the voucher's own name, not details left over from the pack
        // dialog.
        assertEquals("金币券", text("voucherNameTv"));
    }

    @Test
    public void vouchersAreClaimedInPlaceOrThroughTheExchangeDialog() {
        server.addVoucher("免费券", 200, 0, 0, 0, false);
        server.addVoucher("现金券", 500, 1000, 250, 2, false);
        server.addVoucher("锁定券", 500, 0, 0, 0, true);
        server.addVoucher("金币券", 300, 0, 50, 1, false);
        server.addPack("豪华礼包", 100, 1);
        loggedIn();
        CommonApiImpl.getInstance().setFeature(activity, 4, true);
        click("voucherTv");
        // Waiting for the locked section means the list is built; no voucher is received yet, so
        // that section is absent.
        waitFor(() -> shown("lockedLayout") != null);
        assertNull(shown("receivedLayout"));
        View row = row("availableLayout", 1);
        tap(row, "voucherGetBtn");
        waitFor(() -> string("mpg_gift_get_success").equals(toast()));
        Button button = row.findViewById(ResourceHelper.getId(activity, "voucherGetBtn"));
        // Claimed in place, the free voucher's button switches to the received text.
        assertEquals(string("mpg_gift_received"), button.getText().toString());
        assertTrue(((View) shown("lockedLayout")).isShown());
        tap(row("availableLayout", 2), "voucherGetBtn");
        assertEquals(string("mpg_voucher_exchange"), text("titleTv"));
        // The cash voucher's dialog shows its price in yuan with two decimals and fills the
        // threshold text with 10.
        assertEquals("-2.50元", text("contentTv"));
        assertEquals(string("mpg_voucher_threshold", 10), text("voucherConditionTv"));
        click("exchangeBtn");
        waitFor(() -> shown("exchangeBtn") == null && shown("receivedLayout") != null);
        assertEquals(2, ((ViewGroup) shown("receivedLayout")).getChildCount());
        // the next exchange offers the orange exchange button again
        ViewGroup available = shown("availableLayout");
        // The last available row is the coin-priced voucher, shown as -50 coins.
        tap(available.getChildAt(available.getChildCount() - 1), "voucherGetBtn");
        assertEquals("-50金币", text("contentTv"));
        assertEquals(string("mpg_exchange"), text("exchangeBtn"));
        assertEquals(ResourceHelper.getDrawableId(activity, "mpg_selector_btn_big_round_rect_orange"),
                shadowOf(((View) shown("exchangeBtn")).getBackground()).getCreatedFromResId());
        // a priced pack after the voucher shows the pack's details
        click("packTv");
        waitFor(() -> shown("availableLayout") != null);
        tap(row("availableLayout", 1), "packGetBtn");
        // The pack dialog must show the pack's own name after a voucher dialog.
        assertEquals("豪华礼包", text("packNameTv"));
    }

    @Test
    public void activitiesListWithBannersAndJump() {
        server.addActivity("春节活动", 1, "https://event.example/spring");
        loggedIn();
        CommonApiImpl.getInstance().setFeature(activity, 4, true);
        click("activityTv");
        waitFor(() -> shown("bannerIv") != null && ((ImageView) shown("bannerIv")).getDrawable() != null);
        assertEquals("春节活动", text("contentTv"));
        ((View) shown("bannerIv").getParent()).performClick();
        advance(1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(MpgWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://event.example/spring", web.getStringExtra("extra_string_url"));
        assertNull(shown("bannerIv"));
    }
}
