package app.core;

import android.app.Activity;
import android.view.View;

import com.meta.android.mpg.common.api.bean.Voucher;

/**
 * Fields are package-visible so that VoucherGiftCallback can read them.
 */
class VoucherClickListener implements View.OnClickListener {

    final ExchangeDialog dialog;
    final Voucher voucher;
    final Activity activity;

    VoucherClickListener(ExchangeDialog dialog, Voucher voucher, Activity activity) {
        this.dialog = dialog;
        this.voucher = voucher;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too fast on the same view id are dropped, so a burst of taps sends only
        // one bind request.
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }
        // 领取优惠券
        GiftApi.bindVoucher(voucher.getPropId(), new VoucherGiftCallback(this));
    }

}
