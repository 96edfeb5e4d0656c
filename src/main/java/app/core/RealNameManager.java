/*
 * Drives real-name verification on top of RealNameApi: it checks session and input, sends the
 * request, maps the reply to a RealNameResult for the caller and caches accepted replies as JSON
 * in preferences under a per-user key. queryRealName can answer from that cache before going to
 * the network, and isVerified interprets a result. Locally built results use code 5 for missing
 * parameters, 4 for a failed request, 6 for an empty reply and 9 for any other server code.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meta.android.mpg.common.api.RealNameCallback;
import com.meta.android.mpg.common.api.bean.RealNameResult;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgRealNameActivity;

/**
 * Manager for user real-name authentication flow and cached verification state.
 */
public final class RealNameManager {

    private RealNameManager() {}

    public static RealNameManager getInstance() {
        return RealNameManagerHolder.instance;
    }

    private static class RealNameManagerHolder {

        private static RealNameManager instance = new RealNameManager();
    }

    /**
     * True for return code 200 with auth info whose verifyStatus is 1, and for return code 500
     * whatever the auth info. Example: code 200 with verifyStatus 0 gives false, as does a null
     * result.
     */
    public boolean isVerified(RealNameResult result) {
        if (result != null) {
            if (result.getReturn_code() == 200
                    && result.getAuthInfo() != null
                    && result.getAuthInfo().getVerifyStatus() == 1) {
                return true;
            } else if (result.getReturn_code() == 500){
                return true;
            }
        }
        return false;
    }

    private static final String TAG = "RealNameManager";

    /**
     * A null callback is allowed; the result is then dropped.
     */
    private void notifyResult(RealNameCallback callback, RealNameResult realNameResult) {
        if (callback != null) {
            callback.onResult(realNameResult);
        }
    }

    public void launchActivity(Context packageContext, RealNameCallback realNameCallback) {
        // Starts the real-name activity and passes the callback through to it.
        MpgRealNameActivity.start(packageContext, realNameCallback);
    }

    public void verifyRealName(String realName, String cardNo, final RealNameCallback realNameCallback) {
        // The uid and package name are checked too, since submitRealName sends them; any empty
        // value stops here with code 5 and no request is made.
        if (TextUtils.isEmpty(UserSession.getInstance().getUid())
                || TextUtils.isEmpty(UserSession.getInstance().getPackageName())
                || TextUtils.isEmpty(realName)
                || TextUtils.isEmpty(cardNo)) {
            notifyResult(realNameCallback, new RealNameResult(5, "params is null or blank"));
            return;
        }
        RealNameApi.submitRealName(realName, cardNo, new Callback<RealNameResult>() {
            @Override
            public void onSuccess(RealNameResult data) {
                Logger.log(TAG, data);
                if (data != null) {
                    Logger.log(TAG, data.getReturn_code(), data.getReturn_msg());
                    // Both 200 and 500 count as accepted: user info is refreshed, the caller is
                    // notified, and the reply is cached, in that order.
                    if (data.getReturn_code() == 200 || data.getReturn_code() == 500) {
                        RouterBridge.getInstance().refreshUserInfo();
                        notifyResult(realNameCallback, data);
                        String info = new Gson().toJson(data);
                        // Same key that queryRealName reads, so an accepted submission becomes the
                        // cached answer for this uid.
                        PrefsUtil.put(UserSession.getInstance().getContext(), "key_info_prefix" + UserSession.getInstance().getUid(), info);
                    } else {
                        // Keeps the server's message but replaces its code with 9.
                        notifyResult(realNameCallback, new RealNameResult(9, data.getReturn_msg()));
                    }
                } else {
                    notifyResult(realNameCallback, new RealNameResult(6, "result is null or blank"));
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.log(TAG, error);
                notifyResult(realNameCallback, new RealNameResult(4, "real name request failed"));
            }
        });
    }

    public void queryRealName(boolean isCache, final RealNameCallback realNameCallback) {
        if (TextUtils.isEmpty(UserSession.getInstance().getUid())
                || TextUtils.isEmpty(UserSession.getInstance().getPackageName())) {
            notifyResult(realNameCallback, new RealNameResult(5, "params is null or blank"));
            return;
        }
        if (isCache) {
            // An empty default means nothing is cached yet, which falls through to the network
            // request; a cached result is returned without checking its code again.
            String info = PrefsUtil.get(UserSession.getInstance().getContext(), "key_info_prefix" + UserSession.getInstance().getUid(), "");
            if (!TextUtils.isEmpty(info)) {
                realNameCallback.onResult(new Gson().fromJson(info, RealNameResult.class));
                return;
            }
        }
        RealNameApi.fetchRealNameDetail(new Callback<RealNameResult>() {
            @Override
            public void onSuccess(RealNameResult data) {
                Logger.log(TAG, data);
                if (data != null) {
                    Logger.log(TAG, data.getReturn_code(), data.getReturn_msg());
                    if (data.getReturn_code() == 200 || data.getReturn_code() == 500) {
                        // Unlike verifyRealName, an accepted query does not refresh user info.
                        notifyResult(realNameCallback, data);
                        String info = new Gson().toJson(data);
                        PrefsUtil.put(UserSession.getInstance().getContext(), "key_info_prefix" + UserSession.getInstance().getUid(), info);
                    } else {
                        notifyResult(realNameCallback, new RealNameResult(9, data.getReturn_msg()));
                    }
                } else {
                    notifyResult(realNameCallback, new RealNameResult(6, "result is null or blank"));
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.log(TAG, error);
                notifyResult(realNameCallback, new RealNameResult(4, "real name request failed"));
            }
        });
    }
}
