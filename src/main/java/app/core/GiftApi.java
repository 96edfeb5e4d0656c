/*
 * Builds form parameters for the gift, voucher, notice-count and activity endpoints and hands each
 * request to HttpClient.post, along with the caller's callback and the expected bean class. Every
 * method reads the user's values from the UserSession singleton when it runs, so the values sent
 * are whatever the session holds at that moment. The list and count requests identify the user,
 * app key and game package. The two bind requests send the user id, the session id and the chosen
 * item's id.
 */
package app.core;

import com.meta.android.mpg.common.api.bean.ActivityBean;
import com.meta.android.mpg.common.api.bean.AllPackBean;
import com.meta.android.mpg.common.api.bean.AllVoucherBean;
import com.meta.android.mpg.common.api.bean.GiftBean;
import com.meta.android.mpg.common.api.bean.NoticeBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Stateless holder of static request helpers; each call builds its own parameter map, so calls
 * share no data.
 */
final class GiftApi {
    static void requestPackList(Callback<AllPackBean> cb) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uuid", UserSession.getInstance().getUid());
        params.put("appKey", UserSession.getInstance().getAppKey());
        params.put("gamePackage", UserSession.getInstance().getPackageName());
        HttpClient.post("https://www.gamecenter.example/apiserv/api/intermodal/gift/listGiftBag", params, cb, AllPackBean.class);
    }

    /**
     * Claims a gift bag: giftId is sent under the propId key, and GiftBean is given as the reply
     * type.
     */
    static void bindGift(String giftId, Callback<GiftBean> cb) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uuid", UserSession.getInstance().getUid());
        params.put("sessionId", UserSession.getInstance().getSid());
        params.put("propId", giftId);
        HttpClient.post("https://www.gamecenter.example/apiserv/api/intermodal/gift/bindGiftBag", params, cb, GiftBean.class);
    }

    static void requestVoucherList(Callback<AllVoucherBean> cb) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uuid", UserSession.getInstance().getUid());
        params.put("appKey", UserSession.getInstance().getAppKey());
        params.put("gamePackage", UserSession.getInstance().getPackageName());
        HttpClient.post("https://www.gamecenter.example/apiserv/api/intermodal/gift/listVoucher", params, cb, AllVoucherBean.class);
    }

    /**
     * Uses the same propId key and GiftBean reply type as bindGift; only the endpoint differs.
     */
    static void bindVoucher(String voucherId, Callback<GiftBean> cb) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uuid", UserSession.getInstance().getUid());
        params.put("sessionId", UserSession.getInstance().getSid());
        params.put("propId", voucherId);
        HttpClient.post("https://www.gamecenter.example/apiserv/api/intermodal/gift/bindVoucher", params, cb, GiftBean.class);
    }

    /**
     * Sends the same three identifying parameters as the list requests; only the endpoint and
     * reply type differ.
     */
    static void requestNoticeCount(Callback<NoticeBean> cb) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uuid", UserSession.getInstance().getUid());
        params.put("appKey", UserSession.getInstance().getAppKey());
        params.put("gamePackage", UserSession.getInstance().getPackageName());
        HttpClient.post("https://www.gamecenter.example/apiserv/api/intermodal/gift/getGiftNumByGame", params, cb, NoticeBean.class);
    }

    static void requestActivity(Callback<ActivityBean> cb) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uuid", UserSession.getInstance().getUid());
        params.put("appKey", UserSession.getInstance().getAppKey());
        params.put("gamePackage", UserSession.getInstance().getPackageName());
        HttpClient.post("https://www.gamecenter.example/apiserv/api/intermodal/activity/getActivityByAppKeyAndGid", params, cb,
                ActivityBean.class);
    }
}
