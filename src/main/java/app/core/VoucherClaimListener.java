/*
 * Click handler for a claimable voucher's button. It passes a fast-click filter, then records its
 * position in selector.clickedIndex, which addReceivedVoucher uses to drop the item from the
 * available list. Free vouchers (priceType 0) are bound directly, and GiftClaimCallback handles
 * the reply. Priced ones open the exchange dialog and close the voucher dialog.
 */
package app.core;

import android.content.Context;
import android.view.View;

import com.meta.android.mpg.common.api.bean.Voucher;

class VoucherClaimListener implements View.OnClickListener {

    final int position;
    final Context context;
    final Voucher voucher;
    final VoucherSelector selector;

    VoucherClaimListener(VoucherSelector selector, int position, Voucher voucher, Context context) {
        this.selector = selector;
        this.position = position;
        this.voucher = voucher;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }
        selector.clickedIndex = position;
        if (voucher.getPriceType() == 0) {
            // 直接领取
            GiftApi.bindVoucher(voucher.getPropId(), new GiftClaimCallback(this));
        } else {
            ExchangeDialog.getInstance().show(selector.activity, voucher, 1);
            PopupManager.getInstance().postDismissView(selector.activity, selector.dialogView);
        }
    }
}
