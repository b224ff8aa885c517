package com.galvenex.xyzw.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The home ad shows only inside its validity period; a missing or unreadable bound hides it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeViewModelTest {

    private static String day(int offsetDays) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
    }

    private static ItemTreeModel.ItemInfosBean ad(String begin, String end) {
        ItemTreeModel.ItemInfosBean item = new ItemTreeModel.ItemInfosBean();
        item.setValidBegin(begin);
        item.setValidEnd(end);
        return item;
    }

    @Test
    public void showAdDialog_onlyWithinAReadablePeriod() {
        HomeViewModel model = new HomeViewModel();
        assertTrue(model.showAdDialog(ad(day(-2), day(2))));
        assertFalse(model.showAdDialog(ad(day(-4), day(-2))));
        assertFalse(model.showAdDialog(ad(day(-2), null)));
        assertFalse(model.showAdDialog(ad("2024", day(2))));
    }
}
