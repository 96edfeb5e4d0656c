/*
 * Handles a click on a voucher claim button, from the exchange dialog or a gift panel row. The
 * dialog flavour always calls bindVoucher; on the panel a priced voucher opens the exchange dialog
 * and closes the panel, while a free one is bound straight away. VoucherGiftCallback reads this
 * listener's fields to report the result in the right place.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.meta.android.mpg.common.api.bean.Voucher;

/**
 * Fields are package-visible so that VoucherGiftCallback can read them. The ExchangeDialog
 * flavour holds the dialog; the GiftPanel flavour holds the row's button.
 */
class VoucherClickListener implements View.OnClickListener {

    /**
     * dialog is non-null only through the first constructor; onClick and the callback test it to
     * choose a flavour.
     */
    final Voucher voucher;
    ExchangeDialog dialog;
    Activity activity;
    GiftPanel panel;
    int position;
    Button button;
    Context context;

    VoucherClickListener(ExchangeDialog dialog, Voucher voucher, Activity activity) {
        this.dialog = dialog;
        this.voucher = voucher;
        this.activity = activity;
    }

    VoucherClickListener(GiftPanel panel, Voucher voucher, int position, Button button, Context context) {
        this.panel = panel;
        this.voucher = voucher;
        this.position = position;
        this.button = button;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }
        if (dialog != null) {
            // 领取优惠券
            GiftApi.bindVoucher(voucher.getPropId(), new VoucherGiftCallback(this));
            return;
        }
        // A price of zero or less is bound without a confirmation dialog.
        if (voucher.getPrice() > 0) {
            // The row position is stored on the panel before it is dismissed.
            panel.pendingIndex = position;
            ExchangeDialog.getInstance().show(panel.activity, voucher, 0);
            PopupManager.getInstance().postDismissView(panel.activity, panel.rootView);
        } else {
            GiftApi.bindVoucher(voucher.getPropId(), new VoucherGiftCallback(this));
        }
    }

}
