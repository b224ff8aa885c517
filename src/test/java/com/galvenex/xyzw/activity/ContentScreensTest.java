package com.galvenex.xyzw.activity;

import static com.galvenex.xyzw.activity.AccountScreensTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.StandIns;
import com.galvenex.xyzw.share.ShareActivity;
import com.zalvelix.common.spinner.NiceSpinner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Content screens against the backend stand-in: search with its kept history, the weather page and
 * the share sheet's result codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /** Runs what the screens posted (ButterKnife re-enables clicks by a post), so the next test starts clean. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The clickable view that shows text, or null. */
    private static View clickableWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) return v;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void search_hotWordsResultsAndKeptHistory() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView hot = search.findViewById(R.id.hot_search);
        await(() -> count(hot) == 3);
        assertEquals(3, count(hot));

        EditText box = search.findViewById(R.id.searchbar_edit);
        box.setText("社保");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        RecyclerView results = search.findViewById(R.id.current_search);
        await(() -> results.getVisibility() == View.VISIBLE && count(results) > 0);
        assertTrue(count(results) > 0);

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView history = again.findViewById(R.id.history_search);
        await(() -> count(history) > 0);
        assertEquals(1, count(history));
    }

    @Test
    public void weather_showsTheStationsCurrentWeather() throws Exception {
        WeatherDetailsActivity weather = Robolectric.buildActivity(WeatherDetailsActivity.class).setup().get();
        NiceSpinner stations = weather.findViewById(R.id.sp_weather);
        assertEquals("襄阳市区", stations.getText().toString());

        TextView temp = weather.findViewById(R.id.tv_temp);
        await(() -> temp.getText().length() > 0);
        assertEquals("12", temp.getText().toString());
    }

    @Test
    public void share_addToDesktopAnswersWithStatus400() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("shareJson", "{\"shareType\":\"2,3\",\"shareInfo_title\":\"t\"}");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = share.getWindow().getDecorView();
        assertNotNull(clickableWithText(root, share.getString(R.string.collect)));
        clickableWithText(root, share.getString(R.string.add_to_desktop)).performClick();

        ShadowActivity shadow = shadowOf(share);
        assertEquals(300, shadow.getResultCode());
        assertEquals(400, shadow.getResultIntent().getIntExtra("statusCode", 0));
    }
}
