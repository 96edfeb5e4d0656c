/*
 * Tests of the pay panel outside the host: input checks, pay-type switching, the fill timeout,
 * WeChat through a WebView, Alipay, vouchers and maintenance. The shared callback records onPay
 * and results into results and keeps the PayParams and voucher id in fields. It fills the order at
 * once unless fillAtOnce is false; then the test calls fill itself. install adds packages to the
 * shadow package manager so the SDK finds WeChat or Alipay. openPanel opens pay and waits for
 * payTv and a non-empty voucher tip.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meta.android.mpg.common.EventResult;
import com.meta.android.mpg.common.api.PayCallback;
import com.meta.android.mpg.common.api.PayParams;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.HashMap;

public class PayTest extends SdkTestBase {

    /**
     * Set by each onPay call; fill writes the game's order map through it.
     */
    private PayParams params;
    private WebView page;
    /**
     * When false, onPay leaves the order unfilled so the timeout can be tested.
     */
    private boolean fillAtOnce = true;
    /**
     * Voucher id passed to the last onPay; may be null, in which case fill adds no "v" entry.
     */
    private String voucherUsed;

    private final PayCallback game = new PayCallback() {
        @Override
        public void payResult(EventResult eventResult) {
            results.add(eventResult);
        }

        @Override
        public void onPay(String name, String code, int count, int price, int payType, String voucherId, PayParams p) {
            results.add("onPay:" + name + ":" + code + ":" + count + ":" + price + ":" + payType);
            params = p;
            voucherUsed = voucherId;
            if (fillAtOnce) {
                fill(payType, price);
            }
        }
    };

    private void fill(int payType, int price) {
        // The map holds a fixed order id "game-order-1", the pay type and the amount as strings;
        // the WeChat test finds this map stored on the server.
        HashMap<String, String> map = new HashMap<>();
        map.put("o", "game-order-1");
        map.put("type", String.valueOf(payType));
        map.put("amount", String.valueOf(price));
        if (voucherUsed != null) {
            map.put("v", voucherUsed);
        }
        params.fill(map);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void openPanel(int price) {
        // A user is saved only when the session has none, so voucher tests that saved one already
        // keep their claims.
        if (UserSession.getInstance().getUid() == null) {
            savedUser("13800001234");
        }
        initSdk();
        CommonApiImpl.getInstance().pay(activity, "60钻石", "gem60", 1, price, game);
        waitFor(() -> shown("payTv") != null && text("voucherTv") != null && !text("voucherTv").isEmpty());
    }

    @Test
    public void badInputGivesTheParamsToastAndPayFail() {
        initSdk();
        // An empty name and a price of 0 each give ERROR_PAY_FAIL and the params toast.
        CommonApiImpl.getInstance().pay(activity, "", "gem60", 1, 600, game);
        CommonApiImpl.getInstance().pay(activity, "60钻石", "gem60", 1, 0, game);
        assertEquals(string("mpg_params_error"), toast());
        assertEquals(EventResult.ERROR_PAY_FAIL, results.get(0));
        assertEquals(EventResult.ERROR_PAY_FAIL, results.get(1));
        // With a null callback no panel is opened.
        CommonApiImpl.getInstance().pay(activity, "60钻石", "gem60", 1, 600, null);
        advance(10);
        assertNull(shown("payTv"));
    }

    @Test
    public void thePanelShowsTheProductSwitchesPayTypeAndCancels() {
        // A price of 650 shows as "￥6.5", and the pay label starts on WeChat.
        openPanel(650);
        assertEquals("60钻石", text("titleTv"));
        assertEquals("￥6.5", text("amountTv"));
        assertEquals(string("mpg_wxpay_num", "6.5"), text("payTv"));
        assertNotNull(shown("wxpayIv"));
        // Switching to Alipay changes the label and hides the WeChat icon.
        click("alipayLayout");
        assertEquals(string("mpg_alipay_num", "6.5"), text("payTv"));
        assertNull(shown("wxpayIv"));
        click("payLayout");
        // Alipay is not installed in this test, so tapping pay shows a toast.
        assertEquals(string("mpg_not_install_alipay"), toast());
        // Closing the panel reports ERROR_PAY_CANCEL.
        click("closeIv");
        assertEquals(EventResult.ERROR_PAY_CANCEL, results.get(0));
        assertNull(shown("payTv"));
    }

    @Test
    public void aGameThatDoesNotFillInTimeGetsTimeoutAndALateFillIsIgnored() {
        fillAtOnce = false;
        install("com.tencent.mm");
        openPanel(600);
        click("payLayout");
        assertEquals("onPay:60钻石:gem60:1:600:1", results.get(0));
        // After 2.1 s without a fill, the pay ends with ERROR_PAY_TIMEOUT at index 1.
        advance(2100);
        assertEquals(EventResult.ERROR_PAY_TIMEOUT, results.get(1));
        // The late fill adds nothing: results stay at 2.
        fill(1, 600);
        advance(500);
        assertEquals(2, results.size());
    }

    @Test
    public void weixinPayLoadsThePageAndTheReturnQueriesTheOrder() throws Exception {
        install("com.tencent.mm");
        openPanel(600);
        String orderId = weixinPay();
        // The page is loaded with the server URL plus "/" as Referer.
        assertEquals(server.url() + "/", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals("game-order-1", server.order(orderId).get("o"));
        assertEquals("weixin://wap/pay?prepayid=" + orderId, shadowOf(activity).getNextStartedActivity().getDataString());
        server.markPaid(orderId);
        // Going through pause, stop, restart and resume stands for the player returning from
        // WeChat, which makes the SDK query the order.
        controller.pause().stop().restart().resume();
        waitFor(() -> results.size() == 2);
        assertEquals(EventResult.SUCCESS, results.get(1));
    }

    @Test
    public void anUnpaidWeixinOrderFailsOnReturnAndErrorsStopAfterFiveQueries() throws Exception {
        install("com.tencent.mm");
        openPanel(600);
        String orderId = weixinPay();
        controller.pause().stop().restart().resume();
        waitFor(() -> results.size() == 2);
        assertEquals(EventResult.ERROR_PAY_FAIL, results.get(1));
        // One query settles a reachable order.
        assertEquals(1, server.orderQueries(orderId));
        // a query that keeps failing is tried five times, then given up without a result
        CommonApiImpl.getInstance().pay(activity, "60钻石", "gem60", 1, 600, game);
        String dropped = weixinPay();
        // Once the server drops the order, the query keeps failing.
        server.dropOrder(dropped);
        controller.pause().stop().restart().resume();
        waitFor(() -> server.orderQueries(dropped) == 5);
        // The sleep and the last waitFor let any further retry run, so the count of 5 is checked
        // after it had a chance to grow.
        Thread.sleep(200);
        waitFor(() -> true);
        advance(1000);
        assertEquals(5, server.orderQueries(dropped));
        // The results are the first onPay, its failure and the second onPay; the dropped order
        // adds none.
        assertEquals(3, results.size());
    }

    /** The player taps pay; the WeChat page loads and its link opens WeChat. Returns the order id. */
    private String weixinPay() throws Exception {
        click("payLayout");
        // Reads WxPayHelper's private webView field by reflection to reach the page the SDK loads.
        Field field = WxPayHelper.class.getDeclaredField("webView");
        field.setAccessible(true);
        waitFor(() -> {
            try {
                page = (WebView) field.get(WxPayHelper.getInstance());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            return page != null && shadowOf(page).getLastLoadedUrl() != null;
        });
        // Cleared so the next call waits for a new WebView instead of finding this one.
        field.set(WxPayHelper.getInstance(), null);
        // The order id is whatever follows "orderId=" in the loaded URL.
        String orderId = shadowOf(page).getLastLoadedUrl().replaceAll(".*orderId=", "");
        // Feeding the weixin link to the page's WebViewClient makes the SDK start the activity
        // checked after this returns.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=" + orderId);
        return orderId;
    }

    @Test
    public void alipayHandsTheOrderToPayTaskAndANon9000StatusFails() {
        install("com.eg.android.AlipayGphone");
        openPanel(600);
        click("alipayLayout");
        click("payLayout");
        // PayTask answers within the pay's 2 s: that one result is all the game gets
        waitFor(0, () -> results.size() == 2);
        // Alipay's pay type is 2; WeChat's is 1.
        assertEquals("onPay:60钻石:gem60:1:600:2", results.get(0));
        assertEquals(EventResult.ERROR_PAY_FAIL, results.get(1));
        // Waiting past 2 s shows no timeout is added after the Alipay result.
        advance(2500);
        assertEquals(2, results.size());
    }

    @Test
    public void theBestReceivedVoucherIsPickedAndAFullVoucherPaysWithoutAnApp() {
        String small = server.addVoucher("满5减1", 100, 500, 0, 0, false);
        String big = server.addVoucher("满6减6", 600, 600, 0, 0, false);
        String over = server.addVoucher("满10减3", 300, 1000, 0, 0, false);
        savedUser("13800001234");
        // All three vouchers are claimed, so the panel can pick among them.
        claimed(true, small);
        claimed(true, big);
        claimed(true, over);
        install("com.tencent.mm");
        openPanel(600);
        // The voucher that covers the whole price is picked, so the tip reads 6 and the WeChat
        // label reads 0.
        assertEquals(string("mpg_voucher_user_tips", "6"), text("voucherTv"));
        assertEquals(string("mpg_wxpay_num", "0"), text("payTv"));
        click("payLayout");
        // Pay succeeds at once, with no WeChat page.
        waitFor(0, () -> results.size() == 2);
        assertEquals(EventResult.SUCCESS, results.get(1));
        assertTrue(voucherUsed.endsWith(big));
        // the game's next pay, opened within 2 s and not tapped, gets no timeout of the first
        CommonApiImpl.getInstance().pay(activity, "60钻石", "gem60", 1, 600, game);
        advance(2500);
        assertEquals(2, results.size());
    }

    @Test
    public void theVoucherSelectorRefusesOverBalanceClaimsFreeAndExchangesPriced() {
        String small = server.addVoucher("满5减1", 100, 500, 0, 0, false);
        String over = server.addVoucher("满10减3", 300, 1000, 0, 0, false);
        server.addVoucher("免费券", 200, 0, 0, 0, false);
        server.addVoucher("金币券", 300, 0, 50, 1, false);
        server.addVoucher("锁定券", 500, 0, 0, 0, true);
        savedUser("13800001234");
        claimed(true, small);
        claimed(true, over);
        openPanel(600);
        // Before any change the tip reads 1, from the voucher picked among the two claimed.
        assertEquals(string("mpg_voucher_user_tips", "1"), text("voucherTv"));
        click("voucherLayout");
        ViewGroup received = shown("receivedLayout");
        // The selector lists 3 received, 3 available and 2 locked rows.
        assertEquals(3, received.getChildCount());
        assertEquals(3, ((ViewGroup) shown("availableLayout")).getChildCount());
        assertEquals(2, ((ViewGroup) shown("lockedLayout")).getChildCount());
        // the 满10 voucher is over the balance of 6 yuan
        View overRow = received.getChildAt(2).findViewById(ResourceHelper.getId(activity, "voucherLayout"));
        overRow.performClick();
        assertEquals(string("mpg_voucher_limit"), toast());
        // unselect the picked one and confirm: no voucher, full price
        received.getChildAt(1).findViewById(ResourceHelper.getId(activity, "voucherLayout")).performClick();
        click("selectBtn");
        assertEquals(string("mpg_wxpay_num", "6"), text("payTv"));
        // claim the free one: it moves to received
        click("voucherLayout");
        ViewGroup available = shown("availableLayout");
        // The second available row is the free voucher; claiming it moves it to received, giving 4
        // received and 2 available.
        available.getChildAt(1).findViewById(ResourceHelper.getId(activity, "voucherGetBtn")).performClick();
        waitFor(() -> string("mpg_gift_get_success").equals(toast()));
        assertEquals(4, ((ViewGroup) shown("receivedLayout")).getChildCount());
        assertEquals(2, ((ViewGroup) shown("availableLayout")).getChildCount());
        // a priced one goes through the exchange dialog
        advance(600);
        ((ViewGroup) shown("availableLayout")).getChildAt(1)
                .findViewById(ResourceHelper.getId(activity, "voucherGetBtn")).performClick();
        advance(10);
        assertEquals(string("mpg_voucher_exchange"), text("titleTv"));
        // The priced voucher opens an exchange dialog showing its cost of 50 coins.
        assertEquals("-50金币", text("contentTv"));
        click("exchangeBtn");
        // After exchange the button shows the received text or the dialog closes; either way
        // received reaches 5.
        waitFor(() -> string("mpg_gift_received").equals(text("exchangeBtn")) || shown("exchangeBtn") == null);
        assertEquals(5, ((ViewGroup) shown("receivedLayout")).getChildCount());
        // the game's next activity, after this one is gone, gets a selector of its own
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonApiImpl.getInstance().pay(activity, "60钻石", "gem60", 1, 600, game);
        waitFor(() -> shown("payTv") != null && !text("voucherTv").isEmpty());
        click("voucherLayout");
        waitFor(() -> shown("receivedLayout") != null);
        assertEquals(activity, ((View) shown("receivedLayout")).getContext());
    }

    @Test
    public void payChecksMaintenanceFirst() {
        initSdk();
        // Maintenance is set after init, and the pay call shows the maintenance popup.
        server.setMaintenance("维护中", "稍后再来");
        CommonApiImpl.getInstance().pay(activity, "60钻石", "gem60", 1, 600, game);
        waitFor(() -> shown("maintainTitleTv") != null);
        assertEquals("维护中", text("maintainTitleTv"));
    }
}
