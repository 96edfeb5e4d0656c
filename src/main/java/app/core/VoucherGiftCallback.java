/*
 * Turns the bindVoucher reply into UI updates. For a dialog-flavoured listener a good reply stores
 * the returned id on the voucher, marks it obtained and lets the dialog finish. For a panel row
 * only the tapped button is greyed and disabled. Error replies show the server message when one is
 * present and the generic failure text otherwise.
 */
package app.core;

import android.text.TextUtils;

import com.meta.android.mpg.common.api.bean.GiftBean;

/**
 * Handles the bindVoucher reply for one click: in the exchange dialog, using the listener's
 * dialog, voucher and activity, or in the gift panel, where only the tapped button changes and
 * the voucher stays in the available list until the list is loaded again.
 */
class VoucherGiftCallback implements Callback<GiftBean> {

    private final VoucherClickListener clickListener;

    VoucherGiftCallback(VoucherClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(GiftBean response) {
        if (clickListener.dialog == null) {
            onPanelResult(response);
            return;
        }
        // Success needs code 200 and non-null data; any other reply toasts the server message if
        // it has one, else the dialog's failure text.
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

    private void onPanelResult(GiftBean bean) {
        if (bean != null && bean.getReturn_code() == 200 && bean.getData() != null) {
            // The button is greyed and its listener cleared so the same row cannot send the claim
            // again.
            clickListener.button.setText(ResourceHelper.getString(clickListener.context, "mpg_gift_received"));
            clickListener.button.setBackgroundResource(ResourceHelper.getDrawableId(clickListener.panel.activity, "mpg_btn_big_round_rect_gray"));
            clickListener.button.setOnClickListener(null);
            ToastUtil.show(clickListener.context, ResourceHelper.getString(clickListener.context, "mpg_gift_get_success"));
        } else if (bean != null && !TextUtils.isEmpty(bean.getReturn_msg())) {
            ToastUtil.show(clickListener.context, bean.getReturn_msg());
        } else {
            ToastUtil.show(clickListener.context, ResourceHelper.getString(clickListener.context, "mpg_gift_get_fail"));
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        // Both flavours show the same failure text, through the dialog or directly with the row's
        // context.
        if (clickListener.dialog != null) {
            clickListener.dialog.showGetFail(clickListener.activity);
        } else {
            ToastUtil.show(clickListener.context, ResourceHelper.getString(clickListener.context, "mpg_gift_get_fail"));
        }
    }

}
