/*
 * Supplies a search screen with three observable lists: previously entered search terms read from
 * the local SQLite table "user", popular search terms fetched from the network, and search results
 * fetched for a given input. Each list lives in a lazily created MutableLiveData, and every
 * result, success or failure, is delivered through postValue, with null meaning the load failed.
 * Network calls share one pattern: build the request through NetWorkService, apply RxSchedulers,
 * register the subscription with addDisposable, and hand the JSON reply to a parse method that
 * checks the response code before posting. queryAndInsert adds a term to the history table only
 * when it is not already stored, and loadHistoryData later reads those rows back in reversed
 * order.
 */
package com.galvenex.xyzw.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.base.BaseViewModel;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.responseModel.SearchResposeModel;
import com.galvenex.xyzw.network.rpc.model.CommonResponseModel;
import com.galvenex.xyzw.network.rpc.model.SearchRequestModel;
import com.galvenex.xyzw.network.rpc.model.SearchRespose;
import com.galvenex.xyzw.network.rpc.request.SearchinfoPostReq;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchViewModel extends BaseViewModel {
    /**
     * The three LiveData fields stay null until their getter first runs; every read and post goes
     * through those getters so a target always exists.
     */
    private MutableLiveData<List<String>> hotData;
    private MutableLiveData<List<String>> historyData;
    private MutableLiveData<List<SearchResposeModel>> searchData;
    /**
     * Holds the most recent input passed to loadSearchData; it is null until the first search
     * starts.
     */
    private String inputString = null;

    public MutableLiveData<List<String>> getHistoryData() {
        if (historyData == null) {
            historyData = new MutableLiveData<>();
        }
        return historyData;
    }

    /**
     * postValue can be called from any thread and delivers to observers on the main thread; if
     * several posts happen before delivery, only the last value is seen.
     */
    public void postHistoryData(List<String> data) {
        getHistoryData().postValue(data);
    }

    public MutableLiveData<List<String>> getHotData() {
        if (hotData == null) {
            hotData = new MutableLiveData<>();
        }
        return hotData;
    }

    public void postHotData(List<String> data) {
        getHotData().postValue(data);
    }

    public String getInputString() {
        return inputString;
    }

    public MutableLiveData<List<SearchResposeModel>> getSearchData() {
        if (searchData == null) {
            searchData = new MutableLiveData<>();
        }
        return searchData;
    }

    public void postSearchData(List<SearchResposeModel> data) {
        getSearchData().postValue(data);
    }

    /**
     * 加载历史记录
     */
    public void loadHistoryData(SQLiteDatabase db) {
        try {
            // The query has no selection and no ORDER BY, so it returns every stored name in
            // whatever order SQLite yields.
            Cursor cursor = db.query("user",
                    new String[]{"name"},
                    null,
                    null
                    , null
                    , null
                    , null);
            List<String> data = new ArrayList<>();
            while (cursor.moveToNext()) {
                data.add(cursor.getString(cursor.getColumnIndex("name")));
            }
            cursor.close();
            // Reverses the order the cursor yielded, so when rows come back in insertion order the
            // most recently stored term is listed first.
            Collections.reverse(data);
            postHistoryData(data);
        } catch (Exception e) {
            AppLogger.logError("loadHistory Exception", e);
            // Any failure, including an unopenable table, posts null instead of an empty list, so
            // observers must treat null as an error.
            postHistoryData(null);

        }
    }

    private void parseHotData(JSONObject object) {
        try {
            if (object == null) {
                AppLogger.debug("网络请求 hotSearch object is null ");
                postHotData(null);
                return;
            }

            CommonResponseModel temp = JSON.parseObject(object.toJSONString(), CommonResponseModel.class);
            if (temp == null) {
                AppLogger.error("网络请求 hotSearch is null");
                postHotData(null);
                return;
            }
            // Only a respCode equal to "00000000", ignoring case, counts as success; a null code
            // falls through to the error branch and shows respMsg.
            if (temp.respCode != null && temp.respCode.equalsIgnoreCase("00000000")) {
                String respData = temp.respData;
                // If respData does not parse to an array, parseArray yields null and the ArrayList
                // copy throws, which the catch below turns into a toast and a null post.
                List<HotSearchMode> list = new ArrayList<>(JSON.parseArray(respData, HotSearchMode.class));
                List<String> hotData = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Items whose name is null or empty are skipped, so the posted list can be
                    // shorter than the server array and can be empty.
                    if (!TextUtils.isEmpty(list.get(i).getItemName())) {
                        hotData.add(list.get(i).getItemName());
                    }
                }
                postHotData(hotData);
            } else {
                ToastUtils2.showLong(temp.respMsg);
                postHotData(null);
            }
        } catch (Exception e) {
            AppLogger.errorPair("hotSearch Exception",e.toString());
            ToastUtils2.showLong("加载热门搜索失败");
            postHotData(null);
        }
    }

    private void parseSearchData(JSONObject object) {
        try {
            if (object == null) {
                AppLogger.debug("网络请求 loadHistoryData object is null ");
                postSearchData(null);
                return;
            }

            SearchRespose temp = JSON.parseObject(object.toJSONString(), SearchRespose.class);
            if (temp == null) {
                AppLogger.error("网络请求 searchInfo is null");
                postSearchData(null);
                return;
            }
            if (temp.respCode != null && temp.respCode.equalsIgnoreCase("00000000")) {
                // The server's result list is posted as is, so an absent respData on a success
                // code reaches observers as null, the same as a failure.
                postSearchData(temp.respData);
            } else {
                ToastUtils2.showLong(temp.respMsg);
                postSearchData(null);
            }
        } catch (Exception e) {
            ToastUtils2.showLong("加载失败");
            AppLogger.logError("loadHistoryData Exception ", e);
            postSearchData(null);
        }
    }

    public void queryAndInsert(SQLiteDatabase db, String string) {
        try {
            Cursor cursor = db.query("user",
                    new String[]{"name"},
                    "name = ?",
                    new String[]{string}
                    , null
                    , null
                    , null);
            ContentValues values = new ContentValues();
            values.put("name", string);
            // Inserts only when no row already has this name; for example, storing "abc" twice
            // leaves one "abc" row, because the second query returns a count of 1.
            if (cursor.getCount() == 0) {
                long index = db.insert("user", null, values);

                AppLogger.debugPair("历史记录数据库",
                        String.format("插入数据name=%s,index=%s", string, index));

            }
            cursor.close();

        } catch (Exception e) {
            AppLogger.logError("loadHistory Exception", e);
            // Any database error lands here; the term is then not stored and nothing is posted to
            // observers.
            AppLogger.debugPair("历史记录数据库",  "数据库中已存在 " + string);
        }
    }

    public void loadHotData() {
        // Each call starts a new request, and nothing cancels an earlier one, so overlapping calls
        // can post their results in either order.
        NetWorkService.ServiceFactory.create()
                .hotSearchPost()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the Disposable with the base class lets the subscription be
                        // tied to this view model's lifetime instead of being left running.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        parseHotData(jsonObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logError("loadHotData onError ", e);
                        ToastUtils2.showLong("加载热门搜索失败");
                        // A transport error posts null just like a parse failure, so observers see
                        // one failure signal whatever the cause.
                        postHotData(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void loadSearchData(String inputString) {
        AppLogger.debug("loadHistoryData start ");
        // Stored before the request is sent, so getInputString reports this input even while the
        // response is still pending or after it fails.
        this.inputString = inputString;
        SearchinfoPostReq req = new SearchinfoPostReq();
        // The request body is built from the raw input; an empty or null input is passed on
        // unchanged to SearchRequestModel.
        req._requestBody = new SearchRequestModel(inputString);
        NetWorkService.ServiceFactory
                .create()
                .searchInfo(req._requestBody)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        parseSearchData(jsonObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logError("loadHistoryData onError ", e);
                        ToastUtils2.showLong("加载失败");
                        postSearchData(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
