/*
 * Sends two form posts through HttpClient to a game hub service, each carrying the app key and the
 * version code from AppVersion. reportSdkVersion is fire-and-forget and only logs the outcome.
 * verifySdk turns the reply into an EventResult for the caller's InitCallback.
 */
package app.core;

import com.meta.android.mpg.common.EventResult;
import com.meta.android.mpg.common.api.InitCallback;

import java.util.HashMap;
import java.util.Map;

final class SdkVerifier
{
    /**
     * Results are only logged, with nothing returned or retried, so callers get no signal of
     * failure.
     */
    static void reportSdkVersion(String appKey)
    {
        String statisticUrl = "https://www.gamehub.example/apiserv/intermodal/v3/statisticsSdkVersion";
        Map<String, String> params = new HashMap<>();
        params.put("appKey", appKey);
        // The version code is sent in its string form.
        params.put("sdkVersion", String.valueOf(AppVersion.getVersionCode()));
        Callback<BaseResult> callback = new Callback<BaseResult>()
        {
            @Override
            public void onSuccess(BaseResult response)
            {
                Logger.log("putSdkVersion onSuccess");
            }

            @Override
            public void onFailure(String info)
            {
                Logger.log("putSdkVersion onFail");
            }
        };
        HttpClient.post(statisticUrl, params, callback, BaseResult.class);
    }

    /**
     * Each callback path makes one onInitialized call: return code 200 gives SUCCESS, a null
     * response or any other code gives ERROR_APPKEY_INVALID, and a transport failure gives
     * ERROR_CONNECTION. A null initCallback makes the check silent.
     */
    static void verifySdk(String packageName, String appKey, final InitCallback initCallback)
    {
        String checkSdkUrl = "https://www.gamehub.example/apiserv/api/intermodal/sdkVerification";
        Map<String, String> params = new HashMap<>();
        params.put("gamePackage", packageName);
        params.put("appKey", appKey);
        params.put("version", String.valueOf(AppVersion.getVersionCode()));
        Callback<BaseResult> callback = new Callback<BaseResult>()
        {
            @Override
            public void onSuccess(BaseResult response)
            {
                // For example, a reply with return_code 401 is reported as an invalid app key, not
                // as a connection error.
                if (response == null || response.getReturn_code() != 200)
                {
                    if (initCallback != null)
                    {
                        initCallback.onInitialized(EventResult.ERROR_APPKEY_INVALID);
                    }
                }
                else
                {
                    if (initCallback != null)
                    {
                        initCallback.onInitialized(EventResult.SUCCESS);
                    }
                }
            }

            @Override
            public void onFailure(String info)
            {
                if (initCallback != null)
                {
                    initCallback.onInitialized(EventResult.ERROR_CONNECTION);
                }
            }
        };
        HttpClient.post(checkSdkUrl, params, callback, BaseResult.class);
    }
}
