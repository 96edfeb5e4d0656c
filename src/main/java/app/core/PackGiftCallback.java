package app.core;

import com.meta.android.mpg.common.api.bean.GiftBean;

/**
 * Handles the bindGift reply for one pack click.
 */
class PackGiftCallback implements Callback<GiftBean> {

    private final PackClickListener clickListener;

    PackGiftCallback(PackClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(GiftBean response) {
        // A non-200 or data-less reply produces no toast here; only onFailure and exceptions show
        // the failure message.
        if (response != null && response.getReturn_code() == 200 && response.getData() != null) {
            // If the cast or onGiftReceived throws, the status has already been set to 1 when the
            // failure toast appears.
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
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        clickListener.dialog.showGetFail(clickListener.activity);
    }

}
