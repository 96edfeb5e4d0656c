/*
 * Tests of SDK start-up. A good key makes the first statistics record carry sdkVersion "100". A
 * wrong key or a stopped server makes init fail, and login then fails at once with
 * ERROR_INIT_FAIL. Real-name calls made before init, or given empty input, answer with codes 7 and
 * 5.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meta.android.mpg.common.EventResult;
import com.meta.android.mpg.common.api.bean.RealNameResult;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void initWithTheRegisteredKeySucceedsAndReportsTheSdkVersion() {
        initSdk();
        waitFor(() -> !server.statistics().isEmpty());
        assertEquals("100", server.statistics().get(0).get("sdkVersion"));
        // A null activity fails synchronously with ERROR_ACTIVITY_NULL, so no wait is needed.
        CommonApiImpl.getInstance().login(null, loginCallback());
        assertEquals(EventResult.ERROR_ACTIVITY_NULL, results.get(0));
    }

    @Test
    public void initFailsOnAWrongKeyOrADeadServerAndLoginThenFails() {
        CommonApiImpl.getInstance().init(app, "wrong", results::add);
        waitFor(() -> results.size() == 1);
        assertEquals(EventResult.ERROR_APPKEY_INVALID, results.get(0));
        // The server is stopped only after the wrong-key init, so the second init, with the right
        // key, fails on the connection instead.
        server.stop();
        CommonApiImpl.getInstance().init(app, APP_KEY, results::add);
        waitFor(() -> results.size() == 2);
        assertEquals(EventResult.ERROR_CONNECTION, results.get(1));
        CommonApiImpl.getInstance().login(activity, loginCallback());
        // No wait: after a failed init, login reports ERROR_INIT_FAIL at once.
        assertEquals(EventResult.ERROR_INIT_FAIL, results.get(2));
    }

    @Test
    public void realNameJobsAnswerSevenBeforeInitAndFiveWithoutParams() {
        CommonApiImpl.getInstance().startRealName(activity, results::add);
        CommonApiImpl.getInstance().queryRealName(true, results::add);
        // Empty strings give return code 5, while the two calls above, made before init, give 7.
        RealNameManager.getInstance().verifyRealName("", "", results::add);
        assertEquals(7, ((RealNameResult) results.get(0)).getReturn_code());
        assertEquals(7, ((RealNameResult) results.get(1)).getReturn_code());
        assertEquals(5, ((RealNameResult) results.get(2)).getReturn_code());
        assertTrue(CommonApiImpl.getInstance().getVersionName().matches("\\d+\\.\\d+\\.\\d+"));
    }
}
