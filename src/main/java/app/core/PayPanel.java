/*
 * Drives the in-app payment dialog. showPayView validates the order, then builds the view, loads
 * vouchers and shows it through PopupManager on the main thread. Prices are integers in
 * hundredths; choosing a voucher or switching between wxpay and alipay recomputes the amount on
 * the pay button through computeAmountText. Tapping pay hands the order to the PayCallback with a
 * PayViewParams, and whichever of fill or a two-second timeout runs first marks it paid; fill then
 * places the order through OrderRequests and starts the chosen payment app. onPayResult reports
 * the outcome, clears pending timeouts and dismisses the dialog.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.common.EventResult;
import com.meta.android.mpg.common.api.PayCallback;
import com.meta.android.mpg.common.api.PayParams;
import com.meta.android.mpg.common.api.bean.AllVoucherBean;
import com.meta.android.mpg.common.api.bean.PayBean;
import com.meta.android.mpg.common.api.bean.Voucher;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 支付界面
 */
public final class PayPanel {

    private TextView titleText;
    private TextView amountText;

    private LinearLayout voucherLayout;
    private TextView voucherText;

    private RelativeLayout wxpayLayout;
    private ImageView wxpayIcon;
    private RelativeLayout alipayLayout;
    private ImageView alipayIcon;

    private LinearLayout payLayout;
    private TextView payText;
    private ImageView closeIcon;

    private View rootView;
    /**
     * Created anew in every buildView; the pay button's listener and onPayResult both act on
     * whichever instance is current.
     */
    private PayViewParams params;
    /**
     * Main-looper handler for both the view-building task and payment timeouts;
     * removeCallbacksAndMessages(null) on it drops every pending task of either kind.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Activity activity;
    private PayCallback callback;

    /**
     * 1 for wxpay, 2 for alipay; showPayView sets 1, then buildView's switchPayType(useWxpay)
     * aligns it with the remembered choice.
     */
    private int payType;

    /**
     * Null means no voucher; applyVoucher sets this and voucherId together, and voucherId is what
     * onPay and the stats receive.
     */
    private Voucher selectedVoucher; // 用户选择的代金券
    private String voucherId; // 用户选择的代金券
    /**
     * Because the panel is a singleton, the last chosen method is preselected the next time the
     * dialog is built.
     */
    private boolean useWxpay = true;

    /**
     * Order price in hundredths; it is assigned in showPayView before the parameters are
     * validated.
     */
    private int totalPrice; // 支付总金额
    /**
     * Filled from the "o" entry of the map in fill; stays empty until then.
     */
    private String orderNo = ""; // 订单编号


    public static PayPanel getInstance() {
        return PayPanelHolder.instance;
    }


    /**
     * Returns the index of the received voucher with the largest discount, or -1 for a null or
     * empty list or when none qualifies. A voucher qualifies when getTotal() <= totalPrice, and
     * its discount is getValue() if positive, else getCut(). minNum starts at totalPrice, so a
     * discount of zero or less never wins, and the strict comparison keeps the first of equal
     * discounts. Example: totalPrice 1000; A total 500 value 200, B total 1200 cut 500, C total 0
     * cut 300 → B skipped, A leaves 800, C leaves 700 → returns 2.
     */
    private int getPriorVoucher(List<Voucher> vouchers) {
        if (vouchers == null || vouchers.size() == 0) {
            return -1;
        }

        int index = -1;
        int minNum = totalPrice;

        for (int i = 0; i < vouchers.size(); i++) {
            Voucher cur = vouchers.get(i);
            int value = cur.getValue() > 0 ? cur.getValue() : cur.getCut();

            if (cur.getTotal() <= totalPrice && minNum > totalPrice - value) {
                index = i;
                minNum = totalPrice - value;
            }
        }

        return index;
    }

    /**
     * Same lazy holder pattern as in NoticeBanner.
     */
    private static class PayPanelHolder {
        @SuppressLint("StaticFieldLeak")
        private static PayPanel instance = new PayPanel();
    }

    private PayPanel() {
    }

    /**
     * Splits hundredths into whole units, tenths and hundredths, and drops trailing zero digits:
     * 1500 → "15", 1550 → "15.5", 1505 → "15.05".
     */
    private String getShowNum(int num) {
        int yuan = num / 100;
        int jiao = num % 100 / 10;
        int fen = num % 100 % 10;

        if (jiao == 0 && fen == 0) {
            return String.format(Locale.CHINESE, "%d", yuan);
        } else if (fen == 0) {
            return String.format(Locale.CHINESE, "%d.%d", yuan, jiao);
        } else {
            return String.format(Locale.CHINESE, "%d.%d%d", yuan, jiao, fen);
        }
    }

    /**
     * Every call rebinds all views and installs new listeners, so the listeners capture this
     * call's name, code, count and price.
     */
    private void buildView(final Activity activity, final String name, final String code,
                           final int count, int price) {
        // Reused only for the same Activity instance; a new Activity gets a fresh inflation.
        if (rootView == null || rootView.getContext() != activity) {
            rootView = ResourceHelper.inflateLayout(activity, "mpg_view_pay");
        }

        closeIcon = rootView.findViewById(ResourceHelper.getId(activity, "closeIv"));
        titleText = rootView.findViewById(ResourceHelper.getId(activity, "titleTv"));
        amountText = rootView.findViewById(ResourceHelper.getId(activity, "amountTv"));

        voucherLayout = rootView.findViewById(ResourceHelper.getId(activity, "voucherLayout"));
        voucherText = rootView.findViewById(ResourceHelper.getId(activity, "voucherTv"));

        wxpayLayout = rootView.findViewById(ResourceHelper.getId(activity, "wxpayLayout"));
        wxpayIcon = rootView.findViewById(ResourceHelper.getId(activity, "wxpayIv"));
        alipayLayout = rootView.findViewById(ResourceHelper.getId(activity, "alipayLayout"));
        alipayIcon = rootView.findViewById(ResourceHelper.getId(activity, "alipayIv"));

        payLayout = rootView.findViewById(ResourceHelper.getId(activity, "payLayout"));
        payText = rootView.findViewById(ResourceHelper.getId(activity, "payTv"));

        // Cancel reports ERROR_PAY_CANCEL to the callback first, then dismisses the dialog.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.payResult(EventResult.ERROR_PAY_CANCEL);
                }

                PopupManager.getInstance().postDismissView(activity, rootView);
            }
        });

        // Voucher results come back through a callback that calls applyVoucher or resetVoucher,
        // and both end in switchPayType, redrawing the button amount.
        loadVouchers();
        titleText.setText(name);

        String amount = getShowNum(price);
        amountText.setText(ResourceHelper.formatString(activity, "mpg_amount_unit", amount));

        // Draws the button for the remembered method with the voucher state as it currently
        // stands.
        switchPayType(useWxpay);

        wxpayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPayType(true);
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPayType(false);
            }
        });

        // A fresh params object, so a paid flag from an earlier dialog does not carry over.
        params = new PayViewParams(callback);

        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickFilter keys repeated taps by view id; a tap it rejects does nothing.
                if (ClickFilter.isFastClick(v.getId())) {
                    return;
                }

                // Checks that the app for the selected method is installed; if not, shows a toast
                // and abandons the tap.
                if (isPayAppMissing()) {
                    return;
                }

                // Once fill or timeout has run for the earlier tap, pending timeouts are dropped
                // and the flag cleared so this tap is handled again. If neither has run, the same
                // params is reused and the earlier timeout stays queued.
                if (params.isPaid()) {
                    handler.removeCallbacksAndMessages(null);

                    params.reset();
                }

                // callback is non-null here because showPayView returns before building the view
                // when it is null; voucherId may be null.
                callback.onPay(name, code, count, price, payType, voucherId, params);

                // 只超时本次支付的参数
                final PayViewParams tapped = params;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        tapped.timeout();
                    }
                };

                // After 2000 ms timeout runs unless fill came first; both set paid, so the first
                // to run decides.
                handler.postDelayed(task, 2000);
            }
        });
    }

    /**
     * Marks the wxpay row as selected and the alipay row as not, then gives the pay button the
     * green style, the wxpay icon and the amount text.
     */
    private void selectWxpay(String amount) {
        wxpayLayout.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_shape_round_rect_selected"));
        wxpayIcon.setVisibility(View.VISIBLE);
        alipayLayout.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_shape_round_rect_unselected"));
        alipayIcon.setVisibility(View.GONE);
        payLayout.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_selector_btn_round_rect_green"));

        Drawable drawable = ResourceHelper.getDrawable(activity, "mpg_icon_wxpay_white");
        payText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        payText.setText(ResourceHelper.formatString(activity, "mpg_wxpay_num", amount));
    }

    /**
     * Mirror of selectWxpay for alipay, using the blue button style.
     */
    private void selectAlipay(String amount) {
        wxpayLayout.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_shape_round_rect_unselected"));
        wxpayIcon.setVisibility(View.GONE);
        alipayLayout.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_shape_round_rect_selected"));
        alipayIcon.setVisibility(View.VISIBLE);
        payLayout.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_selector_btn_round_rect_blue"));

        Drawable drawable = ResourceHelper.getDrawable(activity, "mpg_icon_alipay_white");
        payText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        payText.setText(ResourceHelper.formatString(activity, "mpg_alipay_num", amount));
    }

    /**
     * Every redraw of the pay button goes through here; the amount is the voucher-reduced total,
     * so callers change selectedVoucher before calling.
     */
    private void switchPayType(boolean isWxpay) {
        useWxpay = isWxpay;
        String amount = computeAmountText();

        if (isWxpay) { // 微信
            payType = 1;
            selectWxpay(amount);

        } else { // 支付宝
            payType = 2;
            selectAlipay(amount);
        }
    }

    /**
     * Checks only the app for the selected method: each helper tests useWxpay the opposite way, so
     * at most one of them can return true.
     */
    private boolean isPayAppMissing() {
        if (isAlipayMissing()) {
            ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_not_install_alipay"));
            return true;
        }

        if (isWeixinMissing()) {
            ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_not_install_weixin"));
            return true;
        }

        return false;
    }

    private boolean isAlipayMissing() {
        return !useWxpay && !AppInstallChecker.isAlipayInstalled(activity);
    }

    private boolean isWeixinMissing() {
        return useWxpay && !AppInstallChecker.isWeixinInstalled(activity);
    }

    /**
     * Three outcomes. If there are received vouchers, the best is preselected through
     * getPriorVoucher, or a count tip is shown when none fits. If there are only available
     * vouchers, a count tip is shown and nothing is selected. A null item, empty lists or a
     * failure fall back to resetVoucher. In both clickable cases a tap opens VoucherSelector with
     * the current selection and total.
     */
    private void loadVouchers() {
        VoucherSelector.getInstance().loadVouchers(new Callback<AllVoucherBean.Item>() {
            @Override
            public void onSuccess(AllVoucherBean.Item item) {
                boolean isFilled = false;

                if (item != null) {
                    // Clears any selection left from an earlier order before choosing a new one.
                    applyVoucher(null);

                    if (item.getReceived() != null && item.getReceived().size() > 0) {
                        int index = getPriorVoucher(item.getReceived());

                        if (index >= 0) {
                            selectedVoucher = item.getReceived().get(index);
                        } else {
                            selectedVoucher = null;
                        }

                        applyVoucher(selectedVoucher);

                        // Replaces the select-null text set by applyVoucher(null) with a tip
                        // giving the number of received vouchers.
                        if (selectedVoucher == null) {
                            voucherText.setText(ResourceHelper.formatString(activity, "mpg_voucher_received_tips", item.getReceived().size()));
                        }

                        voucherLayout.setVisibility(View.VISIBLE);
                        voucherLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VoucherSelector.getInstance().show(activity, selectedVoucher, totalPrice);
                            }
                        });

                        isFilled = true;

                    } else if (item.getAvailable() != null && item.getAvailable().size() > 0) {
                        voucherText.setText(ResourceHelper.formatString(activity, "mpg_voucher_available_tips", item.getAvailable().size()));
                        voucherLayout.setVisibility(View.VISIBLE);
                        voucherLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VoucherSelector.getInstance().show(activity, selectedVoucher, totalPrice);
                            }
                        });

                        isFilled = true;
                    }
                }

                if (!isFilled) {
                    resetVoucher();
                }
            }

            @Override
            public void onFailure(String err) {
                resetVoucher();
            }
        });
    }


    /**
     * Discount is getValue() if positive, else getCut(), and the result is clamped at zero.
     * Example: totalPrice 1000 with value 0 and cut 1200 gives -200 → 0 → "0"; with value 250 it
     * gives 750 → "7.5".
     */
    private String computeAmountText() {
        int voucherValue = (selectedVoucher == null) ? 0 : selectedVoucher.getValue() > 0
                ? selectedVoucher.getValue() : selectedVoucher.getCut();

        int result = totalPrice - voucherValue;

        if (result <= 0) {
            result = 0;
        }

        return getShowNum(result);
    }


    /**
     * 显示支付界面
     */
    void showPayView(final Activity activity, final String name, final String code,
                     final int count, int price, PayCallback callback) {

        Logger.log("PayImpl showPayView", name, code, price, callback);

        this.activity = activity;
        this.callback = callback;
        this.payType = 1;

        totalPrice = price;

        // On invalid input (empty name or code, price <= 0, or no callback) a toast is shown,
        // ERROR_PAY_FAIL goes to the callback if one exists, and no view is built.
        if (TextUtils.isEmpty(name)
                || TextUtils.isEmpty(code) || price <= 0 || callback == null) {

            ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_params_error"));

            if (callback != null) {
                callback.payResult(EventResult.ERROR_PAY_FAIL);
            }

            return;
        }

        // Building and display are posted to the main looper so views are touched on the UI
        // thread; buildView must run first because it assigns rootView.
        handler.post(new Runnable() {
            @Override
            public void run() {
                buildView(activity, name, code, count, totalPrice);
                PopupManager.getInstance().postDisplayView(activity, rootView, 9);
            }
        });
    }


    /**
     * Sets the selection and its id together and shows the discount text (getValue() if positive,
     * else getCut(), formatted by getShowNum), then redraws the pay button with the reduced
     * amount.
     */
    void applyVoucher(Voucher voucher) {
        selectedVoucher = voucher;

        if (selectedVoucher != null) {
            voucherId = selectedVoucher.getId();
            int cut = selectedVoucher.getValue() > 0 ? selectedVoucher.getValue() : selectedVoucher.getCut();
            voucherText.setText(ResourceHelper.formatString(activity, "mpg_voucher_user_tips", getShowNum(cut)));

        } else {
            voucherId = null;
            voucherText.setText(ResourceHelper.getString(activity, "mpg_voucher_select_null"));
        }

        switchPayType(useWxpay);
    }


    /**
     * params and rootView are assigned in buildView, so this relies on a dialog having been built.
     * The failure report names a different reason string for wxpay and for alipay, and the cleanup
     * afterwards removes every pending handler task, not just the timeout.
     */
    void onPayResult(boolean isSuccess) {
        if (callback != null) {
            callback.payResult(isSuccess ? EventResult.SUCCESS : EventResult.ERROR_PAY_FAIL);
        }

        if (isSuccess) {
            StatReporter.reportPayStart(LoginSession.StatType.PAYSUCCESS, String.valueOf(payType), orderNo,
                    String.valueOf(totalPrice), String.valueOf(voucherId));

        } else {
            StatReporter.reportPayError(LoginSession.StatType.PAYFAIL, String.valueOf(payType), orderNo,
                    String.valueOf(totalPrice), String.valueOf(voucherId),
                    EventResult.ERROR_PAY_FAIL.getCode(), useWxpay ? "resultCode != 200" : "resultStatus != 9000");
        }

        handler.removeCallbacksAndMessages(null);
        params.reset();
        PopupManager.getInstance().postDismissView(activity, rootView);
    }


    /**
     * Shows the no-voucher tip and keeps the row visible; applyVoucher(null) then replaces that
     * text with the select-null string and redraws the button.
     */
    void resetVoucher() {
        voucherText.setText(ResourceHelper.getString(activity, "mpg_voucher_null_tips"));
        voucherLayout.setVisibility(View.VISIBLE);

        selectedVoucher = null;
        voucherId = null;

        applyVoucher(null);
    }


    /**
     * Gate for one tap, shared by the host's fill and the local timeout: the first of them sets
     * paid, and later calls return at once until reset.
     */
    private class PayViewParams implements PayParams {

        private PayCallback callback;
        private boolean paid;

        PayViewParams(PayCallback callback) {
            this.callback = callback;
        }

        void reset() {
            Logger.logWithTag("PayImpl", "reset");
            paid = false;
        }

        boolean isPaid() {
            return paid;
        }


        /**
         * A null or empty map reports ERROR_PAY_FAIL and leaves paid set; otherwise it records the
         * order number, reports the start stat and places the order.
         */
        @Override
        public void fill(HashMap<String, String> map) {
            Logger.logWithTag("PayImpl", "call fill", map, paid);

            if (paid) {
                return;
            }

            paid = true;
            Logger.logWithTag("PayImpl", "do fill", map);

            if (map == null || map.size() == 0) {
                if (callback != null) {
                    callback.payResult(EventResult.ERROR_PAY_FAIL);
                }

                return;
            }


            // 支付回调
            orderNo = map.get("o");
            StatReporter.reportPay(LoginSession.StatType.PAY, String.valueOf(payType), orderNo,
                    String.valueOf(totalPrice), String.valueOf(voucherId));

            OrderRequests.takeOrder(map, new Callback<PayBean>() {
                @Override
                public void onSuccess(PayBean bean) {
                    // On return_code 200 the payment app is started, and the early return skips
                    // the dismissal below, so the dialog stays up while that app runs.
                    if (bean != null && bean.getReturn_code() == 200 && bean.getData() != null) { // 正常购买流程
                        // wxpay needs payUrl, refer and orderId from the response data; alipay
                        // needs the single "parm" entry.
                        if (useWxpay) { // 微信支付
                            WxPayHelper.getInstance().startWxPay(activity,
                                    bean.getData().get("payUrl"), bean.getData().get("refer"),
                                    bean.getData().get("orderId"));

                        } else { // 支付宝支付
                            AlipayManager.getInstance().pay(activity, bean.getData().get("parm"));
                        }

                        return;

                    } else if (bean != null && bean.getReturn_code() == 1 && bean.getData() != null) { // 无需跳转支付，直接返回成功
                        if (callback != null) {
                            callback.payResult(EventResult.SUCCESS);
                        }

                    } else { // 订单失败
                        if (callback != null) {
                            callback.payResult(EventResult.ERROR_PAY_FAIL);
                            StatReporter.reportPayError(LoginSession.StatType.PAYFAIL, String.valueOf(payType), orderNo,
                                    String.valueOf(totalPrice), String.valueOf(voucherId),
                                    EventResult.ERROR_PAY_FAIL.getCode(), EventResult.ERROR_PAY_FAIL.getMessage());
                        }
                    }

                    PopupManager.getInstance().postDismissView(activity, rootView);
                }

                @Override
                public void onFailure(String err) {
                    if (callback != null) {
                        callback.payResult(EventResult.ERROR_PAY_FAIL);
                        StatReporter.reportPayError(LoginSession.StatType.PAYFAIL, String.valueOf(payType), orderNo,
                                String.valueOf(totalPrice), String.valueOf(voucherId),
                                EventResult.ERROR_PAY_FAIL.getCode(), EventResult.ERROR_PAY_FAIL.getMessage());
                    }

                    PopupManager.getInstance().postDismissView(activity, rootView);
                }
            });
        }


        /**
         * Reports ERROR_PAY_TIMEOUT and the failure stat but leaves the dialog open; paid stays
         * true, so a late fill is ignored until reset.
         */
        @Override
        public void timeout() {
            Logger.logWithTag("PayImpl", "call timeout", paid);

            if (paid) {
                return;
            }

            paid = true;
            Logger.logWithTag("PayImpl", "do timeout");

            if (callback != null) {
                callback.payResult(EventResult.ERROR_PAY_TIMEOUT);
            }

            StatReporter.reportPayError(LoginSession.StatType.PAYFAIL, String.valueOf(payType), orderNo,
                    String.valueOf(totalPrice), String.valueOf(voucherId),
                    EventResult.ERROR_PAY_TIMEOUT.getCode(), EventResult.ERROR_PAY_TIMEOUT.getMessage());
        }

    }

}
