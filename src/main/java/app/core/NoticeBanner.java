/*
 * Shows a short-lived notice popup listing gift-pack, voucher and activity counts fetched from the
 * server. show first binds the layout's views with all three rows hidden, then requests the
 * counts. The callback reveals one row per item type whose number is positive and stores that
 * number in UserSession. If at least one row was revealed, it posts the view to PopupManager and
 * schedules its dismissal two seconds later. The singleton keeps the inflated view between calls,
 * so repeated calls for the same context reuse it.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.common.api.bean.NoticeBean;

/**
 * 通知
 */
public final class NoticeBanner {

    /**
     * Row and text pairs for item types 1, 2 and 3; all six are looked up again from rootView on
     * every bindViews call.
     */
    private LinearLayout packLayout;
    private TextView packText;
    private LinearLayout voucherLayout;
    private TextView voucherText;
    private LinearLayout activityLayout;
    private TextView activityText;

    /**
     * Inflated notice layout, kept while its context is the one passed to bindViews and replaced
     * otherwise.
     */
    private View rootView;


    public static NoticeBanner getInstance() {
        return BannerHolder.instance;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that happen once.
     */
    private static class BannerHolder {
        @SuppressLint("StaticFieldLeak")
        private static NoticeBanner instance = new NoticeBanner();
    }

    private NoticeBanner() {
    }


    private void bindViews(Context context) {
        // The comparison is by identity, so a different Activity, even of the same class, gets a
        // fresh inflation bound to its own context.
        if (rootView == null || rootView.getContext() != context) {
            rootView = ResourceHelper.inflateLayout(context, "mpg_view_notice");
        }

        packLayout = rootView.findViewById(ResourceHelper.getId(context, "packLayout"));
        packText = rootView.findViewById(ResourceHelper.getId(context, "packTv"));

        voucherLayout = rootView.findViewById(ResourceHelper.getId(context, "voucherLayout"));
        voucherText = rootView.findViewById(ResourceHelper.getId(context, "voucherTv"));

        activityLayout = rootView.findViewById(ResourceHelper.getId(context, "activityLayout"));
        activityText = rootView.findViewById(ResourceHelper.getId(context, "activityTv"));
        // Every row starts hidden, so a row shown by an earlier call stays hidden unless this
        // response turns it on again.
        packLayout.setVisibility(View.GONE);
        voucherLayout.setVisibility(View.GONE);
        activityLayout.setVisibility(View.GONE);
    }


    void show(final Activity activity) {
        bindViews(activity);

        // The views are filled later, when the callback runs; onFailure does nothing, so a failed
        // request shows no popup.
        GiftApi.requestNoticeCount(new Callback<NoticeBean>() {
            @Override
            public void onSuccess(NoticeBean bean) {
                boolean isNoticeShow = false;

                // Only return_code 200 with a non-empty data list is used; any other response
                // shows nothing.
                if (bean != null && bean.getReturn_code() == 200
                        && bean.getData() != null && bean.getData().size() > 0) {

                    for (NoticeBean.Item item : bean.getData()) {
                        if (item.getType() == 1) { // 礼包
                            // A zero or negative count skips the item, leaving its row hidden and
                            // the stored count unchanged.
                            if (item.getNum() <= 0) {
                                continue;
                            }

                            UserSession.getInstance().setPackCount(item.getNum());
                            packLayout.setVisibility(View.VISIBLE);
                            packText.setText(item.getDescription());

                            isNoticeShow = true;

                        } else if (item.getType() == 2) { // 代金券
                            if (item.getNum() <= 0) {
                                continue;
                            }

                            UserSession.getInstance().setVoucherCount(item.getNum());
                            voucherLayout.setVisibility(View.VISIBLE);
                            voucherText.setText(item.getDescription());

                            isNoticeShow = true;

                        } else if (item.getType() == 3) { // 活动
                            if (item.getNum() <= 0) {
                                continue;
                            }

                            UserSession.getInstance().setActivityCount(item.getNum());
                            activityLayout.setVisibility(View.VISIBLE);
                            activityText.setText(item.getDescription());

                            isNoticeShow = true;
                        }
                    }

                    // Example: data with type 1 num 0 and type 2 num 3 shows the voucher row
                    // alone; if every num is 0, nothing is posted.
                    if (isNoticeShow) {
                        // The 4 is passed through to PopupManager as it stands; the dismissal
                        // below is requested 2000 ms later.
                        PopupManager.getInstance().postDisplayView(activity, rootView, 4);
                        PopupManager.getInstance().postDismissViewDelayed(activity, rootView, 2 * 1000);
                    }
                }
            }

            @Override
            public void onFailure(String err) {
            }
        });
    }

}
