package app.core;

import android.text.TextUtils;

import com.meta.android.mpg.common.api.bean.GiftBean;

/**
 * Only the tapped button changes; the voucher stays in the available list until the list is loaded
 * again.
 */
class VoucherGiftCallback implements Callback<GiftBean> {
    final VoucherClickListener clickListener;

    VoucherGiftCallback(VoucherClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(GiftBean bean) {
        if (bean != null && bean.getReturn_code() == 200 && bean.getData() != null) {
            // Removing the listener stops a second claim of the same voucher from this row.
            clickListener.button.setText(ResourceHelper.getString(clickListener.context, "mpg_gift_received"));
            clickListener.button.setBackgroundResource(ResourceHelper.getDrawableId(clickListener.panel.activity, "mpg_btn_big_round_rect_gray"));
            clickListener.button.setOnClickListener(null);
            AppUtil.showToast(clickListener.context, ResourceHelper.getString(clickListener.context, "mpg_gift_get_success"));
        } else if (bean != null && !TextUtils.isEmpty(bean.getReturn_msg())) {
            AppUtil.showToast(clickListener.context, bean.getReturn_msg());
        } else {
            AppUtil.showToast(clickListener.context, ResourceHelper.getString(clickListener.context, "mpg_gift_get_fail"));
        }
    }

    @Override
    public void onFailure(String msg) {
        AppUtil.showToast(clickListener.context, ResourceHelper.getString(clickListener.context, "mpg_gift_get_fail"));
    }
}
