package com.galvenex.xyzw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.StandIns;
import com.galvenex.xyzw.utils.EncryptedConfigFile;
import com.zalvelix.common.guide.convenientbanner.ConvenientBanner;
import com.zalvelix.common.utils.SpUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start of the app: the privacy dialog, the countdown, the guide on first launch and the home
 * screen after it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /** Runs what the screens posted (ButterKnife re-enables clicks by a post), so the next test starts clean. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog privacyDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertNotNull(dialog.findViewById(R.id.privacy_yes));
        return dialog;
    }

    @Test
    public void firstLaunch_agreeIsRemembered_countdownOpensTheGuide() {
        SpUtils.getInstance().putBoolean("privacyDialogShowed", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        privacyDialog().findViewById(R.id.privacy_yes).performClick();
        assertTrue(SpUtils.getInstance().getBoolean("privacyDialogShowed", false));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disagree_closesTheApp() {
        SpUtils.getInstance().putBoolean("privacyDialogShowed", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        privacyDialog().findViewById(R.id.privacy_no).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void guideSeen_skipOpensHomeWithTheDeepLink() {
        SpUtils.getInstance().putBoolean("privacyDialogShowed", true);
        new EncryptedConfigFile("SplashActivity").write("2");
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("ixy://open?url=https://127.0.0.1/page"));
        launch.putExtra("deskTop_id", "desk1");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();

        controller.get().findViewById(R.id.sp_jump_btn).performClick();

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://127.0.0.1/page", next.getStringExtra("url"));
        assertEquals("desk1", next.getStringExtra("deskTop_id"));
    }

    /** Scrolls the guide to a page and lays it out; the page's view. */
    private static View showPage(ConvenientBanner<?> banner, RecyclerView pages, int position) {
        banner.setCurrentItem(position);
        pages.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 320, 480);
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void guide_lastPageOpensHomeAndMarksTheGuideSeen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ConvenientBanner<?> banner = guide.findViewById(R.id.convenientBanner);
        RecyclerView pages = (RecyclerView) banner.getChildAt(0);
        assertEquals(3, pages.getAdapter().getItemCount());

        showPage(banner, pages, 0).performClick();
        assertNull(shadowOf(guide).getNextStartedActivity());

        showPage(banner, pages, 2).performClick();

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", new EncryptedConfigFile("SplashActivity").read());
    }
}
