package app.core;

import android.text.TextUtils;

import com.meta.android.mpg.common.api.bean.GiftBean;

/**
 * Handles the result of claiming a free pack and redraws that row using the views held by the
 * listener.
 */
class PackGiftCallback implements Callback<GiftBean> {
    final PackClickListener clickListener;

    PackGiftCallback(PackClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(GiftBean bean) {
        if (bean != null && bean.getReturn_code() == 200 && bean.getData() != null) {
            try {
                // The code is read from the "propOringinal" entry of the response data. A value
                // that is not a String throws and falls through to the failure path. A missing
                // entry gives null, which keeps the row unclaimed.
                String code = (String) bean.getData().get("propOringinal");
                clickListener.panel.applyPackState(clickListener.context, clickListener.button,
                        clickListener.costView, clickListener.pack.getPrice(), clickListener.pack.getPriceType(), clickListener.codeLayout, clickListener.codeView,
                        clickListener.copyButton, code);
                AppUtil.showToast(clickListener.context, ResourceHelper.getString(clickListener.context, "mpg_gift_get_success"));
                return;
            } catch (Throwable e) {
                // handled as a failure below
            }
        } else if (bean != null && !TextUtils.isEmpty(bean.getReturn_msg())) {
            clickListener.panel.applyPackState(clickListener.context, clickListener.button,
                    clickListener.costView, clickListener.pack.getPrice(), clickListener.pack.getPriceType(), clickListener.codeLayout, clickListener.codeView,
                    clickListener.copyButton, null);
            AppUtil.showToast(clickListener.context, bean.getReturn_msg());
            return;
        }
        // Reached when the response fails without a message, or when the success branch throws.
        clickListener.panel.applyPackState(clickListener.context, clickListener.button,
                clickListener.costView, clickListener.pack.getPrice(), clickListener.pack.getPriceType(), clickListener.codeLayout, clickListener.codeView,
                clickListener.copyButton, null);
        AppUtil.showToast(clickListener.context, ResourceHelper.getString(clickListener.context, "mpg_gift_get_fail"));
    }

    @Override
    public void onFailure(String msg) {
        clickListener.panel.applyPackState(clickListener.context, clickListener.button,
                clickListener.costView, clickListener.pack.getPrice(), clickListener.pack.getPriceType(), clickListener.codeLayout, clickListener.codeView,
                clickListener.copyButton, null);
        AppUtil.showToast(clickListener.context, ResourceHelper.getString(clickListener.context, "mpg_gift_get_fail"));
    }
}
