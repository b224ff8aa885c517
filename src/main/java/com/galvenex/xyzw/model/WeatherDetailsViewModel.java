/*
 * Fetches weather data for a location, prepares it for display and publishes it to observers
 * through LiveData. Each network request method builds a request body, runs the call on the IO
 * scheduler through NetWorkService, and sends every outcome (success, callback failure or stream
 * error) to one matching parse method. That parse method adds icons, readable times or text, then
 * posts the result, or posts null. The four network parse methods share reqCount, so callers reset
 * it with init before a round and poll isLoadFinished to learn when all four have reported. The
 * static tables map sky-condition codes, alert names and a fixed list of locations to strings and
 * drawable ids.
 */
package com.galvenex.xyzw.model;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.base.BaseViewModel;
import com.galvenex.xyzw.network.ResultCallback;
import com.galvenex.xyzw.network.responseModel.WeatherResultConsumer;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.zalvelix.common.utils.StringUtils2;
import com.zalvelix.common.utils.DateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherDetailsViewModel extends BaseViewModel {

    /**
     * Hourly forecast list, filled in by weatherHoursDataParse; null is posted whenever the
     * request or parsing fails.
     */
    private MutableLiveData<List<WeatherFinalModel>> weatherHours = new MutableLiveData<>();
    /**
     * Current conditions from reqWeather, after weatherParse has resolved the wind direction,
     * icon, background and combined sky text.
     */
    private MutableLiveData<WeatherResRowsModel> weathers = new MutableLiveData<>();
    /**
     * Daily forecast list, sorted by WeatherComparator after each entry gets its icon and friendly
     * date.
     */
    private MutableLiveData<List<WeatherFinalModel>> weatherDays = new MutableLiveData<>();
    /**
     * Life-index payload built locally by reqWeatherLifeIndex; it is set synchronously and never
     * counted in reqCount.
     */
    private MutableLiveData<JSONObject> weatherLifeIndexs = new MutableLiveData<>();
    /**
     * Active weather alerts; null stands both for a failed request and for an empty alert list.
     */
    private MutableLiveData<List<WeatherAlert>> weatherWarn = new MutableLiveData<>();

    /**
     * Maps a sky-condition code to Chinese description text; weatherParse joins two of these, so
     * current "1" and next "7" give "多云转小雨". Its 21 keys match those of mapWeatherBg and
     * mapWeatherIcon, so a code found in one table is found in all three.
     */
    private static final Map<String, String> mapWeatherValue = new HashMap<String, String>();

    static {
        mapWeatherValue.put("0", "晴");
        mapWeatherValue.put("1", "多云");
        mapWeatherValue.put("2", "阴");
        mapWeatherValue.put("18", "雾");
        mapWeatherValue.put("53", "霾");
        mapWeatherValue.put("7", "小雨");
        mapWeatherValue.put("8", "中雨");
        mapWeatherValue.put("9", "大雨");
        mapWeatherValue.put("10", "暴雨");
        mapWeatherValue.put("11", "大暴雨");
        mapWeatherValue.put("6", "雨夹雪");
        mapWeatherValue.put("14", "小雪");
        mapWeatherValue.put("15", "中雪");
        mapWeatherValue.put("16", "大雪");
        mapWeatherValue.put("17", "暴雪");
        mapWeatherValue.put("19", "冻雨");
        mapWeatherValue.put("4", "雷阵雨");
        mapWeatherValue.put("5", "雷阵雨并伴有冰雹");
        mapWeatherValue.put("20", "沙尘暴");
        mapWeatherValue.put("30", "扬沙或浮尘");
        mapWeatherValue.put("31", "强沙城暴");
    }

    /**
     * Maps a sky-condition code to a full background drawable; weatherParse uses only the current
     * condition for it, and an unknown code yields null.
     */
    public static final Map<String, Integer> mapWeatherBg = new HashMap<>();

    static {
        mapWeatherBg.put("0", R.mipmap.weather_bg_0);
        mapWeatherBg.put("1", R.mipmap.weather_bg_1);
        mapWeatherBg.put("2", R.mipmap.weather_bg_2);
        mapWeatherBg.put("18", R.mipmap.weather_bg_18);
        mapWeatherBg.put("53", R.mipmap.weather_bg_53);
        mapWeatherBg.put("7", R.mipmap.weather_bg_7);
        mapWeatherBg.put("8", R.mipmap.weather_bg_8);
        mapWeatherBg.put("9", R.mipmap.weather_bg_9);
        mapWeatherBg.put("10", R.mipmap.weather_bg_10);
        mapWeatherBg.put("11", R.mipmap.weather_bg_11);
        mapWeatherBg.put("6", R.mipmap.weather_bg_6);
        mapWeatherBg.put("14", R.mipmap.weather_bg_14);
        mapWeatherBg.put("15", R.mipmap.weather_bg_15);
        mapWeatherBg.put("16", R.mipmap.weather_bg_16);
        mapWeatherBg.put("17", R.mipmap.weather_bg_17);
        mapWeatherBg.put("19", R.mipmap.weather_bg_19);
        mapWeatherBg.put("4", R.mipmap.weather_bg_4);
        mapWeatherBg.put("5", R.mipmap.weather_bg_5);
        mapWeatherBg.put("20", R.mipmap.weather_bg_20);
        mapWeatherBg.put("30", R.mipmap.weather_bg_30);
        mapWeatherBg.put("31", R.mipmap.weather_bg_31);
    }

    /**
     * Maps a sky-condition code to an icon drawable, used for current, hourly and daily entries;
     * codes outside the 21 keys return null.
     */
    public static final Map<String, Integer> mapWeatherIcon = new HashMap<>();

    static {
        mapWeatherIcon.put("0", R.mipmap.weather_0);
        mapWeatherIcon.put("1", R.mipmap.weather_1);
        mapWeatherIcon.put("2", R.mipmap.weather_2);
        mapWeatherIcon.put("18", R.mipmap.weather_18);
        mapWeatherIcon.put("53", R.mipmap.weather_53);
        mapWeatherIcon.put("7", R.mipmap.weather_7);
        mapWeatherIcon.put("8", R.mipmap.weather_8);
        mapWeatherIcon.put("9", R.mipmap.weather_9);
        mapWeatherIcon.put("10", R.mipmap.weather_10);
        mapWeatherIcon.put("11", R.mipmap.weather_11);
        mapWeatherIcon.put("6", R.mipmap.weather_6);
        mapWeatherIcon.put("14", R.mipmap.weather_14);
        mapWeatherIcon.put("15", R.mipmap.weather_15);
        mapWeatherIcon.put("16", R.mipmap.weather_16);
        mapWeatherIcon.put("17", R.mipmap.weather_17);
        mapWeatherIcon.put("19", R.mipmap.weather_19);
        mapWeatherIcon.put("4", R.mipmap.weather_4);
        mapWeatherIcon.put("5", R.mipmap.weather_5);
        mapWeatherIcon.put("20", R.mipmap.weather_20);
        mapWeatherIcon.put("30", R.mipmap.weather_30);
        mapWeatherIcon.put("31", R.mipmap.weather_31);
    }

    /**
     * Keyed by alert type followed by level colour, so "暴雨橙色" picks w_rain_storm_3; blue, yellow,
     * orange and red map to suffixes 1 to 4. Some combinations, such as "霾红色" or "高温蓝色", have no
     * entry, and a lookup for them returns null.
     */
    public static final Map<String, Integer> mapWeatherAlertIcon = new HashMap<>();

    static {
        mapWeatherAlertIcon.put("寒潮蓝色", R.mipmap.w_cold_wave_1);
        mapWeatherAlertIcon.put("寒潮黄色", R.mipmap.w_cold_wave_2);
        mapWeatherAlertIcon.put("寒潮橙色", R.mipmap.w_cold_wave_3);
        mapWeatherAlertIcon.put("寒潮红色", R.mipmap.w_cold_wave_4);
        mapWeatherAlertIcon.put("干旱蓝色", R.mipmap.w_drought_1);
        mapWeatherAlertIcon.put("干旱黄色", R.mipmap.w_drought_2);
        mapWeatherAlertIcon.put("干旱橙色", R.mipmap.w_drought_3);
        mapWeatherAlertIcon.put("干旱红色", R.mipmap.w_drought_4);
        mapWeatherAlertIcon.put("霜冻蓝色", R.mipmap.w_frost_1);
        mapWeatherAlertIcon.put("霜冻黄色", R.mipmap.w_frost_2);
        mapWeatherAlertIcon.put("霜冻橙色", R.mipmap.w_frost_3);
        mapWeatherAlertIcon.put("霜冻红色", R.mipmap.w_frost_4);
        mapWeatherAlertIcon.put("大风蓝色", R.mipmap.w_gale_1);
        mapWeatherAlertIcon.put("大风黄色", R.mipmap.w_gale_2);
        mapWeatherAlertIcon.put("大风橙色", R.mipmap.w_gale_3);
        mapWeatherAlertIcon.put("大风红色", R.mipmap.w_gale_4);
        mapWeatherAlertIcon.put("冰雹蓝色", R.mipmap.w_hail_1);
        mapWeatherAlertIcon.put("冰雹黄色", R.mipmap.w_hail_2);
        mapWeatherAlertIcon.put("冰雹橙色", R.mipmap.w_hail_3);
        mapWeatherAlertIcon.put("冰雹红色", R.mipmap.w_hail_4);
        mapWeatherAlertIcon.put("霾蓝色", R.mipmap.w_haze_1);
        mapWeatherAlertIcon.put("霾黄色", R.mipmap.w_haze_2);
        mapWeatherAlertIcon.put("霾橙色", R.mipmap.w_haze_3);
        mapWeatherAlertIcon.put("高温黄色", R.mipmap.w_heat_wave_2);
        mapWeatherAlertIcon.put("高温橙色", R.mipmap.w_heat_wave_3);
        mapWeatherAlertIcon.put("高温红色", R.mipmap.w_heat_wave_4);
        mapWeatherAlertIcon.put("大雾蓝色", R.mipmap.w_heavy_fog_1);
        mapWeatherAlertIcon.put("大雾黄色", R.mipmap.w_heavy_fog_2);
        mapWeatherAlertIcon.put("大雾橙色", R.mipmap.w_heavy_fog_3);
        mapWeatherAlertIcon.put("大雾红色", R.mipmap.w_heavy_fog_4);
        mapWeatherAlertIcon.put("雷电黄色", R.mipmap.w_lightning_2);
        mapWeatherAlertIcon.put("雷电橙色", R.mipmap.w_lightning_3);
        mapWeatherAlertIcon.put("雷电红色", R.mipmap.w_lightning_4);
        mapWeatherAlertIcon.put("暴雨蓝色", R.mipmap.w_rain_storm_1);
        mapWeatherAlertIcon.put("暴雨黄色", R.mipmap.w_rain_storm_2);
        mapWeatherAlertIcon.put("暴雨橙色", R.mipmap.w_rain_storm_3);
        mapWeatherAlertIcon.put("暴雨红色", R.mipmap.w_rain_storm_4);
        mapWeatherAlertIcon.put("道路结冰蓝色", R.mipmap.w_road_icing_1);
        mapWeatherAlertIcon.put("道路结冰黄色", R.mipmap.w_road_icing_2);
        mapWeatherAlertIcon.put("道路结冰橙色", R.mipmap.w_road_icing_3);
        mapWeatherAlertIcon.put("道路结冰红色", R.mipmap.w_road_icing_4);
        mapWeatherAlertIcon.put("沙尘暴蓝色", R.mipmap.w_sand_storm_1);
        mapWeatherAlertIcon.put("沙尘暴黄色", R.mipmap.w_sand_storm_2);
        mapWeatherAlertIcon.put("沙尘暴橙色", R.mipmap.w_sand_storm_3);
        mapWeatherAlertIcon.put("沙尘暴红色", R.mipmap.w_sand_storm_4);
        mapWeatherAlertIcon.put("暴雪蓝色", R.mipmap.w_snow_storm_1);
        mapWeatherAlertIcon.put("暴雪黄色", R.mipmap.w_snow_storm_2);
        mapWeatherAlertIcon.put("暴雪橙色", R.mipmap.w_snow_storm_3);
        mapWeatherAlertIcon.put("暴雪红色", R.mipmap.w_snow_storm_4);
        mapWeatherAlertIcon.put("台风蓝色", R.mipmap.w_typhoon_1);
        mapWeatherAlertIcon.put("台风黄色", R.mipmap.w_typhoon_2);
        mapWeatherAlertIcon.put("台风橙色", R.mipmap.w_typhoon_3);
        mapWeatherAlertIcon.put("台风红色", R.mipmap.w_typhoon_4);
    }

    /**
     * Fixed public list of locations; the request methods copy each entry's station number,
     * longitude and latitude into WeatherRequestModel.
     */
    public static final List<WeatherCityModel> cityModels = new ArrayList<>();

    static {
        cityModels.add(new WeatherCityModel("襄阳市区", "112.07", "32", "57278"));
        cityModels.add(new WeatherCityModel("老河口", "111.7", "32.37", "57265"));
        cityModels.add(new WeatherCityModel("谷城", "111.62", "32.27", "57268"));
        cityModels.add(new WeatherCityModel("保康", "111.27", "31.88", "57361"));
        cityModels.add(new WeatherCityModel("南漳", "111.87", "31.75", "57363"));
        cityModels.add(new WeatherCityModel("宜城", "112.22", "31.73", "57370"));
        cityModels.add(new WeatherCityModel("枣阳", "112.77", "32.15", "57279"));
    }

    /**
     * Turns a numeric wind code into Chinese text: 0 to 15 step clockwise round the compass, from
     * north (0) through east (4), south (8) and west (12), and 16 means calm. A value outside 0 to
     * 16 falls through the switch and returns "". A non-numeric or null string also returns "",
     * after its parse exception is logged.
     */
    private String getWindDirection(String direction) {
        //风向编码
        String windDirection = "";
        try {
            switch (Integer.parseInt(direction)) {
                case 0: {
                    windDirection = "北";
                    break;
                }
                case 1: {
                    windDirection = "东北偏北";
                    break;
                }
                case 2: {
                    windDirection = "东北";
                    break;
                }
                case 3: {
                    windDirection = "东北偏东";
                    break;
                }
                case 4: {
                    windDirection = "东";
                    break;
                }
                case 5: {
                    windDirection = "东南偏东";
                    break;
                }
                case 6: {
                    windDirection = "东南";
                    break;
                }
                case 7: {
                    windDirection = "东南偏南";
                    break;
                }
                case 8: {
                    windDirection = "南";
                    break;
                }
                case 9: {
                    windDirection = "西南偏南";
                    break;
                }
                case 10: {
                    windDirection = "西南";
                    break;
                }
                case 11: {
                    windDirection = "西南偏西";
                    break;
                }
                case 12: {
                    windDirection = "西";
                    break;
                }
                case 13: {
                    windDirection = "西北偏西";
                    break;
                }
                case 14: {
                    windDirection = "西北";
                    break;
                }
                case 15: {
                    windDirection = "西北偏北";
                    break;
                }
                case 16:
                    windDirection = "静风";
                    break;
            }
        } catch (Exception e) {
            AppLogger.logErrorWithCause("风向计算失败", e);
        }
        return windDirection;
    }

    /**
     * Counts how many of the days, hours, warning and current-weather parse methods have run since
     * init; failures and null results count too.
     */
    private int reqCount = 0;

    /**
     * Resets the completion counter. Call it before starting a new round of the four requests;
     * otherwise completions from the earlier round push the count past 4, and isLoadFinished never
     * becomes true for the new round.
     */
    public void init() {
        reqCount = 0;
    }

    /**
     * True only when exactly four parse calls have run, which takes reqWeatherDays,
     * reqWeatherHours, reqWeatherWarn and reqWeather once each. reqWeatherLifeIndex does not
     * count, and a fifth completion makes this false again.
     */
    public boolean isLoadFinished() {
        return reqCount == 4;
    }

    /**
     * Requests the daily forecast for the given location, with start and end dates taken from
     * DateUtils.formatDateDaysAfter at offsets -1 and 2.
     */
    public void reqWeatherDays(WeatherCityModel weatherCityModel) {
        // A null location still goes through the parser, so the counter advances, observers
        // receive null and isLoadFinished stays reachable.
        if (weatherCityModel == null) {
            weatherDaysDataParse(null);
            return;
        }
        WeatherRequestModel reqModel = new WeatherRequestModel();
        reqModel.setArea_code(weatherCityModel.getStationNum());
        reqModel.setArea_lon(weatherCityModel.getLongitude());
        reqModel.setArea_lat(weatherCityModel.getLatitude());
        reqModel.setDay_start(DateUtils.formatDateDaysAfter(-1));
        reqModel.setDay_end(DateUtils.formatDateDaysAfter(2));
        // subscribeOn moves the call to the IO scheduler and observeOn delivers results on the
        // Android main thread; the subscription is handed to addDisposable from BaseViewModel.
        addDisposable(NetWorkService.ServiceFactory.create().daysWeatherReport(reqModel).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new WeatherResultConsumer(new ResultCallback<List<WeatherFinalModel>>() {
                    // WeatherResultConsumer passes parsed payloads to onSuccess and reported
                    // errors to onFailure; either way exactly one parse call follows.
                    @Override
                    public void onSuccess(List<WeatherFinalModel> response) {
                        weatherDaysDataParse(response);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLogger.logErrorWithCause("reqWeatherDays Throwable", throwable);
                        weatherDaysDataParse(null);
                    }
                }), new Consumer<Throwable>() {
            // Stream errors that bypass the result consumer land here and are also turned into a
            // null result, so this path counts toward isLoadFinished as well.
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLogger.errorPair("reqWeatherDays accept throwable", throwable.getMessage());
                throwable.printStackTrace();
                weatherDaysDataParse(null);
            }
        }));
    }

    /**
     * Adds an icon and a friendly date to each daily entry, then sorts and posts the list. The
     * counter goes up first, so failures and nulls count as completions.
     */
    private void weatherDaysDataParse(List<WeatherFinalModel> response) {
        try {
            reqCount++;
            if (response == null) {
                weatherDays.postValue(null);
                return;
            }
            AppLogger.debug("reqWeatherDays onSuccess");
            // Null entries are skipped and stay in the list. A non-null entry with a null sky
            // condition throws here, and the catch below then posts null for the whole list.
            for (int i = 0; i < response.size(); i++) {
                WeatherFinalModel weatherFinalModel = response.get(i);
                if (weatherFinalModel != null) {
                    String skyCondition = weatherFinalModel.getSky_condition();
                    // Codes that carry a '.' are cut there by StringUtils2.substringBefore, so
                    // they can match the integer-style keys of mapWeatherIcon.
                    if (skyCondition.contains(".")) {
                        skyCondition = StringUtils2.substringBefore(weatherFinalModel.getSky_condition(), ".");
                    }
                    if (!TextUtils.isEmpty(skyCondition)) {
                        // An unknown code leaves the entry's existing icon untouched rather than
                        // setting it to null.
                        if (mapWeatherIcon.get(skyCondition) != null) {
                            weatherFinalModel.setIcon(mapWeatherIcon.get(skyCondition));
                        }
                    }
                    // getTime is read as yyyy-MM-dd here, the input pattern getFriendTime passes
                    // on.
                    weatherFinalModel.setFriendTime(getFriendTime(weatherFinalModel.getTime()));
                }
            }
            // Sorting happens after each entry is updated and reorders the response list in place,
            // so the posted list is the same object the parse method received.
            Collections.sort(response, new WeatherFinalModel.WeatherComparator());
            weatherDays.postValue(response);
        } catch (Exception e) {
            AppLogger.logErrorWithCause("reqWeatherDays onSuccess Exception", e);
            e.printStackTrace();
            weatherDays.postValue(null);
        }
    }

    /**
     * Hands the time, its input pattern yyyy-MM-dd and a "MM月dd日" output format to
     * DateUtils.describeRelativeDay. A new SimpleDateFormat on each call keeps formatter instances
     * out of shared state.
     */
    public String getFriendTime(String time) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        return DateUtils.describeRelativeDay(time, "yyyy-MM-dd", simpleDateFormat);
    }

    /**
     * Requests hourly data for the location, stamped with DateUtils.nowDateTime as the current
     * time.
     */
    public void reqWeatherHours(WeatherCityModel weatherCityModel) {
        if (weatherCityModel == null) {
            weatherHoursDataParse(null);
            return;
        }
        WeatherRequestModel reqModel = new WeatherRequestModel();
        reqModel.setArea_code(weatherCityModel.getStationNum());
        reqModel.setArea_lon(weatherCityModel.getLongitude());
        reqModel.setArea_lat(weatherCityModel.getLatitude());
        reqModel.setTime_now(DateUtils.nowDateTime());
        addDisposable(NetWorkService.ServiceFactory.create().hoursWeatherReport(reqModel).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new WeatherResultConsumer(new ResultCallback<List<WeatherFinalModel>>() {
                    @Override
                    public void onSuccess(List<WeatherFinalModel> response) {
                        weatherHoursDataParse(response);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLogger.logErrorWithCause("reqWeather Throwable", throwable);
                        weatherHoursDataParse(null);
                    }
                }), new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLogger.errorPair("reqWeatherHours accept throwable", throwable.getMessage());
                throwable.printStackTrace();
                weatherHoursDataParse(null);
            }
        }));
    }

    /**
     * Rewrites each hourly entry's time from an hour number to a Chinese label for the part of the
     * day, sets its icon, then posts the list unsorted in the order received.
     */
    private void weatherHoursDataParse(List<WeatherFinalModel> response) {
        try {
            reqCount++;
            if (response == null) {
                weatherHours.postValue(null);
                return;
            }
            AppLogger.debug("reqWeatherHours finish");
            for (int i = 0; i < response.size(); i++) {
                WeatherFinalModel weatherFinalModel = response.get(i);
                if (weatherFinalModel != null) {
                    try {
                        // The hour is bucketed this way: 19 and later become 晚上 with 12
                        // subtracted; 13 to 18 become 下午 with 12 subtracted; 7 to 12 become 上午
                        // unchanged; anything lower becomes 凌晨 unchanged. For example "20" becomes
                        // "晚上8时", "15" becomes "下午3时" and "12" becomes "上午12时".
                        final int time = Integer.parseInt(weatherFinalModel.getTime());
                        if (time > 18) {
                            weatherFinalModel.setTime(String.format("晚上%s时", time - 12));
                        } else if (time > 12) {
                            weatherFinalModel.setTime(String.format("下午%s时", time - 12));
                        } else if (time > 6) {
                            weatherFinalModel.setTime(String.format("上午%s时", time));
                        } else {
                            weatherFinalModel.setTime(String.format("凌晨%s时", time));
                        }
                    } catch (Exception e) {
                        // A non-numeric time keeps its original text and is only logged at debug
                        // level, so one bad hour does not drop the list.
                        AppLogger.debugPair("reqWeatherHours parse time", e.getMessage());
                    }
                    // Same code trimming and icon rule as the daily parser; a null sky condition
                    // here also sends the whole list to the outer catch.
                    String skyCondition = weatherFinalModel.getSky_condition();
                    if (skyCondition.contains(".")) {
                        skyCondition = StringUtils2.substringBefore(weatherFinalModel.getSky_condition(), ".");
                    }
                    if (!TextUtils.isEmpty(skyCondition)) {
                        if (mapWeatherIcon.get(skyCondition) != null) {
                            weatherFinalModel.setIcon(mapWeatherIcon.get(skyCondition));
                        }
                    }
                }
            }
            weatherHours.postValue(response);
        } catch (Exception e) {
            AppLogger.logErrorWithCause("reqWeatherHours onSuccess Exception", e);
            e.printStackTrace();
            weatherHours.postValue(null);
        }
    }

    /**
     * Builds twelve identical entries under "data" without any request. setValue is synchronous,
     * and LiveData requires that call to be made on the main thread.
     */
    public void reqWeatherLifeIndex() {
        final JSONObject data = new JSONObject();
        final JSONArray array = new JSONArray();
        for (int i = 0; i < 12; i++) {
            final JSONObject object = new JSONObject();
            object.put("lifeIndex", "穿衣指数：大衣");
            array.add(object);
        }
        data.put("data", array);
        weatherLifeIndexs.setValue(data);
    }

    /**
     * The alert request carries no location: the body is {"data":{"time":now}}, with now taken
     * from DateUtils.nowDateTime.
     */
    public void reqWeatherWarn() {
        final JSONObject data = new JSONObject();
        final JSONObject json = new JSONObject();
        json.put("time", DateUtils.nowDateTime());
        data.put("data", json);
        addDisposable(NetWorkService.ServiceFactory.create().weatherAlertReport(data).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new WeatherResultConsumer(new ResultCallback<JSONArray>() {
                    @Override
                    public void onSuccess(JSONArray response) {
                        weatherWarnParse(response);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLogger.logErrorWithCause("reqWeatherWarn Throwable", throwable);
                        weatherWarnParse(null);
                    }
                }), new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLogger.errorPair("reqWeatherWarn accept throwable", throwable.getMessage());
                throwable.printStackTrace();
                weatherWarnParse(null);
            }
        }));
    }

    /**
     * Converts the alert array to WeatherAlert objects with fastjson and posts them. A null
     * response, an empty array or an empty parsed list each post null.
     */
    private void weatherWarnParse(JSONArray response) {
        // Incremented before the null check and outside the try, so every path through this method
        // counts exactly once.
        reqCount++;
        if (response == null) {
            weatherWarn.postValue(null);
            return;
        }
        try {
            AppLogger.debugPair("reqWeatherWarn onSuccess", response.toJSONString());
            if (response.isEmpty()) {
                weatherWarn.postValue(null);
                return;
            }
            // The JSONArray is serialised back to text and re-parsed so that each element is typed
            // as WeatherAlert; a parse error is caught below and posts null.
            final List<WeatherAlert> weatherAlerts = JSON.parseArray(response.toJSONString(), WeatherAlert.class);
            if (weatherAlerts == null || weatherAlerts.isEmpty()) {
                weatherWarn.postValue(null);
                return;
            }
            weatherWarn.postValue(weatherAlerts);
        } catch (Exception e) {
            AppLogger.debugPair("reqWeatherWarn onSuccess Exception", e.getMessage());
            weatherWarn.postValue(null);
        }
    }

    /**
     * The getters return the MutableLiveData itself, so callers can both observe it and set values
     * on it.
     */
    public MutableLiveData<List<WeatherFinalModel>> getWeatherHours() {
        return weatherHours;
    }

    public MutableLiveData<List<WeatherFinalModel>> getWeatherDays() {
        return weatherDays;
    }

    public MutableLiveData<JSONObject> getWeatherLifeIndexs() {
        return weatherLifeIndexs;
    }

    public MutableLiveData<WeatherResRowsModel> getWeathers() {
        return weathers;
    }

    public MutableLiveData<List<WeatherAlert>> getWeatherWarn() {
        return weatherWarn;
    }

    /**
     * Requests current conditions for the location at the current time; a null location posts null
     * through weatherParse, as in the other request methods.
     */
    public void reqWeather(WeatherCityModel weatherCityModel) {
        if (weatherCityModel == null) {
            weatherParse(null);
            return;
        }
        WeatherRequestModel reqModel = new WeatherRequestModel();
        reqModel.setArea_code(weatherCityModel.getStationNum());
        reqModel.setArea_lon(weatherCityModel.getLongitude());
        reqModel.setArea_lat(weatherCityModel.getLatitude());
        reqModel.setTime_now(DateUtils.nowDateTime());
        addDisposable(NetWorkService.ServiceFactory.create().currentWeatherReport(reqModel).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new WeatherResultConsumer(new ResultCallback<WeatherResRowsModel>() {
                    @Override
                    public void onSuccess(WeatherResRowsModel response) {
                        weatherParse(response);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLogger.logErrorWithCause("reqWeather Throwable", throwable);
                        weatherParse(null);
                    }
                }), new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLogger.errorPair("reqWeather accept throwable", throwable.getMessage());
                throwable.printStackTrace();
                weatherParse(null);
            }
        }));
    }

    /**
     * Resolves the wind direction text and trims the current and next sky codes. It then sets the
     * icon and background from the current code and builds the combined description into
     * sky_condition before posting.
     */
    private void weatherParse(WeatherResRowsModel response) {
        try {
            reqCount++;
            AppLogger.debug("reqWeather onSuccess");
            if (response != null) {
                // getWindDirection returns "" for unknown codes, so the field is overwritten even
                // when no text is found.
                response.setWind_direction(getWindDirection(response.getWind_direction()));
                String skyCondition;
                final StringBuilder builder = new StringBuilder();

                // A null sky_current or sky_next throws on contains, and the catch then posts null
                // even though a response arrived.
                skyCondition = response.getSky_current();
                if (skyCondition.contains(".")) {
                    skyCondition = StringUtils2.substringBefore(response.getSky_current(), ".");
                }
                if (!TextUtils.isEmpty(skyCondition)) {
                    response.setSky_current(skyCondition);
                    // Unlike the list parsers, the icon and background are set even when the code
                    // is missing from the maps, which leaves them null.
                    response.setIcon(mapWeatherIcon.get(skyCondition));
                    response.setBg(mapWeatherBg.get(skyCondition));
                    if (!TextUtils.isEmpty(mapWeatherValue.get(skyCondition))) {
                        builder.append(mapWeatherValue.get(skyCondition));
                    }
                }
                // Keeps the trimmed current code so the next code is appended only when it
                // differs: current "2" with next "2" gives just "阴", while next "8" gives "阴转中雨".
                final String skyCurrent = skyCondition;
                skyCondition = response.getSky_next();
                if (skyCondition.contains(".")) {
                    skyCondition = StringUtils2.substringBefore(response.getSky_next(), ".");
                }
                // "转" is added only when the next code has text in mapWeatherValue; an unknown
                // current code with a known, different next code gives a description that starts
                // with "转".
                if (!TextUtils.isEmpty(skyCondition)) {
                    if (!TextUtils.isEmpty(mapWeatherValue.get(skyCondition))) {
                        if (!TextUtils.equals(skyCurrent, skyCondition)) {
                            builder.append("转");
                            builder.append(mapWeatherValue.get(skyCondition));
                        }
                    }
                    response.setSky_next(skyCondition);
                }
                // The built description replaces the raw sky_condition field; when neither code is
                // known it is the empty string.
                response.setSky_condition(builder.toString());
            }
            // Posts null when reached for a null location or a failed request.
            weathers.postValue(response);
        } catch (Exception e) {
            AppLogger.logErrorWithCause("reqWeather onSuccess Exception", e);
            e.printStackTrace();
            weathers.postValue(null);
        }
    }
}
