/*
 * Drives the SDK end to end from a game's side: a test activity calls init, then calls login from
 * the init callback, then calls pay from the login success callback, printing each result. The
 * test starts a local GameServer and points HttpClient at it through the mpg.server system
 * property. It registers the app's package under the same key the activity passes to init, and
 * stores a uid and sid in preferences as a saved session. It then pumps the main looper until a
 * visible payTv view appears, reads the title and pay text, and clicks closeIv.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.core.CommonApiImpl;
import app.core.PrefsUtil;
import app.core.ResourceHelper;
import app.core.ViewCollector;

import com.meta.android.mpg.common.EventResult;
import com.meta.android.mpg.common.api.CommonApi;
import com.meta.android.mpg.common.api.LoginCallback;
import com.meta.android.mpg.common.api.PayCallback;
import com.meta.android.mpg.common.api.PayParams;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

/**
 * The README's example: a game activity that inits the SDK, logs its player in and opens the pay
 * panel, run under Robolectric against the stand-in game server. It prints what the game receives.
 * mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final CommonApi api = CommonApiImpl.getInstance();
            // Login is started inside the init callback, so it runs only after init has reported,
            // whatever the result; EventResult has no toString override, so the constant name such
            // as SUCCESS is printed.
            api.init(getApplication(), "demo-key", result -> {
                System.out.println("game: init " + result);
                api.login(this, new LoginCallback() {
                    @Override
                    public void loginSuccess(String uid, String sid, String userName, String userIcon) {
                        System.out.println("game: loginSuccess " + uid + " " + userName);
                        // Arguments follow onPay's order of name, code, count and price, so 600
                        // arrives there as price.
                        api.pay(GameActivity.this, "60钻石", "gem60", 1, 600, new PayCallback() {
                            @Override
                            public void payResult(EventResult eventResult) {
                                System.out.println("game: payResult " + eventResult);
                            }

                            @Override
                            public void onPay(String name, String code, int count, int price, int payType,
                                              String voucherId, PayParams params) {
                                System.out.println("game: onPay " + name + " " + price + " payType " + payType);
                                // The order map echoes payType and price back as strings, for
                                // example price 600 becomes "600", and params.fill hands it back
                                // to the SDK.
                                HashMap<String, String> order = new HashMap<>();
                                order.put("o", "demo-order-1");
                                order.put("type", String.valueOf(payType));
                                order.put("amount", String.valueOf(price));
                                params.fill(order);
                            }
                        });
                    }

                    @Override
                    public void loginFail(EventResult eventResult) {
                        System.out.println("game: loginFail " + eventResult);
                    }
                });
            });
        }
    }

    /**
     * Each window root from ViewCollector is searched for the id resolved by name at runtime, and
     * the first view that is actually shown wins, so hidden copies in other windows are skipped.
     */
    private static View find(Activity game, String idName) {
        for (View root : ViewCollector.collectViews()) {
            View view = root.findViewById(ResourceHelper.getId(game, idName));
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer();
        System.setProperty("mpg.server", server.url());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The key must equal the "demo-key" passed to api.init in the activity.
        server.registerGame(pkg, "demo-key", 0);
        server.setRealNameRule(1, "0", "");
        // a player whose session the SDK saved on an earlier run
        String[] player = server.addUser("13800001234");
        // player[0] is stored as meta_uid and player[1] as meta_sid.
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "meta_uid", player[0]);
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "meta_sid", player[1]);
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        View payPanel = null;
        // Each pass advances Robolectric's main looper by 10 ms of virtual time and sleeps 5 ms of
        // real time, so HttpClient's worker threads can finish and post back; 3000 passes give 30
        // s of virtual time before giving up.
        for (int i = 0; i < 3000 && payPanel == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
            payPanel = find(game, "payTv");
        }
        System.out.println("player sees: " + ((TextView) find(game, "titleTv")).getText() + ", "
                + ((TextView) payPanel).getText() + "; and closes the pay panel");
        find(game, "closeIv").performClick();
        server.stop();
        // HttpClient reads the property on every request, so it is cleared once the server is
        // stopped.
        System.clearProperty("mpg.server");
    }
}
