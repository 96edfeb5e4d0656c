/*
 * Checks that the SDK's layouts, ids and drawables resolve through ResourceHelper, and that its
 * three activities start with their views. The LAYOUTS table drives the first test: each row names
 * a layout, followed by pairs of a view class and a space-separated list of id names. Every id
 * must be found in the inflated layout as an instance of its class. The second test builds
 * MpgRealNameActivity, MpgWebActivity and MpgDialogActivity with few or no extras and checks what
 * each one shows.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.common.api.internal.ui.RoundImageView;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgDialogActivity;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgRealNameActivity;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ResourcesTest extends SdkTestBase {

    /**
     * Rows have an odd length: index 0 is the layout name, each odd index holds a class, and the
     * next even index holds its ids. A row with only a name, like mpg_view_float_ball, is just
     * inflated. The class check uses isInstance, so a subclass of the listed class passes too; for
     * example, a view listed as ImageView may be an ImageButton.
     */
    private static final Object[][] LAYOUTS = {
            {"mpg_view_login", LinearLayout.class, "loginLayout phoneLayout codeLayout promptLayout",
                    EditText.class, "phoneEt codeEt", TextView.class, "getCodeTv switchTv",
                    Button.class, "enterBtn downloadBtn", ImageView.class, "closeIv"},
            {"mpg_view_loading", TextView.class, "contentTv"},
            {"mpg_view_upgrade", Button.class, "downloadBtn"},
            {"mpg_view_maintain", TextView.class, "maintainTitleTv maintainContentTv", Button.class, "maintainBtn"},
            {"mpg_view_float_ball"},
            {"mpg_view_feature", TextView.class, "packTv voucherTv activityTv nullTv", LinearLayout.class, "nullLayout",
                    ImageView.class, "packNullIv voucherNullIv activityNullIv"},
            {"mpg_view_notice", LinearLayout.class, "packLayout voucherLayout activityLayout",
                    TextView.class, "packTv voucherTv activityTv"},
            {"mpg_view_gift_list", LinearLayout.class, "receivedLayout availableLayout lockedLayout",
                    ImageView.class, "closeIv", TextView.class, "titleTv"},
            {"mpg_view_select_voucher", LinearLayout.class, "receivedLayout availableLayout lockedLayout",
                    ImageView.class, "closeIv", Button.class, "selectBtn"},
            {"mpg_view_item_pack", TextView.class, "packNameTv packTimeTv packConditionTv packContentTv codeTv",
                    Button.class, "packGetBtn copyBtn", LinearLayout.class, "codeLayout"},
            {"mpg_view_item_voucher", RelativeLayout.class, "voucherLayout", LinearLayout.class, "voucherInLeft voucherGetLayout",
                    TextView.class, "voucherAmountTv voucherConditionTv voucherNameTv voucherTimeTv voucherContentTv",
                    Button.class, "voucherGetBtn", ImageView.class, "lockedIv selectIv"},
            {"mpg_view_exchange", TextView.class, "titleTv contentTv packNameTv packTimeTv packContentTv codeTv "
                    + "voucherAmountTv voucherConditionTv voucherNameTv voucherTimeTv voucherContentTv",
                    Button.class, "exchangeBtn packGetBtn copyBtn voucherGetBtn", ImageView.class, "closeIv",
                    RelativeLayout.class, "packLayout voucherLayout", LinearLayout.class, "codeLayout"},
            {"mpg_view_activity_list", LinearLayout.class, "activityLayout", ImageView.class, "closeIv"},
            {"mpg_view_item_activity", RoundImageView.class, "bannerIv", TextView.class, "contentTv"},
            {"mpg_view_pay", ImageView.class, "closeIv wxpayIv alipayIv", TextView.class, "titleTv amountTv voucherTv payTv",
                    LinearLayout.class, "voucherLayout payLayout", RelativeLayout.class, "wxpayLayout alipayLayout"},
            {"mpg_dialog_real_name_confirm", TextView.class, "tvRealNameConfirm tvRealNameCancel"},
            {"mpg_dialog_real_name_success", TextView.class, "tvRealNameConfirm"},
    };

    @Test
    public void everyPopupLayoutInflatesWithTheViewsItsClassLooksUp() {
        for (Object[] layout : LAYOUTS) {
            View root = ResourceHelper.inflateLayout(activity, (String) layout[0]);
            // i steps by two over the class/ids pairs. A row with an even length would read past
            // its end and throw.
            for (int i = 1; i < layout.length; i += 2) {
                for (String id : ((String) layout[i + 1]).split(" ")) {
                    View view = root.findViewById(ResourceHelper.getId(activity, id));
                    // The message joins layout and id, so a failure names the view that is missing
                    // or of the wrong type.
                    assertNotNull(layout[0] + " " + id, view);
                    assertTrue(layout[0] + " " + id, ((Class<?>) layout[i]).isInstance(view));
                }
            }
        }
        // Each of the gift list's three sections must have a TextView as its first child. The
        // layout is inflated afresh for each section.
        for (String section : new String[]{"receivedLayout", "availableLayout", "lockedLayout"}) {
            ViewGroup group = ResourceHelper.inflateLayout(activity, "mpg_view_gift_list")
                    .findViewById(ResourceHelper.getId(activity, section));
            assertTrue(group.getChildAt(0) instanceof TextView);
        }
        for (String drawable : new String[]{"mpg_btn_big_round_rect_gray", "mpg_selector_btn_big_round_rect_orange",
                "mpg_selector_btn_round_rect_green", "mpg_selector_btn_round_rect_blue", "mpg_shape_round_rect_selected",
                "mpg_shape_round_rect_unselected", "mpg_icon_wxpay_white", "mpg_icon_alipay_white",
                "mpg_icon_selected", "mpg_icon_unselected"}) {
            // Each listed name must resolve to a non-null drawable.
            assertNotNull(drawable, ResourceHelper.getDrawable(activity, drawable));
        }
    }

    @Test
    public void theThreeActivitiesStartAndShowTheirViews() {
        // Built with no intent. Clicking start with both fields empty gives the no-input toast, so
        // an empty name is reported apart from a short one.
        MpgRealNameActivity realName = Robolectric.buildActivity(MpgRealNameActivity.class).setup().get();
        // Ids are looked up through the base game activity and then searched in the other
        // activity's views.
        assertTrue(realName.findViewById(ResourceHelper.getId(activity, "ibBack")) instanceof ImageButton);
        assertTrue(realName.findViewById(ResourceHelper.getId(activity, "etIdentifyNumber")) instanceof EditText);
        realName.findViewById(ResourceHelper.getId(activity, "tvStartIdentifyCertification")).performClick();
        assertEquals(string("mpg_error_name_no_input"), toast());

        // Only a title extra is given. The title view shows it, and the WebView is present even
        // without a url extra.
        Intent intent = new Intent(activity, MpgWebActivity.class).putExtra("extra_string_title", "T");
        MpgWebActivity web = Robolectric.buildActivity(MpgWebActivity.class, intent).setup().get();
        assertEquals("T", ((TextView) web.findViewById(ResourceHelper.getId(activity, "tvTitle"))).getText().toString());
        assertTrue(web.findViewById(ResourceHelper.getId(activity, "wvWebView")) instanceof WebView);

        // With no extras, the dialog activity shows the visitor tips text and a visible quit
        // button.
        MpgDialogActivity dialog = Robolectric.buildActivity(MpgDialogActivity.class).setup().get();
        assertEquals(string("mpg_dialog_visitor_tips"),
                ((TextView) dialog.findViewById(ResourceHelper.getId(activity, "contentTv"))).getText().toString());
        assertTrue(dialog.findViewById(ResourceHelper.getId(activity, "quitBtn")).isShown());
    }
}
