package com.selvetro.openbank.opensdk.common.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvetro.openbank.opensdk.common.ui.custom.InputFilterMinMax;
import com.selvetro.openbank.opensdk.polymerizepay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The bank SDK's screens: its web page with toolbar, its two-button dialog, and its amount filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BankUiTest {

    private BaseWebActivity openWeb() {
        Intent intent = new Intent().putExtra(BaseWebActivity.BUNDLE_URL, "http://127.0.0.1:9/cashier.html")
                .putExtra(BaseWebActivity.BUNDLE_TITLE, "收银台");
        return Robolectric.buildActivity(BaseWebActivity.class, intent).setup().get();
    }

    @Test
    public void webPageLoadsItsUrlUnderItsTitleAndBackCloses() {
        BaseWebActivity activity = openWeb();
        assertEquals("收银台", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        WebView web = activity.findViewById(R.id.web_container);
        assertEquals("http://127.0.0.1:9/cashier.html", shadowOf(web).getLastLoadedUrl());
        activity.findViewById(R.id.toolbar_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singleButtonDialogCallsBackAndCloses() {
        BaseWebActivity activity = openWeb();
        final int[] clicks = new int[2];
        CommonCustomDialog dialog = new CommonCustomDialog(activity).setTitle("支付结果").setMessage("订单未支付")
                .setSingle(true).setOnClickBottomListener(new CommonCustomDialog.OnClickBottomListener() {
                    @Override
                    public void onNegativeClick() {
                        clicks[0]++;
                    }

                    @Override
                    public void onPositiveClick() {
                        clicks[1]++;
                    }
                });
        dialog.show();
        assertEquals("订单未支付", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.negtive).getVisibility());
        dialog.findViewById(R.id.positive).performClick();
        assertEquals(0, clicks[0]);
        assertEquals(1, clicks[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void amountFilterKeepsValuesInRange() {
        InputFilterMinMax filter = new InputFilterMinMax("100", "1");
        SpannableStringBuilder dest = new SpannableStringBuilder("5");
        assertNull(filter.filter("0", 0, 1, dest, 1, 1));
        assertEquals("", filter.filter("00", 0, 2, dest, 1, 1).toString());
        assertEquals("", filter.filter("", 0, 0, dest, 0, 1).toString());
    }

    @Test
    public void amountFilterLetsAnAmountAboveTheMinimumBeTyped() {
        InputFilterMinMax filter = new InputFilterMinMax("10", "1000");
        assertNull(filter.filter("5", 0, 1, new SpannableStringBuilder(""), 0, 0));
        assertNull(filter.filter("0", 0, 1, new SpannableStringBuilder("5"), 1, 1));
    }
}
