/*
 * Supplies a user page with fixed icon-and-title menu lists, a background item list and a newcomer
 * flag fetched over the network, and a bitmap compress, save and upload flow. Network calls run on
 * the RxJava io scheduler and deliver on the Android main thread through ApiObserver and
 * ResultCallback. Results reach observers only through the three MutableLiveData fields. The
 * bitmap paths, saveMyBitmap or uploadPicture, both end in uploadFile, which reports true or false
 * on uploadData; uploadPicture reports null when compression fails. getActivityBg must run before
 * loadActivityBg, because that callback posts to the field directly.
 */
package com.galvenex.xyzw.model;

import android.graphics.Bitmap;
import android.os.Environment;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.base.BaseViewModel;
import com.galvenex.xyzw.network.ApiObserver;
import com.galvenex.xyzw.network.ResultCallback;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.executor.ThreadPoolManager;
import com.zalvelix.common.utils.BitmapUtils;
import com.zalvelix.common.utils.DateUtils;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MineViewModel extends BaseViewModel {
    /**
     * Created only by getActivityBg and stays null until that getter is called.
     */
    private MutableLiveData<List<ItemTreeModel.ItemInfosBean>> activityBg;
    /**
     * Receives true only when the server reports newPerson as true; every other outcome posts
     * null, so observers never see false here.
     */
    private MutableLiveData<Boolean> activityGoodsData;
    /**
     * Created eagerly so the upload callbacks can post without a prior getter call: true on upload
     * success, false on upload failure, null when uploadPicture cannot compress.
     */
    private MutableLiveData<Boolean> uploadData = new MutableLiveData<>();

    /**
     * Lazy creation hands back the same instance on later calls, so observers and loadActivityBg
     * share one LiveData.
     */
    public MutableLiveData<List<ItemTreeModel.ItemInfosBean>> getActivityBg() {
        if (activityBg == null) {
            activityBg = new MutableLiveData<>();
        }
        return activityBg;
    }

    public MutableLiveData<Boolean> getActivityGoodsData() {
        if (activityGoodsData == null) {
            activityGoodsData = new MutableLiveData<>();
        }
        return activityGoodsData;
    }

    /**
     * Builds a new list on each call: eight entries when isPersonal is true, four otherwise, each
     * with a drawable id, a label and an empty third string.
     */
    public List<IconTitleModel> getLittleModels(boolean isPersonal) {
        List<IconTitleModel> itemModelList = new ArrayList<>();
        if (isPersonal) {
            itemModelList.add(new IconTitleModel(R.drawable.my_info, "个人信息", ""));
            itemModelList.add(new IconTitleModel(R.drawable.my_certification, "我的认证", ""));
            itemModelList.add(new IconTitleModel(R.drawable.my_office, "我的办件", ""));
            itemModelList.add(new IconTitleModel(R.drawable.my_account, "电子账户", ""));
            itemModelList.add(new IconTitleModel(R.drawable.my_document_folder, "我的证照", ""));
            itemModelList.add(new IconTitleModel(R.drawable.my_jifen, "我的积分", ""));
            itemModelList.add(new IconTitleModel(R.drawable.my_collect2, "我的收藏", ""));
            itemModelList.add(new IconTitleModel(R.drawable.my_log2, "我的日志", ""));

        } else {
            itemModelList.add(new IconTitleModel(R.drawable.my_info, "法人信息", ""));
            itemModelList.add(new IconTitleModel(R.drawable.my_to_grant, "法人授权", ""));
            itemModelList.add(new IconTitleModel(R.drawable.my_office, "法人办件", ""));
            itemModelList.add(new IconTitleModel(R.drawable.my_business_license, "企业证照", ""));

        }
        return itemModelList;
    }


    /**
     * The personal branch adds three entries and the other branch adds five; both then get the
     * same final entry, giving four or six in total.
     */
    public List<IconTitleModel> getTermModels(boolean isPersonal) {
        List<IconTitleModel> itemModelList = new ArrayList<>();
        if (isPersonal) {
            itemModelList.add(new IconTitleModel(R.drawable.my_cc_hotline, "咨询与投诉热线", ""));
            itemModelList.add(new IconTitleModel(R.drawable.my_elder_mode, "长辈模式", ""));
            itemModelList.add(new IconTitleModel(R.drawable.referrer, "推荐人登记", ""));
        } else {
            itemModelList.add(new IconTitleModel(R.drawable.my_finance, "我的金融", ""));
            itemModelList.add(new IconTitleModel(R.drawable.my_collect, "我的收藏", ""));
            itemModelList.add(new IconTitleModel(R.drawable.my_log, "我的日志", ""));
            itemModelList.add(new IconTitleModel(R.drawable.my_cc_hotline, "咨询与投诉热线", ""));
            itemModelList.add(new IconTitleModel(R.drawable.my_elder_mode, "长辈模式", ""));
        }
        // Added after either branch, so it is the last entry in both lists.
        itemModelList.add(new IconTitleModel(R.drawable.aboutwe_icon, "关于我们", ""));
        return itemModelList;
    }


    // 加载活动背景图片
    public void loadActivityBg() {
        // Requests the item list with the fixed argument "12", does the network work on the io
        // scheduler and handles the reply on the main thread.
        NetWorkService.ServiceFactory.create().getTypeItems("12").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<>(new ResultCallback<List<ItemTreeModel.ItemInfosBean>>() {
                    @Override
                    public void onFailure(Throwable e) {
                        AppLogger.logError("getActivityBg onFailure", e);
                    }

                    @Override
                    public void onSuccess(List<ItemTreeModel.ItemInfosBean> object) {
                        // A null list is dropped without posting, so observers keep whatever value
                        // they had before.
                        if (object == null) {
                            return;
                        }
                        try {
                            AppLogger.debugPair("getActivityBg onSuccess object", JSON.toJSONString(object));
                            // activityBg is created only in getActivityBg, so that getter has to
                            // run before loadActivityBg; otherwise this post throws, the catch
                            // below logs it and nothing is delivered.
                            activityBg.postValue(object);
                        } catch (Exception e) {
                            AppLogger.logError("getActivityBg onSuccess Exception", e);
                        }
                    }
                }));
    }

    // 判断是否显示新手好礼
    public void loadGoodsList() {
        // Uses the getter rather than the field, so the LiveData exists even if nothing has asked
        // for it yet.
        MutableLiveData<Boolean> goodsList = this.getActivityGoodsData();
        Map<String, String> params = new HashMap<>();
        // If reading the session user throws, null is posted and no request is sent.
        try {
            AppLogger.debugPair("loadGoodsList userInfo", LoginSession.getSession().getUserInfo().toJSONString());

            params.put("userId", LoginSession.getSession().getUserId());
        } catch (Exception e) {
            AppLogger.logError("loadGoodsList get userId", e);
            goodsList.postValue(null);
            return;
        }
        NetWorkService.ServiceFactory.create().isExistGoodsList(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<>(new ResultCallback<JSONObject>() {
                    @Override
                    public void onFailure(Throwable e) {
                        AppLogger.logError("loadGoodsList onFailure", e);
                        goodsList.postValue(null);
                    }

                    @Override
                    public void onSuccess(JSONObject object) {
                        if (object == null) {
                            goodsList.postValue(null);
                            return;
                        }
                        try {
                            AppLogger.debugPair("loadGoodsList onSuccess object", object.toJSONString());
                            // getBoolean returns a Boolean; when the key is missing it is null,
                            // the unboxing in this test throws, and the catch below posts null. An
                            // explicit false also ends in null.
                            if (object.getBoolean("newPerson")) {
                                // 数据查询到是新人
                                goodsList.postValue(true);
                            } else {
                                goodsList.postValue(null);
                            }
                        } catch (Exception e) {
                            AppLogger.logError("loadGoodsList onSuccess Exception", e);
                            goodsList.postValue(null);
                        }
                    }
                }));
    }


    public void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {
        // The path is the external storage root plus "/Pictures/", then bitName and ".png"; a
        // bitName of "avatar" gives Pictures/avatar.png under that root. createNewFile sits
        // outside the try, so its IOException reaches the caller, while compression or upload
        // errors are caught and shown as a toast.
        File f = new File(Environment.getExternalStorageDirectory() + "/Pictures/" + bitName + ".png");
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            // PNG is lossless, so Android ignores the quality value 80 for this format.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
            fOut.flush();
            fOut.close();

            // The upload starts only after the stream is flushed and closed, so the file is
            // complete when it is read.
            uploadFile(f);
        } catch (Exception e) {
            ToastUtils2.showLong("图片处理失败,请重试");
            AppLogger.error(e.toString());
        } finally {
            // This close covers the case where compress or flush throws before the explicit close
            // above.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


    public MutableLiveData<Boolean> getUploadData() {
        return uploadData;
    }

    public File compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        int options = 100;

        // With integer division, the loop keeps going while the buffer holds 21,504 bytes or more;
        // 21,503 bytes divides to 20 and stops it. Starting from the quality-80 encoding, the loop
        // re-encodes at 90, 80, 70 and so on down to 20, then breaks at the options check. That is
        // at most eight passes, and the result can still be above the limit.
        while (baos.toByteArray().length / 1024 > 20) {
            if (options <= 20) {
                break;
            }
            // 清空baos
            baos.reset();

            // 每次都减少10
            options -= 10;
            // The buffer was reset just before this call, so the new encoding replaces the old
            // bytes instead of being appended to them.
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            int i = baos.toByteArray().length;
        }

        //文件名称
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // The name has one-second resolution, so two calls within the same second get the same
        // path and the second write replaces the first.
        String timeStamp = DateUtils.nowFormatted(formatter);
        //压缩后的文件路径
        File path = new File(Environment.getExternalStorageDirectory(), timeStamp + ".png");

        // If the write fails, the stack trace is printed and the path is still returned, so the
        // caller may receive a file that is missing or only partly written.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        AppLogger.debug("compressImage: " + path);
        return path;
    }

    public void uploadFile(File file) {
        // 创建 RequestBody，用于封装构建的RequestBody @Part用于定义一个持有实际数据的“参数”
        AppLogger.debug("上传文件大小：" + file.length());
        RequestBody photo = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part photoMultiPart = MultipartBody.Part.createFormData("files", file.getName(), photo);

        // The subscription runs on io, so any thread may call this; uploadPicture calls it from a
        // pool thread.
        NetWorkService.ServiceFactory.create().uploadImage(photoMultiPart).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<>(new ResultCallback<UploadPicResultMode>() {
                    @Override
                    public void onFailure(Throwable e) {
                        AppLogger.logError("uploadFile onFailure", e);
                        ToastUtils2.showLong("图片上传失败");
                        uploadData.postValue(false);
                    }

                    @Override
                    public void onSuccess(UploadPicResultMode object) {
                        ToastUtils2.showLong("图片上传成功");
                        // Stores the local absolute path of the uploaded file under "headPic", not
                        // anything from the server reply, whose object goes unused.
                        LoginSession.getSession().putProperty("headPic", file.getAbsolutePath());
                        uploadData.postValue(true);

                    }
                }));
    }

    public void uploadPicture(final Bitmap bitmap) {
        // Compression runs on a pool thread, off the caller's thread. Results are posted with
        // postValue, which works from a background thread, while setValue needs the main thread.
        ThreadPoolManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passes a target of 20 * 1024 = 20,480 to BitmapUtils; on success the file
                    // goes to uploadFile, and on failure null is posted.
                    BitmapUtils.compressBitmapToFile(null, bitmap, 20 * 1024, new BitmapUtils.FileCallback() {
                        @Override
                        public void failed() {
                            ToastUtils2.showLong("图片上传失败,请重试");
                            uploadData.postValue(null);
                        }

                        @Override
                        public void success(File file) {
                            uploadFile(file);
                        }
                    });
                } catch (Exception e) {
                    // An exception thrown by compressBitmapToFile itself takes the same path as
                    // failed(): a toast and a null post.
                    AppLogger.error(e.toString());
                    ToastUtils2.showLong("图片上传失败,请重试");
                    uploadData.postValue(null);
                }

            }
        });
    }
}
