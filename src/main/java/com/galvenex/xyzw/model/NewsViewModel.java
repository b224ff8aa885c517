/*
 * Drives four news screens: the column list, the articles under a column, the home hot items and a
 * single knowledge item. Each load method first reads an encrypted cache file and posts what it
 * finds to a lazily created LiveData. It then sends a network request on the io scheduler and
 * handles the result on the main thread. On success it posts fresh data and rewrites the cache
 * through saveLastTime as a {time, data} object. Observers can therefore receive two values per
 * load, the cached one and then the network one. Some failure paths post null, which replaces the
 * cached value.
 */
package com.galvenex.xyzw.model;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.base.BaseViewModel;
import com.galvenex.xyzw.network.ApiObserver;
import com.galvenex.xyzw.network.ResultCallback;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.EncryptedConfigFile;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsViewModel extends BaseViewModel {
    /**
     * Each LiveData starts null and is created on first use by its getter. Code that touches the
     * field directly must call the getter first.
     */
    private MutableLiveData<List<NewsCategoryModel>> columnData;
    private MutableLiveData<List<NewsTxtModel>> txtData;
    private MutableLiveData<List<ItemTreeModel.ItemInfosBean>> hotData;
    private MutableLiveData<ItemTreeModel.ItemInfosBean> knowData;
    private int defaultIconRes;
    /**
     * Holds the flag passed to the most recent postTxtData call. It is one shared value, not one
     * per posted list, so observers read it through getFlag() alongside the article list.
     */
    private int flag;

    private String newsColumn = "newsColumn";
    /**
     * A prefix; the column id is appended to it. For example, id "12" gives the cache file name
     * "newsTxtData_12", so each column has its own cache.
     */
    private String newsTxtData = "newsTxtData_";
    private String newsHotData = "newsHotData";
    private String knowDataFile = "knowDataFile";

    /*
     * 获取 新闻资讯 栏目列表
     */
    public void loadColumnData() {
        // Posts the cached list at once so the screen has data before the request returns. The
        // network result then replaces it.
        List<NewsCategoryModel> nmList = getColumnCache();
        if (nmList != null) {
            postColumnData(nmList);
        }
        Map<String, String> params = new HashMap<>();
        // A parentId of "0" asks for the top-level columns.
        params.put("parentId", "0");
        NetWorkService.ServiceFactory.create().findByParentId(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JSONObject response) {
                        // A null response posts null, which clears any cached list the observer
                        // already shows.
                        if (response == null) {
                            postColumnData(null);
                            return;
                        }
                        try {
                            AppLogger.debugPair("loadColumnData onNext", response.toJSONString());
                            // Only respCode "0000" counts as success. Any other code, including a
                            // missing one, posts null.
                            if (TextUtils.equals(response.getString("respCode"), "0000")) {
                                AppLogger.debug("loadColumnData respCode");
                                // If dataList is missing, getJSONArray returns null and the
                                // toJSONString call throws. The catch below then posts null.
                                List<NewsCategoryModel> nmList = JSON.parseArray(response.getJSONArray("dataList").toJSONString(), NewsCategoryModel.class);
                                AppLogger.debug("loadColumnData parse success");
                                // Only a non-empty list is posted and cached. An empty list posts
                                // null and leaves the previous cache file untouched.
                                if (nmList != null && !nmList.isEmpty()) {
                                    postColumnData(nmList);
                                    saveLastTime(JSON.toJSONString(nmList), newsColumn);
                                } else {
                                    postColumnData(null);
                                }
                            } else {
                                postColumnData(null);
                            }
                        } catch (Exception e) {
                            AppLogger.logError("loadColumnData Exception", e);
                            postColumnData(null);
                        }
                    }

                    /**
                     *  获取 新闻资讯 栏目列表出错
                     * @param e 出错原因
                     */
                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logError("loadColumnData onError", e);
                        postColumnData(null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Returns null when the file is missing, its content does not parse or the data entry is
     * absent; every exception is caught here.
     */
    public List<NewsCategoryModel> getColumnCache() {
        EncryptedConfigFile confFile = new EncryptedConfigFile(newsColumn);
        String saveStr = confFile.read();
        List<NewsCategoryModel> nmList = null;
        try {
            JSONObject jsonObject = JSON.parseObject(saveStr);
            AppLogger.debug("getColumnCache");
            // The null check comes after parseObject, so a missing file still reaches this point;
            // any failure from the null content falls to the catch.
            if (saveStr != null) {
                AppLogger.debug("getColumnCache 读取存储文件");
                // saveLastTime stores the list as a JSON string under "data". getString returns
                // that text, which is parsed to an array, re-serialized and then bound to
                // NewsCategoryModel.
                nmList = JSON.parseArray(JSON.parseArray(jsonObject.getString("data")).toJSONString(), NewsCategoryModel.class);
            }
        } catch (Exception e) {
            AppLogger.error("getColumnCache 读取存储文件 失败" + e.toString());
        }
        return nmList;
    }

    public void postColumnData(List<NewsCategoryModel> columnData) {
        getColumnData().postValue(columnData);
    }

    /**
     * Lazily creates the LiveData so observers and posts share one instance whichever comes first.
     */
    public MutableLiveData<List<NewsCategoryModel>> getColumnData() {
        if (columnData == null) {
            columnData = new MutableLiveData<>();
        }
        return columnData;
    }

    /*
     * 获取 新闻资讯 各栏目下列表
     */
    public void loadNewsTxtData(int flag, String id) {
        // Reads and writes the column's own cache file under the same name.
        String fileName = newsTxtData + id;
        List<NewsTxtModel> nmList = getTxtCache(fileName);
        if (nmList != null) {
            // The cached list is posted under the caller's flag, just as the network result will
            // be.
            postTxtData(flag, nmList);
        }
        Map<String, String> params = new HashMap<>();
        params.put("parentId", id);
        params.put("columnCode", "");
        // Asks for page 1 with a page size of 3. columnCode is sent empty and parentId selects the
        // column.
        params.put("currentPage", "1");
        params.put("pageSize", "3");
        NetWorkService.ServiceFactory.create().queryNewsList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JSONObject response) {
                        if (response == null) {
                            postTxtData(flag, null);
                            return;
                        }
                        try {
                            AppLogger.debugPair("loadNewsTxtData onNext", response.toJSONString());
                            if (TextUtils.equals(response.getString("respCode"), "0000")) {
                                AppLogger.debug("loadNewsTxtData respCode");
                                JSONArray dataList = response.getJSONArray("dataList");
                                // Unlike the column list, an empty array is posted and cached as
                                // it is, so an empty response overwrites earlier cached articles.
                                List<NewsTxtModel> nmList = JSON.parseArray(dataList.toJSONString(), NewsTxtModel.class);
                                AppLogger.debug("loadNewsTxtData parse success");
                                postTxtData(flag, nmList);
                                // The raw server array is cached rather than the bound models.
                                // getTxtCache therefore binds from the same JSON keys as a fresh
                                // response.
                                saveLastTime(dataList.toJSONString(), fileName);
                            } else {
                                postTxtData(flag, null);
                            }
                        } catch (Exception e) {
                            AppLogger.logError("loadNewsTxtData Exception", e);
                            postTxtData(flag, null);
                        }
                    }

                    /**
                     *  获取 新闻资讯 各栏目下列表出错
                     * @param e 出错原因
                     */
                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logError("loadNewsTxtData onError", e);
                        postTxtData(flag, null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public List<NewsTxtModel> getTxtCache(String fileName) {
        EncryptedConfigFile confFile = new EncryptedConfigFile(fileName);
        String saveStr = confFile.read();
        List<NewsTxtModel> nmList = null;
        try {
            JSONObject jsonObject = JSON.parseObject(saveStr);
            AppLogger.debug("getTxtCache");
            if (saveStr != null) {
                AppLogger.debug("getTxtCache 读取存储文件");
                nmList = JSON.parseArray(JSON.parseArray(jsonObject.getString("data")).toJSONString(), NewsTxtModel.class);
            }
        } catch (Exception e) {
            AppLogger.error("getTxtCache 读取存储文件 失败" + e.toString());
        }
        return nmList;
    }

    /**
     * Calls getTxtData first because it writes the txtData field directly, which would be null
     * before first use. flag is set before the value is queued.
     */
    public void postTxtData(int flag, List<NewsTxtModel> txtData) {
        getTxtData();
        this.flag = flag;
        this.txtData.postValue(txtData);
    }

    public MutableLiveData<List<NewsTxtModel>> getTxtData() {
        if (txtData == null) {
            txtData = new MutableLiveData<>();
        }
        return txtData;
    }

    public void setNewsColumnDefaultRes(String title) {
        // A null title throws NullPointerException, because a Java switch on a String does not
        // accept null. Titles other than the four listed fall back to the plain default shape.
        switch (title) {
            case "新闻资讯":
                defaultIconRes = R.mipmap.news_column_0;
                break;
            case "抗疫专区":
                defaultIconRes = R.mipmap.news_column_1;
                break;
            case "党风政风":
                defaultIconRes = R.mipmap.news_column_2;
                break;
            case "招聘专区":
                defaultIconRes = R.mipmap.news_column_3;
                break;
            default:
                defaultIconRes = R.drawable.shape_default;
        }
    }

    public int getDefaultIconRes() {
        return defaultIconRes;
    }

    public int getFlag() {
        return flag;
    }

    /*
     * 获取 首页 热点列表，最多保留两条
     */
    public void loadNewsHot() {
        // The hot list has its own cache read and network fetch, both split out so the fetch can
        // be called separately.
        List<ItemTreeModel.ItemInfosBean> nmList = getHomeHotCache(newsHotData);
        if (nmList != null) {
            postHotData(nmList);
        }
        getNewsHotData();
    }

    private void getNewsHotData() {
        // Uses the ApiObserver and ResultCallback pair, which reports through onFailure and
        // onSuccess instead of raw onNext and onError.
        NetWorkService.ServiceFactory.create().getTypeItems("15")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<List<ItemTreeModel.ItemInfosBean>>(new ResultCallback<List<ItemTreeModel.ItemInfosBean>>() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        // On failure it only logs, so a cached list already posted stays on
                        // screen.
                        AppLogger.logError("HomeNewsHot onFailure", throwable);
                    }

                    @Override
                    public void onSuccess(List<ItemTreeModel.ItemInfosBean> object) {
                        // A null or empty result is ignored, which keeps both the cached file and
                        // the posted value as they were.
                        if (object != null && !object.isEmpty()) {
                            try {
                                AppLogger.debugPair("HomeNewsHot onSuccess object", JSON.toJSONString(object));
                                if (object.size() > 2) {
                                    // Keeps at most the first two items; for example, five items
                                    // become items 0 and 1. The cache then holds only those two.
                                    object = object.subList(0, 2);
                                }
                                saveLastTime(JSON.toJSONString(object), newsHotData);
                                postHotData(object);
                            } catch (Exception e) {
                                AppLogger.logError("HomeNewsHot onSuccess Exception", e);
                            }
                        }
                    }
                }));
    }

    public void postHotData(List<ItemTreeModel.ItemInfosBean> hotData) {
        getHotData();
        this.hotData.postValue(hotData);
    }

    public MutableLiveData<List<ItemTreeModel.ItemInfosBean>> getHotData() {
        if (hotData == null) {
            hotData = new MutableLiveData<>();
        }
        return hotData;
    }

    /**
     * Works like getColumnCache but takes the file name as a parameter and binds ItemInfosBean
     * elements.
     */
    public List<ItemTreeModel.ItemInfosBean> getHomeHotCache(String fileName) {
        EncryptedConfigFile confFile = new EncryptedConfigFile(fileName);
        String saveStr = confFile.read();
        List<ItemTreeModel.ItemInfosBean> nmList = null;
        try {
            JSONObject jsonObject = JSON.parseObject(saveStr);
            AppLogger.debug("HomeNewsHot");
            if (saveStr != null) {
                AppLogger.debug("HomeNewsHot 读取存储文件");
                nmList = JSON.parseArray(JSON.parseArray(jsonObject.getString("data")).toJSONString(), ItemTreeModel.ItemInfosBean.class);
            }
        } catch (Exception e) {
            AppLogger.error("HomeNewsHot 读取存储文件 失败" + e.toString());
        }
        return nmList;
    }

    /*
     * 获取 常识 数据
     */
    public void loadKnow(String id) {
        // Must run before the knowData field is used below. Otherwise the first call would
        // dereference a null field.
        getKnowData();
        ItemTreeModel.ItemInfosBean knowDataCache = getKnowDataCache();
        if (knowDataCache != null) {
            knowData.postValue(knowDataCache);
        }
        NetWorkService.ServiceFactory.create().getItem(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<ItemTreeModel.ItemInfosBean>(new ResultCallback<ItemTreeModel.ItemInfosBean>() {

                    /**
                     * 获取 常识 数据失败
                     * @param throwable 失败原因
                     */
                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLogger.logError("loadKnow onFailure", throwable);
                        // Unlike the hot list, a failure here posts null and clears any cached
                        // item already shown.
                        knowData.postValue(null);
                    }

                    /**
                     * 获取 常识 数据成功
                     * @param object ItemInfosBean
                     */
                    @Override
                    public void onSuccess(ItemTreeModel.ItemInfosBean object) {
                        try {
                            // A null result is not cached but is still posted. The old cache file
                            // therefore survives while observers receive null.
                            if (object != null) {
                                AppLogger.debugPair("loadKnow onSuccess object", JSON.toJSONString(object));
                                saveLastTime(JSON.toJSONString(object), knowDataFile);
                            }
                            knowData.postValue(object);
                        } catch (Exception e) {
                            AppLogger.logError("loadKnow Exception", e);
                            knowData.postValue(null);
                        }
                    }
                }));
    }

    /**
     * The knowledge item is cached as a single object, not an array, so it is read back with
     * parseObject. Any read or parse failure returns null.
     */
    public ItemTreeModel.ItemInfosBean getKnowDataCache() {
        EncryptedConfigFile confFile = new EncryptedConfigFile(knowDataFile);
        String saveStr = confFile.read();
        ItemTreeModel.ItemInfosBean bean = null;
        try {
            JSONObject jsonObject = JSON.parseObject(saveStr);
            AppLogger.debug("getKnowDataCache");
            if (saveStr != null) {
                AppLogger.debug("getKnowDataCache 读取存储文件");
                bean = JSON.parseObject(jsonObject.getString("data"), ItemTreeModel.ItemInfosBean.class);
                AppLogger.debugPair("getKnowDataCache 读取存储文件", JSON.toJSONString(bean));
            }
        } catch (Exception e) {
            AppLogger.error("getKnowDataCache 读取存储文件 失败" + e.toString());
        }
        return bean;
    }

    public MutableLiveData<ItemTreeModel.ItemInfosBean> getKnowData() {
        if (knowData == null) {
            knowData = new MutableLiveData<>();
        }
        return knowData;
    }

    /**
     * Caches data under fileName as {time, data}, the shape the cache readers parse.
     */
    private void saveLastTime(String data, String fileName) {
        JSONObject saveObj = new JSONObject();
        // Stores the write time in milliseconds next to the data.
        saveObj.put("time", System.currentTimeMillis());
        saveObj.put("data", data);
        // Overwrites any earlier content of that file.
        new EncryptedConfigFile(fileName).write(saveObj.toJSONString());
    }

}
