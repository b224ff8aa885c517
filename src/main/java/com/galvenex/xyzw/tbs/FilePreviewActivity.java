/*
 * Shows a local file inside a TbsReaderView added to the layout's root frame, and lets the user
 * share that file. onCreate binds the views. initView then reads the "fileName" and "fileUrl"
 * intent extras and attaches the reader, and initData resolves the temp directory and opens the
 * file. The fileUrl extra is used as a filesystem path both for opening and for sharing. The
 * reader is stopped in onDestroy.
 */
package com.galvenex.xyzw.tbs;

import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.utils.FileTypeDetector;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.storage.ESTypeEnum;
import com.galvenex.xyzw.utils.storage.StorageUtil;
import com.zalvelix.common.native_share.NativeShare;
import com.zalvelix.common.native_share.ShareFileUri;
import com.zalvelix.common.utils.StatusBarUtils;
import com.zalvelix.common.utils.ToastUtils2;

import java.io.File;

public class FilePreviewActivity extends BaseActivity implements TbsReaderView.ReaderCallback {

    @BindView(R.id.toolbar_back)
    ImageView ivBack;

    @BindView(R.id.toolbar_title)
    TextView tvFileName;

    @BindView(R.id.iv_toolbar_right)
    ImageView ivRightBtn;

    @BindView(R.id.fl_root)
    FrameLayout flRoot;

    private String fileName;

    /**
     * Read from the "fileUrl" extra and used by openFile and share as a local path, so nothing is
     * downloaded here.
     */
    private String fileUrl;

    private String tempPath;
    private TbsReaderView readerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);
        // Must follow setContentView, since binding looks up the ids in the inflated layout.
        ButterKnife.bind(this);
        StatusBarUtils.initStatusBar(this);
        // initView has to run first, because openFile in initData needs the fileUrl and readerView
        // that it sets.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (readerView != null) {
            readerView.onStop();
        }
    }

    public void initView() {
        fileName = getIntent().getStringExtra("fileName");
        fileUrl = getIntent().getStringExtra("fileUrl");
        tvFileName.setText(fileName);
        readerView = new TbsReaderView(this,this);
        flRoot.addView(readerView);
    }

    public void initData() {
        tempPath = StorageUtil.getInstance().getTypeDir(ESTypeEnum.temp);
        openFile(fileUrl);
    }

    /**
     * Stops with a toast when the path doesn't exist. Otherwise it makes sure the temp directory
     * exists and asks the reader to pre-open the detected type. Only then does it pass the path
     * and the temp directory to openFile in a Bundle.
     */
    private void openFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()){
            ToastUtils2.showShort("请确认文件是否存在");
            return;
        }

        File fileDir = new File(tempPath);
        // mkdir creates one level only, so the parent of tempPath must already exist; a failure is
        // only logged and opening still goes on.
        if (!fileDir.exists() && !fileDir.mkdir()) {
            AppLogger.error("X5：创建/TbsReaderTemp失败！！！！！");
        }
        Bundle bundle = new Bundle();
        bundle.putString("filePath", file.toString());
        bundle.putString("tempPath", tempPath);
        if (readerView == null) {
            readerView = new TbsReaderView(this, this);
        }

        String type = FileTypeDetector.getFileType(filePath);
        boolean openSuccess = readerView.preOpen(type, false);
        // A failed preOpen clears the X5 WebView caches and shows a toast. The file is then not
        // opened.
        if(!openSuccess){
            //清理缓存
            QbSdk.clearAllWebViewCache(this, true);
            ToastUtils2.showShort("不支持该类型文件");
            return;
        }
        readerView.openFile(bundle);
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    @OnClick(R.id.toolbar_back)
    public void exit() {
        finish();
    }

    @OnClick(R.id.iv_toolbar_right)
    public void share() {
        File file = new File(fileUrl);
        Uri shareFileUri = ShareFileUri.getUri(this, null, file);
        // Both conditions lead to the same toast, so a file that exists but yields no share Uri is
        // reported as missing.
        if (!file.exists() || shareFileUri == null) {
            ToastUtils2.showShort("请确认文件是否存在");
            return;
        }

        NativeShare.Builder builder = new NativeShare.Builder(this);
        builder.setType("*/*");
        builder.setUri(shareFileUri);
        builder.setTitle("分享文件");
        builder.build().share();
    }

}
