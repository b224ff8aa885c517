/*
 * Shows a horizontal row of newly added services on a home-tab pager page, and sends each tapped
 * item through login and identity checks before opening it. initViews may first seed the shared
 * cache with a built-in list; it then reads the cached list from an encrypted file and shows it.
 * loadData fetches the list from the network, shows it, and writes it back through the parent
 * HomeFragment under the same key. A tapped item opens the "more" page, opens directly, or starts
 * login (request 1000) or authentication (request 2). onActivityResult then finishes the open
 * using the remembered position.
 */
package com.galvenex.xyzw.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.BaseTabFragment;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.AuthStepOneActivity;
import com.galvenex.xyzw.activity.LoginActivity;
import com.galvenex.xyzw.adapter.HomeNewServeAdapter;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.decoration.HomeGridDecoration;
import com.galvenex.xyzw.model.NewServeModel;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.EncryptedConfigFile;
import com.galvenex.xyzw.utils.ItemClickListener;
import com.galvenex.xyzw.utils.LoginChecker;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.LoginVerifier;
import com.galvenex.xyzw.utils.view.AdaptiveViewPager;
import com.zalvelix.common.utils.DateUtils;
import com.zalvelix.common.utils.UnitUtils;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewServeFragment extends BaseTabFragment {

    @BindView(R.id.rv_new_serve)
    RecyclerView recycler;
    @BindView(R.id.ll_fragment)
    LinearLayout llFragment;

    /**
     * Recreated each time a list is shown, so callbacks that reach it later use the newest
     * adapter.
     */
    private HomeNewServeAdapter adapter;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place rather than
     * replaced.
     */
    private List<NewServeModel> newServes = new ArrayList<>();
    private boolean needsRefresh = false;
    /**
     * Holds the network subscription so onDestroyView can drop a request that is still in flight.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private AdaptiveViewPager viewPager;

    /**
     * The pager comes in through a constructor argument, which the lint rule against non-default
     * fragment constructors flags. A fragment recreated through the no-arg constructor has a null
     * pager.
     */
    @SuppressLint("ValidFragment")
    public NewServeFragment(AdaptiveViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Returns an empty list when nothing can be parsed, because any exception from the read or the
     * parse is logged and swallowed. The stored text is expected to be a JSON object whose "data"
     * field holds the array of NewServeModel records.
     */
    private List<NewServeModel> readDefaultNewServes() {
        List<NewServeModel> list = new ArrayList<>();
        EncryptedConfigFile store = new EncryptedConfigFile("DefaultNewServeList");
        String data = store.read();
        try {
            JSONObject dataObj = JSON.parseObject(data);
            AppLogger.debug("getDefaultNewServeList");
            if (data != null) {
                AppLogger.debug("读取存储文件 DefaultNewServeList");
                JSONArray array = JSON.parseArray(dataObj.getString("data"));
                list = JSON.parseArray(array.toJSONString(), NewServeModel.class);
            }

        } catch (Exception e) {
            AppLogger.error("读取存储文件 DefaultNewServeList 失败" + e.toString());
        }
        return list;
    }

    private void initRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(manager);
        // Keeps spacing decorations from stacking if initViews runs again on the same
        // RecyclerView.
        if (recycler.getItemDecorationCount() == 0) {
            recycler.addItemDecoration(new HomeGridDecoration(UnitUtils.dp2px(10.0F), 18.0F));
        }
        recycler.setItemAnimator(new DefaultItemAnimator());
    }

    //新上服务请求
    private void requestNewServe() {
        try {
            HashMap<String, String> params = new HashMap<>();
            // Sends an empty parameter map. RxSchedulers.applySchedulers sets the threads, and
            // onNext receives the parsed response.
            NetWorkService.ServiceFactory.create().getNewServe(params).compose(RxSchedulers.applySchedulers())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onError(Throwable e) {
                            AppLogger.debug("NewServeList onError " + e.toString());
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(JSONObject object) {
                            handleNewServeResponse(object);

                        }
                    });

        } catch (Exception e) {
            AppLogger.error("网络请求 DefaultNewServeList 失败Exception " + e.toString());
        }
    }

    //新上服务
    private void handleNewServeResponse(JSONObject object) {
        // The list is replaced only when respCode equals "00000000" (case ignored) and respData
        // parses to a non-empty list. An empty array leaves the current list and cache as they
        // are; any other code is just logged.
        try {
            if (object == null) {
                AppLogger.debug("网络请求 DefaultNewServeList object is null ");
                return;
            } else {
                AppLogger.debug("DefaultNewServeList object ==> " + object.toJSONString());
            }

            String respCode = object.getString("respCode");
            AppLogger.debug("respCode ==> " + respCode);
            if (respCode != null && respCode.equalsIgnoreCase("00000000")) {
                JSONArray dataObj = object.getJSONArray("respData");
                AppLogger.debug("网络请求 DefaultNewServeList 成功");
                List<NewServeModel> list = JSON.parseArray(dataObj.toJSONString(), NewServeModel.class);
                AppLogger.debug("解析 DefaultNewServeList 成功");
                if (list != null && list.size() > 0) {
                    showNewServes(list);
                    needsRefresh = false;
                    // Assumes the parent is a HomeFragment. The cast throws for any other parent
                    // type, and the catch below absorbs that exception.
                    HomeFragment parentFragment = (HomeFragment) getParentFragment();
                    if (parentFragment != null) {
                        // Stored under the same key that readDefaultNewServes reads, so the next
                        // start shows this list before the network answers.
                        parentFragment.cacheData(JSON.toJSONString(list), "DefaultNewServeList");
                    }
                }
                return;
            }
            AppLogger.debug("网络请求 DefaultNewServeList 失败 " + object.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNewServes(List<NewServeModel> models) {
        // An empty list keeps what is already displayed instead of blanking the row.
        if (models.isEmpty()) {
            return;
        }
        newServes.clear();
        newServes.addAll(models);
        adapter = new HomeNewServeAdapter(newServes, activity);
        recycler.setAdapter(adapter);

        adapter.setItemClickListener(new ItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onItemClick(int position) {
                // Remembered so onActivityResult knows which item to open once login or
                // authentication returns.
                clickedPosition = position;
                NewServeModel model = newServes.get(position);
                // The entry whose name equals the more_recommend string opens the service-more
                // page and skips the access check.
                if (model.getItemName().equals(activity.getString(R.string.more_recommend))) {
                    H5Launcher.openUrl(H5PageUrls.serviceMoreUrl);
                    return;
                }
                // The item's txtHold5 value decides which callback runs. Each outcome either opens
                // the item now or starts an activity whose result onActivityResult handles.
                LoginChecker.getInstance().checkItemAccess(activity, model.getTxtHold5(), new LoginChecker.ItemCallback() {
                    @Override
                    public void onAllowed() {
                        startAuthActivity();
                    }

                    @Override
                    public void onRejected() {
                        adapter.openItem(position);
                    }

                    @Override
                    public void onNotLoggedIn() {
                        startLoginActivity();
                    }

                    @Override
                    public void close() {

                    }
                });
            }
        });

        if (needsRefresh) {
            AppLogger.debug("在线更新 新上服务");
            requestNewServe();
        }
    }

    public List<NewServeModel> getDefaultNewServeModels() {
        // Builds a fresh list on each call. The local variable shadows the field, so the displayed
        // list is untouched.
        List<NewServeModel> newServes = new ArrayList();
        newServes.add(new NewServeModel("政务地图", "/sga/sgah5/xczx/#/government/mapIndex", "ZQ220001", ""));
        newServes.add(new NewServeModel("交通事故远程处理", "https://accident.example", "ZQ030104", "1"));
        newServes.add(new NewServeModel("热门服务", "https://portal.example/sga/sgah5/xyservice/index.html#/prefecture", "ZQ110114", ""));
        newServes.add(new NewServeModel("生育待遇查询", "/sga/sgah5/xyservice2/index.html#", "ZQ210101", "2"));
        newServes.add(new NewServeModel("灵活就业人员医保补缴", "/sga/sgah5/xyservice6/index.html#", "ZQ210102", "2"));
        return newServes;
    }

    private void startAuthActivity() {
        Intent intent = new Intent(getActivity(), AuthStepOneActivity.class);
        // Request code 2 marks the authentication flow in onActivityResult.
        startActivityForResult(intent,2, null);
    }

    @Override
    protected void initViews() {
        initRecycler();
        HomeFragment parentFragment = (HomeFragment) getParentFragment();
        // While the current time is before the parent's mockDeadline, the built-in five entries
        // overwrite the cache just before it is read. They are shown until a network response
        // replaces them.
        if (parentFragment != null && System.currentTimeMillis() < DateUtils.parseDateTime(parentFragment.mockDeadline)) {
            parentFragment.cacheData(JSON.toJSONString(getDefaultNewServeModels()), "DefaultNewServeList");
        }

        List<NewServeModel> models = readDefaultNewServes();
        showNewServes(models);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        if (viewPager != null) {
            // Tells the pager which view belongs to position 1.
            viewPager.setViewForPosition(rootView, 1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_theme_serve;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Each loadData sends a new network request, on top of the cached list that initViews
        // already showed.
        requestNewServe();
    }

    private int clickedPosition;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLogger.debug("requestCode " + requestCode);
        if (clickedPosition < 0) {
            return;
        }

        LoginSession session = LoginSession.getSession();
        // Request 1000 comes from startLoginActivity. After a successful login, the login level is
        // checked: it leads either to authentication or straight to opening the remembered item.
        if (requestCode == 1000 && session.isLoginSuccess()) {
            AppLogger.debug("onActivityResult login success");
            LoginChecker.getInstance().checkLoginLevel(activity, session, new LoginChecker.LoginCallback() {
                @Override
                public void onVerified() {
                    startAuthActivity();
                }

                @Override
                public void onAlreadyVerified() {
                    adapter.openItem(clickedPosition);
                }

                @Override
                public void close() {

                }
            });
        }


        // For the authentication screen, result code 1 opens the item directly. Result code 2 runs
        // LoginVerifier first and opens the item only on success, otherwise it toasts the failure
        // message. Any other result code does nothing.
        if (requestCode == 2) {
            switch (resultCode) {
                case 1:
                    adapter.openItem(clickedPosition);
                    break;
                case 2:
                    LoginVerifier verifier = new LoginVerifier();
                    verifier.start(activity, new LoginVerifier.VerifyCallback() {
                        @Override
                        public void onSuccess() {
                            AppLogger.debug("登录成功");
                            adapter.openItem(clickedPosition);
                        }

                        @Override
                        public void onFailure(String message) {
                            ToastUtils2.showShort(message);
                        }

                        @Override
                        public void close() {

                        }
                    });
                    break;
            }
        }
    }

    /**
     * No-arg constructor used when the system recreates the fragment. viewPager stays null, so
     * onViewInflated skips pager registration.
     */
    public NewServeFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // Disposes the pending request so onNext cannot touch the recycler after the view is gone.
        // clear, unlike dispose, leaves the container usable if the view is created again.
        disposables.clear();
        super.onDestroyView();
    }

    public void startLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Request code 1000 is matched in onActivityResult together with the session's login
        // state.
        startActivityForResult(intent,1000, null);
    }



}
