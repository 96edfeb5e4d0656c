/*
 * Drives one shared loading popup through a login flow. startLoading posts view setup and display
 * to the main thread and, half a second later, notifies the listener. onUpgradeFinished then
 * either swaps the popup for the upgrade dialog or shows a greeting. completeLoading shows a
 * welcome or failure text and, after another half second, dismisses the popup and reports the
 * outcome to LoginImpl. The view, text view and listener are instance state shared by these calls,
 * and contentText is set only in initView, so the later calls rely on startLoading's posted setup
 * having run first.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.common.EventResult;

public final class LoadingScreen
{
    /**
     * Bound to the main looper, so every posted runnable, the view setup and the delayed listener
     * callbacks alike, runs on the UI thread whatever thread calls in.
     */
    private Handler handler;
    private View loadingView;
    private TextView contentText;
    /**
     * Stored by startLoading and read later by onUpgradeFinished and completeLoading; when null,
     * those listener callbacks are skipped.
     */
    private LoadingListener listener;

    private LoadingScreen()
    {
        handler = new Handler(Looper.getMainLooper());
    }

    public static LoadingScreen getInstance()
    {
        return InstanceHolder.instance;
    }

    private void initView(Activity activity)
    {
        Logger.log("LoadingImpl initView", activity);
        // The inflated layout is kept and reused across calls from one activity, while the text
        // view is looked up again each time.
        if (loadingView == null || loadingView.getContext() != activity)
        {
            loadingView = ResourceHelper.inflateLayout(activity, "mpg_view_loading");
        }
        contentText = loadingView.findViewById(ResourceHelper.getId(activity, "contentTv"));
        contentText.setText(ResourceHelper.getString(activity, "mpg_loading_for_check_upgrade"));
    }

    /**
     * Displays whatever view the last initView built and builds none itself, so a startLoading
     * must have run before this.
     */
    public void showLoadingView(Activity activity)
    {
        PopupManager.getInstance().postDisplayView(activity, loadingView, 0);
    }

    void startLoading(final Activity activity, LoadingListener loadingListener)
    {
        Logger.log("LoadingImpl loading", activity, loadingListener);
        // Posting rather than running inline keeps inflation and display on the main thread; the
        // listener is assigned after this post, but this runnable does not read it.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                initView(activity);
                PopupManager.getInstance().postDisplayView(activity, loadingView, 0);
            }
        });
        listener = loadingListener;
        if (loadingListener != null)
        {
            // The 500 ms delay counts from this post, which is queued after the setup runnable
            // above.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    loadingListener.onLoadingStarted();
                }
            }, 500);
        }
    }

    void onUpgradeFinished(Activity activity, boolean upgrading)
    {
        Logger.log("LoadingImpl afterUpgrade", upgrading);
        if (upgrading)
        {
            PopupManager.getInstance().postDismissView(activity, loadingView);
            UpgradeChecker.getInstance().showUpgradeDialog(activity);
        }
        else
        {
            String user = UserSession.getInstance().getUserName();
            // TextUtils.isEmpty covers both null and an empty name, so either falls back to the
            // default user name.
            if (TextUtils.isEmpty(user))
            {
                user = ResourceHelper.getString(activity, "mpg_default_user_name");
            }
            String text = ResourceHelper.formatString(activity, "mpg_loading_for_check_user", user);
            // Writes to contentText directly, so this must run on the main thread and after
            // initView has assigned it.
            contentText.setText(text);
            if (listener != null)
            {
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onUserGreeted();
                    }
                }, 500);
            }
        }
    }

    void completeLoading(final Activity activity, final boolean success, final EventResult result)
    {
        Logger.log("LoadingImpl completeLoading", success);
        if (success)
        {
            // Unlike onUpgradeFinished, no default name is substituted here, so the session name
            // is formatted as it stands.
            String user = UserSession.getInstance().getUserName();
            String text = ResourceHelper.formatString(activity, "mpg_welcome_back", user);
            contentText.setText(text);
            // Dismissal and the LoginImpl callback wait 500 ms so the welcome text is visible
            // first; the listener gets no callback on success.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    PopupManager.getInstance().postDismissView(activity, loadingView);
                    LoginImpl.getInstance().completeLogin(true, null);
                }
            }, 500);

        }
        else
        {
            contentText.setText(ResourceHelper.getString(activity, "mpg_user_invalid"));
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    PopupManager.getInstance().postDismissView(activity, loadingView);
                    // The failure result reaches LoginImpl before the listener hears
                    // onLoadingFailed.
                    LoginImpl.getInstance().completeLogin(false, result);
                    if (listener != null)
                    {
                        listener.onLoadingFailed();
                    }
                }
            }, 500);
        }
    }

    /**
     * Each callback is delivered on the main thread, 500 ms after the step that triggers it.
     */
    interface LoadingListener
    {
        void onLoadingStarted();

        void onUserGreeted();

        void onLoadingFailed();
    }


    /**
     * The single instance is created when getInstance first touches this holder, and class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder
    {
        @SuppressLint("StaticFieldLeak")
        private static LoadingScreen instance = new LoadingScreen();
    }
}
