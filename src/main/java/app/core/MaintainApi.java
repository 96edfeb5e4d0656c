/*
 * Wraps the two maintenance endpoints as static POST calls through HttpClient. getNextCheckTime
 * sends no parameters and parses a ServerTimeBean. checkServerStatus sends the stored uid, session
 * id, package name, own package name and app key, and parses a MaintainBean. Results arrive only
 * through the callback.
 */
package app.core;

import com.meta.android.mpg.common.api.bean.MaintainBean;
import com.meta.android.mpg.common.api.bean.ServerTimeBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述: 维护服务相关,检查服务,获取下次检查时间
 */
public class MaintainApi {

    /**
     * 功能描述: 获取下次检查时间
     */
    static void getNextCheckTime(final Callback<ServerTimeBean> callback) {
        String url = "https://www.games.example/apiserv/intermodal/v4/getNextCheckServerTime";
        // A null parameter map, so the request carries no fields of its own.
        HttpClient.post(url, null, callback, ServerTimeBean.class);
    }

    /**
     * 功能描述: 检查服务器状态
     */
    static void checkServerStatus(final Callback<MaintainBean> callback) {
        String url = "https://www.games.example/apiserv/intermodal/v4/checkServerStatus";
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("uuid", UserSession.getInstance().getUid());
        requestParams.put("sessionId", UserSession.getInstance().getSid());
        requestParams.put("pkg", UserSession.getInstance().getPackageName());
        requestParams.put("selfPackageName", AppEnv.getSelfPackageName());
        requestParams.put("appKey", UserSession.getInstance().getAppKey());

        HttpClient.post(url, requestParams, callback, MaintainBean.class);
    }
}
