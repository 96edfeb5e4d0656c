package app.core;

import android.text.TextUtils;

import com.meta.android.mpg.common.api.bean.GiftBean;

/**
 * Handles the bindVoucher reply for one click, using the listener's dialog, voucher and activity.
 */
class VoucherGiftCallback implements Callback<GiftBean> {

    private final VoucherClickListener clickListener;

    VoucherGiftCallback(VoucherClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(GiftBean response) {
        // On failure, the server's return_msg is shown if it is non-empty; otherwise the generic
        // failure toast is shown.
        if (response == null || response.getReturn_code() != 200 || response.getData() == null) {
            if (response != null && !TextUtils.isEmpty(response.getReturn_msg())) {
                ToastUtil.show(clickListener.activity, response.getReturn_msg());
            } else {
                clickListener.dialog.showGetFail(clickListener.activity);
            }
        } else {
            // 优惠券成功返回的字段为propNo
            clickListener.voucher.setId((String) response.getData().get("propNo"));
            // 标记已经领取
            clickListener.voucher.setObtainStatus(1);
            // 领取成功
            clickListener.dialog.onGiftReceived(clickListener.activity, clickListener.voucher);
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        clickListener.dialog.showGetFail(clickListener.activity);
    }

}
