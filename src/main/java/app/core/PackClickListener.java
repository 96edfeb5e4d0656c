/*
 * Handles a click on a pack's claim button, either in the exchange dialog or on a gift panel row.
 * With a dialog it always calls bindGift; on the panel a priced pack opens the exchange dialog for
 * confirmation and closes the panel, while a free pack is bound straight away. PackGiftCallback
 * handles the reply and reads this listener's fields to update the right place.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.common.api.bean.Pack;

/**
 * Fields are package-visible so that PackGiftCallback can read them.
 * The ExchangeDialog flavour holds the dialog; the GiftPanel flavour keeps the row's views so that
 * a claim result can update that row in place.
 */
class PackClickListener implements View.OnClickListener {

    /**
     * The two constructors fill disjoint fields; dialog is non-null only through the first, which
     * is how onClick and the callback tell the flavours apart.
     */
    final Pack pack;
    ExchangeDialog dialog;
    Activity activity;
    GiftPanel panel;
    int position;
    Context context;
    Button button;
    TextView costView;
    LinearLayout codeLayout;
    TextView codeView;
    Button copyButton;

    PackClickListener(ExchangeDialog dialog, Pack pack, Activity activity) {
        this.dialog = dialog;
        this.pack = pack;
        this.activity = activity;
    }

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
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }
        // In the dialog the price was already confirmed, so the claim is sent without checking it.
        if (dialog != null) {
            // 领取礼包 绑定礼包
            GiftApi.bindGift(pack.getPropId(), new PackGiftCallback(this));
            return;
        }
        // A price of zero or less counts as free and is bound without confirmation.
        if (pack.getPrice() > 0) {
            // The row position is stored on the panel before it is dismissed, since the dialog
            // replaces it on screen.
            panel.pendingIndex = position;
            // Gift type 0 makes the dialog pass the received pack to the gift panel.
            ExchangeDialog.getInstance().show(panel.activity, pack, 0);
            PopupManager.getInstance().postDismissView(panel.activity, panel.rootView);
        } else {
            GiftApi.bindGift(pack.getPropId(), new PackGiftCallback(this));
        }
    }

}
