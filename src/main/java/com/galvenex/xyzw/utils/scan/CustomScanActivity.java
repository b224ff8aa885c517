/*
 * Runs a camera code-scanning screen that reads QR, bar, DM and PDF417 codes, either from the live
 * camera or from a picked gallery image. On create it binds views, configures the MPScanner and
 * asks for camera permission, which starts the camera once granted. Any decoded text becomes the
 * data Uri of an Intent, is handed to ScanManager for its one-time callback, and the activity
 * finishes. The paused, scanning, firstRun and cameraPermitted flags coordinate the lifecycle:
 * pausing closes an open camera, and resuming reopens it only after a first stop and only with
 * permission. Title, tip and share button come from ScanManager's current request.
 */
package com.galvenex.xyzw.utils.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.alipay.android.phone.scancode.export.adapter.MPRecognizeType;
import com.alipay.android.phone.scancode.export.adapter.MPScanError;
import com.alipay.android.phone.scancode.export.adapter.MPScanResult;
import com.alipay.android.phone.scancode.export.adapter.MPScanner;
import com.alipay.android.phone.scancode.export.listener.MPImageGrayListener;
import com.alipay.android.phone.scancode.export.listener.MPScanListener;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.share.ShareActivity;
import com.galvenex.xyzw.utils.scan.widget.APTextureView;
import com.galvenex.xyzw.utils.scan.widget.ScanView;
import com.zalvelix.common.utils.LogUtils;
import com.zalvelix.common.utils.ToastUtils2;

import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.unit.Subunits;

public class CustomScanActivity extends Activity implements View.OnClickListener {
    private final String TAG = CustomScanActivity.class.getSimpleName();

    private APTextureView surfaceView;
    private ScanView scanView;
    private ImageView torchView;
    private ImageView backView;
    private ImageView galleryView;
    private ImageView scanMoreView;
    private MPScanner scanner;
    /**
     * Set once the camera permission is held, whether it was granted earlier or in the dialog;
     * onResume checks it so the camera is never reopened without permission.
     */
    private boolean cameraPermitted;
    /**
     * True from onPause until onResume; the scanner's onError and onStart callbacks check it so no
     * toast or animation is shown while the screen is in the background.
     */
    private boolean paused;
    /**
     * True only after openCameraAndStartScan returned without throwing, so onPause calls stopScan
     * only on a camera that was opened.
     */
    private boolean scanning;
    /**
     * Computed on the first onStart and then cached, so the preview zoom is applied once and later
     * restarts reuse the same region.
     */
    private Rect scanRect;
    /**
     * Stays true until the first stopScan, so the first onResume does not start a second scan on
     * top of the one started from onCreate's permission path.
     */
    private boolean firstRun = true;

    /**
     * When CAMERA is already granted scanning starts at once; otherwise the system dialog is shown
     * with request code 1 and the answer arrives in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        int granted = PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (granted != PermissionChecker.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},1);
        } else {
            onCameraPermitted();
        }
    }

    /**
     * Must run after initViews, because onConfiguration and onStart use surfaceView and scanView.
     * onError and onStart post their UI work through runOnUiThread, and onSuccess defers to
     * handleScanResult, which does the same.
     */
    private void initScanner() {
        scanner = new MPScanner(this);
        scanner.setRecognizeType(MPRecognizeType.QR_CODE, MPRecognizeType.BAR_CODE, MPRecognizeType.DM_CODE,
                MPRecognizeType.PDF417_CODE);
        scanner.setMPScanListener(new MPScanListener() {
            @Override
            public void onConfiguration() {
                scanner.setDisplayView(surfaceView);
            }
            @Override
            public void onSuccess(List<MPScanResult> results) { // 扫码结果返回
                scanner.beep(); // 播放声音
                // Only the first result of the list is used; the rest are dropped and the activity
                // finishes.
                handleScanResult(results.get(0));
            }
            @Override
            public void onError(MPScanError error) {
                if (!paused) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ScanUtils.showToast(CustomScanActivity.this, getString(R.string.camera_open_error));
                        }
                    });
                }
            }
            @Override
            public void onStart() {
                if (!paused) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may already be closing after a result, so the scan
                            // region and animation are left alone then.
                            if (!isFinishing()) {
                                updateScanRegion();
                                scanView.onStartScan(); // 开始动画
                            }
                        }
                    });
                }
            }
        });
        scanner.setMPImageGrayListener(new MPImageGrayListener() { // 可选配置：环境亮度值判断
            @Override
            public void onGetImageGray(int grayValue) {

            }
        });
    }

    /**
     * On the first call asks scanView for the crop rect, given the scanner's camera and the
     * preview size, and caches it. When the crop has a positive width, the preview is zoomed about
     * the screen centre by screenWidth / cropWidth, clamped to 1..1.5. Example: a 1080 wide screen
     * with a 900 wide crop gives 1.2; a 600 crop gives 1.8, cut to 1.5; a 1200 crop gives 0.9,
     * raised to 1.
     */
    private void updateScanRegion() { //开始扫码后使用
        if (scanRect == null) {
            scanRect = scanView.getScanRect(scanner.getCamera(), surfaceView.getWidth(), surfaceView.getHeight());
            float cropWidth = scanView.getCropWidth(); // 裁剪区域的宽度
            LoggerFactory.getTraceLogger().debug(TAG, "cropWidth: " + cropWidth);
            if (cropWidth > 0) { //调整预览图尺寸至裁剪区域尺寸
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                float screenWidth = wm.getDefaultDisplay().getWidth();
                float screenHeight = wm.getDefaultDisplay().getHeight();
                float previewScale = screenWidth / cropWidth; // 用屏幕宽度当做裁剪区域
                if (previewScale < 1) {
                    previewScale = 1;
                }
                if (previewScale > 1.5f) {
                    previewScale = 1.5f;
                }
                LoggerFactory.getTraceLogger().debug(TAG, "previewScale: " + previewScale);
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(previewScale, previewScale, screenWidth / 2, screenHeight / 2);
                surfaceView.setTransform(scaleMatrix);
            }
        }
        // Runs on every start, so after a resume the cached rect is passed to the scanner again.
        scanner.setScanRegion(scanRect);
    }

    /**
     * Binds the views, makes this activity the click handler of the four buttons and applies the
     * request's share visibility, title and tip; a null or empty title or tip keeps the layout's
     * text.
     */
    private void initViews() {
        surfaceView = findViewById(R.id.surface_view);
        TextView titleView = findViewById(R.id.scan_title);
        TextView tipsView = findViewById(R.id.scan_tips);
        scanView = findViewById(R.id.scan_view);
        torchView = findViewById(R.id.torch);
        backView = findViewById(R.id.back);
        galleryView = findViewById(R.id.gallery);
        scanMoreView = findViewById(R.id.scan_more);

        torchView.setOnClickListener(this);
        backView.setOnClickListener(this);
        galleryView.setOnClickListener(this);
        scanMoreView.setOnClickListener(this);
        if(ScanManager.getInstance().isMoreShowed())
            scanMoreView.setVisibility(View.VISIBLE);
        else
            scanMoreView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(ScanManager.getInstance().getTitle()))
            titleView.setText(ScanManager.getInstance().getTitle());
        // 修改提示信息
        if (!TextUtils.isEmpty(ScanManager.getInstance().getTip()))
            tipsView.setText(ScanManager.getInstance().getTip());

        ScanManager.getInstance().showScanHint(this);
    }

    // 打开分享界面
    private void openShare() {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("shareJson",ScanManager.getInstance().getShareJson());
        // Request code 400 is matched in onActivityResult, where only result code 300 leads to the
        // status handling.
        startActivityForResult(intent, 400, null);
    }

    /**
     * Does not close the activity; callers call finish themselves. ScanManager passes the result
     * on only while it still holds a callback.
     */
    private void finishWithResult(boolean isOk, Intent data) {
        ScanManager.getInstance().deliverResult(isOk, data);
    }

    private void onCameraPermitted() {
        cameraPermitted = true;
        startScan();
    }

    /**
     * Posts to the UI thread. A null result, such as an image without a readable code, still
     * reports isOk true but with no Intent; otherwise the decoded text is parsed into the Intent's
     * data Uri. Both paths finish the activity.
     */
    private void handleScanResult(final MPScanResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    finishWithResult(true, null);
                } else {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(result.getText()));
                    finishWithResult(true, intent);
                }
                finish();
            }
        });
    }

    /**
     * Request code 2 sends the picked image's Uri to scanImageUri from onActivityResult.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * The image is decoded on the calling thread; if that yields null the screen reports isOk true
     * with no data and finishes. Otherwise recognition runs on a worker thread named scanFromUri,
     * beeps and hands the result, possibly null, to handleScanResult.
     */
    private void scanImageUri(Uri uri) {
        final Bitmap bitmap = ScanUtils.decodeUriToBitmap(this, uri);
        if (bitmap == null) {
            finishWithResult(true, null);
            finish();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MPScanResult result = scanner.scanFromBitmap(bitmap);
                    scanner.beep();
                    handleScanResult(result);
                }
            }, "scanFromUri").start();
        }
    }

    /**
     * 开启相机预览和扫码
     */
    private void startScan() {
        // If opening throws, scanning stays false and only a log line is written, so the screen
        // stays open with no preview and onPause skips stopScan.
        try {
            scanner.openCameraAndStartScan();
            scanning = true;
        } catch (Exception e) {
            scanning = false;
            LoggerFactory.getTraceLogger().error(TAG, "startScan: Exception " + e.getMessage());
        }
    }

    private void stopScan() {
        scanner.closeCameraAndStopScan();
        scanView.onStopScan(); // 停止动画
        scanning = false;
        // Clearing the flag here is what lets onResume restart scanning after the first pause.
        if (firstRun) {
            firstRun = false;
        }
    }

    private void toggleTorch() {
        // The value returned by switchTorch sets the icon's selected state, so the icon follows
        // the torch's actual state.
        boolean turnedOn = scanner.switchTorch();
        torchView.setSelected(turnedOn);
    }

    /**
     * Every resource lookup first adapts the display density for a 375 design size through
     * AutoSize, so inflated layouts and dimensions scale with the screen.
     */
    @Override
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensity(super.getResources(), 375, true);
        return super.getResources();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick or share that returns no Intent, such as a cancelled one, is ignored entirely.
        if(data == null) return;
        if (requestCode == 2) {
            scanImageUri(data.getData());
        }else if(requestCode == 400 && resultCode == 300){
            // Stays 301 when the result has no extras; a bundle without the statusCode key reads
            // as 0. Only 400 and 401 open a dialog, so other values at most show the message
            // toast.
            int statusCode = 301;
            String msg =null;
            Bundle bundle = data != null ? data.getExtras():null;
            if(bundle != null){
                statusCode = bundle.getInt("statusCode");
                msg = bundle.getString("msg");
                LogUtils.logError("CustomScanActivity onActivityResult statusCode "+statusCode);
                LogUtils.logError("CustomScanActivity onActivityResult msg "+msg);
            }

            if (!TextUtils.isEmpty(msg))
                ToastUtils2.showShort(msg);

            if(statusCode == 400)
                ScanManager.getInstance().handleAuthorized(this);
            else if(statusCode == 401)
                ScanManager.getInstance().handleUnauthorized(this);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the callback then gets isOk false with no data. The back
        // button reaches this path too.
        super.onBackPressed();
        finishWithResult(false, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.torch:
                toggleTorch();
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.gallery:
                openGallery();
                break;
            case R.id.scan_more:
                openShare();
                break;
            default:
                break;
        }
    }

    /**
     * AutoSize units are set before setContentView so inflation uses sp and millimetre subunits
     * with dp off. Permission is requested last because it may open the camera at once, which
     * needs the views and scanner ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AutoSizeConfig.getInstance().getUnitsManager().setSupportDP(false).setSupportSP(true).setSupportSubunits(Subunits.MM);
        setContentView(R.layout.activity_custom_scan);
        // Status bar translucency is applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
        initScanner();
        requestCameraPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called even if the camera was never opened, for example when permission was denied.
        scanner.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // paused is set before stopping so callbacks arriving during the close skip their UI work.
        paused = true;
        if (scanning) {
            stopScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 and the first CAMERA entry are considered. A denial shows a toast
        // and leaves the screen open with no camera; empty arrays, as after a cancelled dialog, do
        // nothing.
        if (requestCode == 1) {
            // Bounding by the shorter array keeps the index valid if the two arrays differ in
            // length.
            int minLength = Math.min(permissions.length, grantResults.length);
            for (int i = 0; i < minLength; i++) {
                String permission = permissions[i];
                if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                    int grantResult = grantResults[i];
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        ScanUtils.showToast(this, getString(R.string.camera_no_permission));
                        return;
                    } else {
                        onCameraPermitted();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Restarts after a pause, but not on first launch, where the permission path already
        // started the scan.
        if (!firstRun && cameraPermitted) {
            startScan();
        }
    }
}
