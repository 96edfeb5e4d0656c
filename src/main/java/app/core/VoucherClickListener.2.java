package app.core;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.meta.android.mpg.common.api.bean.Voucher;

class VoucherClickListener implements View.OnClickListener {
    final GiftPanel panel;
    final Voucher voucher;
    final int position;
    final Button button;
    final Context context;

    VoucherClickListener(GiftPanel panel, Voucher voucher, int position, Button button, Context context) {
        this.panel = panel;
        this.voucher = voucher;
        this.position = position;
        this.button = button;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (ClickFilter.isFastClick(v.getId())) return;
        // Priced vouchers go through the exchange dialog, with pendingIndex marking this row for
        // removal once the purchase completes. Free vouchers are claimed directly.
        if (voucher.getPrice() > 0) {
            panel.pendingIndex = position;
            ExchangeDialog.getInstance().show(panel.activity, voucher, 0);
            PopupManager.getInstance().postDismissView(panel.activity, panel.rootView);
        } else {
            GiftApi.bindVoucher(voucher.getPropId(), new VoucherGiftCallback(this));
        }
    }
}
