/*
 * Fetches city data from the server and keeps it locally through one shared instance.
 * fetchAllCities merges the grouped city lists in the response, adds a pinyin spelling to each
 * city and saves them through CityDbManager. fetchHotCities writes the raw hot-city JSON into an
 * EncryptedConfigFile, and getCachedHotCities later parses it. Hot cities are therefore available
 * only after a fetch has succeeded and been stored. Both fetches report through FileDownloader
 * callbacks and only log failures.
 */
package com.galvenex.xyzw.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.network.service.FileDownloader;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.zalvelix.common.citypicker.model.City;
import com.zalvelix.common.citypicker.model.HotCity;
import com.zalvelix.common.database.CityDbManager;
import com.zalvelix.common.utils.GsonUtils2;
import com.zalvelix.common.utils.PinyinUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class CityRepository {
    /**
     * Name of the encrypted cache entry. fetchHotCities writes and getCachedHotCities reads under
     * this same key, so changing it leaves earlier cached data unread.
     */
    private String hotCityKey="HotCityList";

    /**
     * Returns the instance created when InstanceHolder is first loaded; JVM class initialization
     * makes that happen once.
     */
    public static CityRepository getInstance(){
        return InstanceHolder.instance;
    }

    public List<HotCity> getCachedHotCities(){
        // Starts as an empty list, so a missing, empty or unparsable cache returns empty instead
        // of failing.
        List<HotCity> hotCityList=new ArrayList<>();
        String cachedJson=new EncryptedConfigFile(hotCityKey).read();
        if (!TextUtils.isEmpty(cachedJson)) {
            try{
                // The cache holds the server's result string as written, so parsing into HotCity
                // objects happens here on every read.
                hotCityList= GsonUtils2.fromJson(cachedJson,new TypeToken<List<HotCity>>(){}.getType());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return hotCityList;
    }

    public void fetchAllCities(){
        NetWorkService netWorkService = NetWorkService.ServiceFactory.create();
        Call<ResponseBody> call = netWorkService.getCityListWithAlpha(ApiUrls.cityApiUrl + "getCitylistWithAlpha", "");
        FileDownloader.getInstance().executeJsonRequest(call, new FileDownloader.JsonResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                String status = response.getString("status");
                if (TextUtils.equals(status, GalveNexZhengWuConstant.HTTP_STATUS_SUCCESS)) {
                    JSONObject jsonObject = response.getJSONObject("result");
                    // Each value under result is itself a list of cities; the keys are ignored and
                    // all groups are merged into one list.
                    Set<Map.Entry<String, Object>> entrySet = jsonObject.entrySet();
                    List<City> cities=new ArrayList<>();
                    for (Map.Entry<String, Object> entry : entrySet) {
                        // The value is turned back into JSON text with toString so Gson can parse
                        // it into City objects; null lists and null entries are skipped.
                        List<City> cityList = GsonUtils2.fromJson(entry.getValue().toString(), new TypeToken<List<City>>() {
                        }.getType());
                        if (cityList==null)continue;
                        for (City city:cityList){
                            if (city==null)continue;
                            city.setPinyin(PinyinUtils2.toPinyin(city.getName()));
                            cities.add(city);
                        }
                    }
                   // Runs even when no cities were collected, passing an empty list. Exceptions
                   // thrown in this callback are not caught here, unlike in fetchHotCities.
                   CityDbManager.getInstance().saveAll(cities);
                }else {
                    AppLogger.debugPair("网络请求城市列表失败",response.getString("result"));
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                AppLogger.debug(errorMsg);
            }

            @Override
            public void onError(Exception e) {
                AppLogger.logError(e.getMessage(),e);
            }
        });
    }

    public void fetchHotCities(){
        NetWorkService netWorkService = NetWorkService.ServiceFactory.create();
        Call<ResponseBody> call = netWorkService.getHotCity(ApiUrls.cityApiUrl + "getHotCity", "");
        FileDownloader.getInstance().executeJsonRequest(call, new FileDownloader.JsonResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                try{
                    String status = response.getString("status");
                    if (TextUtils.equals(status, GalveNexZhengWuConstant.HTTP_STATUS_SUCCESS)) {
                        // Stores the result field as raw text without checking it, so a malformed
                        // value is only detected when getCachedHotCities parses it.
                        new EncryptedConfigFile(hotCityKey).write( response.getString("result"));
                    }else {
                        AppLogger.debugPair("网络请求热门城市失败",response.getString("result"));
                    }
                }catch (Exception e){
                    AppLogger.debug(e.getMessage());
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                AppLogger.debug(errorMsg);
            }

            @Override
            public void onError(Exception e) {
                AppLogger.logError(e.getMessage(),e);
            }
        });
    }

    private static class InstanceHolder {
        private static CityRepository instance=new CityRepository();
    }

    private CityRepository() {

    }
}
