/*
 * StatBuilder gathers an event's fields, and report adds the uid, app key and package from
 * UserSession plus the current session id. It then posts everything to a fixed statistics URL, and
 * a failure is only logged. resetSession swaps in a new random id.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 统计会话: 每次登录开始一个新会话, 事件带上会话编号上报
 */
public final class LoginSession {

    private static final String STAT_URL = "https://www.gamehub.example/apiserv/intermodal/v3/statistics";
    /**
     * Initialised when the class loads, so events have an id even before the first reset.
     */
    private static String sessionId = UUID.randomUUID().toString();

    public enum StatType {
        LOGIN, LOGINSUCCESS, LOGINFAIL, USERSTATE, USERPLAYTIME, PAY, PAYSUCCESS, PAYFAIL
    }

    private LoginSession() {
    }

    public static void resetSession() {
        sessionId = UUID.randomUUID().toString();
    }

    public static final class StatBuilder {

        private final Map<String, String> params = new HashMap<>();

        private StatBuilder(StatType type) {
            // The event field is the constant's name, for example "PAYSUCCESS".
            params.put("event", type.name());
        }

        public static StatBuilder create(StatType type) {
            return new StatBuilder(type);
        }

        public StatBuilder put(String key, Object value) {
            // String.valueOf turns a null value into "null", so it is sent, whereas a raw null
            // would be skipped by HttpClient's encoding.
            params.put(key, String.valueOf(value));
            return this;
        }

        public void report() {
            UserSession session = UserSession.getInstance();
            // These are read when report runs and overwrite any earlier put under the same keys; a
            // null uid or app key is dropped from the form.
            params.put("uuid", session.getUid());
            params.put("appKey", session.getAppKey());
            params.put("pkg", session.getPackageName());
            params.put("sessionId", sessionId);
            HttpClient.post(STAT_URL, params, new Callback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
                }

                @Override
                public void onFailure(String error) {
                    Logger.log("stat report fail", error);
                }
            }, BaseResult.class);
        }
    }
}
