/*
 * Tracks server maintenance. checkState asks the server for status, and a 200 reply with data
 * shows a popup built from the data's title and HTML content, stops MaintainService's timer and
 * notifies the ServerStatusListener. Otherwise a later check is arranged through
 * scheduleNextCheck, which fetches the server's interval and hands MaintainService that interval
 * or fifteen minutes, plus up to two minutes of random jitter. The popup view is inflated once per
 * activity and reused. Its confirm button sends the user to the host home screen when inside the
 * host, and falls back to the listener.
 */
package app.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meta.android.mpg.common.api.ActivityHolder;
import com.meta.android.mpg.common.api.MaintainService;
import com.meta.android.mpg.common.api.ServerStatusListener;
import com.meta.android.mpg.common.api.bean.MaintainBean;
import com.meta.android.mpg.common.api.bean.ServerTimeBean;

import java.util.Map;
import java.util.Random;

/**
 * 类描述: 停服维护相关
 */
public final class MaintainManager {

    private static final String logTag = "MaintainManager";

    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;
    private View maintainView;

    /**
     * Bound to the main looper, so delayed retries run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Changed only through setMaintaining. The checks in this class neither read nor set it.
     */
    private boolean maintaining = false;
    private ServerStatusListener statusListener;

    private MaintainManager() {
    }

    private static class SingletonHolder {
        private static final MaintainManager INSTANCE = new MaintainManager();
    }

    public static MaintainManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化停服维护view
     */
    private void bindViews(Activity aty) {
        if (null == aty) {
            return;
        }
        // Inflates again when the activity changes, so the popup never carries an old activity's
        // context. The child views and click listener are rebound on every call, even when the
        // view is reused.
        if (null == maintainView || maintainView.getContext() != aty) {
            maintainView = ResourceHelper.inflateLayout(aty, "mpg_view_maintain");
        }
        // 标题
        titleView = maintainView.findViewById(ResourceHelper.getId(aty, "maintainTitleTv"));
        // 内容
        contentView = maintainView.findViewById(ResourceHelper.getId(aty, "maintainContentTv"));
        // 确认按钮
        confirmButton = maintainView.findViewById(ResourceHelper.getId(aty, "maintainBtn"));
        // 支持html,需要设置
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inside the host the listener is told only when the reflective goHome call fails.
                // Outside the host it is told directly.
                if (AppEnv.isInside()) {
                    if (!RouterBridge.getInstance().goHome()) {
                        if (null != statusListener) {
                            statusListener.onConfirmServerStop();
                        }
                    }
                } else if (null != statusListener) {
                    statusListener.onConfirmServerStop();
                }
            }
        });
    }

    private Activity currentActivity() {
        return ActivityHolder.getInstance().getCurrentActivity();
    }

    /**
     * Returns a delay in [0, 120000) ms from a Random seeded with the current time. For example,
     * 45000 adds 45 seconds.
     */
    private int randomDelay() {
        long currentTimeMillis = System.currentTimeMillis();
        Random random = new Random(currentTimeMillis);
        return random.nextInt(120 * 1000);
    }

    public void show(Activity aty, Map<String, String> maintainTypeData) {
        // The tracked current activity takes precedence, and the passed activity is used only when
        // none is tracked.
        if (null != currentActivity()) {
            aty = currentActivity();
        }
        bindViews(aty);
        titleView.setText(maintainTypeData.get("title"));
        // Content is parsed as HTML. The LinkMovementMethod set in bindViews makes its links
        // clickable.
        contentView.setText(Html.fromHtml(maintainTypeData.get("content")));
        // 添加view到弹窗队列
        PopupManager.getInstance().postDisplayView(aty, maintainView, 10);
    }

    public void setStatusListener(ServerStatusListener listener) {
        this.statusListener = listener;
    }

    public void setMaintaining(boolean maintaining) {
        this.maintaining = maintaining;
    }

    public void checkState(final boolean isInitCheck) {
        //查询停止维护的信息
        MaintainApi.checkServerStatus(new Callback<MaintainBean>() {
            @Override
            public void onSuccess(MaintainBean bean) {
                Logger.log(logTag, "checkMaintainState,onSuccess", bean);
                // Maintenance is assumed only when the bean, a 200 return code and non-null data
                // are all present.
                if (null != bean && 200 == bean.getReturn_code() && null != bean.getData()) {
                    show(currentActivity(), bean.getData());
                    // 停止定时器
                    MaintainService.stop();
                    if (null != statusListener) {
                        statusListener.onReceiveServerStop();
                    }
                } else if (isInitCheck) {
                    // 初始化时失败,再调服务
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scheduleNextCheck();
                        }
                    }, randomDelay());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Logger.log(logTag, "maintainType fail", errorMsg);
                // Network failure reschedules after a random delay whatever isInitCheck is.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scheduleNextCheck();
                    }
                }, randomDelay());
            }
        });
    }

    public ServerStatusListener getStatusListener() {
        return statusListener;
    }

    public boolean getMaintaining() {
        return maintaining;
    }

    public void scheduleNextCheck() {
        //如果接口不通，则默认15分钟后再检查一次
        long defaultTime = 15 * 60 * 1000;
        MaintainApi.getNextCheckTime(new Callback<ServerTimeBean>() {
            @Override
            public void onSuccess(ServerTimeBean bean) {
                // application 为空时不再安排检查
                if (null == UserSession.getInstance().getApplication()) {
                    return;
                }
                long nextMillis;
                //如果接口不通，则默认15分钟后再检查一次
                if (null == bean || 200 != bean.getReturn_code()) {
                    nextMillis = defaultTime + randomDelay();
                } else {
                    Logger.log(logTag, "getNextCheckServerTime,onSuccess", bean.getData());
                    // A positive server value is used as is: 300000 becomes 300000 plus jitter.
                    // Zero or a negative value falls back, for example 900000 + 45000 = 945000.
                    if (bean.getData() > 0) {
                        //需要再加上随机时间
                        nextMillis = bean.getData() + randomDelay();
                    } else {
                        nextMillis = defaultTime + randomDelay();
                    }
                }
                MaintainService.scheduleNext(nextMillis);
            }

            @Override
            public void onFailure(String errorMsg) {
                Logger.log(logTag, "getServerTime fail ", errorMsg);
                // application 为空时不再安排检查
                if (null == UserSession.getInstance().getApplication()) {
                    return;
                }
                //如果接口不通，则默认15分钟后再检查一次
                long nextMillis = defaultTime + randomDelay();
                MaintainService.scheduleNext(nextMillis);
            }
        });
    }
}
