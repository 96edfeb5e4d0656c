/*
 * Shows a popup listing activities fetched from the server. open binds the singleton to the given
 * activity, reuses or inflates the list layout, wires the close button and then requests the list.
 * The reply either fills the container with one clickable row per item and displays the root view
 * in popup slot 8, or dismisses the popup and shows an empty tip through the float ball. The
 * activity and view references live in singleton fields, so each open replaces those of the
 * previous call, including for replies still pending.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.common.api.bean.ActivityBean;
import com.meta.android.mpg.common.api.internal.ui.RoundImageView;

import java.util.List;

public class ActivityListManager {

    /**
     * Set by each open and read by the rendering, tip and row click code, which may run later from
     * the request callback.
     */
    private Activity activity;

    private View rootView;
    private ImageView closeImage;
    private LinearLayout activityContainer;
    /**
     * Created on first use and shared by every row, so its top margin is computed with the
     * activity current at that first use.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    private ActivityListManager() {
    }

    public static ActivityListManager getInstance() {
        return ActivityListHolder.instance;
    }

    // 单例持有类
    private static class ActivityListHolder {
        @SuppressLint("StaticFieldLeak")
        private static ActivityListManager instance = new ActivityListManager();
    }

    /**
     * Posts the dismissal of the list popup first, then asks the float ball to show the tip with
     * type 3, which marks the activity entry's empty image.
     */
    private void showNullTip(String tip) {
        PopupManager.getInstance().postDismissView(activity, rootView);
        FloatBallManager.getInstance().showTip(tip, 3);
    }

    /**
     * A null or empty list never reaches the row loop, so old rows are not cleared and the popup
     * is dismissed instead.
     */
    private void renderActivities(List<ActivityBean.Item> data) {
        if (data == null || data.size() == 0) {
            showNullTip(ResourceHelper.getString(activity, "mpg_activity_null"));
            return;
        }
        // 移除
        activityContainer.removeAllViews();
        // The loop variable is final so each row's listener jumps with its own item's type and
        // parameter.
        for (final ActivityBean.Item item : data) {
            View itemView = ResourceHelper.inflateLayout(activity, "mpg_view_item_activity");
            RoundImageView bannerImage = itemView.findViewById(ResourceHelper.getId(activity, "bannerIv"));
            TextView contentText = itemView.findViewById(ResourceHelper.getId(activity, "contentTv"));
            // 加载数据
            ImageLoader.with(activity).load(item.getActivityImage()).into(bannerImage);
            contentText.setText(item.getActivityName());
            // 添加
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityJumper.jump(activity, item.getJumpType(), item.getJumpParam());
                    // The jump is started before the dismissal is posted, using the activity
                    // stored by the latest open.
                    PopupManager.getInstance().postDismissView(activity, rootView);
                }
            });
            activityContainer.addView(itemView, getItemLayoutParams());
        }
        // The popup is displayed only after every row has been added, so it never appears half
        // filled.
        PopupManager.getInstance().postDisplayView(activity, rootView, 8);
    }

    private LinearLayout.LayoutParams getItemLayoutParams() {
        if (itemLayoutParams == null) {
            itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.topMargin = DensityUtil.dp2px(activity, 8.0F);
        }
        return itemLayoutParams;
    }

    /**
     * rootView is inflated once per activity and reused. Lookups and the close listener are redone
     * on each open so they use the current activity.
     */
    void open(final Activity activity) {
        this.activity = activity;
        // Reinflates when there is no root yet or the stored one was built for another activity;
        // the lookups below then always run on the current tree.
        if (rootView == null || rootView.getContext() != activity) {
            rootView = ResourceHelper.inflateLayout(activity, "mpg_view_activity_list");
        }
        activityContainer = rootView.findViewById(ResourceHelper.getId(activity, "activityLayout"));
        // 关闭按钮
        closeImage = rootView.findViewById(ResourceHelper.getId(activity, "closeIv"));
        // The listener is set again on each open so it dismisses with the activity captured by
        // this call.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupManager.getInstance().postDismissView(activity, rootView);
            }
        });
        // 请求远程接口获取活动
        GiftApi.requestActivity(new Callback<ActivityBean>() {
            @Override
            public void onSuccess(ActivityBean response) {
                // Only return code 200 with non-null data renders; an empty data list still
                // reaches renderActivities, which shows the same tip.
                if (response == null || response.getReturn_code() != 200 || response.getData() == null) {
                    showNullTip(ResourceHelper.getString(activity, "mpg_activity_null"));
                } else {
                    renderActivities(response.getData());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                showNullTip(ResourceHelper.getString(activity, "mpg_activity_null"));
            }
        });
    }

}
