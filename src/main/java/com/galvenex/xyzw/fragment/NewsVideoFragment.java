/*
 * Shows up to six video news entries, followed by a trailing "look more" entry, in a vertical
 * list. initViews sets up the list, fills it from an encrypted cache file, then asks the network
 * for fresh entries. A successful response replaces what is shown and goes to the parent
 * HomeFragment's cacheData under the same name the cache reader opens. The request's Disposable is
 * kept so onDestroyView can dispose of it.
 */
package com.galvenex.xyzw.fragment;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.BaseTabFragment;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.adapter.HomeNewsVideoAdapter;
import com.galvenex.xyzw.decoration.RecyclerViewHorizontalDivider;
import com.galvenex.xyzw.model.NewsVideoModel;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.EncryptedConfigFile;
import com.galvenex.xyzw.utils.view.AdaptiveViewPager;
import com.zalvelix.common.cipher.SignUtils;
import com.zalvelix.common.utils.DateUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class NewsVideoFragment extends BaseTabFragment {


    @BindView(R.id.recycler)
    RecyclerView recycler;

    @BindView(R.id.ll_fragment)
    LinearLayout llFragment;

    /**
     * Only read in onViewInflated; when it is null, that step does nothing.
     */
    private AdaptiveViewPager viewPager;


    /**
     * Backing list for the adapter; showList rebuilds it on every call, so it holds at most
     * maxCount entries plus the "look more" entry.
     */
    private List<NewsVideoModel> models = new ArrayList<>();

    /**
     * When true, showList issues another requestList after drawing; the network success path sets
     * it back to false.
     */
    private boolean loading = false;

    /**
     * Caps the entries taken from the network response and the entries showList keeps.
     */
    private int maxCount = 6;

    /**
     * Set in onSubscribe and disposed in onDestroyView; each requestList call overwrites it.
     */
    private Disposable listDisposable;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_video;
    }

    /**
     * Expects the decrypted text to be a JSON object whose "data" field holds an array of entries.
     * A null read leaves the list empty, and any parse or mapping exception is caught and logged,
     * so the caller then gets an empty list and showList draws nothing.
     */
    private List<NewsVideoModel> loadCachedList(){
        List<NewsVideoModel> list = new ArrayList<>();

        String fileName = "DefaultNewsVideoList";
        EncryptedConfigFile configFile = new EncryptedConfigFile(fileName);

        String result = configFile.read();

        try {
            JSONObject obj= JSON.parseObject(result);

            AppLogger.debug("getNewsVideoList");
            if(result != null ){
                AppLogger.debug("读取存储文件 NewsVideoList");
                // The "data" string is parsed as an array and re-serialized before fastjson maps
                // it to NewsVideoModel.
                list = JSON.parseArray(JSON.parseArray(obj.getString("data")).toJSONString(), NewsVideoModel.class);

            }
        }catch (Exception e){
            AppLogger.error("读取存储文件 NewsVideoList 失败"+e.toString());
        }

        return list;
    }

    private void initRecycler() {
        LinearLayoutManager llm= new LinearLayoutManager(activity);
        recycler.setLayoutManager(llm);

        // Adding the divider only when none exists keeps repeated setup of the same RecyclerView
        // from stacking dividers.
        if (0 == recycler.getItemDecorationCount()) {
            RecyclerViewHorizontalDivider decoration = new RecyclerViewHorizontalDivider(activity, RecyclerView.VERTICAL
                    , getResources().getColor(R.color.color_B9B9B9), 0, 0, false);
            recycler.addItemDecoration(decoration, 0);
        }
        recycler.setItemAnimator(new DefaultItemAnimator());


    }

    /**
     * An empty input returns before anything changes, so the entries already on screen stay.
     * Because models is cleared first, the limit works out to maxCount. With 9 entries, the first
     * 6 are kept and the extra entry is added, giving 7 rows; with 4 entries, 4 + 1 = 5 rows.
     */
    private void showList(List<NewsVideoModel> list) {
        if(list.isEmpty()){
            return;
        }

        models.clear();


        if(list.size() > (maxCount - models.size())){
            models.addAll(list.subList(0,maxCount - models.size()));
        }else{
            models.addAll(list);
        }

        // trailing "look more" entry
        NewsVideoModel moreVideoModel = new NewsVideoModel();
        // The trailing entry carries only a title; the adapter receives it as an ordinary model at
        // the end of the list.
        moreVideoModel.setTitle(this.getString(R.string.look_more));

        models.add(moreVideoModel);

        // A new adapter is built on every call rather than notifying the old one.
        HomeNewsVideoAdapter adapter = new HomeNewsVideoAdapter(models, activity);
        recycler.setAdapter(adapter);

        // This chains a second request only while loading is true; the success handler clears the
        // flag.
        if(loading){
            AppLogger.debug("");

            requestList();

        }

    }

    @Override
    protected void initViews() {
        initRecycler();

        // The cached list is shown first so the screen has content before the network answers.
        List<NewsVideoModel> list = loadCachedList();

        showList(list);

        requestList();
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        if (viewPager != null) viewPager.setViewForPosition(rootView, 1);


    }



    /**
     * Signs a seconds timestamp, sends it, and on a successful response trims, shows and hands the
     * list to the parent for caching.
     */
    public void requestList(){

        try {

            // The clock is taken in seconds; for example, 1,234,567 ms becomes 1234.
            long currentTimestamp = DateUtils.currentMillis()/1000;

            String timeStampStr = currentTimestamp + "";

            String timeStampSign = SignUtils.sign(timeStampStr);
            // The sign is applied twice: first to the timestamp string, then to that result
            // concatenated with the same timestamp.
            String sign = SignUtils.sign(timeStampSign + "" + currentTimestamp);

            // The query carries both the timestamp and the final sign.
            String requestUrl = "http://open.api.cjyun.org/v1/category/list?timestamp=" + timeStampStr + "&sign=" + sign;

            AppLogger.debug("NewsVideoList requestUrl=> "+requestUrl);

            NetWorkService.ServiceFactory.create()
                    .getNews(requestUrl)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so onDestroyView can cancel the request if the view goes away
                            // before it finishes.
                            listDisposable = d;
                        }

                        @Override
                        public void onNext(JSONObject object) {

                           AppLogger.debug("NewsVideoList object ==> " + object.toJSONString());


                            // Expected shape: a boolean "state", with entries in data → data →
                            // data; the inner "message" is only logged.
                            boolean state = object.getBoolean("state");

                            AppLogger.debug("state ==> "+state);

                            if(state){

                                JSONObject jsonData = object.getJSONObject("data");

                                String message = jsonData.getString("message");

                                AppLogger.debug("message ==> "+message);

                                JSONObject pageData = jsonData.getJSONObject("data");

                                JSONArray dataArray = pageData.getJSONArray("data");

                                List<NewsVideoModel> list = JSON.parseArray(dataArray.toJSONString(), NewsVideoModel.class);

                                if(list != null){

                                    List<NewsVideoModel> shownList = list;

                                    // The list is trimmed to maxCount before it is shown and
                                    // before it is cached, so the cache never holds more than six
                                    // entries.
                                    if(list.size() > maxCount){
                                         shownList = list.subList(0,maxCount);
                                    }

                                    showList(shownList);

                                    AppLogger.debug("网络请求 NewsVideoList 成功");

                                    loading = false;

                                    // getParentFragment is null when the fragment is not nested,
                                    // and then nothing is cached.
                                    HomeFragment homeFragment = (HomeFragment)getParentFragment();
                                    if(homeFragment != null && shownList!= null){
                                        homeFragment.cacheData(JSON.toJSONString(shownList), "DefaultNewsVideoList");
                                    }

                                }

                            }else{


                           AppLogger.debug("" +  object.toJSONString());

                            }

                        }

                        @Override
                        public void onError(Throwable e) {

                            AppLogger.error(e.toString());


                        }

                        @Override
                        public void onComplete() {

                        }
                    });


        } catch (Exception e) {
             // Exceptions thrown while signing or building the request are logged, and no request
             // is made.
             AppLogger.error("" + e.toString());
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The list request is disposed with the view it fills; initViews requests it again.
     */
    @Override
    public void onDestroyView() {
        if (listDisposable != null) {
            listDisposable.dispose();
        }
        super.onDestroyView();
    }

}
