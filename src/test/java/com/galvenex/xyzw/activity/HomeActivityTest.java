package com.galvenex.xyzw.activity;

import static com.galvenex.xyzw.network.BackendTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.StandIns;
import com.galvenex.xyzw.utils.custom.gridpager.GridPagerView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen: its five tabs, its grid cells, and back (another tab goes home; on home a first press warns,
 * a second closes).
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
    public void homeTab_listsComeFromTheBackend() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridPagerView topServices = home.findViewById(R.id.gp_top);
        RecyclerView themeServices = home.findViewById(R.id.rv_serve_area);
        await(() -> topServices.getAdapter() != null && themeServices.getAdapter() != null);

        assertTrue(topServices.getAdapter().getCount() > 0);
        assertTrue(themeServices.getAdapter().getItemCount() > 0);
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
