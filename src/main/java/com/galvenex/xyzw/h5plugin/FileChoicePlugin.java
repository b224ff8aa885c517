/*
 * Serves the "fileChoice" bridge call. The page asks for a file, the user picks one from a bottom
 * sheet (gallery, camera or file browser), and the chosen file is compressed and posted as a
 * multipart upload whose server reply goes back to the page. handleEvent stores the event and
 * bridge context in fields, and requestFilePick builds an activity-result listener and gates the
 * sheet behind permissions. Each sheet option registers that listener before launching its picker.
 * The listener turns the result into a local path, handleSelectedPath checks the extension and
 * compresses, and uploadFile sends it; failures answer through buildResult codes, while success
 * forwards the server reply unchanged.
 */
package com.galvenex.xyzw.h5plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.activity.OnH5ActivityResult;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.ImageCompressor;
import com.galvenex.xyzw.utils.ImagePicker;
import com.galvenex.xyzw.utils.MediaDirectories;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.BitmapUtils;
import com.zalvelix.common.utils.PermissionUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileChoicePlugin extends H5SimplePlugin {
    /**
     * Created anew on each showChoiceDialog call and kept in this field so the option and cancel
     * handlers can close it.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Built in requestFilePick but registered only when a sheet option is clicked; it removes
     * itself on its first callback, so each picker launch must put it again.
     */
    private OnH5ActivityResult resultListener;
    /**
     * Both hold the latest call, and every later callback reads them from these fields instead of
     * capturing them, so a newer fileChoice call replaces the context an unfinished one would
     * answer through.
     */
    private H5Event event;
    private H5BridgeContext bridgeContext;
    private LoadingDialog loadingDialog;
    /**
     * Path that passed the extension check; onNext compares the uploaded file against it to decide
     * whether that file is a temporary copy to delete.
     */
    private String pickedPath;


    /**
     * Rejects a path without a dot ("0003") or whose lowercased extension is not a substring of
     * the page's "fileType" param ("0004"); an empty fileType allows any extension. For
     * "/sdcard/a.JPG" the extension is "jpg", which passes with fileType "jpg,png" but fails with
     * "pdf". It then shows a loading dialog and compresses, and a failed compression falls back to
     * uploading the original file.
     */
    private void handleSelectedPath(String path) {
        int lastDot = path.lastIndexOf(".");
        if (lastDot < 0) {
            bridgeContext.sendBridgeResult(buildResult("0003", "不支持该类型文件上传", ""));
            return;
        }
        String ext = path.substring(lastDot + 1).toLowerCase();
        if (!TextUtils.isEmpty(event.getParam().getString("fileType")) && !event.getParam().getString("fileType").contains(ext)) {
            bridgeContext.sendBridgeResult(buildResult("0004", "不支持" + ext + "类型文件上传", ""));
            return;
        }
        // Recorded before compression so onNext can tell a compressed copy from the file the user
        // chose.
        pickedPath = path;
        loadingDialog = new LoadingDialog(event.getActivity(), "处理中", false);
        loadingDialog.show();
        BitmapUtils.compressUrlToFile(path, 512000, new BitmapUtils.FileCallback() {
            @Override
            public void success(File file) {
                uploadOnUiThread(file);
            }

            @Override
            public void failed() {
                File oldFile = new File(path);
                uploadOnUiThread(oldFile);
            }
        });
    }

    /**
     * The null and isShowing checks make this harmless to call from any upload outcome, including
     * a second call.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Target folder for compressed camera photos from R on; below R it is a subfolder of the
     * app-specific external files dir. Both forms end in a separator so a file name can be
     * appended.
     */
    public static String getStorageDir(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return MediaDirectories.getMediaDirectory(context) + File.separator;
        } else {
            return context.getExternalFilesDir(null) + "/winetalk/";
        }
    }


    /**
     * Result shape {code, msg, data} used for every failure this plugin reports; it differs from
     * the respCode/respMsg/respData shape of FileUploadPlugin.
     */
    private JSONObject buildResult(String respCode, String respMsg, Object data) {
        JSONObject result = new JSONObject();
        result.put("code", respCode);
        result.put("msg", respMsg);
        result.put("data", data);
        return result;
    }

    /**
     * Must run before showChoiceDialog, because the option handlers register the resultListener
     * assigned here.
     */
    private void requestFilePick() {
        resultListener = (int requestCode, int resultCode, Intent result) ->
        {
            AppLogger.error("requestCode==" + requestCode + ",resultCode==" + resultCode);
            // Removing first makes the listener one-shot, even when the branches below return
            // early or throw.
            H5ActivityResultManager.getInstance().remove(resultListener);
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // 53 comes from the gallery option and 51 from the file option; both return a
                    // content Uri in the result intent, which is resolved here to a file path, and
                    // a missing Uri or unresolved path answers "0007" or "0006".
                    if (requestCode == 51 || requestCode == 53) {
                        if (result == null || result.getData() == null) {
                            bridgeContext.sendBridgeResult(buildResult("0007", "未选择文件", ""));
                            return;
                        }
                        Uri uri = result.getData();
                        String path = ImagePicker.getFilePathByUri(event.getActivity(), uri);
                        if (TextUtils.isEmpty(path)) {
                            bridgeContext.sendBridgeResult(buildResult("0006", "获取文件路径失败", ""));
                            return;
                        } else {
                            handleSelectedPath(path);
                        }
                    } else if (requestCode == 52) {
                        // 52 is the camera option: the photo path is read from ImagePicker rather
                        // than the result intent, and the shot is compressed to JPEG before going
                        // through the usual extension check.
                        String path = ImagePicker.getCurrentPhotoPath();
                        try {
                            ImageCompressor imageCompressor;
                            File compressedFile;
                            // The two branches differ only in the destination folder:
                            // getStorageDir from R on, the public Pictures folder below R.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                imageCompressor = new ImageCompressor(event.getActivity());
                                imageCompressor.setCompressFormat(Bitmap.CompressFormat.JPEG); // 设置压缩后的图片格式
                                imageCompressor.setDestinationDir(getStorageDir(event.getActivity())); // 设置压缩后的图片存放目录
                                compressedFile = imageCompressor.compress(path);
                            } else {


                                imageCompressor = new ImageCompressor(event.getActivity());
                                imageCompressor.setCompressFormat(Bitmap.CompressFormat.JPEG); // 设置压缩后的图片格式
                                imageCompressor.setDestinationDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()); // 设置压缩后的图片存放目录
                                compressedFile = imageCompressor.compress(path);
                            }
                            // A null from compress makes this line throw, and the inner catch
                            // answers "0008" with the exception text.
                            path = compressedFile.getAbsolutePath();
                            if (TextUtils.isEmpty(path)) {
                                bridgeContext.sendBridgeResult(buildResult("0006", "获取文件路径失败", ""));
                                return;
                            } else {
                                handleSelectedPath(path);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            bridgeContext.sendBridgeResult(buildResult("0008", "获取文件信息失败", e.toString()));
                        }
                    } else {
                        // Any other request code, even with RESULT_OK, is reported as no
                        // selection.
                        bridgeContext.sendBridgeResult(buildResult("0007", "未选择文件", ""));
                    }
                } catch (Exception e) {
                    AppLogger.logError("h5ActivityResult Exception", e);
                    bridgeContext.sendBridgeResult(buildResult("0008", "获取文件信息失败", e.toString()));
                }
            } else {
                // A picker that was backed out of or canceled ends here with "0007".
                bridgeContext.sendBridgeResult(buildResult("0007", "未选择文件", ""));
            }
        };

        // From R on, the photo is kept in the app's own media folder, which needs no storage permission
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? new String[]{android.Manifest.permission.CAMERA}
                : new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA};
        // 检查是否已经获取必要的权限
        if (PermissionUtils.hasPermissions(event.getActivity(), permissions)) {
            showChoiceDialog();
        } else {
            // 请求权限，授予后再弹出选择框
            new RxPermissions((FragmentActivity) event.getActivity()).request(permissions).subscribe(granted -> {
                // The cast above needs the host activity to be a FragmentActivity; RxPermissions
                // emits true only when every requested permission is granted, so any denial
                // answers "0007" without showing the sheet.
                if (granted) {
                    showChoiceDialog();
                } else {
                    bridgeContext.sendBridgeResult(buildResult("0007", "未选择文件", ""));
                }
            });
        }
    }

    /**
     * Posting to the UI thread keeps uploadFile independent of the thread BitmapUtils calls back
     * on; the network call itself moves to the io scheduler inside uploadFile.
     */
    private void uploadOnUiThread(final File file) {
        event.getActivity().runOnUiThread(() -> {
            uploadFile(file);
        });
    }

    /**
     * Canceling by button, back key or outside touch fires the cancel listener and answers "0007".
     * The option handlers use dismiss, which does not fire that listener, so picking an option
     * sends no "0007".
     */
    private void showChoiceDialog() {
        bottomSheet = new BottomSheetDialog(event.getActivity(), R.style.BottomSheetDialog);
        View choiceTypeView = event.getActivity().getLayoutInflater().inflate(R.layout.bottom_choice_photo, null);
        TextView photo = choiceTypeView.findViewById(R.id.photo);
        TextView shot = choiceTypeView.findViewById(R.id.shot);
        TextView file = choiceTypeView.findViewById(R.id.file);
        TextView cancel = choiceTypeView.findViewById(R.id.cancel);
        file.setVisibility(View.VISIBLE);
        bottomSheet.setContentView(choiceTypeView);
        bottomSheet.setCancelable(true);
        bottomSheet.setCanceledOnTouchOutside(true);
        bottomSheet.setOnCancelListener(dialog -> bridgeContext.sendBridgeResult(buildResult("0007", "未选择文件", "")));
        cancel.setOnClickListener(view -> {
            bottomSheet.cancel();
        });

        photo.setOnClickListener((v) -> {
            bottomSheet.dismiss();
            // The listener must be in the manager before the picker starts so the result reaches
            // it; codes 53, 52 and 51 here match the branches in requestFilePick.
            H5ActivityResultManager.getInstance().put(resultListener);
            ImagePicker.openImagePicker(event.getActivity(), 53);
        });
        shot.setOnClickListener((v) -> {
            bottomSheet.dismiss();
            H5ActivityResultManager.getInstance().put(resultListener);
            ImagePicker.requestCamera(event.getActivity(), 52, null);
        });
        file.setOnClickListener((v) -> {
            bottomSheet.dismiss();
            H5ActivityResultManager.getInstance().put(resultListener);
            ImagePicker.openFilePicker(event.getActivity(), 51);
        });

        if (!bottomSheet.isShowing()) {
            bottomSheet.show();
        }
    }

    /**
     * Builds the request from page params: "url" through ResponseJsonUtils, optional "headers" and
     * "data" maps, the form field "fileKey" (default "file") and the part's "contentType" (default
     * "multipart/form-data"). The request runs on the io scheduler, and its callbacks run on the
     * main thread.
     */
    private void uploadFile(File file) {
        try {

            String urlStr = ResponseJsonUtils.buildRequestUrl(event.getParam().getString("url"));
            Map<String, String> header = new HashMap<>();
            JSONObject headers = event.getParam().getJSONObject("headers");
            if (headers != null) {
                header = ResponseJsonUtils.parseStringMap(headers);
            }

            Map<String, String> data = new HashMap<>();
            JSONObject map = event.getParam().getJSONObject("data");
            if (map != null) {
                data = ResponseJsonUtils.parseStringMap(map);
            }
            String fileKey = event.getParam().getString("fileKey");
            if (TextUtils.isEmpty(fileKey)) {
                fileKey = "file";
            }
            String contentType = event.getParam().getString("contentType");
            if (TextUtils.isEmpty(contentType)) {
                contentType = "multipart/form-data";
            }
            RequestBody bodyPart = RequestBody.create(MediaType.parse(contentType), file);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData(fileKey, file.getName(), bodyPart);


            NetWorkService service = NetWorkService.ServiceFactory.createWithHeaders(header);
            // With no extra fields the overload without a data map is used; otherwise the fields
            // go alongside the file part.
            Observable<JSONObject> uploadManager = data.isEmpty()
                    ? service.uploadFile(urlStr, header, filePart)
                    : service.uploadFile(urlStr, header, data, filePart);
            uploadManager.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()) // 切换到主线程处理结果
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            hideLoading();
                            try {
                                // Deletes the uploaded file only when it differs from pickedPath,
                                // that is when it is a compressed copy, so the user's own file is
                                // kept; a deletion error is logged and the reply is still
                                // forwarded.
                                if (!file.getAbsolutePath().equals(new File(pickedPath).getAbsolutePath())) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                AppLogger.logError("fileChoice onNext Exception", e);

                            }
                            bridgeContext.sendBridgeResult(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLogger.logError("fileChoice onError Throwable", e);
                            hideLoading();
                            bridgeContext.sendBridgeResult(buildResult("0003", "上传请求失败", e.toString()));

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            // Exceptions while reading params or building the request get the same "0003" answer
            // as a failed request, and the loading dialog is closed.
            AppLogger.logError("fileChoice upload Exception", e);
            hideLoading();
            bridgeContext.sendBridgeResult(buildResult("0003", "上传请求失败", e.toString()));

        }
    }


    @Override
    public void onInitialize(H5CoreNode h5CoreNode) {
        super.onInitialize(h5CoreNode);
    }

    /**
     * "explain": "注册相应的事件
     */
    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        super.onPrepare(h5EventFilter);
        // Only "fileChoice" is routed to this plugin.
        h5EventFilter.addAction("fileChoice");
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
        // The method returns true for every event it receives; the pick result is sent later
        // through the stored bridgeContext.
        this.event = event;
        this.bridgeContext = bridgeContext;
        if (event.getAction().equals("fileChoice")) {
            requestFilePick();
        }
        return true;
    }


    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext bridgeContext) {
        return false;
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }
}
