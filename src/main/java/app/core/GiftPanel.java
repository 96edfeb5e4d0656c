/*
 * Shows one shared popup that lists either vouchers or gift packs for the current activity,
 * grouped into received, available and, for vouchers only, locked sections. showGiftList records
 * the activity, binds the layout's views and fetches the list through GiftApi. A valid reply is
 * cached in voucherItem or packItem and drawn by refreshVouchers or refreshPacks; a failed or
 * empty reply closes the popup and shows a float ball tip instead. Rows that can still be obtained
 * get a click listener that receives this panel and the row's index. When an item is obtained,
 * onGiftObtained moves it into the cached received list, drops the pending available entry and
 * redraws.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.common.api.bean.AllPackBean;
import com.meta.android.mpg.common.api.bean.AllVoucherBean;
import com.meta.android.mpg.common.api.bean.Pack;
import com.meta.android.mpg.common.api.bean.Voucher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Singleton whose fields keep the activity, views and fetched data between calls, so showGiftList
 * has to run before the refresh or onGiftObtained paths touch those fields.
 */
public final class GiftPanel {
    /**
     * Activity from the latest showGiftList; used to resolve resource ids and as the host for
     * showing and dismissing the popup.
     */
    Activity activity;
    View rootView;
    private TextView titleView;
    private LinearLayout receivedLayout;
    private LinearLayout availableLayout;
    private LinearLayout lockedLayout;
    private ImageView closeView;
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Most recently fetched voucher data; onGiftObtained edits its lists in place and
     * refreshVouchers redraws from it.
     */
    private AllVoucherBean.Item voucherItem;
    private AllPackBean.Item packItem;
    // index in the available list of the item currently being bought, -1 if none
    int pendingIndex;

    private GiftPanel() {
    }

    public static GiftPanel getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Builds one pack row, or returns null for any obtain status other than 1 or 2, and the caller
     * then skips it. Status 1 rows get the received look with the pack's code. Status 2 rows get
     * the unclaimed look and a PackClickListener that carries the row index.
     */
    private View buildPackItem(final Context context, Pack pack, int index) {
        View itemView = ResourceHelper.inflateLayout(context, "mpg_view_item_pack");

        // The layout is inflated with the context argument, but ids are resolved through the
        // activity field; the callers shown pass the same activity for both.
        TextView nameTv = itemView.findViewById(ResourceHelper.getId(activity, "packNameTv"));
        TextView timeTv = itemView.findViewById(ResourceHelper.getId(activity, "packTimeTv"));
        final Button getBtn = itemView.findViewById(ResourceHelper.getId(activity, "packGetBtn"));
        TextView msgTv = itemView.findViewById(ResourceHelper.getId(activity, "packConditionTv"));
        TextView contentTv = itemView.findViewById(
                ResourceHelper.getId(activity, "packContentTv"));
        final LinearLayout codeLin = itemView.findViewById(
                ResourceHelper.getId(activity, "codeLayout"));
        final TextView codeTv = itemView.findViewById(
                ResourceHelper.getId(activity, "codeTv"));
        final Button copyBtn = itemView.findViewById(ResourceHelper.getId(activity, "copyBtn"));
        nameTv.setText(pack.getName());
        timeTv.setText(pack.getValidity());
        contentTv.setText(pack.getPropDesc());
        if (1 == pack.getObtainStatus()) {
            applyPackState(context, getBtn, msgTv, pack.getPrice(), pack.getPriceType(), codeLin,
                    codeTv, copyBtn, pack.getCode());
        } else {
            if (2 != pack.getObtainStatus()) {
                return null;
            }
            applyPackState(context, getBtn, msgTv, pack.getPrice(), pack.getPriceType(), codeLin,
                    codeTv, copyBtn, null);
            // applyPackState with a null code leaves the get button's listener alone, so the
            // purchase listener is attached here afterwards.
            getBtn.setOnClickListener(
                    new PackClickListener(this, pack, index, context, getBtn, msgTv, codeLin,
                            codeTv, copyBtn));
        }
        return itemView;
    }

    /**
     * Builds one voucher row for obtain status 1 (received: no get area, no lock), 2 (available:
     * cost text plus a VoucherClickListener) or 3 (locked: grey left panel, white text, lock
     * icon); any other status yields null and the row is skipped.
     */
    private View buildVoucherItem(Context context, Voucher voucher, int index) {
        View itemView = ResourceHelper.inflateLayout(context, "mpg_view_item_voucher");

        LinearLayout leftLin = itemView.findViewById(
                ResourceHelper.getId(activity, "voucherInLeft"));
        TextView valueTv = itemView.findViewById(
                ResourceHelper.getId(activity, "voucherAmountTv"));
        TextView msgTv = itemView.findViewById(
                ResourceHelper.getId(activity, "voucherConditionTv"));
        TextView nameTv = itemView.findViewById(
                ResourceHelper.getId(activity, "voucherNameTv"));
        TextView timeTv = itemView.findViewById(
                ResourceHelper.getId(activity, "voucherTimeTv"));
        LinearLayout getLin = itemView.findViewById(
                ResourceHelper.getId(activity, "voucherGetLayout"));
        Button getBtn = itemView.findViewById(ResourceHelper.getId(activity, "voucherGetBtn"));
        TextView contentTv = itemView.findViewById(
                ResourceHelper.getId(activity, "voucherContentTv"));
        ImageView lockedIv = itemView.findViewById(
                ResourceHelper.getId(activity, "lockedIv"));

        String conditionText;
        // The face value falls back to getCut when getValue is zero or negative.
        int value = voucher.getValue() > 0 ? voucher.getValue() : voucher.getCut();
        // The threshold is shown in yuan with its hundredths, so a total of 1050 displays as 10.5.
        if (voucher.getTotal() > 0) {
            valueTv.setText(formatYuan(value));
            conditionText = ResourceHelper.formatString(context, "mpg_voucher_threshold",
                    formatYuan(voucher.getTotal()).substring(1));
        } else {
            valueTv.setText(formatYuan(value));
            conditionText = ResourceHelper.getString(context, "mpg_voucher_threshold_none");
        }
        msgTv.setText(conditionText);

        // The first character is the currency sign from formatYuan; it is set to an absolute size
        // of 12 pixels, while the digits keep the view's text size.
        Spannable spannable = new SpannableString(valueTv.getText());
        spannable.setSpan(new AbsoluteSizeSpan(12), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        valueTv.setText(spannable);

        nameTv.setText(voucher.getName());
        timeTv.setText(voucher.getValidity());

        if (1 == voucher.getObtainStatus()) {
            getLin.setVisibility(View.GONE);
            lockedIv.setVisibility(View.GONE);
        } else if (2 == voucher.getObtainStatus()) {
            getLin.setVisibility(View.VISIBLE);
            contentTv.setText(formatCost(voucher.getPrice(), voucher.getPriceType()));
            getBtn.setOnClickListener(
                    new VoucherClickListener(this, voucher, index, getBtn, context));
        } else if (3 == voucher.getObtainStatus()) {
            getLin.setVisibility(View.GONE);
            lockedIv.setVisibility(View.VISIBLE);
            leftLin.setBackgroundColor(Color.parseColor("#CCCCCC"));
            valueTv.setTextColor(Color.parseColor("#FFFFFF"));
            msgTv.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            return null;
        }
        return itemView;
    }

    /**
     * Turns cents into a yuan string and drops trailing zero decimals: 1000 gives ￥10; 1050 gives
     * yuan 10, jiao 5, fen 0, so ￥10.5; 1005 gives jiao 0, fen 5, so ￥10.05.
     */
    private String formatYuan(int cents) {
        int yuan = cents / 100;
        int remainder = cents % 100;
        int jiao = remainder / 10;
        int fen = remainder % 10;

        if (jiao == 0 && fen == 0) {
            return String.format(Locale.CHINESE, "￥%d", yuan);
        } else if (fen == 0) {
            return String.format(Locale.CHINESE, "￥%d.%d", yuan, jiao);
        } else {
            return String.format(Locale.CHINESE, "￥%d.%d%d", yuan, jiao, fen);
        }
    }

    /**
     * Price text for an unclaimed item: priceType 1 is a coin count, so 30 gives -30金币; priceType
     * 2 is cents with two decimals, so 1050 gives -10.50元; any other type gives an empty string.
     */
    private String formatCost(int amount, int priceType) {
        if (priceType == 1) {
            return String.format(Locale.CHINESE, "-%d金币", amount);
        } else if (priceType == 2) {
            return String.format(Locale.CHINESE, "-%.2f元", amount / 100f);
        } else {
            return "";
        }
    }

    /**
     * The root view is inflated only once per activity. Its children are looked up again on every
     * show, using the ids from the current activity.
     */
    private void bindViews(Activity activity) {
        if (rootView == null || rootView.getContext() != activity) {
            rootView = ResourceHelper.inflateLayout(activity, "mpg_view_gift_list");
        }
        titleView = rootView.findViewById(ResourceHelper.getId(activity, "titleTv"));
        receivedLayout = rootView.findViewById(
                ResourceHelper.getId(activity, "receivedLayout"));
        availableLayout = rootView.findViewById(
                ResourceHelper.getId(activity, "availableLayout"));
        lockedLayout = rootView.findViewById(
                ResourceHelper.getId(activity, "lockedLayout"));
        closeView = rootView.findViewById(ResourceHelper.getId(activity, "closeIv"));
    }

    /**
     * Puts a pack row into its unclaimed look when code is null or empty, and into its received
     * look otherwise. The received branch clears the get button's listener so the item cannot be
     * claimed again, and it wires the copy button to copy the code and show a toast. The unclaimed
     * branch hides and empties the code row and leaves the get button's listener for the caller to
     * set. The method is not private, so other classes in the package can call it too.
     */
    final void applyPackState(final Context context, Button getBtn, TextView msgTv, int price,
            int priceType, LinearLayout codeLin, TextView codeTv, Button copyBtn, String code) {
        if (code == null || code.length() <= 0) {
            getBtn.setText(ResourceHelper.getString(context, "mpg_get_right_now")); // 未领取
            getBtn.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_selector_btn_big_round_rect_orange"));
            msgTv.setText(formatCost(price, priceType));
            codeLin.setVisibility(View.GONE);
            codeTv.setText("");
            copyBtn.setOnClickListener(null);
        } else {
            getBtn.setText(ResourceHelper.getString(context, "mpg_gift_received")); // 已领取
            getBtn.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_btn_big_round_rect_gray"));
            getBtn.setOnClickListener(null);
            msgTv.setText("");
            codeLin.setVisibility(View.VISIBLE);
            codeTv.setText(code);
            copyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.copyToClipboard(context, code);
                    ToastUtil.show(context, ResourceHelper.getString(context, "mpg_copy_code_toast"));
                }
            });
        }
    }

    /**
     * Closes the panel and shows the message on the float ball instead; ballType is 2 on voucher
     * paths and 1 on pack paths.
     */
    private void showEmptyTip(String tip, int ballType) {
        PopupManager.getInstance().postDismissView(activity, rootView);
        FloatBallManager.getInstance().showTip(tip, ballType);
    }

    /**
     * Treats null the same as an empty list, so a missing section counts as empty.
     */
    private boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }

    /**
     * Rebuilds the three voucher sections from voucherItem, then displays the root view. A missing
     * item, or three empty lists, closes the panel with the voucher tip instead.
     */
    private void refreshVouchers() {
        if (voucherItem == null) {
            showEmptyTip(ResourceHelper.getString(activity, "mpg_voucher_null"), 2);
            return;
        }

        if (isEmpty(voucherItem.getReceived()) && isEmpty(voucherItem.getAvailable()) && isEmpty(
                voucherItem.getLocked())) {
            showEmptyTip(ResourceHelper.getString(activity, "mpg_voucher_null"), 2);
            return;
        }

        List<Voucher> receivedVouchers = voucherItem.getReceived();
        if (isEmpty(receivedVouchers)) {
            receivedLayout.setVisibility(View.GONE);
        } else {
            receivedLayout.setVisibility(View.VISIBLE);
            // the first child is the section header; drop the old items after it
            receivedLayout.removeViews(1, receivedLayout.getChildCount() - 1);
            int i = 0;
            for (Voucher v : receivedVouchers) {
                // The counter advances even when a row is skipped, so each index equals the
                // voucher's position in its list, the same indexing pendingIndex uses against the
                // available list.
                View view = buildVoucherItem(activity, v, i++);
                if (view != null) {
                    receivedLayout.addView(view, getItemLayoutParams());
                }
            }
        }

        List<Voucher> availableVouchers = voucherItem.getAvailable();
        if (isEmpty(availableVouchers)) {
            availableLayout.setVisibility(View.GONE);
        } else {
            availableLayout.setVisibility(View.VISIBLE);
            availableLayout.removeViews(1, availableLayout.getChildCount() - 1);
            int i = 0;
            for (Voucher v : availableVouchers) {
                View view = buildVoucherItem(activity, v, i++);
                if (view != null) {
                    availableLayout.addView(view, getItemLayoutParams());
                }
            }
        }

        List<Voucher> lockedVouchers = voucherItem.getLocked();
        if (isEmpty(lockedVouchers)) {
            lockedLayout.setVisibility(View.GONE);
        } else {
            lockedLayout.setVisibility(View.VISIBLE);
            lockedLayout.removeViews(1, lockedLayout.getChildCount() - 1);
            int i = 0;
            for (Voucher v : lockedVouchers) {
                View view = buildVoucherItem(activity, v, i++);
                if (view != null) {
                    lockedLayout.addView(view, getItemLayoutParams());
                }
            }
        }

        // The panel is displayed only after every section is rebuilt; the early returns above skip
        // this call.
        PopupManager.getInstance().postDisplayView(activity, rootView, 6);
    }

    /**
     * Pack version of refreshVouchers: packs have no locked section, so the panel is shown when
     * either the received list or the available list has entries.
     */
    private void refreshPacks() {
        if (packItem == null) {
            showEmptyTip(ResourceHelper.getString(activity, "mpg_pack_null"), 1);
            return;
        }

        if (isEmpty(packItem.getReceived()) && isEmpty(packItem.getAvailable())) {
            showEmptyTip(ResourceHelper.getString(activity, "mpg_pack_null"), 1);
            return;
        }

        // The root view is shared with the voucher list, so a locked section left visible by an
        // earlier voucher display has to be hidden here.
        lockedLayout.setVisibility(View.GONE);

        List<Pack> receivedPacks = packItem.getReceived();
        if (isEmpty(receivedPacks)) {
            receivedLayout.setVisibility(View.GONE);
        } else {
            receivedLayout.setVisibility(View.VISIBLE);
            receivedLayout.removeViews(1, receivedLayout.getChildCount() - 1);
            int i = 0;
            for (Pack p : receivedPacks) {
                View view = buildPackItem(activity, p, i++);
                if (view != null) {
                    receivedLayout.addView(view, getItemLayoutParams());
                }
            }
        }

        List<Pack> availablePacks = packItem.getAvailable();
        if (isEmpty(availablePacks)) {
            availableLayout.setVisibility(View.GONE);
        } else {
            availableLayout.setVisibility(View.VISIBLE);
            availableLayout.removeViews(1, availableLayout.getChildCount() - 1);
            int i = 0;
            for (Pack p : availablePacks) {
                View view = buildPackItem(activity, p, i++);
                if (view != null) {
                    availableLayout.addView(view, getItemLayoutParams());
                }
            }
        }

        PopupManager.getInstance().postDisplayView(activity, rootView, 6);
    }

    /**
     * Creates one LayoutParams on first use (full width, content height, an 8dp top margin
     * computed with the activity of that moment) and hands the same object to every row.
     */
    private LinearLayout.LayoutParams getItemLayoutParams() {
        if (itemLayoutParams == null) {
            itemLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.topMargin = DensityUtil.dp2px(activity, 8.0F);
        }
        return itemLayoutParams;
    }

    /**
     * Stores the activity, rebinds the views, clears any pending index, wires the close button,
     * then requests the voucher or pack list. The panel appears only once the callback runs a
     * refresh, and the empty tip shows instead when the reply is unusable.
     */
    void showGiftList(final Activity activity, boolean isVoucher) {
        this.activity = activity;
        bindViews(activity);
        // Reset before the fetch so an index left from an earlier list is not applied to the newly
        // fetched one.
        pendingIndex = -1;

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupManager.getInstance().postDismissView(activity, rootView);
            }
        });

        if (isVoucher) {
            titleView.setText(ResourceHelper.getString(activity, "mpg_voucher"));
            GiftApi.requestVoucherList(new Callback<AllVoucherBean>() {
                @Override
                public void onSuccess(AllVoucherBean bean) {
                    // Only return code 200 with non-null data counts as a usable list; every other
                    // reply, like onFailure, ends in the empty tip.
                    if (bean != null && bean.getReturn_code() == 200 && bean.getData() != null) {
                        voucherItem = bean.getData();
                        refreshVouchers();
                    } else {
                        showEmptyTip(ResourceHelper.getString(activity, "mpg_voucher_null"), 2);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    showEmptyTip(ResourceHelper.getString(activity, "mpg_voucher_null"), 2);
                }
            });
        } else {
            titleView.setText(ResourceHelper.getString(activity, "mpg_pack"));
            GiftApi.requestPackList(new Callback<AllPackBean>() {
                @Override
                public void onSuccess(AllPackBean bean) {
                    if (bean != null && bean.getReturn_code() == 200 && bean.getData() != null) {
                        packItem = bean.getData();
                        refreshPacks();
                    } else {
                        showEmptyTip(ResourceHelper.getString(activity, "mpg_pack_null"), 1);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    showEmptyTip(ResourceHelper.getString(activity, "mpg_pack_null"), 1);
                }
            });
        }
    }

    /**
     * Applies a newly obtained item to the cached data and redraws. A null gift only displays the
     * panel again as it was. A Voucher or Pack is added to the front of its received list, and the
     * available entry at pendingIndex is removed if the index is in range; pendingIndex then goes
     * back to -1. A gift of any other type changes nothing.
     */
    void onGiftObtained(Object gift) {
        if (gift == null) {
            PopupManager.getInstance().postDisplayView(activity, rootView, 6);
            return;
        }

        if (gift instanceof Voucher) {
            Voucher voucher = (Voucher) gift;
            if (voucherItem != null) {
                if (voucherItem.getReceived() != null) {
                    voucherItem.getReceived().add(0, voucher);
                } else {
                    // The singleton list is copied into an ArrayList because
                    // Collections.singletonList is fixed-size, and a later add(0, ...) on it would
                    // throw.
                    voucherItem.setReceived(new ArrayList<>(Collections.singletonList(voucher)));
                }

                if (voucherItem.getAvailable() != null) {
                    // An index of -1 or one past the end leaves both the available list and
                    // pendingIndex unchanged.
                    if (pendingIndex >= 0 && pendingIndex < voucherItem.getAvailable().size()) {
                        voucherItem.getAvailable().remove(pendingIndex);
                        pendingIndex = -1;
                    }
                }
            } else {
                // With no cached data, the new item becomes the only received entry; the available
                // list is not set here.
                voucherItem = new AllVoucherBean.Item();
                voucherItem.setReceived(new ArrayList<>(Collections.singletonList(voucher)));
            }
            refreshVouchers();
        } else if (gift instanceof Pack) {
            Pack pack = (Pack) gift;
            if (packItem != null) {
                if (packItem.getReceived() != null) {
                    packItem.getReceived().add(0, pack);
                } else {
                    packItem.setReceived(new ArrayList<>(Collections.singletonList(pack)));
                }

                if (packItem.getAvailable() != null) {
                    if (pendingIndex >= 0 && pendingIndex < packItem.getAvailable().size()) {
                        packItem.getAvailable().remove(pendingIndex);
                        pendingIndex = -1;
                    }
                }
            } else {
                packItem = new AllPackBean.Item();
                packItem.setReceived(new ArrayList<>(Collections.singletonList(pack)));
            }
            refreshPacks();
        }
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class. The lint
     * suppression is there because the static instance keeps an Activity and its views in fields.
     */
    private static class InstanceHolder {
        @SuppressLint({"StaticFieldLeak"})
        private static GiftPanel instance = new GiftPanel();
    }
}
