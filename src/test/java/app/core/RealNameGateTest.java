package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.meta.android.mpg.common.api.bean.RealNameResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealNameGateTest {

    @Test
    public void realNameBeforeInitAndWithoutParams() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<RealNameResult> results = new ArrayList<>();
        CommonApiImpl.getInstance().startRealName(activity, results::add);
        RealNameManager.getInstance().verifyRealName("", "", results::add);
        assertEquals(7, results.get(0).getReturn_code());
        assertEquals(5, results.get(1).getReturn_code());
        assertEquals(ResourceHelper.getString(activity, "mpg_params_error"), "参数错误");
    }
}
