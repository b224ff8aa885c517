package com.galvenex.xyzw.activity;

import static com.galvenex.xyzw.network.BackendTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.StandIns;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.utils.custom.gridpager.GridPagerView;
import com.galvenex.xyzw.widget.AdImageDialog;
import com.obvalin.teatalk.application.RCSAppContext;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen: its five tabs, its grid cells, and back (another tab goes home; on home a first press warns,
 * a second closes); at its start, the update dialog, the ad popup and the new services.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /** Runs what the screens posted (ButterKnife re-enables clicks by a post), so the next test starts clean. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A back key press and release through the window, as the device delivers them. */
    private static boolean back(HomeActivity home) {
        boolean handled = home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return handled;
    }

    @Test
    public void tabs_switchPages_andBackFromATabGoesHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pages = home.findViewById(R.id.vp_tab_widget);
        assertEquals(5, pages.getAdapter().getCount());

        home.findViewById(R.id.ll_menu_mine).performClick();
        assertEquals(4, pages.getCurrentItem());
        assertTrue(home.findViewById(R.id.ll_menu_mine).isActivated());
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.iv_menu_code).performClick();
        assertEquals(2, pages.getCurrentItem());

        assertTrue(back(home));
        assertEquals(0, pages.getCurrentItem());
        assertTrue(home.findViewById(R.id.ll_menu_home_page).isActivated());
        assertFalse(home.isFinishing());
    }

    /** How many home screens the IM SDK's unread-count notice reaches (each logs it). */
    private static long unreadNoticeReceivers() {
        int before = ShadowLog.getLogs().size();
        RCSAppContext.getInstance().getBroadcast().send("NOTIFY_SESSION_UNREAD_COUNT_CHANGE", 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogs().stream().skip(before).filter(l -> l.msg.contains("UNREAD_COUNT_CHANGE unreadCount")).count();
    }

    @Test
    public void closedHome_noLongerReceivesTheImSdksNotices() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        long open = unreadNoticeReceivers();

        home.pause().stop().destroy();

        assertEquals(open - 1, unreadNoticeReceivers());
    }

    @Test
    public void backOnHome_firstWarns_secondCloses() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertTrue(back(home));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次返回键退出i襄阳", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void desktopScanShortcut_opensTheScanTab() {
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("deskTop_id", "ymt_gjk");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shortcut).setup().get();

        assertEquals(2, ((ViewPager) home.findViewById(R.id.vp_tab_widget)).getCurrentItem());
    }

    @Test
    public void homeTab_listsComeFromTheBackend() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridPagerView topServices = home.findViewById(R.id.gp_top);
        RecyclerView themeServices = home.findViewById(R.id.rv_serve_area);
        await(() -> topServices.getAdapter() != null && themeServices.getAdapter() != null);

        assertTrue(topServices.getAdapter().getCount() > 0);
        assertTrue(themeServices.getAdapter().getItemCount() > 0);
    }

    @Test
    public void homeStart_updateDialogLinksToThisMachine() throws Exception {
        GalveNexZhengWuConstant.CHECKUPDATE = false;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof AUNoticeDialog);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent view = shadowOf(home).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(view.getAction())) view = shadowOf(home).getNextStartedActivity();
        assertEquals("127.0.0.1", view.getData().getHost());
    }

    @Test
    public void homeStart_showsTheAdPopupAndTheNewServicesIntros() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AdImageDialog));

        ((ViewPager) home.findViewById(R.id.vp_common)).setCurrentItem(1);
        RecyclerView newServes = home.findViewById(R.id.rv_new_serve);
        await(() -> newServes.getAdapter() != null && newServes.getAdapter().getItemCount() > 0);
        newServes.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        newServes.layout(0, 0, 320, 2000);
        View row = newServes.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) row.findViewById(R.id.tv_serve_title)).getText().toString();
        String intro = ((TextView) row.findViewById(R.id.tv_serve_details)).getText().toString();
        assertTrue(intro.length() > 0);
        assertFalse(intro, intro.equals(name));
    }

    /** A finger's tap on the middle of a view, sent through its window as down and up. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toolbar_scanAndBellShowAPicture_aTapOnTheBellOpensTheNotices() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(((ImageView) home.findViewById(R.id.iv_scan)).getDrawable());
        View bell = home.findViewById(R.id.rl_msg);
        assertNotNull(bell.getBackground());
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the start's permission request
        }

        tap(bell);
        assertEquals(H5Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridCells_aTapOnTheirNameOpensTheirPage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridPagerView topServices = home.findViewById(R.id.gp_top);
        await(() -> topServices.findViewById(R.id.service_name) != null);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the start's permission request
        }

        // the first top service, 社保查询, is an H5 page of the service's own link
        tap(topServices.findViewById(R.id.service_name));
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("u").endsWith("/sga/sgah5/social/index.html#/query"));

        // the first Mine cell, 个人信息, asks a logged-out user to log in
        home.findViewById(R.id.ll_menu_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(home.findViewById(R.id.recyclerview_grid).findViewById(R.id.tv_icon_title));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
