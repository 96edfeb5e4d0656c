/*
 * Drives the draggable float ball and the feature panel that opens from it. show inflates the
 * ball, attaches touch and click handling and posts it to popup slot 3. Moves shift the ball by
 * the finger's delta, a release within 5 px counts as a click, and each release schedules a task
 * that after 1.5 s slides the ball partly past the nearer screen edge unless it has moved since. A
 * click toggles the feature panel in slot 5, whose three entries open a list or show a 1.5 s tip
 * when the user's count for that entry is zero or less.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class FloatBallManager {

    private Activity activity;

    // 屏幕宽度
    private int screenWidth;

    // 是否滑动
    private boolean moved = false;
    // 移动事件记录
    private float downX, downY, lastX, lastY;
    /**
     * Ball position in slot 3 after the last release or initial display; the hide task compares it
     * to the current position and skips hiding once they differ.
     */
    private int anchorX, anchorY;
    // 是否展开
    private boolean expanded = false;
    // 主体视图
    private View floatBall;
    // 功能扩展视图
    private View featureView;
    // 礼包
    private TextView packTextView;
    // 代金券
    private TextView voucherTextView;
    // 活动
    private TextView activityTextView;
    // 无记录
    private LinearLayout nullLayout;
    private ImageView packNullImage;
    private ImageView voucherNullImage;
    private ImageView activityNullImage;
    private TextView nullText;

    // 延迟任务
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            // 检查当前是否位置是否改变
            int[] anchor = PopupManager.getInstance().getPosition(3);
            // A position that differs from the recorded anchor means the ball was moved after the
            // task was scheduled, so it is left where it is.
            if (anchorX != anchor[0] || anchorY != anchor[1]) {
                return;
            }
            final int hideX;
            // Left half puts one third of the ball's width past the left edge; right half leaves
            // one third past the right edge. With width 90 and screen 1080 this gives -30 or 1080
            // - 60 = 1020.
            if (anchorX < screenWidth / 2) {
                hideX = -Math.round(floatBall.getWidth() * 1.0f / 3);
            } else {
                hideX = screenWidth - Math.round(floatBall.getWidth() * 2.0f / 3);
            }
            // 移动到边界消失
            final int step = (hideX - anchorX) / 6;
            if (step == 0) {
                PopupManager.getInstance().updatePosition(activity, floatBall, 3, hideX, anchorY);
            } else {
                // 动画效果
                new CountDownTimer(300, 50) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The current x is read on each tick, so each move builds on where the
                        // ball actually is rather than on a tick count.
                        int x = PopupManager.getInstance().getPosition(3)[0];
                        PopupManager.getInstance().updatePosition(activity, floatBall, 3, x + step, anchorY);
                    }

                    @Override
                    public void onFinish() {
                        PopupManager.getInstance().updatePosition(activity, floatBall, 3, hideX, anchorY);
                    }
                }.start();
            }
        }
    };

    private FloatBallManager() {
    }

    public static FloatBallManager getInstance() {
        return FloatBallManagerHolder.instance;
    }

    // 单例持有类
    private static class FloatBallManagerHolder {
        @SuppressLint("StaticFieldLeak")
        private static FloatBallManager instance = new FloatBallManager();
    }

    private void initFloatBall(final Activity activity) {
        // 更新屏幕尺寸信息
        int[] screenInfo = DensityUtil.screenSize(activity);
        screenWidth = screenInfo[0];
        if (floatBall == null || floatBall.getContext() != activity) {
            floatBall = ResourceHelper.inflateLayout(activity, "mpg_view_float_ball");
        }
        // The listener is replaced on every show so it captures the activity passed to that call.
        floatBall.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.log("FloatBallManager", "action down", rawX, rawY);
                        lastX = downX = rawX;
                        lastY = downY = rawY;
                        moved = false;
                        // 取消自动隐藏任务
                        handler.removeCallbacks(autoHideTask);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Logger.log("FloatBallManager", "action move", rawX, rawY);
                        // The new position is the slot's position plus the raw delta since the
                        // previous event; at x 100 with last raw 200 and current raw 215, newX is
                        // 115.
                        int[] position = PopupManager.getInstance().getPosition(3);
                        int newX = position[0] + Math.round(rawX - lastX);
                        int newY = position[1] + Math.round(rawY - lastY);
                        PopupManager.getInstance().updatePosition(activity, floatBall, 3, newX, newY);
                        lastX = rawX;
                        lastY = rawY;
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.log("FloatBallManager", "action up", rawX, rawY);
                        // 判断是否移动
                        if (Math.abs(lastX - downX) > 5 || Math.abs(lastY - downY) > 5) {
                            moved = true;
                        }
                        // 判断是否点击
                        if (!moved) {
                            Logger.log("FloatBallManager", "performClick");
                            // The touch listener consumes every event, so the view's own click
                            // detection never runs and a tap reaches the click listener only
                            // through this call.
                            v.performClick();
                        }
                        // 设置自动隐藏任务 - 1.5s
                        handler.postDelayed(autoHideTask, 1500);
                        // 更新
                        lastX = rawX;
                        lastY = rawY;
                        int[] anchor = PopupManager.getInstance().getPosition(3);
                        anchorX = anchor[0];
                        anchorY = anchor[1];
                        break;
                }
                // 消费当前事件
                return true;
            }
        });
        floatBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps too close together on the same view id are dropped without toggling.
                if (ClickFilter.isFastClick(v.getId())) {
                    return;
                }
                if (expanded) {
                    hideFeature(activity);
                } else {
                    showFeature(activity);
                }
                expanded = !expanded;
            }
        });
        // The display is posted rather than done at once, which is why the anchor is read in a
        // later posted task.
        PopupManager.getInstance().postDisplayView(activity, floatBall, 3);
        // The anchor is read once the posted display has created slot 3's position.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 计算起始位置 - 坐标点
                int[] position = PopupManager.getInstance().getPosition(3);
                anchorX = position[0];
                anchorY = position[1];
                // 设置自动隐藏任务 - 1.5s
                handler.postDelayed(autoHideTask, 1500L);
            }
        });
    }

    void show(Activity activity) {
        this.activity = activity;
        // 显示主体视图
        initFloatBall(activity);
    }

    // 展示提示
    // type: 1-pack 2-voucher 3-activity
    void showTip(String message, final int type) {
        // 先禁用点击
        packTextView.setClickable(false);
        voucherTextView.setClickable(false);
        activityTextView.setClickable(false);
        // 显示错误提示
        nullText.setText(message);
        // Any other type leaves the three images as they were, while the text and layout are still
        // shown.
        if (type == 1) {
            packNullImage.setVisibility(View.VISIBLE);
            voucherNullImage.setVisibility(View.INVISIBLE);
            activityNullImage.setVisibility(View.INVISIBLE);
        } else if (type == 2) {
            packNullImage.setVisibility(View.INVISIBLE);
            voucherNullImage.setVisibility(View.VISIBLE);
            activityNullImage.setVisibility(View.INVISIBLE);
        } else if (type == 3) {
            packNullImage.setVisibility(View.INVISIBLE);
            voucherNullImage.setVisibility(View.INVISIBLE);
            activityNullImage.setVisibility(View.VISIBLE);
        }
        // 显示提示
        nullLayout.setVisibility(View.VISIBLE);
        // 展示悬浮视图
        PopupManager.getInstance().postDisplayView(activity, featureView, 5);
        // 1.5s 后隐藏提示
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nullLayout.setVisibility(View.GONE);
                // 重新启动点击
                packTextView.setClickable(true);
                voucherTextView.setClickable(true);
                activityTextView.setClickable(true);
                // 不显示 image
                if (type == 1) {
                    packNullImage.setVisibility(View.INVISIBLE);
                } else if (type == 2) {
                    voucherNullImage.setVisibility(View.INVISIBLE);
                } else if (type == 3){
                    activityNullImage.setVisibility(View.INVISIBLE);
                }
                // 展示悬浮视图 (收起后不再展示)
                if (featureView.isAttachedToWindow()) {
                    PopupManager.getInstance().postDisplayView(activity, featureView, 5);
                }
            }
        }, 1500L);
    }

    // 展示功能扩展（父视图）
    void showFeature(final Activity activity) {
        this.activity = activity;
        // 视图没创建
        if (featureView == null || featureView.getContext() != activity) {
            featureView = ResourceHelper.inflateLayout(activity, "mpg_view_feature");
            packTextView = featureView.findViewById(ResourceHelper.getId(activity, "packTv"));
            voucherTextView = featureView.findViewById(ResourceHelper.getId(activity, "voucherTv"));
            activityTextView = featureView.findViewById(ResourceHelper.getId(activity, "activityTv"));
            nullLayout = featureView.findViewById(ResourceHelper.getId(activity, "nullLayout"));
            packNullImage = featureView.findViewById(ResourceHelper.getId(activity, "packNullIv"));
            voucherNullImage = featureView.findViewById(ResourceHelper.getId(activity, "voucherNullIv"));
            activityNullImage = featureView.findViewById(ResourceHelper.getId(activity, "activityNullIv"));
            nullText = featureView.findViewById(ResourceHelper.getId(activity, "nullTv"));
            packTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickFilter.isFastClick(v.getId())) {
                        return;
                    }
                    // Each entry is gated on its count from the notice being positive; a count
                    // of zero or less shows the matching tip instead.
                    if (UserSession.getInstance().getPackCount() > 0) {
                        // The second argument selects the list: false for packs, true for
                        // vouchers.
                        GiftPanel.getInstance().showGiftList(activity, false);
                    } else {
                        showTip(ResourceHelper.getString(activity, "mpg_pack_null"), 1);
                    }
                }
            });
            voucherTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickFilter.isFastClick(v.getId())) {
                        return;
                    }
                    if (UserSession.getInstance().getVoucherCount() > 0) {
                        GiftPanel.getInstance().showGiftList(activity, true);
                    } else {
                        showTip(ResourceHelper.getString(activity, "mpg_voucher_null"), 2);
                    }
                }
            });
            activityTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickFilter.isFastClick(v.getId())) {
                        return;
                    }
                    if (UserSession.getInstance().getActivityCount() > 0) {
                        ActivityListManager.getInstance().open(activity);
                    } else {
                        showTip(ResourceHelper.getString(activity, "mpg_activity_null"), 3);
                    }
                }
            });
        }
        PopupManager.getInstance().postDisplayView(activity, featureView, 5);
    }

    // 隐藏功能扩展（父视图）
    void hideFeature(Activity activity) {
        // Only posts the dismissal; the expanded flag is flipped by the ball's click handler, not
        // here.
        PopupManager.getInstance().postDismissView(activity, featureView);
    }

}
