/*
 * Sends the two real-name requests as GETs that carry the session's uid and package name, then
 * parses each reply into a RealNameResult handed to the callback.
 */
package app.core;

import com.meta.android.mpg.common.api.bean.RealNameResult;

import java.util.HashMap;
import java.util.Map;

public class RealNameApi {

    /*
     * 获取实名认证信息
     */
    public static void fetchRealNameDetail(Callback<RealNameResult> callback) {
        Map<String, String> params = new HashMap<>();

        // Both values come from UserSession and stay null until it is initialised and a user has
        // logged in; RealNameManager checks them before calling here.
        params.put("uuid", UserSession.getInstance().getUid());
        params.put("packageName", UserSession.getInstance().getPackageName());

        HttpClient.get("https://www.gameserver.example/apiserv/realnameauth/front/v1/detail", params, callback, RealNameResult.class);
    }


    /*
     * 发起实名认证
     */
    public static void submitRealName(String userName, String idCard, Callback<RealNameResult> callback) {
        Map<String, String> params = new HashMap<>();

        params.put("uuid", UserSession.getInstance().getUid());
        params.put("packageName", UserSession.getInstance().getPackageName());
        params.put("realName", userName);
        // The submission adds the name and ID card number to the same two session fields.
        params.put("cardNo", idCard);

        HttpClient.get("https://www.gameserver.example/apiserv/realnameauth/front/v1/saveAuth", params, callback, RealNameResult.class);
    }
}
