package app.core;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.common.api.bean.Pack;

/**
 * Keeps the row's views so that a claim result can update that row in place.
 */
class PackClickListener implements android.view.View.OnClickListener {
    final GiftPanel panel;
    final Pack pack;
    final int position;
    final Context context;
    final Button button;
    final TextView costView;
    final LinearLayout codeLayout;
    final TextView codeView;
    final Button copyButton;

    PackClickListener(GiftPanel panel, Pack pack, int position, Context context, Button button, TextView costView, LinearLayout codeLayout, TextView codeView, Button copyButton) {
        this.panel = panel;
        this.pack = pack;
        this.position = position;
        this.context = context;
        this.button = button;
        this.costView = costView;
        this.codeLayout = codeLayout;
        this.codeView = codeView;
        this.copyButton = copyButton;
    }

    @Override
    public void onClick(View v) {
        // Repeated taps on the same view id are dropped by the click filter.
        if (ClickFilter.isFastClick(v.getId())) return;
        // Priced packs go through the exchange dialog. pendingIndex lets onGiftObtained remove
        // this row afterwards, and the panel is dismissed while the dialog is open. Free packs are
        // claimed directly.
        if (pack.getPrice() > 0) {
            panel.pendingIndex = position;
            ExchangeDialog.getInstance().show(panel.activity, pack, 0);
            PopupManager.getInstance().postDismissView(panel.activity, panel.rootView);
        } else {
            GiftApi.bindGift(pack.getPropId(), new PackGiftCallback(this));
        }
    }
}
