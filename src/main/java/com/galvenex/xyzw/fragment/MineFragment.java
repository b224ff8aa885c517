/*
 * Shows the profile screen: the user's name, verification level and avatar, an activity banner,
 * and two menu lists whose items come from MineViewModel according to login type.
 * onActivityCreated subscribes to HomeViewModel and MineViewModel, sets up the RecyclerView
 * layouts and wires the click listeners; onResume and the session LiveData rebuild the header
 * through refreshUserInfo. Changing the avatar goes through request code 811 (camera) or 812
 * (gallery) into 813 (crop screen), and the cropped bitmap is uploaded through MineViewModel and
 * reloaded once the upload LiveData reports success. Results from login (1000) and verification
 * (2) resume the interrupted flow using selectedItem and selectedPosition, which are saved before
 * those screens launch.
 */
package com.galvenex.xyzw.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mpaas.framework.adapter.api.MPFramework;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.galvenex.xyzw.BaseFragment;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.AuthStepOneActivity;
import com.galvenex.xyzw.activity.ChangeMyPhotoActivity;
import com.galvenex.xyzw.activity.LoginActivity;
import com.galvenex.xyzw.activity.SystemSettingActivity;
import com.galvenex.xyzw.adapter.MineRecycleGridAdapter;
import com.galvenex.xyzw.adapter.MineTermAdapter;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.h5plugin.FileChoicePlugin;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.decoration.HomeGridDecoration;
import com.galvenex.xyzw.model.HomeViewModel;
import com.galvenex.xyzw.model.IconTitleModel;
import com.galvenex.xyzw.model.ItemTreeModel;
import com.galvenex.xyzw.model.MineViewModel;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.ImageCompressor;
import com.galvenex.xyzw.utils.ImagePicker;
import com.galvenex.xyzw.utils.ItemClickListener;
import com.galvenex.xyzw.utils.LoginChecker;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.LoginVerifier;
import com.galvenex.xyzw.utils.view.CallBottomSheetDialog;
import com.galvenex.xyzw.utils.view.GlideImageLoader;
import com.galvenex.xyzw.utils.view.LayoutManager.MyGridLayoutManager;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.UnitUtils;
import com.zalvelix.common.utils.ToastUtils2;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views below are bound by ButterKnife from fragment_mine, so they are only non-null between view
 * creation and view destruction.
 */
public class MineFragment extends BaseFragment {
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.account)
    TextView account;
    @BindView(R.id.touxiang)
    ImageView touxiang;
    @BindView(R.id.banner_activity)
    Banner bannerActivity;
    @BindView(R.id.recyclerview_grid)
    RecyclerView recyclerviewGrid;
    @BindView(R.id.rv_term)
    RecyclerView rvTerm;
    @BindView(R.id.rl_my)
    RelativeLayout rlMy;
    @BindView(R.id.tv_not_login_hint)
    TextView tvNotLoginHint;

    @BindView(R.id.openbankSdk)
    Button openBankSDK;

    private BottomSheetDialog bottomSheetDialog;
    /**
     * Column count passed to MyGridLayoutManager in initGridLayout; being static, a change applies
     * to every later instance of this fragment.
     */
    public static int spanCount = 4;
    private MyGridLayoutManager gridLayoutManager;
    private MineRecycleGridAdapter gridAdapter;
    private MineTermAdapter termAdapter;
    private HomeViewModel homeViewModel;
    private MineViewModel mineViewModel;
    private Disposable permissionDisposable;
    /**
     * Set in initViews and cleared in onDestroyView; setUserVisibleHint loads data only while it
     * is true, so visibility changes with no views do nothing.
     */
    private boolean dataReady;
    /**
     * Banner item remembered by handleBannerClick, so openItemDetail can still read its URL when
     * the login result (1000) arrives later.
     */
    private ItemTreeModel.ItemInfosBean selectedItem;
    /**
     * Grid position saved on click so the same menu action can be replayed through handleMenuClick
     * after verification (request code 2) or login verification succeeds.
     */
    private int selectedPosition;
    /**
     * Built in openItemDetail and read again by the goods LiveData observer, so it must still hold
     * the URL when the asynchronous goods load finishes.
     */
    private String detailUrl;
    /**
     * Shared by the avatar upload and the goods load; each show replaces the reference, and
     * dismissLoadingDialog closes only the most recent one.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Only the system settings view is bound here; any other id falls through to the empty default
     * branch.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @OnClick(R.id.system_setting_Linear)
    public void click(View view) {
        switch (view.getId()) {
            case R.id.system_setting_Linear:
                //系统设置
                startActivity(new Intent(getActivity(), SystemSettingActivity.class));
                break;
            default:

                break;
        }
    }

    @Override
    protected void initViews() {
        // Marks the views as bound so that setUserVisibleHint may begin loading data.
        dataReady = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run first: it assigns homeViewModel and, through observeViewModels, mineViewModel,
        // which refreshUserInfo later uses through refreshLittleModels and refreshTermModels.
        initHomeViewModel();
        initGridLayout();
        setupListeners();
        setupExtras();
    }

    /**
     * Empty hook run at the end of onActivityCreated, after the observers, layouts and listeners
     * already exist.
     */
    public void setupExtras() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The VM policy set here applies to the whole process, not just this fragment.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts banner auto-play each time the fragment starts; onStop stops it again.
        bannerActivity.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (bannerActivity != null) {
            bannerActivity.stop();
        }
    }

    /**
     * Handles every screen this fragment launches for a result: the photo flow only on RESULT_OK,
     * then the login (1000) and verification (2) returns, which are checked whatever the result
     * code was.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 811:
                        // The camera writes to the file ImagePicker created in startCameraCapture,
                        // and its path is read back from there because the camera returns no data.
                        String photoPath = ImagePicker.getCurrentPhotoPath();
                        ImageCompressor compressor = null;
                        File imgFile = null;
                        try {
                            // API 30 and up write the compressed JPEG into FileChoicePlugin's
                            // storage directory; older versions write into the public Pictures
                            // directory.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                compressor = new ImageCompressor(activity);
                                compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                                compressor.setDestinationDir(FileChoicePlugin.getStorageDir(activity));
                                imgFile = compressor.compress(photoPath);
                            } else {
                                compressor = new ImageCompressor(activity);
                                compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                                compressor.setDestinationDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
                                imgFile = compressor.compress(photoPath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If compression throws, the uncompressed original is used, so the
                            // edit screen still gets an image.
                            imgFile = new File(photoPath);
                        }
                        Uri imgUri = Uri.fromFile(imgFile);
                        AppLogger.debug("已拍照" + imgUri.toString());

                        // 启动图片编辑页面
                        Intent takePhotoIntent = new Intent(activity, ChangeMyPhotoActivity.class);
                        takePhotoIntent.putExtra("imageUri", imgUri);
                        // Request code 813 brings the edit screen's result back into the crop case
                        // below.
                        startActivityForResult(takePhotoIntent, 813);
                        break;

                    case 812:
                        // The gallery may return an intent without data, and then nothing happens;
                        // a null intent throws here and is logged by the outer catch.
                        if (data.getData() == null) {
                            break;
                        }

                        AppLogger.debug("已从相册选择" + data.getData().toString());

                        // 启动图片编辑页面
                        Intent albumIntent = new Intent(activity, ChangeMyPhotoActivity.class);
                        albumIntent.putExtra("imageUri", data.getData());
                        startActivityForResult(albumIntent, 813);
                        break;

                    case 813:
                        // 裁剪后的图片处理
                        Bitmap bitmapCropped = ChangeMyPhotoActivity.getCroppedBitmap();
                        // 清理引用
                        ChangeMyPhotoActivity.setCroppedBitmap(null);

                        AppLogger.debug("图像已剪裁 " + (bitmapCropped == null ? "无图像数据返回" : "已返回图像数据"));

                        if (bitmapCropped != null) {
                            // The dialog stays up until the getUploadData observer calls
                            // dismissLoadingDialog, on success or failure.
                            loadingDialog = new LoadingDialog(getActivity(), "上传中");
                            loadingDialog.show();
                            mineViewModel.uploadPicture(bitmapCropped);
                        }
                        break;
                }
            }

            LoginSession loginSession = LoginSession.getSession();

            // Runs whenever the session reports success after request 1000, regardless of result
            // code; checkLoginLevel either sends the user to verification or goes on to the banner
            // item held in selectedItem.
            if (requestCode == 1000 && loginSession.isLoginSuccess()) {
                AppLogger.debug("onActivityResult login success");
                LoginChecker.getInstance().checkLoginLevel(activity, loginSession, new LoginChecker.LoginCallback() {
                    @Override
                    public void onVerified() { // 去认证
                        startAuthStep();
                    }

                    @Override
                    public void onAlreadyVerified() {
                        openItemDetail();
                    }

                    @Override
                    public void close() { // 关闭
                    }
                });
            }

            // From the verification screen, result 1 replays the saved grid action directly, and
            // result 2 first runs LoginVerifier, replaying on success and showing a toast on
            // failure; other codes are ignored.
            if (requestCode == 2) // 认证页面返回
            {
                switch (resultCode) {
                    case 1:
                        gridAdapter.handleMenuClick(selectedPosition);
                        break;

                    case 2:
                        new LoginVerifier().start(activity, new LoginVerifier.VerifyCallback() {
                            @Override
                            public void onSuccess() {
                                AppLogger.debug("登录成功");
                                // 触发原来的流程
                                gridAdapter.handleMenuClick(selectedPosition);
                            }

                            @Override
                            public void onFailure(String errorInfo) {
                                ToastUtils2.showShort(errorInfo);
                            }

                            @Override
                            public void close() {

                            }
                        });
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception from the branches above is logged and swallowed, so a bad result never
            // crashes the fragment.
            e.printStackTrace();
            AppLogger.logError("onActivityResult Exception", e);
        }
    }

    // item点击事件
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void handleBannerClick(List<ItemTreeModel.ItemInfosBean> list, int position) {
        try {
            // Saved before the asynchronous checks so that their callbacks and a later login
            // result can reach the item; an out-of-range position throws and is logged below.
            selectedItem = list.get(position);

            // Access is decided from the item's getTxtHold5 value: onAllowed goes to verification,
            // onRejected opens the detail, and onNotLoggedIn starts login with code 1000 so
            // onActivityResult can resume.
            LoginChecker.getInstance().checkItemAccess(activity, selectedItem.getTxtHold5(), new LoginChecker.ItemCallback() {
                @Override
                public void onAllowed() {
                    // 进入认证流程
                    startAuthStep();
                }

                @Override
                public void onRejected() {
                    // 打开详情页面
                    openItemDetail();
                }

                @Override
                public void onNotLoggedIn() {
                    // 去登录
                    startLoginForResult();
                }

                @Override
                public void close() {
                }
            });
        } catch (Exception e) {
            AppLogger.logErrorWithCause("事项item点击事件", e);
        }
    }

    // 请求电话权限
    private void requestCallPermission() {
        // The subscription is kept so onDestroyView can dispose of it; the call sheet opens only
        // when CALL_PHONE is granted, and denial does nothing.
        permissionDisposable = new RxPermissions(this)
                .request(Manifest.permission.CALL_PHONE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            CallBottomSheetDialog callDialog = new CallBottomSheetDialog(activity);
                            callDialog.setPhoneNumber("12345");
                            callDialog.show();
                        }
                    }
                });
    }

    // 关闭加载框
    private void dismissLoadingDialog() {
        // The dialog is null until the first upload or goods load creates it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner again in case the fragment is destroyed without onStop having stopped
        // it.
        if (bannerActivity != null) {
            bannerActivity.stop();
        }
    }

    // 启动相机拍照
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void startCameraCapture(Activity activity, int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no activity able to handle image capture, or when the image file cannot be created,
        // the method returns silently without launching anything.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // 创建保存图片的文件
            File imgFile = ImagePicker.createImageFile(activity);
            // 文件创建成功
            if (imgFile != null) {
                Uri imgUri = null;
                // Android 7.0以上要使用FileProvider
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority is the package name plus ".fileProvider";
                    // FileProvider.getUriForFile throws if no provider with this authority is
                    // declared.
                    String authority = MPFramework.getApplicationContext().getPackageName() + ".fileProvider";
                    imgUri = FileProvider.getUriForFile(MPFramework.getApplicationContext(), authority, imgFile);
                } else {
                    imgUri = ImagePicker.createImageUri(activity);
                }
                // 授权写入
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                // showPhotoChoice passes 811 here, so the result comes back into the camera branch
                // of onActivityResult.
                startActivityForResult(takePictureIntent, requestCode);
            }
        }
    }

    // 设置Banner监听
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setBannerListener(List<ItemTreeModel.ItemInfosBean> data) {
        // The listener keeps the list it was given, so each new banner data set installs a fresh
        // listener over the old one.
        bannerActivity.setOnBannerListener((object, position) -> {
            handleBannerClick(data, position);
        });
    }

    // 申请认证
    private void startAuthStep() {
        Intent intent = new Intent(getActivity(), AuthStepOneActivity.class);
        // Request code 2 routes the verification screen's result into the branch that replays
        // selectedPosition.
        startActivityForResult(intent, 2, null);
    }

    // 去登录
    public void startLoginForResult() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Request code 1000 lets onActivityResult continue to the saved banner item after login
        // succeeds.
        startActivityForResult(intent, 1000, null);
    }

    private void startPhoneLogin() {
        // Opens the phone-number login without waiting for a result, so nothing resumes after
        // login.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("loginByphone", true);
        startActivity(intent);
    }

    private void openPhoneLoginPage() {
        // Same phone-number login launch, also without a result, used by the avatar and header
        // entry points.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("loginByphone", true);
        startActivity(intent);
    }

    // 提示即将开放
    private void showComingSoon() {
        ToastUtils2.showShort("即将开放，敬请期待");
    }

    // 加载商品数据，成功后跳转
    private void startGoodsLoad() {
        // When logged in with a non-empty detailUrl, shows a dialog and loads goods, and the
        // getActivityGoodsData observer then opens detailUrl or shows the coming-soon toast; when
        // logged out, opens the non-phone login.
        if (LoginSession.getSession().isLoginSuccess()) {
            if (TextUtils.isEmpty(detailUrl)) {
                showComingSoon();
                return;
            }
            loadingDialog = new LoadingDialog(getActivity(), "加载中");
            loadingDialog.show();
            mineViewModel.loadGoodsList();
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("loginByphone", false);
            startActivity(intent);
        }
    }

    // 点击事项item

    private void openItemDetail() {
        try {
            // The item's relative URL is joined by ApiUrls; an empty result does nothing, and URLs
            // containing "newPeople" must load goods first.
            detailUrl = ApiUrls.joinUrls(selectedItem.getThrdUrl());

            if (!TextUtils.isEmpty(detailUrl)) {

                if (detailUrl.contains("newPeople")) {
                    startGoodsLoad();
                } else {
                    // 跳转事项URL
                    H5Launcher.openUrl(detailUrl);
                }
            }
        } catch (Exception e) {
            AppLogger.logErrorWithCause("事项item跳转详情页面", e);
        }
    }

    private void setupListeners() {
        // Ensures the adapter exists before the listener is attached; refreshLittleModels later
        // reuses this same instance.
        initGridAdapter();

        gridAdapter.setOnItemClickListener(new ItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onItemClick(int position) {
                // 触发对应的业务
                selectedPosition = position;
                // Actions are chosen by display title, so the titles from getLittleModels must
                // match these literals exactly; a null title would make the String switch throw
                // NullPointerException.
                String title = gridAdapter.getItemTitle(position);
                switch (title) {
                    case "法人信息":
                        openAccountPage();
                        break;

                    case "个人信息":
                        openAccountPage();
                        break;

                    case "我的收藏":
                        openCollection();
                        break;

                    case "我的日志":
                        openDiary();
                        break;

                    case "我的积分":
                        openPoints();
                        break;

                    // Other titles need login and a verification level; a logged-out user is sent
                    // to login without a result, so the click is not replayed, while an unverified
                    // user goes to verification, whose result replays it.
                    default:
                        // 用户登录状态
                        if (!LoginSession.getSession().isLoginSuccess()) { // 未登录
                            //去登录
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            LoginChecker.getInstance().checkLoginLevel(activity, LoginSession.getSession(), new LoginChecker.LoginCallback() {
                                @Override
                                public void onVerified() { // 去认证
                                    startAuthStep();
                                }

                                @Override
                                public void onAlreadyVerified() {
                                    gridAdapter.handleMenuClick(selectedPosition);
                                }

                                @Override
                                public void close() { // 关闭

                                }
                            });

                        }
                        break;
                }
            }
        });

        initTermAdapter();
        termAdapter.setOnItemClickListener(new ItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onItemClick(int position) {
                // Titles that match none of these cases are ignored.
                String title = termAdapter.getItemTitle(position);
                switch (title) {
                    case "我的收藏":
                        openCollection();
                        break;

                    case "我的日志":
                        openDiary();
                        break;
                    case "长辈模式":
                        H5Launcher.openElderMode();
                        break;
                    case "我的金融":
                        H5Launcher.openUrl(H5PageUrls.hjrUrl);
                        break;

                    case "推荐人登记":
                        // Referrer registration needs a login and sends logged-out users to phone
                        // login.
                        if (!LoginSession.getSession().isLoginSuccess()) {
                            startPhoneLogin();
                        } else {
                            H5Launcher.openUrl(H5PageUrls.referrerUrl);
                        }

                        break;

                    case "咨询与投诉热线":
                        // The hotline sheet opens only after CALL_PHONE has been requested and
                        // granted.
                        requestCallPermission();
                        break;

                    case "关于我们":
                        H5Launcher.openUrl(H5PageUrls.aboutUsUrl);
                        break;
                }
            }
        });
    }

    private void initGridAdapter() {
        // Created lazily, so setupListeners and refreshLittleModels can each call this and the
        // adapter is set on the RecyclerView only once.
        if (gridAdapter == null) {
            gridAdapter = new MineRecycleGridAdapter(getActivity());
            recyclerviewGrid.setAdapter(gridAdapter);
        }
    }

    private void observeViewModels() {
        // Both view models are scoped to the host activity, and the observers use the activity as
        // lifecycle owner, so they remain active until the activity is destroyed rather than the
        // fragment's view.
        mineViewModel = ViewModelProviders.of((FragmentActivity) activity).get(MineViewModel.class);
        mineViewModel.getUploadData().observe(getActivity(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isSuccess) {
                // The dialog is dismissed on any result; only true refreshes the session and the
                // avatar.
                dismissLoadingDialog();
                if (isSuccess != null && isSuccess) {
                    //修改本地缓存
                    try {
                        // While logged in the session is saved again through login(); any
                        // exception here is ignored so the avatar still reloads.
                        LoginSession session = LoginSession.getSession();
                        if (session.isLoginSuccess()) { //已登录
                            session.putProperty("headPic", LoginSession.getSession().getProperty("headPic"));
                            session.login();
                        }
                    } catch (Exception e) {

                    }

                    // Loads the avatar from the file path stored under headPic, circle-cropped,
                    // falling back to the default image on failure.
                    Glide.with(getBaseActivity())
                            .load(new File(LoginSession.getSession().getProperty("headPic")))
                            .placeholder(R.drawable.defult_touxiang)
                            .error(R.drawable.defult_touxiang)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(touxiang);
                }
            }
        });

        mineViewModel.getActivityBg().observe(getActivity(), new Observer<List<ItemTreeModel.ItemInfosBean>>() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onChanged(@Nullable List<ItemTreeModel.ItemInfosBean> data) {
                // Null emissions are ignored; otherwise the banner gets a new adapter, indicator
                // and click listener for each list.
                if (data == null) {
                    return;
                }

                // 初始化banner
                bannerActivity.setAdapter(new GlideImageLoader(getActivity(), data))
                        .addBannerLifecycleObserver(getActivity())
                        .setIndicator(new CircleIndicator(getActivity()));
                bannerActivity.setDatas(data);
                // Banner点击事件
                setBannerListener(data);
            }
        });

        // On success it opens the detailUrl saved by openItemDetail; false or null shows the
        // coming-soon toast.
        mineViewModel.getActivityGoodsData().observe(getActivity(), isSuccess -> {
            dismissLoadingDialog();
            if (isSuccess != null && isSuccess) {
                //跳转URL
                H5Launcher.openUrl(detailUrl);
            } else {
                showComingSoon();
            }
        });

        // Any emission refreshes the header, and the string value is not used; setUserVisibleHint
        // triggers it through checkSessionValid.
        homeViewModel.getSessionData().observe(getActivity(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String ln) {
                refreshUserInfo();
            }

        });
    }

    private void initGridLayout() {
        // Both scroll directions are disabled, so the grid lays out all its rows inside the page
        // instead of scrolling on its own.
        gridLayoutManager = new MyGridLayoutManager(getActivity(), spanCount);
        gridLayoutManager.setHorizontalScrollEnabled(false);
        gridLayoutManager.setVerticalScrollEnabled(false);
        recyclerviewGrid.setLayoutManager(gridLayoutManager);
        // The guard stops decorations from stacking when this runs again on the same RecyclerView;
        // the spacings are given in dp and converted to pixels.
        if (recyclerviewGrid.getItemDecorationCount() == 0) {
            recyclerviewGrid.addItemDecoration(new HomeGridDecoration(UnitUtils.dp2px(0.0F), UnitUtils.dp2px(19.0F)));
        }
        recyclerviewGrid.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        rvTerm.setLayoutManager(linearLayoutManager);
        rvTerm.setItemAnimator(new DefaultItemAnimator());
    }

    private void initTermAdapter() {
        if (termAdapter == null) {
            termAdapter = new MineTermAdapter(getActivity());
            rvTerm.setAdapter(termAdapter);
        }
    }

    private void initHomeViewModel() {
        homeViewModel = ViewModelProviders.of((FragmentActivity) activity).get(HomeViewModel.class);
        // Any emission opens the photo sheet with flag false, so it appears only if camera
        // permission is already granted and never prompts.
        homeViewModel.getChoseDialogLD().observe(getActivity(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean ps) {
                showPhotoChoice(false);
            }
        });
        // Called after homeViewModel is assigned, because observeViewModels also subscribes to its
        // session LiveData.
        observeViewModels();
    }

    private void refreshUserInfo() {

        // The not-logged-in hint is hidden first and shown again only in the logged-out branch
        // below.
        tvNotLoginHint.setVisibility(View.GONE);
        String headPic = "";

        if (LoginSession.getSession().isLoginSuccess()) {
            try {
                // NATURE logins show the name, falling back to the user name when it is empty;
                // other types show entName from the user info. Any exception is logged, and
                // headPic then stays empty.
                if (LoginSession.getSession().getLoginType().equals(LoginSession.LoginType.NATURE)) {
                    String userName = LoginSession.getSession().getName();
                    if (TextUtils.isEmpty(userName)) {
                        userName = LoginSession.getSession().getUserName();
                    }
                    StringBuilder sb = new StringBuilder(userName);
                    if (sb.length() < 3) {
                        name.setText(sb.replace(1, 2, "*"));
                    } else {
                        name.setText(sb.replace(1, sb.length() - 1, "*"));
                    }
                    name.setText(userName);
                } else {
                    //解析法人
                    name.setText(LoginSession.getSession().getUserInfo().getString("entName"));
                }

                headPic = LoginSession.getSession().getProperty("headPic");
            } catch (Exception ex) {
                AppLogger.error(ex.toString());
            }
            //登录状态
            account.setVisibility(View.VISIBLE);
            // Only levels ONE, TWO and FOUR set a label; any other level keeps the account text
            // from before.
            switch (LoginSession.getSession().getLoginSecurityLevel()) {
                case ONE:
                    account.setText(getString(R.string.chujirenzheng));
                    break;
                case TWO:
                    account.setText(getString(R.string.zhongjirenzheng));
                    break;
                case FOUR:
                    account.setText(getString(R.string.high_aurh));
                    break;
                default:
                    break;
            }
        } else {
            //非登录状态
            name.setText(R.string.mine_name_description);
            //账号栏隐藏登录消息
            account.setVisibility(View.GONE);
            //展示未登录提示
            tvNotLoginHint.setVisibility(View.VISIBLE);
        }

        bannerActivity.setVisibility(View.VISIBLE);

        // LEGAL logins hide the banner and get the non-personal grid and term items; every other
        // case, including logged out, shows the banner with the personal items.
        if (LoginSession.getSession().getLoginType().equals(LoginSession.LoginType.LEGAL)) { //登录法人
            rlMy.setVisibility(View.VISIBLE);
            bannerActivity.setVisibility(View.GONE);
            refreshLittleModels(false);
            refreshTermModels(false);
        } else { // 自然人登录者未登录
            rlMy.setVisibility(View.VISIBLE);
            refreshLittleModels(true);
            refreshTermModels(true);
        }
        // 头像
        Glide.with(this)
                .load(headPic)
                .placeholder(R.drawable.defult_touxiang)
                .error(R.drawable.defult_touxiang)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(touxiang);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header each time the fragment resumes, for example on return from login or
        // settings.
        refreshUserInfo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        AppLogger.debug("MineFragment setUserVisibleHint, " + isVisibleToUser);

        // While views are ready, becoming visible checks the session, which leads to
        // refreshUserInfo through getSessionData, and loads the banner data.
        if (isVisibleToUser && dataReady) {
            homeViewModel.checkSessionValid();
            mineViewModel.loadActivityBg();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Disposing the pending permission request stops its callback from opening a dialog after
        // the view is gone.
        if (permissionDisposable != null && !permissionDisposable.isDisposed()) {
            permissionDisposable.dispose();
        }

        // Cleared so setUserVisibleHint makes no further loads until initViews runs again.
        dataReady = false;
    }

    // 我的收藏
    private void openCollection() {
        H5Launcher.openUrl(H5PageUrls.myCollectionUrl);
    }

    // 我的积分
    private void openPoints() {
        // Points need only a login; the diary below also needs a verification level.
        if (!LoginSession.getSession().isLoginSuccess()) {
            //去登录
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            H5Launcher.openUrl(H5PageUrls.myPointsUrl);
        }
    }

    // 我的日志
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void openDiary() {
        // 检测登录信息
        if (!LoginSession.getSession().isLoginSuccess()) {
            //去登录
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        // Unverified users go to verification with code 2; verified users open the diary page.
        LoginChecker.getInstance().checkLoginLevel(activity, LoginSession.getSession(), new LoginChecker.LoginCallback() {
            @Override
            public void onVerified() { // 去认证
                startAuthStep();
            }

            @Override
            public void onAlreadyVerified() {
                H5Launcher.openUrl(H5PageUrls.hjrLogUrl);
            }

            @Override
            public void close() { // 关闭

            }
        });
    }

    /**
     * Tapping the avatar passes true, so missing camera permission triggers a request (code 1002).
     */
    @OnClick({R.id.touxiang})
    public void showChoice() {
        showPhotoChoice(true);
    }

    // 头像来源选择弹框
    public void showPhotoChoice(boolean flag) {
        // 需要相机权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Returns in both cases, so after granting permission the user has to tap again; this
            // method does not handle the 1002 result.
            if (flag) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                        1002);
            }
            return;
        }

        // Logged-out users are sent to phone login instead of seeing the sheet.
        if (!LoginSession.getSession().isLoginSuccess()) { // 未登录
            openPhoneLoginPage();
            return;
        }

        // A new sheet is built on each call, and the field holds the latest one for the button
        // listeners to dismiss.
        bottomSheetDialog = new BottomSheetDialog(getBaseActivity(), R.style.BottomSheetDialog);
        View parent = getBaseActivity().getLayoutInflater().inflate(R.layout.bottom_choice_photo, null);
        bottomSheetDialog.setContentView(parent);//通过该方法,来设置要显示的view。

        bottomSheetDialog.show();
        bottomSheetDialog.setCanceledOnTouchOutside(true);

        TextView mChoseImage = parent.findViewById(R.id.photo);
        TextView mTakeImage = parent.findViewById(R.id.shot);
        TextView mCancel = parent.findViewById(R.id.cancel);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        //选择图片
        mChoseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();

                // The picked image returns under request code 812.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 812);
            }
        });

        //拍照更换照片
        mTakeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();

                // The camera path exists only on API 24 and up; on older versions the sheet just
                // closes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    startCameraCapture(getBaseActivity(), 811);
                }
            }
        });

    }

    // 跳转到账号信息页
    public void openAccountPage() { // 法人、账号管理
        // NATURE logins open the user info page and any other login type opens the legal entity
        // page; logged-out users go to phone login.
        if (LoginSession.getSession().isLoginSuccess()) { // 自然人或者法人登录
            if (LoginSession.getSession().getLoginType().equals(LoginSession.LoginType.NATURE)) { // 自然人账号管理
                H5Launcher.openUrl(H5PageUrls.userInfoUrl);
                return;
            }
            // 法人账号管理
            H5Launcher.openUrl(H5PageUrls.legalInfoUrl);

        } else { // 未登录
            startPhoneLogin();
        }

    }

    /**
     * Bound by numeric resource id; it follows the same routing as openAccountPage, with phone
     * login when logged out.
     */
    @OnClick(2131297317)
    public void showPerforationNew() {
        if (LoginSession.getSession().isLoginSuccess()) {
            if (LoginSession.getSession().getLoginType().equals(LoginSession.LoginType.NATURE)) {
                H5Launcher.openUrl(H5PageUrls.userInfoUrl);
            } else {
                H5Launcher.openUrl(H5PageUrls.legalInfoUrl);
            }
        } else {
            openPhoneLoginPage();
        }
    }

    // 账号选项
    private void refreshLittleModels(boolean isUser) {
        // Ensures the adapter exists, since refreshUserInfo can run before setupListeners creates
        // it.
        initGridAdapter();
        List<IconTitleModel> models = mineViewModel.getLittleModels(isUser);
        gridAdapter.setPersonal(isUser);
        gridAdapter.setItems(models);
    }

    // 系统选项
    private void refreshTermModels(boolean isUser) {
        initTermAdapter();
        // Replaces the whole term list with the view model's items for the given user type.
        List<IconTitleModel> models = mineViewModel.getTermModels(isUser);
        termAdapter.setItems(models);
    }

    @OnClick({R.id.openbankSdk})
    public void testSDk() {
        Map<String, Object> orderMap = new HashMap<>();
        orderMap.put("channel", "abcpay");
        orderMap.put("random", "2121212");
        orderMap.put("appid", "323231");
        orderMap.put("rst", "21323");
        orderMap.put("sign", "123231");
        orderMap.put("timestamp", "12321321");
    }
}
