/*
 * Handles the server reply to a free voucher claim started by VoucherClaimListener, and every path
 * ends in a toast. On code 200 with data, the voucher takes its new id from the data's propNo
 * entry and is marked owned (status 1). It is then passed to the selector, which prepends it to
 * the received list and redraws. Otherwise the server's message is shown if it is non-empty, else
 * a generic failure string.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.meta.android.mpg.common.api.bean.GiftBean;

class GiftClaimCallback implements Callback<GiftBean> {

    final VoucherClaimListener listener;

    GiftClaimCallback(VoucherClaimListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(GiftBean result) {
        String msg;
        Context context = listener.context;
        if (result != null && result.getReturn_code() == 200 && result.getData() != null) {
            listener.voucher.setId((String) result.getData().get("propNo"));
            listener.voucher.setObtainStatus(1);
            listener.selector.addReceivedVoucher(listener.voucher);
            msg = ResourceHelper.getString(listener.selector.activity, "mpg_gift_get_success");
        } else if (result != null && !TextUtils.isEmpty(result.getReturn_msg())) {
            msg = result.getReturn_msg();
        } else {
            msg = ResourceHelper.getString(listener.selector.activity, "mpg_gift_get_fail");
        }
        ToastUtil.show(context, msg);
    }

    @Override
    public void onFailure(String error) {
        ToastUtil.show(listener.context, ResourceHelper.getString(listener.selector.activity, "mpg_gift_get_fail"));
    }
}
