package com.galvenex.xyzw.activity;

import static com.galvenex.xyzw.network.BackendTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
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
import com.galvenex.xyzw.fragment.CityPickerBuilder;
import com.galvenex.xyzw.share.ShareActivity;
import com.zalvelix.common.citypicker.adapter.CityPickerListener;
import com.zalvelix.common.citypicker.model.City;
import com.zalvelix.common.database.CityDbManager;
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
 * its alerts, the share sheet's result codes and the city picker.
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
        box.setText("查询");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        RecyclerView results = search.findViewById(R.id.current_search);
        await(() -> results.getVisibility() == View.VISIBLE && count(results) > 0);
        results.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 320, 2000);
        for (int i = 0; i < count(results); i++) {
            View row = results.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(((TextView) row.findViewById(R.id.hot_text)).getText().toString().contains("查询"));
            assertTrue(row.hasOnClickListeners());
        }

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView history = again.findViewById(R.id.history_search);
        await(() -> count(history) > 0);
        assertEquals(1, count(history));
    }

    @Test
    public void search_quickTypingSearchesAndKeepsOnlyTheLatestText() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.searchbar_edit);
        box.setText("护照");
        box.setText("护照办理");
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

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
    public void weather_aDayWrittenWithoutLeadingZerosShowsItsDate() {
        assertEquals("05月03日", new com.galvenex.xyzw.model.WeatherDetailsViewModel().getFriendTime("2024-5-3"));
    }

    @Test
    public void weatherAlerts_openTheTappedAlert() throws Exception {
        WeatherAlertActivity alerts = Robolectric.buildActivity(WeatherAlertActivity.class).setup().get();
        RecyclerView list = alerts.findViewById(R.id.rv_alert);
        await(() -> count(list) > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        String title = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_alert_title)).getText().toString();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_weather_alert).performClick();

        Intent next = shadowOf(alerts).getNextStartedActivity();
        assertEquals(WeatherAlertDetailsActivity.class.getName(), next.getComponent().getClassName());
        WeatherAlertDetailsActivity details = Robolectric.buildActivity(WeatherAlertDetailsActivity.class, next).setup().get();
        assertEquals(title, ((TextView) details.findViewById(R.id.tv_alert_title)).getText().toString());
        assertTrue(title.length() > 0);
        assertTrue(((TextView) details.findViewById(R.id.tv_alert_details)).getText().toString().contains("12月16日 06:00"));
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

    @Test
    public void share_aPayloadWithoutItsTypeSharesToWeChat() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("shareJson", "{\"shareInfo_title\":\"t\"}");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        clickableWithText(share.getWindow().getDecorView(), share.getString(R.string.wechat)).performClick();

        assertEquals(300, shadowOf(share).getResultCode());
    }

    @Test
    public void cityPicker_searchesTheCitiesFromTheBackend() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final City[] picked = new City[1];
        CityPickerBuilder.create(home).setOnPickListener(new CityPickerListener() {
            @Override
            public void onSelected(City city) {
                picked[0] = city;
            }

            @Override
            public void onSelectedAt(int position, City city) {
                picked[0] = city;
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onLocate() {
            }
        }).show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ((DialogFragment) home.getFragmentManager().findFragmentByTag("CityPicker")).getDialog();
        RecyclerView cities = picker.findViewById(R.id.cp_city_recyclerview);
        await(() -> CityDbManager.getInstance().loadAll().size() == 5 && cities.getAdapter() != null);
        EditText box = picker.findViewById(R.id.cp_search_box);

        box.setText("zzz");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.cp_empty_view).getVisibility());

        box.setText("xiang");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(cities));
        cities.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        cities.layout(0, 0, 320, 480);
        cities.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("襄阳", picked[0].getName());
    }

    @Test
    public void testScreen_authResultButtonOpensTheAuthResultPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainButton5).performClick();
        assertEquals(AuthTwoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
