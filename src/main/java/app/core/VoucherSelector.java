/*
 * Singleton dialog that lists vouchers in three sections (received, claimable, locked) and lets
 * one received voucher be chosen for payment. loadVouchers fetches the data and caches it. show
 * stores the activity, the current selection and the balance, binds the dialog views and calls
 * refreshLists. refreshLists rebuilds the sections from the cache and posts the dialog, or
 * dismisses it when there is nothing to show. Owned items toggle selectedVoucher, and claimable
 * items hand off to VoucherClaimListener, whose success path calls addReceivedVoucher. The select
 * button passes the choice to PayPanel.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.common.api.bean.AllVoucherBean;
import com.meta.android.mpg.common.api.bean.Voucher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class VoucherSelector {

    @SuppressLint("StaticFieldLeak")
    private static class SingletonHolder {
        private static VoucherSelector instance = new VoucherSelector();
    }

    private VoucherSelector() {
    }

    public static VoucherSelector getInstance() {
        return SingletonHolder.instance;
    }

    private LinearLayout receivedLayout;
    private Button selectBtn;
    private LinearLayout availableLayout;
    private LinearLayout lockedLayout;
    private LinearLayout.LayoutParams itemLayoutParams;
    private ImageView closeImg;
    /**
     * Set by show and used for every inflation and resource lookup; VoucherClaimListener and
     * GiftClaimCallback also read it.
     */
    Activity activity;
    private AllVoucherBean.Item voucherItem;
    /**
     * May be null. Item marks compare it by id, and item taps replace or clear it.
     */
    private Voucher selectedVoucher;
    /**
     * An owned voucher whose threshold total exceeds this cannot be selected.
     */
    private int balance;
    /**
     * Shared with VoucherClaimListener, which dismisses it when it opens the exchange dialog.
     */
    View dialogView;
    /**
     * Position of the last clicked claim button; addReceivedVoucher sets it to -1 once it has used
     * it.
     */
    int clickedIndex;

    /**
     * Look and clicks depend on obtainStatus: 1 owned, 2 claimable, 3 locked. Any other status
     * returns null, and the caller skips the item. position is the index within the list being
     * drawn.
     */
    private View createVoucherView(final Context context, final Voucher voucher, final int position) {
        View view = ResourceHelper.inflateLayout(activity, "mpg_view_item_voucher");
        RelativeLayout voucherLayout = view.findViewById(ResourceHelper.getId(activity, "voucherLayout"));
        LinearLayout inLeft = view.findViewById(ResourceHelper.getId(activity, "voucherInLeft"));
        TextView amountTv = view.findViewById(ResourceHelper.getId(activity, "voucherAmountTv"));
        TextView conditionTv = view.findViewById(ResourceHelper.getId(activity, "voucherConditionTv"));
        TextView nameTv = view.findViewById(ResourceHelper.getId(activity, "voucherNameTv"));
        TextView timeTv = view.findViewById(ResourceHelper.getId(activity, "voucherTimeTv"));
        LinearLayout getLayout = view.findViewById(ResourceHelper.getId(activity, "voucherGetLayout"));
        Button getBtn = view.findViewById(ResourceHelper.getId(activity, "voucherGetBtn"));
        TextView contentTv = view.findViewById(ResourceHelper.getId(activity, "voucherContentTv"));
        ImageView lockedIv = view.findViewById(ResourceHelper.getId(activity, "lockedIv"));
        ImageView selectIv = view.findViewById(ResourceHelper.getId(activity, "selectIv"));

        // 设置面额
        int value = voucher.getValue() > 0 ? voucher.getValue() : voucher.getCut();
        // Value falls back to cut when it is not positive; both are in hundredths, e.g. value 0
        // and cut 500 shows ￥5.
        amountTv.setText(formatPrice(value));

        // 设置使用条件
        String condition;
        if (voucher.getTotal() > 0) {
            // The threshold keeps its hundredths, so 1999 is shown as 19.99.
            condition = ResourceHelper.formatString(context, "mpg_voucher_threshold", formatPrice(voucher.getTotal()).substring(1));
        } else {
            condition = ResourceHelper.getString(activity, "mpg_voucher_threshold_none");
        }
        conditionTv.setText(condition);
        // The span covers only index 0, the ￥ sign, and sets it to 12 px beside the amount.
        Spannable span = new SpannableString(amountTv.getText());
        span.setSpan(new AbsoluteSizeSpan(12), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountTv.setText(span);

        // 设置名称
        nameTv.setText(voucher.getName());

        // 设置有效期
        timeTv.setText(voucher.getValidity());

        if (1 == voucher.getObtainStatus()) {
            // 已拥有
            getLayout.setVisibility(View.GONE);
            lockedIv.setVisibility(View.GONE);
            selectIv.setVisibility(View.VISIBLE);
            // Ids are compared with equals, so a selection passed to show matches its list entry
            // even when it is a different object.
            selectIv.setImageResource(selectedVoucher == null || !selectedVoucher.getId().equals(voucher.getId())
                    ? ResourceHelper.getDrawableId(activity, "mpg_icon_unselected") : ResourceHelper.getDrawableId(activity, "mpg_icon_selected"));
            voucherLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A voucher over the balance is refused with a toast, e.g. total 1000 against
                    // balance 800.
                    if (voucher.getTotal() > balance) {
                        ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_voucher_limit"));
                        return;
                    }
                    // A voucher with a different id is selected. Tapping the same object again
                    // clears the selection. Only the marks are redrawn, not the lists.
                    if (selectedVoucher == null || !selectedVoucher.getId().equals(voucher.getId())) {
                        selectedVoucher = voucher;
                    } else if (selectedVoucher == voucher) {
                        selectedVoucher = null;
                    }
                    refreshSelection();
                }
            });
        } else if (2 == voucher.getObtainStatus()) {
            // 可领取
            getLayout.setVisibility(View.VISIBLE);
            contentTv.setText(formatDeduction(voucher.getPrice(), voucher.getPriceType()));
            // The listener keeps this selector and the position, so a successful claim can remove
            // the item by index.
            getBtn.setOnClickListener(new VoucherClaimListener(this, position, voucher, context));
        } else if (3 == voucher.getObtainStatus()) {
            // 不满足条件领取
            getLayout.setVisibility(View.GONE);
            lockedIv.setVisibility(View.VISIBLE);
            // Locked items are greyed out and get no click handler.
            inLeft.setBackgroundColor(Color.parseColor("#CCCCCC"));
            amountTv.setTextColor(Color.parseColor("#FFFFFF"));
            conditionTv.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            return null;
        }
        return view;
    }

    /**
     * Amount in hundredths with trailing zero decimals dropped: 1500 gives ￥15, 1550 gives ￥15.5,
     * 1505 gives ￥15.05.
     */
    private String formatPrice(int price) {
        int yuan = price / 100;
        int fen = price % 100;
        int decimal1 = fen / 10;
        int decimal2 = fen % 10;
        if (decimal1 == 0 && decimal2 == 0) {
            return String.format(Locale.CHINESE, "￥%d", yuan);
        }
        if (decimal2 == 0) {
            return String.format(Locale.CHINESE, "￥%d.%d", yuan, decimal1);
        }
        return String.format(Locale.CHINESE, "￥%d.%d%d", yuan, decimal1, decimal2);
    }

    /**
     * Claim cost text. Type 1 is a coin count (50 gives -50金币), and type 2 is hundredths with two
     * decimals (150 gives -1.50元). Any other type, free type 0 included, gives an empty string.
     */
    private String formatDeduction(int price, int priceType) {
        if (priceType == 1) {
            return String.format(Locale.CHINESE, "-%d金币", price);
        } else if (priceType == 2) {
            return String.format(Locale.CHINESE, "-%.2f元", (float) price / 100);
        }
        return "";
    }

    private boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }

    /**
     * The dialog view is inflated once per activity and reused. Child lookups repeat on every show.
     */
    private void initViews() {
        // The view is inflated again when the activity changes, because the old one was built on
        // the earlier activity's context.
        if (dialogView == null || dialogView.getContext() != activity) {
            dialogView = ResourceHelper.inflateLayout(activity, "mpg_view_select_voucher");
        }
        closeImg = dialogView.findViewById(ResourceHelper.getId(activity, "closeIv"));
        receivedLayout = dialogView.findViewById(ResourceHelper.getId(activity, "receivedLayout"));
        selectBtn = dialogView.findViewById(ResourceHelper.getId(activity, "selectBtn"));
        availableLayout = dialogView.findViewById(ResourceHelper.getId(activity, "availableLayout"));
        lockedLayout = dialogView.findViewById(ResourceHelper.getId(activity, "lockedLayout"));
    }

    /**
     * Dismisses when the cache is null or all three lists are empty, which also resets PayPanel's
     * voucher. Otherwise each non-empty section keeps its first child and gets fresh item views,
     * and empty sections are hidden. The dialog is posted again at the end, so this also serves as
     * the redraw after a claim.
     */
    private void refreshLists() {
        if (voucherItem == null) {
            dismiss();
            return;
        }
        if (isEmpty(voucherItem.getReceived())
                && isEmpty(voucherItem.getAvailable())
                && isEmpty(voucherItem.getLocked())) {
            dismiss();
            return;
        }

        // 已获得代金券
        List<Voucher> vouchers = voucherItem.getReceived();
        if (isEmpty(vouchers)) {
            receivedLayout.setVisibility(View.GONE);
        } else {
            receivedLayout.setVisibility(View.VISIBLE);
            int count = receivedLayout.getChildCount();
            // Child 0 stays; every later child is an item view from the previous draw.
            receivedLayout.removeViews(1, count - 1);
            int position = 0;
            for (Voucher voucher : vouchers) {
                View view = createVoucherView(activity, voucher, position++);
                if (view != null) {
                    receivedLayout.addView(view, getItemParams());
                }
            }
        }

        // 可领取代金券
        vouchers = voucherItem.getAvailable();
        if (isEmpty(vouchers)) {
            availableLayout.setVisibility(View.GONE);
        } else {
            availableLayout.setVisibility(View.VISIBLE);
            int count = availableLayout.getChildCount();
            availableLayout.removeViews(1, count - 1);
            int position = 0;
            for (Voucher voucher : vouchers) {
                View view = createVoucherView(activity, voucher, position++);
                if (view != null) {
                    availableLayout.addView(view, getItemParams());
                }
            }
        }

        // 待解锁代金券
        vouchers = voucherItem.getLocked();
        if (isEmpty(vouchers)) {
            lockedLayout.setVisibility(View.GONE);
        } else {
            lockedLayout.setVisibility(View.VISIBLE);
            int count = lockedLayout.getChildCount();
            lockedLayout.removeViews(1, count - 1);
            int position = 0;
            for (Voucher voucher : vouchers) {
                View view = createVoucherView(activity, voucher, position++);
                if (view != null) {
                    lockedLayout.addView(view, getItemParams());
                }
            }
        }
        PopupManager.getInstance().postDisplayView(activity, dialogView, 6);
    }

    /**
     * Besides hiding the dialog, clears the voucher applied in PayPanel.
     */
    private void dismiss() {
        PopupManager.getInstance().postDismissView(activity, dialogView);
        PayPanel.getInstance().resetVoucher();
    }

    /**
     * Created on first use and shared by every item view; the 8 dp top margin is converted with
     * the activity of that first call.
     */
    private LinearLayout.LayoutParams getItemParams() {
        if (itemLayoutParams == null) {
            itemLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.topMargin = DensityUtil.dp2px(activity, 8f);
        }
        return itemLayoutParams;
    }

    /**
     * Updates only the marks in the received section. Child j maps to received voucher j-1 because
     * child 0 is not an item.
     */
    private void refreshSelection() {
        for (int j = 1; j < receivedLayout.getChildCount(); j++) {
            View childView = receivedLayout.getChildAt(j);
            ImageView selectIv = childView.findViewById(ResourceHelper.getId(activity, "selectIv"));
            Voucher v = voucherItem.getReceived().get(j - 1);
            selectIv.setImageResource(selectedVoucher == null || !selectedVoucher.getId().equals(v.getId())
                    ? ResourceHelper.getDrawableId(activity, "mpg_icon_unselected") : ResourceHelper.getDrawableId(activity, "mpg_icon_selected"));
        }
    }

    /**
     * On code 200 with data the cache is replaced. Any other reply or a failure clears it and
     * reports onFailure with an empty string. This must finish before show, or refreshLists finds
     * no data and dismisses.
     */
    void loadVouchers(final Callback<AllVoucherBean.Item> itemCallback) {
        GiftApi.requestVoucherList(new Callback<AllVoucherBean>() {
            @Override
            public void onSuccess(AllVoucherBean result) {
                if (result != null && result.getReturn_code() == 200 && result.getData() != null) {
                    voucherItem = result.getData();
                    if (itemCallback != null) {
                        itemCallback.onSuccess(voucherItem);
                    }
                } else {
                    voucherItem = null;
                    if (itemCallback != null) {
                        itemCallback.onFailure("");
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                voucherItem = null;
                if (itemCallback != null) {
                    itemCallback.onFailure("");
                }
            }
        });
    }

    void show(final Activity activity, Voucher selectedVoucher, int balance) {
        this.activity = activity;
        this.selectedVoucher = selectedVoucher;
        this.balance = balance;

        initViews();
        // Listeners are bound again on each show so they capture the current activity.
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the dialog; unlike dismiss, it leaves PayPanel's voucher
                // alone.
                PopupManager.getInstance().postDismissView(activity, dialogView);
            }
        });
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick(v.getId())) {
                    return;
                }
                PopupManager.getInstance().postDismissView(activity, dialogView);
                // Reads the field, not the parameter, so the choice made while the dialog was open
                // is applied; it may be null.
                PayPanel.getInstance().applyVoucher(VoucherSelector.this.selectedVoucher);
            }
        });

        refreshLists();
    }

    /**
     * The claimed voucher is prepended to received, and the available item at clickedIndex is
     * removed. The index is then reset to -1 so a repeat call removes nothing. With no cache, a
     * new item holding only this voucher is made. refreshLists then redraws and posts the dialog.
     */
    void addReceivedVoucher(Voucher voucher) {
        if (voucherItem != null) {
            if (voucherItem.getReceived() != null) {
                voucherItem.getReceived().add(0, voucher);
            } else {
                // A mutable list, since later claims prepend to it.
                voucherItem.setReceived(new ArrayList<>(Collections.singletonList(voucher)));
            }
            if (voucherItem.getAvailable() != null && clickedIndex >= 0 && clickedIndex < voucherItem.getAvailable().size()) {
                voucherItem.getAvailable().remove(clickedIndex);
                clickedIndex = -1;
            }
        } else {
            voucherItem = new AllVoucherBean.Item();
            voucherItem.setReceived(new ArrayList<>(Collections.singletonList(voucher)));
        }
        refreshLists();
    }
}
