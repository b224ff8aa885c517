/*
 * Holds the home screen's state and the data it displays. It keeps fixed title-to-icon maps,
 * hard-coded entry lists, and lazily created LiveData fields that background work fills. Network
 * and stream work run on RxJava io threads, and results are pushed into LiveData so observers
 * update. The advertisement flow goes from getAdImg to showAdDialog to getFormatDate, and only the
 * first returned item can be published. The session check throttles itself and publishes a
 * response code only when the login manager reports a conflict.
 */
package com.galvenex.xyzw.model;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.base.BaseViewModel;
import com.galvenex.xyzw.fragment.CustomBottomTabWidget;
import com.galvenex.xyzw.network.ApiObserver;
import com.galvenex.xyzw.network.ResultCallback;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.SimpleObserver;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.PhoneMasker;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.AppLogger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeViewModel extends BaseViewModel {

    /**
     * Maps a display title to an icon resource id. The titles in getTopMockData are exactly these
     * 27 keys, so renaming a title on one side only makes a lookup by title return null. HashMap
     * iteration order is not insertion order, so the mock lists, not these maps, fix the order on
     * screen.
     */
    public static final Map<String, Integer> homeTopData = new HashMap<>();
    /**
     * The banner, theme and character maps follow the same pattern as the top map. Their keys
     * match the titles in getBannerMockData, getThemeMockData and getCharacterMockData
     * respectively. homeMyCommonData has no matching list in this class.
     */
    public static final Map<String, Integer> homeBannerData;
    public static final Map<String, Integer> homeMyCommonData;
    public static final Map<String, Integer> homeThemeData;
    public static final Map<String, Integer> homeCharacterData;


    static {
        // Every map is filled once, during class initialization, before any instance code can read
        // it. The maps stay mutable, so a put from anywhere changes them for every caller.
        homeTopData.put("区县服务", R.mipmap.s_home_top01);
        homeTopData.put("办事大厅", R.mipmap.s_home_top02);
        homeTopData.put("教育", R.mipmap.s_home_top03);
        homeTopData.put("党建平台", R.mipmap.s_home_top04);
        homeTopData.put("婚育", R.mipmap.s_home_top05);
        homeTopData.put("政民互动", R.mipmap.s_home_top06);
        homeTopData.put("疫情防控", R.mipmap.s_home_top07);
        homeTopData.put("医疗", R.mipmap.s_home_top08);
        homeTopData.put("公积金", R.mipmap.s_home_top09);
        homeTopData.put("住房", R.mipmap.s_home_top10);
        homeTopData.put("法人服务", R.mipmap.s_home_top11);
        homeTopData.put("文化旅游", R.mipmap.s_home_top12);
        homeTopData.put("法律服务", R.mipmap.s_home_top13);
        homeTopData.put("税务", R.mipmap.s_home_top14);
        homeTopData.put("就业创业", R.mipmap.s_home_top15);
        homeTopData.put("公安", R.mipmap.s_home_top16);
        homeTopData.put("政策解读", R.mipmap.s_home_top17);
        homeTopData.put("政务综合", R.mipmap.s_home_top18);
        homeTopData.put("民政", R.mipmap.s_home_top19);
        homeTopData.put("交通", R.mipmap.s_home_top20);
        homeTopData.put("社保", R.mipmap.s_home_top21);
        homeTopData.put("绿色襄阳", R.mipmap.s_home_top22);
        homeTopData.put("普惠金融", R.mipmap.s_home_top23);
        homeTopData.put("招标投标", R.mipmap.s_home_top24);
        homeTopData.put("医保", R.mipmap.s_home_top25);
        homeTopData.put("政务指南", R.mipmap.s_home_top26);
        homeTopData.put("工改宣传", R.mipmap.s_home_top27);


        homeBannerData = new HashMap<>();
        homeBannerData.put("义务教育招生平台", R.drawable.s_home_banner1);
        homeBannerData.put("中考查分", R.drawable.s_home_banner2);
        homeBannerData.put("入襄返襄登记", R.drawable.s_home_banner3);
        homeBannerData.put("党员双报道", R.drawable.s_home_banner4);
        homeBannerData.put("学科类培训", R.drawable.s_home_banner5);
        homeBannerData.put("党史学习教育", R.drawable.s_home_banner6);
        homeBannerData.put("法律知识应知应会", R.drawable.s_home_banner7);

        homeMyCommonData = new HashMap<>();
        homeMyCommonData.put("党史知识竞赛", R.mipmap.s_home_common01);
        homeMyCommonData.put("公积金查询", R.mipmap.s_home_common02);
        homeMyCommonData.put("高层次人才住房补贴企业申报", R.mipmap.s_home_common03);
        homeMyCommonData.put("高层次人才住房补贴个人申报", R.mipmap.s_home_common04);
        homeMyCommonData.put("不动产预登记", R.mipmap.s_home_common05);

        homeThemeData = new HashMap<>();
        homeThemeData.put("法人服务", R.mipmap.s_home_theme01);
        homeThemeData.put("便民服务", R.mipmap.s_home_theme03);
        homeThemeData.put("惠农专区", R.mipmap.s_home_theme05);
        homeThemeData.put("普惠专区", R.mipmap.s_home_theme02);
        homeThemeData.put("乡村振兴", R.mipmap.s_home_theme04);
        homeThemeData.put("智慧三农", R.mipmap.s_home_theme06);

        homeCharacterData = new HashMap<>();
        homeCharacterData.put("社区疫情防控", R.mipmap.s_home_unique01);
        homeCharacterData.put("党员双报到", R.mipmap.s_home_unique02);
    }

    /**
     * Time in milliseconds of the last checkSessionValid call that passed the throttle. The
     * initial 0 lets the first call through.
     */
    private long lastCheckSessionTime = 0;

    /**
     * Starts on HOME and changes only through setCurrentTab, which stores whatever it is given
     * without checks.
     */
    private CustomBottomTabWidget.MenuTab currentTab = CustomBottomTabWidget.MenuTab.HOME;

    public CustomBottomTabWidget.MenuTab getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(CustomBottomTabWidget.MenuTab currentTab) {
        this.currentTab = currentTab;
    }

    /**
     * Created lazily by getTitleBgLD. Code that writes to it calls that getter first so the field
     * is never null at the write.
     */
    private MutableLiveData<Drawable> titleBgLD;

    public LiveData<Drawable> getTitleBgLD() {
        if (titleBgLD == null) {
            titleBgLD = new MutableLiveData<>();
        }
        return titleBgLD;
    }

    /**
     * The Disposable returned by subscribe is not kept, which is what the lint suppression covers,
     * so nothing here cancels a running download.
     */
    @SuppressLint("CheckResult")
    public void loadTitleBg(String urlStr) {
        // Opens urlStr and decodes it into a Drawable on an io thread, then sets the result on the
        // main thread. A malformed URL throws MalformedURLException, an IOException, which is
        // caught and leaves drawable null. In RxJava 2 a null returned from map becomes a
        // NullPointerException sent to the error callback, so the LiveData keeps its previous
        // value.
        Observable.just(urlStr)
                .subscribeOn(Schedulers.io())
                .map(urlString -> {
                    InputStream inputStream = null;
                    Drawable drawable = null;
                    try {
                        URL url = new URL(urlString);
                        // getContent returns an Object whose type depends on the content handler.
                        // If it is not a stream, the ClassCastException goes to the error
                        // callback.
                        inputStream = (InputStream) url.getContent();
                        drawable = Drawable.createFromStream(inputStream, "scanSrc");
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If an IOException happens after the stream was obtained, it is closed
                        // here. An IOException from this close leaves the lambda and reaches the
                        // error callback.
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                    return drawable;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(drawable -> {
                    // Makes sure the LiveData exists before writing. setValue is allowed because
                    // observeOn moved delivery to the main thread.
                    getTitleBgLD();
                    titleBgLD.setValue(drawable);
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * Builds a new list on each call, in display order, with titles matching homeTopData keys.
     * Most targets are relative paths, while the policy entry carries a full address, so the
     * consumer receives both forms.
     */
    public List<NewServeModel> getTopMockData() {
        List<NewServeModel> mockData = new ArrayList<>();
        mockData.add(new NewServeModel("区县服务", "/sga/sgah5/xczxZone/#/"));
        mockData.add(new NewServeModel("政民互动", "/sga/sgah5/eldermode/#/platformPage"));

        mockData.add(new NewServeModel("办事大厅", "/sga/sgah5/integratedWindow/index.html#/"));
        mockData.add(new NewServeModel("疫情防控", "/sga/sgah5/socservice/#/EpidemicPrevent"));
        mockData.add(new NewServeModel("教育", "/sga/sgah5/xyservice/index.html#/WisdomEdu?itemId=ZQ040000"));

        mockData.add(new NewServeModel("医疗", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ050000"));
        mockData.add(new NewServeModel("党建平台", "/sga/sgah5/partybuild/#/"));

        mockData.add(new NewServeModel("公积金", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ060000"));
        mockData.add(new NewServeModel("婚育", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ070000"));
        mockData.add(new NewServeModel("住房", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ090000"));

        mockData.add(new NewServeModel("法人服务", "/sga/sgah5/xyzfservice/index.html#/legalhome"));
        mockData.add(new NewServeModel("公安", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ110000"));
        mockData.add(new NewServeModel("文化旅游", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ120000"));

        mockData.add(new NewServeModel("政策解读", "http://xxgk.galvenex.gov.cn/szf/zfxxgk/zc/zcjd/"));

        mockData.add(new NewServeModel("法律服务", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ140000"));
        mockData.add(new NewServeModel("政务综合", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ150000"));
        mockData.add(new NewServeModel("税务", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ160000"));

        mockData.add(new NewServeModel("民政", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ170000"));
        mockData.add(new NewServeModel("就业创业", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ180000"));

        mockData.add(new NewServeModel("交通", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ030000"));
        mockData.add(new NewServeModel("社保", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ080000"));
        mockData.add(new NewServeModel("医保", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ210000"));

        mockData.add(new NewServeModel("绿色襄阳", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ230000"));
        mockData.add(new NewServeModel("政务指南", "/sga/sgah5/xyservice/index.html#/governList"));
        mockData.add(new NewServeModel("普惠金融", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ270000"));

        mockData.add(new NewServeModel("工改宣传", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ280000"));
        mockData.add(new NewServeModel("招标投标", "/sga/sgah5/xyservice/index.html#/sepcialArea?itemId=ZQ290000"));

        return mockData;
    }

    /**
     * Returns a new two-entry list whose titles match the keys of homeCharacterData. The third
     * argument is passed to ItemInfosBean unchanged.
     */
    public List<ItemTreeModel.ItemInfosBean> getCharacterMockData() {
        List<ItemTreeModel.ItemInfosBean> mockData = new ArrayList<>();
        mockData.add(new ItemTreeModel.ItemInfosBean("社区疫情防控", "/sga/sgah5/zwhd/index.html#/feverRegister1?url=home", "2"));
        mockData.add(new ItemTreeModel.ItemInfosBean("党员双报到", "/sga/sgah5/zwhd/index.html#/reportindex", "2"));
        return mockData;
    }

    /**
     * Returns a new list whose six titles match homeThemeData keys, in the order they are added.
     */
    public List<ItemTreeModel.ItemInfosBean> getThemeMockData() {
        List<ItemTreeModel.ItemInfosBean> mockData = new ArrayList<>();
        mockData.add(new ItemTreeModel.ItemInfosBean("法人服务", "/sga/sgah5/xyzfservice/index.html#/legalhome", "0"));
        mockData.add(new ItemTreeModel.ItemInfosBean("便民服务", "/sga/sgah5/xrt/index.html", "0"));

        mockData.add(new ItemTreeModel.ItemInfosBean("惠农专区", "/sga/sgah5/xyzfservice/index.html#/hanyService", "0"));
        mockData.add(new ItemTreeModel.ItemInfosBean("普惠专区", "/sga/sgah5/xczxZone/#/homepage", "1"));

        mockData.add(new ItemTreeModel.ItemInfosBean("乡村振兴", "/sga/sgah5/benefitfarmer/index.html", "0"));
        mockData.add(new ItemTreeModel.ItemInfosBean("智慧三农", "/sga/sgah5/benefitfarmer/index.html#/wisdomSn", "0"));
        return mockData;
    }

    /**
     * Returns a new list whose seven titles match homeBannerData keys, in the order they are
     * added.
     */
    public List<ItemTreeModel.ItemInfosBean> getBannerMockData() {
        List<ItemTreeModel.ItemInfosBean> mockData = new ArrayList<>();
        mockData.add(new ItemTreeModel.ItemInfosBean("义务教育招生平台", "/sga/sgah5/enrollStudent/#/", "1"));
        mockData.add(new ItemTreeModel.ItemInfosBean("中考查分", "/sga/sgah5/xyservice/index.html#/score", "0"));

        mockData.add(new ItemTreeModel.ItemInfosBean("入襄返襄登记", "/sga/sgah5/zwhd/index.html#/feverRegister1", "2"));
        mockData.add(new ItemTreeModel.ItemInfosBean("法律知识应知应会", "/sga/sgah5/exam/#/exam/index/to-test", "0"));

        mockData.add(new ItemTreeModel.ItemInfosBean("党员双报道", "/sga/sgah5/zwhd/index.html#/reportindex", "2"));
        mockData.add(new ItemTreeModel.ItemInfosBean("学科类培训", "/sga/sgah5/schoolTrain/#/", "1"));

        mockData.add(new ItemTreeModel.ItemInfosBean("党史学习教育", "/sga/sgah5/partyeducation/#/", 2));

        return mockData;
    }

    /**
     * Turns a compact 8-character date string into a dashed form with a midnight time by slicing
     * fixed positions. For example, "12345678" becomes "1234-56-78 00:00:00". Characters after
     * index 8 are dropped and digits are not checked. Null or empty input is returned as is. Input
     * shorter than 8 characters makes substring throw, which is caught and returns an empty
     * string.
     */
    public static String getFormatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return date;
        }
        StringBuilder stringBuilder = new StringBuilder();
        try {
            stringBuilder.append(date.substring(0, 4));
            stringBuilder.append("-");
            stringBuilder.append(date.substring(4, 6));
            stringBuilder.append("-");
            stringBuilder.append(date.substring(6, 8));
            stringBuilder.append(" 00:00:00");
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Holds the advertisement item chosen by getAdImg. Created lazily by getAdImgLD.
     */
    private MutableLiveData<ItemTreeModel.ItemInfosBean> adImgLD;

    public LiveData<ItemTreeModel.ItemInfosBean> getAdImgLD() {
        if (adImgLD == null) {
            adImgLD = new MutableLiveData<>();
        }
        return adImgLD;
    }

    /**
     * Requests items of type "10" and considers only the first one. It is posted only if
     * showAdDialog finds the current time inside its validity window. An empty list or an
     * out-of-range item leaves the LiveData untouched. A null list throws inside onSuccess and is
     * caught and logged like any other exception there.
     */
    public void getAdImg() {
        NetWorkService.ServiceFactory.create().getTypeItems("10")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<>(new ResultCallback<List<ItemTreeModel.ItemInfosBean>>() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLogger.logError("getAdImg onFailure", throwable);
                    }

                    @Override
                    public void onSuccess(List<ItemTreeModel.ItemInfosBean> data) {
                        try {
                            AppLogger.debugPair("getAdImg onSuccess", JSON.toJSONString(data));
                            if (data.size() > 0) {
                                ItemTreeModel.ItemInfosBean itemTreeModel = data.get(0);
                                // Creates the LiveData if the screen never asked for it, so the
                                // post below cannot hit a null field.
                                getAdImgLD();
                                if (showAdDialog(itemTreeModel)) {
                                    adImgLD.postValue(itemTreeModel);
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.logError("getAdImg Exception", e);
                        }

                    }
                }));
    }

    /**
     * Passes the item's begin and end strings through getFormatDate and PhoneMasker.parseDate. It
     * then asks PhoneMasker.isWithinRange whether the current time falls between them. Any
     * exception, including a null item, returns false, so no ad is shown.
     */
    public boolean showAdDialog(ItemTreeModel.ItemInfosBean itemInfo) {
        try {
            Date startDate = PhoneMasker.parseDate(getFormatDate(itemInfo.getValidBegin()));
            Date endDate = PhoneMasker.parseDate(getFormatDate(itemInfo.getValidEnd()));

            boolean isWithinRange = PhoneMasker.isWithinRange(new Date(), startDate, endDate);
            return isWithinRange;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Carries the latest permission result set by changePermissionState. Created lazily by
     * getPermissionLD.
     */
    private MutableLiveData<Boolean> permissionCheckedLD;

    public LiveData<Boolean> getPermissionLD() {
        if (permissionCheckedLD == null) {
            permissionCheckedLD = new MutableLiveData<>();
        }
        return permissionCheckedLD;
    }

    /**
     * Uses postValue so it can be called from any thread. Several posts before the main thread
     * runs deliver only the last value to observers.
     */
    public void changePermissionState(boolean granted) {
        getPermissionLD();
        permissionCheckedLD.postValue(granted);
    }

    /**
     * Returned as MutableLiveData, unlike the other getters, so outside callers can also write to
     * it. Inside this class it receives response codes from checkSessionValid via postSessionData.
     */
    private MutableLiveData<String> sessionData;

    public MutableLiveData<String> getSessionData() {
        if (sessionData == null) {
            sessionData = new MutableLiveData<>();
        }
        return sessionData;
    }

    private boolean sessionValid(String respCode) {
        return "00000000".equals(respCode);
    }

    /**
     * Ensures the LiveData exists, then posts the string so observers receive it on the main
     * thread.
     */
    public void postSessionData(String json) {
        getSessionData();
        sessionData.postValue(json);
    }

    /**
     * The Disposable from subscribe is not kept, which is what the lint suppression covers.
     */
    @SuppressLint("CheckResult")
    public void checkSessionValid() {
        // Drops any call made within 1000 ms of the previous one. The timestamp is updated before
        // the session is read, so a call with no session still starts a new one-second window.
        if (System.currentTimeMillis() - lastCheckSessionTime < 1000) {
            return;
        }
        lastCheckSessionTime = System.currentTimeMillis();
        // Without a stored session there is nothing to send, so the method returns without a
        // request.
        String sgasession = LoginSession.getSession().getSgasession();
        if (TextUtils.isEmpty(sgasession)) {
            return;
        }
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("sgasession", sgasession);
        // The try only covers creating the service and subscribing. Failures of the request itself
        // arrive in onError and are only logged.
        try {
            NetWorkService.ServiceFactory.create().checkSession(bodyParams)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new SimpleObserver<JSONObject>() {
                        @Override
                        public void onError(Throwable e) {
                            AppLogger.debug("checkSessionValid onError " + e.toString());
                        }

                        @Override
                        public void onNext(JSONObject object) {
                            // A null body is logged and ignored, so sessionData keeps its previous
                            // value.
                            if (object == null) {
                                AppLogger.debug("checkSessionValid object is null ");
                                return;
                            }
                            String respCode = object.getString("respCode");
                            // The code is logged and published only when handleLoginConflict
                            // returns true for it. Any other response code is ignored here.
                            if (LoginManager.getInstance().handleLoginConflict(respCode)) {
                                AppLogger.debugPair("checkSessionValid respCode", respCode);
                                postSessionData(respCode);
                            }
                        }
                    });
        } catch (Exception e) {
            AppLogger.errorPair("checkSessionValid Exception", e.toString());
        }
    }

    /**
     * Carries the visibility requested through showChoseDialog. Created lazily by
     * getChoseDialogLD.
     */
    private MutableLiveData<Boolean> showChoseDialogLD;

    public LiveData<Boolean> getChoseDialogLD() {
        if (showChoseDialogLD == null) {
            showChoseDialogLD = new MutableLiveData<>();
        }
        return showChoseDialogLD;
    }

    /**
     * Ensures the LiveData exists, then posts the flag. Observers of getChoseDialogLD receive it
     * on the main thread, and rapid repeated posts keep only the last one.
     */
    public void showChoseDialog(boolean show) {
        getChoseDialogLD();
        showChoseDialogLD.postValue(show);
    }
}
