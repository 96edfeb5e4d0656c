/*
 * Static wrappers for user endpoints. Each builds a string parameter map from UserSession, AppEnv,
 * AppVersion or RouterBridge and sends it through HttpClient as GET or POST. The reply is parsed
 * into the given class and delivered only through the callback. The phone flow is requestSmsCode
 * followed by loginByPhone with the received code. The rest all send the stored uid, and all but
 * getStatisticsFrequency also send the session id, so they rely on a login already saved.
 */
package app.core;

import com.meta.android.mpg.common.api.bean.ControllerBean;
import com.meta.android.mpg.common.api.bean.MaintainBean;
import com.meta.android.mpg.common.api.bean.VisitorBean;

import java.util.HashMap;
import java.util.Map;

final class UserApi {

    /**
     * 获取用户信息，fields 为要获取的字段：userName,userIcon
     */
    static void getUserInfo(Callback<Map> callback) {
        String url = "https://www.games.example/logic/user/userInfo";
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("uuid", UserSession.getInstance().getUid());
        requestParams.put("sessionId", UserSession.getInstance().getSid());
        // onlyId is IdEncoder's encoding of the session context.
        requestParams.put("onlyId", IdEncoder.encode(UserSession.getInstance().getContext()));
        requestParams.put("fields", "userName,userIcon");
        HttpClient.get(url, requestParams, callback, Map.class);
    }

    static void requestSmsCode(final String phone, final Callback<BaseResult> callback) {
        String url = "https://www.games.example/logic/user/requestPhoneSmsCode";
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("phone", phone);
        // Only the phone number is sent, and the reply is parsed into a BaseResult.
        HttpClient.get(url, requestParams, callback, BaseResult.class);
    }

    static void loginByPhone(final String phone, final String smsCode, final Callback<Map> callback) {
        String url = "https://www.games.example/logic/user/loginByPhone";
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("phone", phone);
        requestParams.put("code", smsCode);
        requestParams.put("onlyId", IdEncoder.encode(UserSession.getInstance().getContext()));
        // appVersionCode is this app's own version, and channelId is UserSession's package name.
        requestParams.put("appVersionCode", String.valueOf(AppVersion.getVersionCode()));
        requestParams.put("channelId", UserSession.getInstance().getPackageName());
        HttpClient.get(url, requestParams, callback, Map.class);
    }

    /**
     * Sends the same parameters as MaintainApi.checkServerStatus and parses the reply into the
     * same MaintainBean type.
     */
    static void loginAuthorize(final Callback<MaintainBean> callback) {
        String url = "https://www.games.example/apiserv/intermodal/v4/loginAuthorize";
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("uuid", UserSession.getInstance().getUid());
        requestParams.put("sessionId", UserSession.getInstance().getSid());
        requestParams.put("pkg", UserSession.getInstance().getPackageName());
        requestParams.put("selfPackageName", AppEnv.getSelfPackageName());
        requestParams.put("appKey", UserSession.getInstance().getAppKey());

        HttpClient.post(url, requestParams, callback, MaintainBean.class);
    }

    static void getStatisticsFrequency(final String city, final Callback<ControllerBean> callback) {
        String url = "https://www.games.example/apiserv/contentRepositoryFilter/contentStatistics/getStatisticsFrequency";
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("keys", "key_lock_real_name_biz");
        requestParams.put("uuid", UserSession.getInstance().getUid());
        requestParams.put("city", city);
        // This version code is the host's from RouterBridge, so it is 0 outside the host.
        // selfPackageName here comes from UserSession, not from AppEnv as in the other calls.
        requestParams.put("appVersionCode", String.valueOf(RouterBridge.getInstance().getVersionCode()));
        requestParams.put("selfPackageName", UserSession.getInstance().getPackageName());
        HttpClient.post(url, requestParams, callback, ControllerBean.class);
    }

    static void checkVisitor(final Callback<VisitorBean> callback) {
        String url = "https://www.games.example/apiserv/front/user/userApi/v2/isVisitor";
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("uuid", UserSession.getInstance().getUid());
        requestParams.put("sessionId", UserSession.getInstance().getSid());
        // packageName is AppEnv's own package name, not UserSession's.
        requestParams.put("packageName", AppEnv.getSelfPackageName());
        HttpClient.get(url, requestParams, callback, VisitorBean.class);
    }
}
