package app.core;

import android.app.Activity;
import android.view.View;

import com.meta.android.mpg.common.api.bean.Pack;

/**
 * Fields are package-visible so that PackGiftCallback can read them.
 */
class PackClickListener implements View.OnClickListener {

    final ExchangeDialog dialog;
    final Pack pack;
    final Activity activity;

    PackClickListener(ExchangeDialog dialog, Pack pack, Activity activity) {
        this.dialog = dialog;
        this.pack = pack;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps on the same view id are dropped, so only one bindGift request is
        // sent.
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }
        // 领取礼包 绑定礼包
        GiftApi.bindGift(pack.getPropId(), new PackGiftCallback(this));
    }

}
