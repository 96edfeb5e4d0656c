/*
 * Builds the two order requests for the game server: takeOrder posts the parameters the caller
 * supplies and parses the reply into a PayBean, while queryOrder sends only the order id as a GET
 * parameter and parses a PayResultBean; both answer through the given callback.
 */
package app.core;

import com.meta.android.mpg.common.api.bean.PayBean;
import com.meta.android.mpg.common.api.bean.PayResultBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Order creation and status-query requests.
 */
final class OrderRequests {

    static void takeOrder(Map<String, String> params, Callback<PayBean> callback) {
        HttpClient.post("https://www.gameserver.example/apiserv/api/intermodal/takeOrderV2", params, callback, PayBean.class);
    }

    static void queryOrder(String orderId, Callback<PayResultBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);

        HttpClient.get("https://www.gameserver.example/apiserv/api/intermodal/queryOrderV2", params, callback, PayResultBean.class);
    }
}
