/*
 * Shows a five-column grid of the user's frequently used services on the home page, capped at a
 * few entries plus a trailing "more" cell. On creation it may seed a cache with built-in defaults,
 * then draws from the encrypted cache file. On each resume it requests the list from the server
 * and redraws and re-caches it on success. Clicks either open the more page or go through a
 * login/access check. Depending on the check's result, the fragment opens the login or auth
 * screen, and onActivityResult replays the saved click once those screens return.
 */
package com.galvenex.xyzw.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.BaseTabFragment;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.AuthStepOneActivity;
import com.galvenex.xyzw.activity.LoginActivity;
import com.galvenex.xyzw.adapter.HomeMyCommonAdapter;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.decoration.HomeGridDecoration;
import com.galvenex.xyzw.model.HomeCommItemsModel;
import com.galvenex.xyzw.model.ItemTreeModel;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.rpc.model.CommonResponseModel;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.EncryptedConfigFile;
import com.galvenex.xyzw.utils.ItemClickListener;
import com.galvenex.xyzw.utils.LoginChecker;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.LoginVerifier;
import com.galvenex.xyzw.utils.view.AdaptiveViewPager;
import com.galvenex.xyzw.utils.view.LayoutManager.MyGridLayoutManager;
import com.zalvelix.common.utils.DateUtils;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class HomeMyCommonFragment extends BaseTabFragment {
    @BindView(R.id.rv_my_common)
    RecyclerView recycler;
    @BindView(R.id.ll_fragment)
    LinearLayout llFragment;
   /**
    * When true, showItems follows its drawing with a server request. A successful server list sets
    * it back to false.
    */
   private  boolean needsRefresh = false;

    private HomeMyCommonAdapter adapter;
    private AdaptiveViewPager viewPager;
    /**
     * Holds the in-flight server subscription. It is cleared in onPause, so a reply arriving after
     * the fragment is paused is not delivered.
     */
    private final CompositeDisposable requestDisposables = new CompositeDisposable();
    /*
     * 我的常用
     */
 private  List<ItemTreeModel> myCommonItems = new ArrayList<>();
        /**
         * The cap counts the prepended approval entry but not the trailing more entry.
         */
        private  int maxItemCount = 4;// 最多展示的个数

    /**
     * The pager is passed in directly. When the system recreates the fragment through the
     * no-argument constructor, viewPager stays null and onViewInflated skips it.
     */
    @SuppressLint("ValidFragment")
    public HomeMyCommonFragment(AdaptiveViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    protected void initViews() {
        setupRecycler();
        // Until the parent's deadline string has passed, the built-in defaults are written to the
        // cache under the name the read below uses. After the deadline, whatever was cached
        // earlier is shown.
        HomeFragment homeFragment =((HomeFragment)getParentFragment());
         // 如果有值，并且在有效期内
        if (homeFragment!=null&&System.currentTimeMillis() < DateUtils.parseDateTime(homeFragment.mockDeadline)) {
            // 添加默认的
            homeFragment.cacheData(JSON.toJSONString(getDefaultCommonItems()),"DefaultMyCommonList");
        }
        showItems(loadCachedItems());
    }

    /**
     * Returns an empty list when the file has no content or anything fails to parse. showItems
     * then leaves the grid as it is.
     */
    private List<ItemTreeModel> loadCachedItems() {
        List<ItemTreeModel> commonItems = new ArrayList<>();
        EncryptedConfigFile file = new EncryptedConfigFile("DefaultMyCommonList");
        String jsonString = file.read();
        try {
            JSONObject jsonObject = JSON.parseObject(jsonString);
            AppLogger.debug("getDefaultMyCommonList");
            if (jsonString != null) {
                AppLogger.debug("读取存储文件 DefaultMyCommonList");
                // The list is taken from the data field of the stored object, serialised again and
                // parsed into ItemTreeModel instances.
                commonItems = JSON.parseArray(JSON.parseArray(jsonObject.getString("data")).toJSONString(), ItemTreeModel.class);
            }
        } catch (Exception ex) {
            AppLogger.error("读取存储文件 DefaultMyCommonList 失败" + ex.toString());
        }
        return commonItems;
    }

    private void setupRecycler() {
        // 构造函数的第二个参数即为列数
        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(getActivity(), 5);
        // Both scroll directions are off and nested scrolling is disabled, so scrolling is left to
        // the surrounding page layout.
        gridLayoutManager.setHorizontalScrollEnabled(false);
        gridLayoutManager.setVerticalScrollEnabled(false);
        recycler.setNestedScrollingEnabled(false);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(gridLayoutManager);
        // This guard keeps a second run of setupRecycler from stacking another spacing decoration
        // on the same RecyclerView.
        if (recycler.getItemDecorationCount() == 0) {
            recycler.addItemDecoration(new HomeGridDecoration(18.0F, 18.0F));
        }
        recycler.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        // Hands the root view to the pager as its page 0. This is skipped when no pager was given.
        if (viewPager != null) viewPager.setViewForPosition(rootView, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_common;
    }

    /**
     * Errors from the request are only logged, so the grid keeps its cached or default items. A
     * synchronous failure while building the call is caught and logged the same way.
     */
    private void requestItemsFromServer() {

        try {

            NetWorkService.ServiceFactory.create().getUserCommItems()
                    .compose(RxSchedulers.applySchedulers())
                    // 先显示缓存的
                    // 再显示网络请求的
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            requestDisposables.add(d);
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            handleItemsResponse(jsonObject);
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLogger.debug("DefaultMyCommonList onError " + e.toString());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ex) {
            AppLogger.error("网络请求 DefaultMyCommonList 失败Exception " + ex.toString());
        }
    }

    /**
     * Converts the raw JSON to CommonResponseModel. Only for the success code checked below does
     * it parse respData and replace the grid. An empty or missing list leaves the current items
     * and cache untouched, and any exception is printed and swallowed.
     */
    private void handleItemsResponse(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                AppLogger.debug("DefaultMyCommonList object ==> " + jsonObject.toJSONString());
                CommonResponseModel response = JSON.parseObject(jsonObject.toJSONString(), CommonResponseModel.class);
                if (response != null) {
                    AppLogger.debugPair("网络请求 DefaultMyCommonList respCode ", response.respCode);
                    if (response.respCode != null && response.respCode.equalsIgnoreCase("00000000")) {
                        HomeCommItemsModel model = JSON.parseObject(response.respData, HomeCommItemsModel.class);
                        if (model.getTbItemInfoList() != null && model.getTbItemInfoList().size() > 0) {
                            showItems(model.getTbItemInfoList());
                            AppLogger.debug("网络请求 DefaultMyCommonList 成功");
                            needsRefresh = false;
                            HomeFragment homeFragment =((HomeFragment)getParentFragment());
                            if (homeFragment!=null){
                                // The fresh list is cached under the same name loadCachedItems
                                // reads, so the cached copy is what initViews shows before the
                                // server answers.
                                homeFragment.cacheData(JSON.toJSONString(model.getTbItemInfoList()),"DefaultMyCommonList");
                            }
                        }
                    }
                } else {
                    AppLogger.error("网络请求 DefaultMyCommonList is null");
                }
            } else {
                AppLogger.debug("网络请求 DefaultMyCommonList object is null ");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The server is asked on every resume, so the list is re-fetched after the user returns
        // from the login, auth or other screens. onPause cancels any request still running.
        requestItemsFromServer();
    }

    @Override
    public void onPause() {
        requestDisposables.clear();
        super.onPause();
    }

    private int selectedPosition;

    /**
     * An empty input returns before the list is cleared, so an empty cache or reply never blanks
     * the grid. Example: a logged-in user of type "3" with 5 items gets the approval entry first;
     * since 5 > 4 - 1, only the first 3 items follow, then more, giving 5 cells. Anyone else with
     * 5 items gets the first 4 plus more. With 2 items the grid shows those 2 plus more.
     */
    private void showItems(List<ItemTreeModel> commonItems) {

        if (commonItems.isEmpty()) return;
        myCommonItems.clear();
        // For a logged-in session whose userType property is "3", an entry named by the approval
        // string goes first and uses up one capped slot.
        if (LoginSession.getSession().isLoginSuccess() &&
                "3".equals(LoginSession.getSession().getProperty("userType"))) {
            ItemTreeModel model = new ItemTreeModel();
            model.setItemName(getString(R.string.zhengwushenpi));
            myCommonItems.add(model);
        }
        if (commonItems.size() > (maxItemCount - myCommonItems.size())) {
            myCommonItems.addAll(commonItems.subList(0, maxItemCount - myCommonItems.size()));
        } else {
            myCommonItems.addAll(commonItems);
        }
        // 末尾添加“更多”
        ItemTreeModel model = new ItemTreeModel();
        model.setItemName(getString(R.string.more_recommend));
        myCommonItems.add(model);
        // A new adapter is built on each call instead of updating the old one, and the click
        // listener is attached to that new instance.
        adapter = new HomeMyCommonAdapter(activity);
        adapter.setItems(myCommonItems);
        recycler.setAdapter(adapter);

        adapter.setOnItemClickListener(new ItemClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onItemClick(int position) {
                // The position is saved in a field because onActivityResult needs it after the
                // login or auth screen returns.
                selectedPosition = position;
                ItemTreeModel itemMode = myCommonItems.get(selectedPosition);

                if (itemMode.getItemName().equals(activity.getString(R.string.more_recommend))) {
                    H5Launcher.openUrl(H5PageUrls.serviceMoreUrl);
                    return;
                }

                // The access check has four outcomes. onAllowed opens the auth screen with request
                // code 2, onRejected passes the click straight to the adapter, onNotLoggedIn opens
                // login with request code 1000, and close does nothing.
                LoginChecker.getInstance().checkItemAccess(activity, itemMode.getTxtHold5(), new LoginChecker.ItemCallback() {
                    @Override
                    public void close() {

                    }

                    @Override
                    public void onAllowed() {

                        startAuthActivity();
                    }

                    @Override
                    public void onRejected() {
                        adapter.handleItemClick(position);
                    }

                    @Override
                    public void onNotLoggedIn() {
                        startLoginActivity();
                    }
                });
            }
        });
        if (needsRefresh) {
            AppLogger.debug("在线更新 我的常用");
            requestItemsFromServer();
        }
    }

    private void startAuthActivity() {
        // Request code 2 matches the branch in onActivityResult that reads resultCode 1 or 2.
        startActivityForResult(new Intent(getActivity(), AuthStepOneActivity.class), 2, null);
    }

    public void startLoginActivity() {
        // Request code 1000 matches the login branch of onActivityResult.
        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1000, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug("requestCode " + requestCode);
        if (selectedPosition < 0) return;

        final LoginSession loginSession = LoginSession.getSession();

        // After login, the flow continues only if the session reports success. An already verified
        // level replays the saved click; otherwise the auth screen is opened.
        if (requestCode == 1000 && loginSession.isLoginSuccess()) {
            AppLogger.debug("onActivityResult login success");

            LoginChecker.getInstance().checkLoginLevel(activity, loginSession, new LoginChecker.LoginCallback() {
                @Override
                public void close() {

                }

                @Override
                public void onAlreadyVerified() {
                    adapter.handleItemClick(selectedPosition);
                }

                @Override
                public void onVerified() {
                    startAuthActivity();
                }
            });
        }
        // When the auth screen returns, result 1 replays the saved click directly. Result 2 first
        // runs LoginVerifier, replaying the click on success and showing the message as a toast on
        // failure. Other results do nothing.
        if (requestCode == 2) {
            if (resultCode == 1) {
                adapter.handleItemClick(selectedPosition);
            } else if (resultCode == 2) {
                new LoginVerifier().start(activity, new LoginVerifier.VerifyCallback() {
                    @Override
                    public void close() {

                    }

                    @Override
                    public void onSuccess() {
                        AppLogger.debug("登录成功");
                        adapter.handleItemClick(selectedPosition);
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtils2.showShort(message);
                    }
                });

            }
        }
    }

    /**
     * Builds the fixed fallback list of five entries, each with a display name, a relative H5 path
     * and a third string argument. initViews caches this list while the deadline is still in the
     * future.
     */
    public List<ItemTreeModel> getDefaultCommonItems() {
    List<ItemTreeModel> commonItems = new ArrayList<>();
      commonItems.add( new ItemTreeModel("党史知识竞赛","/sga/sgah5/exam/index.html#/login","1"));
        commonItems.add( new ItemTreeModel("公积金查询","/sga/sgah5/xyservice/index.html#/gjjIndex","2"));
        commonItems.add( new ItemTreeModel("高层次人才住房补贴企业申报","/sga/sgah5/highLevelTalents/index.html#/qylogin","2"));
        commonItems.add( new ItemTreeModel("高层次人才住房补贴个人申报","/sga/sgah5/highLevelTalents/index.html#/grlogin","2"));
        commonItems.add( new ItemTreeModel("不动产预登记","/sga/sgah5/xyservice4/application.html#","2"));
        return commonItems;
    }
    /**
     * No-argument constructor used when the fragment is recreated; viewPager is then null.
     */
    public HomeMyCommonFragment() {
    }

}
