/*
 * Holds one process-wide user session: app key, package name, login ids, profile fields and
 * counters. init must run first, because it stores the Application through a weak reference and
 * reloads uid, sid, name, icon and phone from preferences; until then getContext returns null and
 * nothing is persisted. saveUserInfo, loginFromJson and setUserPhone update memory and, when a
 * context is available, the matching preference keys. The app key and the three counts live only
 * in memory.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Holds the current user session details and persists simple user profile data.
 */
public final class UserSession {

    /**
     * Weak, so the session does not keep the Application alive; getApplication and getContext
     * return null once it is cleared.
     */
    private WeakReference<Application> appRef;

    private String appKey;
    private String packageName;
    private String uid;
    private String sid;
    private String userPhone;
    private String userName;
    private String userIcon;
    private int packCount;
    private int voucherCount;
    private int activityCount;

    private UserSession() {
    }

    public static UserSession getInstance() {
        return UserSessionHolder.instance;
    }

    private static class UserSessionHolder {
        private static UserSession instance = new UserSession();
    }

    void init(Application app, String appKey) {
        this.appRef = new WeakReference<>(app);
        this.packageName = app.getPackageName();
        this.appKey = appKey;
        loadUserInfo(app);
    }

    public void setPackCount(int packCount) {
        this.packCount = packCount;
    }

    public void setVoucherCount(int voucherCount) {
        this.voucherCount = voucherCount;
    }

    public void setActivityCount(int activityCount) {
        this.activityCount = activityCount;
    }

    void saveUserInfo(String uid, String sid, String userName, String userIcon) {
        this.uid = uid;
        this.sid = sid;
        this.userName = userName;
        this.userIcon = userIcon;
        // The fields change even without a context, so the user is logged in for this process but
        // is not restored after a restart.
        if (getContext() != null) {
            PrefsUtil.put(getContext(), "meta_uid", uid);
            PrefsUtil.put(getContext(), "meta_sid", sid);
            PrefsUtil.put(getContext(), "meta_username", userName);
            PrefsUtil.put(getContext(), "meta_usericon", userIcon);
        }
    }

    /**
     * Persist user info from a JSON string.
     *
     * @param json JSON string containing uid, sid, userName and userIcon fields
     * @return true if the user info was successfully parsed and saved, false otherwise
     */
    public boolean loginFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // getString throws when a key is missing, so all four keys must be present or the
            // catch returns false. Only uid and sid must be non-empty; name and icon may be blank,
            // e.g. {"uid":"1","sid":"a","userName":"","userIcon":""} is saved and returns true.
            String uid = obj.getString("uid");
            String sid = obj.getString("sid");
            String userName = obj.getString("userName");
            String userIcon = obj.getString("userIcon");
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(sid)) {
                saveUserInfo(uid, sid, userName, userIcon);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public Application getApplication() {
        return this.appRef != null ? appRef.get() : null;
    }

    public Context getContext() {
        return this.appRef != null ? appRef.get() : null;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUid() {
        return uid;
    }

    public String getSid() {
        return sid;
    }

    public String getUserPhone() {
        return userPhone;
    }

    void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
        if (getContext() != null) {
            PrefsUtil.put(getContext(), "meta_userphone", userPhone);
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public int getPackCount() {
        return packCount;
    }

    public int getVoucherCount() {
        return voucherCount;
    }

    public int getActivityCount() {
        return activityCount;
    }

    /**
     * Needs both ids; a uid without a sid counts as logged out.
     */
    boolean isLoggedIn() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(sid);
    }

    private void loadUserInfo(Context context) {
        // Missing keys default to null, which isLoggedIn treats as logged out.
        uid = PrefsUtil.get(context, "meta_uid", null);
        sid = PrefsUtil.get(context, "meta_sid", null);
        userName = PrefsUtil.get(context, "meta_username", null);
        userIcon = PrefsUtil.get(context, "meta_usericon", null);
        userPhone = PrefsUtil.get(context, "meta_userphone", null);
    }
}
