/*
 * Shows a confirmation dialog for exchanging a priced pack or voucher and updates it once the
 * claim succeeds. show stores the gift type, binds the singleton's views to the activity, resets
 * the exchange button, fills either the voucher or the pack section and attaches a click listener
 * that calls the gift API. That listener's callback later calls onGiftReceived or showGetFail.
 * onGiftReceived greys and disables the button, hands the gift to the gift panel or the voucher
 * selector according to the stored type, and dismisses the popup. View references and the gift
 * type are singleton fields, so show must run before onGiftReceived.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.common.api.bean.Pack;
import com.meta.android.mpg.common.api.bean.Voucher;

import java.util.Locale;

public final class ExchangeDialog {

    // 当前兑换礼包类型
    private int giftType;

    // 根视图
    private View rootView;
    private ImageView closeImage;
    private TextView titleView;
    private TextView contentView;
    private Button exchangeButton;
    // pack
    private RelativeLayout packLayout;
    private TextView packNameView;
    private TextView packTimeView;
    private Button packGetButton;
    private TextView packContentView;
    // voucher
    private RelativeLayout voucherLayout;
    private TextView voucherAmountView;
    private TextView voucherConditionView;
    private TextView voucherNameView;
    private TextView voucherTimeView;
    private Button voucherGetButton;
    private TextView voucherContentView;

    private ExchangeDialog() {
    }

    public static ExchangeDialog getInstance() {
        return ExchangeDialogHolder.instance;
    }

    // 单例持有类
    private static class ExchangeDialogHolder {
        @SuppressLint("StaticFieldLeak")
        private static ExchangeDialog instance = new ExchangeDialog();
    }

    /**
     * Converts an amount in cents to a yuan string with trailing zeros dropped: 500 gives "￥5",
     * 550 gives "￥5.5" and 505 gives "￥5.05".
     */
    private String formatPrice(int price) {
        int yuan = price / 100;
        int remainder = price % 100;
        int jiao = remainder / 10;
        int fen = remainder % 10;
        if (jiao == 0 && fen == 0) {
            return String.format(Locale.CHINESE, "￥%d", yuan);
        }
        // Reached with a non-zero jiao and zero fen, e.g. 120 cents gives yuan 1, jiao 2 and
        // "￥1.2".
        if (fen == 0) {
            return String.format(Locale.CHINESE, "￥%d.%d", yuan, jiao);
        }
        return String.format(Locale.CHINESE, "￥%d.%d%d", yuan, jiao, fen);
    }

    // 格式化抵扣金额
    private String formatDeduction(int price, int priceType) {
        // Type 1 shows the amount as whole coins, so 150 gives "-150金币"; type 2 treats it as
        // cents, so 150 gives "-1.50元"; any other type leaves the text empty.
        if (priceType == 1) {
            return String.format(Locale.CHINESE, "-%d金币", price);
        } else if (priceType == 2) {
            return String.format(Locale.CHINESE, "-%.2f元", price / 100.0f);
        } else {
            return "";
        }
    }

    /**
     * rootView is inflated once per activity, but every view reference is looked up again on each
     * call.
     */
    private void bindViews(Activity activity) {
        // Reinflates only when no root exists or it belongs to another activity; every lookup
        // below then runs against the current tree.
        if (rootView == null || rootView.getContext() != activity) {
            rootView = ResourceHelper.inflateLayout(activity, "mpg_view_exchange");
        }
        // pop dialog
        titleView = rootView.findViewById(ResourceHelper.getId(activity, "titleTv"));
        contentView = rootView.findViewById(ResourceHelper.getId(activity, "contentTv"));
        exchangeButton = rootView.findViewById(ResourceHelper.getId(activity, "exchangeBtn"));
        closeImage = rootView.findViewById(ResourceHelper.getId(activity, "closeIv"));
        // pack views
        packLayout = rootView.findViewById(ResourceHelper.getId(activity, "packLayout"));
        packNameView = rootView.findViewById(ResourceHelper.getId(activity, "packNameTv"));
        packTimeView = rootView.findViewById(ResourceHelper.getId(activity, "packTimeTv"));
        packGetButton = rootView.findViewById(ResourceHelper.getId(activity, "packGetBtn"));
        packContentView = rootView.findViewById(ResourceHelper.getId(activity, "packContentTv"));
        // voucher views
        voucherLayout = rootView.findViewById(ResourceHelper.getId(activity, "voucherLayout"));
        voucherAmountView = rootView.findViewById(ResourceHelper.getId(activity, "voucherAmountTv"));
        voucherConditionView = rootView.findViewById(ResourceHelper.getId(activity, "voucherConditionTv"));
        voucherNameView = rootView.findViewById(ResourceHelper.getId(activity, "voucherNameTv"));
        voucherTimeView = rootView.findViewById(ResourceHelper.getId(activity, "voucherTimeTv"));
        voucherGetButton = rootView.findViewById(ResourceHelper.getId(activity, "voucherGetBtn"));
        voucherContentView = rootView.findViewById(ResourceHelper.getId(activity, "voucherContentTv"));
    }

    /**
     * Uses exchangeButton and rootView bound by the last show, and the giftType it stored.
     */
    void onGiftReceived(Activity activity, Object data) {
        exchangeButton.setText(ResourceHelper.getString(activity, "mpg_gift_received"));
        exchangeButton.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_btn_big_round_rect_gray"));
        // Clearing the listener stops a second claim from this dialog until the next show sets a
        // new one.
        exchangeButton.setOnClickListener(null);
        // gift get success
        ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_gift_get_success"));
        if (giftType == 0) {
            // pack
            GiftPanel.getInstance().onGiftObtained(data);
        } else if (giftType == 1) {
            // voucher
            VoucherSelector.getInstance().addReceivedVoucher((Voucher) data);
        } else {
            // For an unknown type the button is already greyed and the toast shown, but the dialog
            // stays open.
            return;
        }
        PopupManager.getInstance().postDismissView(activity, rootView);
    }

    void showGetFail(Context context) {
        ToastUtil.show(context, ResourceHelper.getString(context, "mpg_gift_get_fail"));
    }

    // 打开兑换页面
    void show(final Activity activity, Object data, int giftType) {
        // Stored before anything else so the claim callback, which calls onGiftReceived later,
        // knows where to hand the gift.
        this.giftType = giftType;
        // 绑定所有视图
        bindViews(activity);
        // 兑换按钮恢复可兑换状态
        exchangeButton.setText(ResourceHelper.getString(activity, "mpg_exchange"));
        exchangeButton.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_selector_btn_big_round_rect_orange"));
        // 关闭按钮
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing passes null to the gift panel's obtained handler, the same call a
                // received pack makes with its data, and then dismisses.
                GiftPanel.getInstance().onGiftObtained(null);
                PopupManager.getInstance().postDismissView(activity, rootView);
            }
        });
        // 展示数据
        if (data instanceof Voucher) {
            Voucher voucher = (Voucher) data;
            packLayout.setVisibility(View.GONE);
            voucherLayout.setVisibility(View.VISIBLE);
            // The per-row claim button and content are hidden here, so the exchange button is the
            // only claim control in the dialog.
            voucherGetButton.setVisibility(View.INVISIBLE);
            voucherContentView.setVisibility(View.INVISIBLE);
            titleView.setText(ResourceHelper.getString(activity, "mpg_voucher_exchange"));
            contentView.setText(formatDeduction(voucher.getPrice(), voucher.getPriceType()));
            // 面额优先取value，否则取cut
            int price;
            if (voucher.getValue() > 0) {
                price = voucher.getValue();
            } else {
                price = voucher.getCut();
            }
            // The threshold is shown in yuan with its hundredths, so 9950 cents shows as 99.5.
            if (voucher.getTotal() > 0) {
                voucherAmountView.setText(formatPrice(price));
                voucherConditionView.setText(ResourceHelper.formatString(activity, "mpg_voucher_threshold", formatPrice(voucher.getTotal()).substring(1)));
            } else {
                // A total of zero or less shows the no-threshold text instead of an amount.
                voucherAmountView.setText(formatPrice(price));
                voucherConditionView.setText(ResourceHelper.getString(activity, "mpg_voucher_threshold_none"));
            }
            // ￥小一号
            Spannable span = new SpannableString(voucherAmountView.getText());
            span.setSpan(new AbsoluteSizeSpan(12), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            voucherAmountView.setText(span);
            voucherNameView.setText(voucher.getName());
            voucherTimeView.setText(voucher.getValidity());
            // The listener holds this dialog, so its callback takes the dialog path rather than
            // the panel path.
            exchangeButton.setOnClickListener(new VoucherClickListener(this, voucher, activity));
        } else if (data instanceof Pack) {
            Pack pack = (Pack) data;
            voucherLayout.setVisibility(View.GONE);
            packLayout.setVisibility(View.VISIBLE);
            packGetButton.setVisibility(View.INVISIBLE);
            titleView.setText(ResourceHelper.getString(activity, "mpg_pack_exchange"));
            contentView.setText(formatDeduction(pack.getPrice(), pack.getPriceType()));
            packNameView.setText(pack.getName());
            packTimeView.setText(pack.getValidity());
            packContentView.setText(pack.getPropDesc());
            exchangeButton.setOnClickListener(new PackClickListener(this, pack, activity));
        } else {
            // Data that is neither a voucher nor a pack only shows the failure toast; the views
            // keep what the previous show set and the dialog is still displayed below.
            showGetFail(activity);
        }
        // 显示视图
        PopupManager.getInstance().postDisplayView(activity, rootView, 7);
    }


}
