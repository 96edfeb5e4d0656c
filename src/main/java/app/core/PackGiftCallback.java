/*
 * Turns the bindGift reply for one pack click into UI updates. For a dialog-flavoured listener a
 * good reply marks the pack obtained, stores its code and runs the dialog's received handling. For
 * a panel-flavoured listener the row is redrawn through applyPackState, with the returned code on
 * success or with no code when the server sent a message or the call failed. Every failure route
 * ends in a toast.
 */
package app.core;

import android.text.TextUtils;

import com.meta.android.mpg.common.api.bean.GiftBean;

/**
 * Handles the bindGift reply for one pack click: in the exchange dialog, or for a free pack of the
 * gift panel, whose row is redrawn using the views held by the listener.
 */
class PackGiftCallback implements Callback<GiftBean> {

    private final PackClickListener clickListener;

    PackGiftCallback(PackClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(GiftBean response) {
        // A null dialog marks the panel flavour, whose fields were filled by the panel
        // constructor.
        if (clickListener.dialog == null) {
            onPanelResult(response);
            return;
        }
        // A non-200 or data-less reply shows the failure message, as onFailure and exceptions do.
        if (response != null && response.getReturn_code() == 200 && response.getData() != null) {
            try {
                // 更新状态
                clickListener.pack.setObtainStatus(1);
                // 设置激活码
                clickListener.pack.setCode((String) response.getData().get("propOringinal"));
                // 领取成功
                clickListener.dialog.onGiftReceived(clickListener.activity, clickListener.pack);
            } catch (Throwable ignore) {
                clickListener.dialog.showGetFail(clickListener.activity);
            }
        } else {
            clickListener.dialog.showGetFail(clickListener.activity);
        }
    }

    /**
     * A good reply redraws the row with the code and toasts success; a reply with a message
     * redraws without a code and toasts that message; anything else, including an exception in the
     * success path, goes through onFailure.
     */
    private void onPanelResult(GiftBean bean) {
        if (bean != null && bean.getReturn_code() == 200 && bean.getData() != null) {
            try {
                String code = (String) bean.getData().get("propOringinal");
                // Price and price type are passed so applyPackState can redraw the cost text along
                // with the code area.
                clickListener.panel.applyPackState(clickListener.context, clickListener.button,
                        clickListener.costView, clickListener.pack.getPrice(), clickListener.pack.getPriceType(), clickListener.codeLayout, clickListener.codeView,
                        clickListener.copyButton, code);
                ToastUtil.show(clickListener.context, ResourceHelper.getString(clickListener.context, "mpg_gift_get_success"));
                return;
            } catch (Throwable e) {
                // handled as a failure below
            }
        } else if (bean != null && !TextUtils.isEmpty(bean.getReturn_msg())) {
            clickListener.panel.applyPackState(clickListener.context, clickListener.button,
                    clickListener.costView, clickListener.pack.getPrice(), clickListener.pack.getPriceType(), clickListener.codeLayout, clickListener.codeView,
                    clickListener.copyButton, null);
            ToastUtil.show(clickListener.context, bean.getReturn_msg());
            return;
        }
        // A caught exception from the success branch falls through to here as well.
        onFailure(null);
    }

    @Override
    public void onFailure(String errorMsg) {
        if (clickListener.dialog != null) {
            clickListener.dialog.showGetFail(clickListener.activity);
            return;
        }
        // The row is redrawn without a code so it shows the unclaimed state before the failure
        // toast.
        clickListener.panel.applyPackState(clickListener.context, clickListener.button,
                clickListener.costView, clickListener.pack.getPrice(), clickListener.pack.getPriceType(), clickListener.codeLayout, clickListener.codeView,
                clickListener.copyButton, null);
        ToastUtil.show(clickListener.context, ResourceHelper.getString(clickListener.context, "mpg_gift_get_fail"));
    }

}
