/*
 * Collects tracking events into a local store table and uploads them in batches. Each track call
 * builds one record from the caller's fields, the device info, user id, device sign and network
 * operator. It then requests a location and, when that succeeds or fails, adds location and city
 * and inserts the record with insertPoint. insertTrackToUpload later copies the store table into
 * an upload table, clears the store once the copy added rows, and posts the upload table to the
 * server; that table is cleared only on the accepted response code. init must run once before
 * getInstance returns an instance.
 */
package com.galvenex.xyzw.track;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobile.common.lbs.LBSLocationManagerProxy;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.galvenex.xyzw.config.AppConfig;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.SimpleObserver;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.AppLogger;
import com.zalvelix.common.track.db.TrackDbManager;
import com.zalvelix.common.track.model.TrackRecord;
import com.zalvelix.common.track.model.TrackUpload;
import com.zalvelix.common.utils.NetworkUtils;
import app.common.base.util.device.DeviceUtils;
import com.zalvelix.common.utils.DateUtils;

import java.util.List;
import java.util.Map;

@Keep
public class TrackDataAPI {

    /**
     * Set once by init under mLock; getInstance reads it without locking and returns null until
     * init has run.
     */
    private static TrackDataAPI INSTANCE = null;
    private static final Object mLock = new Object();
    private final String TAG = "TrackDataAPI====";

    private String mDeviceId;
    private String mDeviceSign;

    /**
     * Filled only when tracking is enabled, from the application context, and merged into every
     * record by track.
     */
    private static Map<String, Object> mDeviceInfo;

    @Keep
    public static TrackDataAPI getInstance() {
        return INSTANCE;
    }

    @Keep
    public static TrackDataAPI init(Application application) {
        synchronized (mLock) {
            if (null == INSTANCE) {
                INSTANCE = new TrackDataAPI(application);
            }
            return INSTANCE;
        }
    }

    /**
     * The lifecycle observer, device sign and device info depend on trackEnabled, but the
     * ignore-list registration and the H5Activity exclusion happen either way.
     */
    private TrackDataAPI(Application application) {
        if (TrackDataPrivate.trackEnabled) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new APPObserver(application));
            mDeviceSign = DeviceUtils.getDeviceSign();
            mDeviceInfo = TrackDataPrivate.getDeviceInfo(application.getApplicationContext());
        }
        TrackDataPrivate.registerTracking(application);
        ignoreAutoTrackActivity(H5Activity.class);
    }

    /**
     * Reads the last network-provider fix only when both fine and coarse location permissions are
     * granted; otherwise, or with no known fix, location stays "0.0,0.0". Unlike the record path,
     * this joins longitude and latitude with a comma and always reports city_name as "UNKNOWN".
     */
    public JSONObject getLocationAPI(Activity context) {
        JSONObject object = new JSONObject();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        double latitude = 0;
        double longitude = 0;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastLocation != null) {
                longitude = lastLocation.getLongitude();
                latitude = lastLocation.getLatitude();
            }
        }
        object.put("location", String.format("%s,%s", longitude, latitude));
        object.put("city_name", "UNKNOWN");
        return object;
    }

    /**
     * Maps the type codes 1 to 10 to track names; any other code becomes its own decimal text,
     * e.g. 11 gives "11".
     */
    public String getTrackName(int type) {
        switch (type) {
            case 1:
                return "enterApp";
            case 2:
                return "exitApp";
            case 3:
                return "enterAppPage";
            case 4:
                return "exitAppPage";
            case 5:
                return "clickAppBtn";
            case 6:
                return "openH5Page";
            case 7:
                return "closeH5Page";
            case 8:
                return "clickH5Btn";
            case 9:
                return "error";
            case 10:
                return "other";
        }
        return String.valueOf(type);
    }

    public void ignoreAutoTrackActivity(Class<?> activity) {
        TrackDataPrivate.addIgnoredActivity(activity);
    }

    /**
     * The store is cleared and its sequence reset only when copyStoreToUpload made the upload
     * table grow. For example, 3 upload rows before and 5 after clear the store, while equal sizes
     * keep it. Exceptions are logged and not rethrown.
     */
    public void insertTrackToUpload() {
        if (!TrackDataPrivate.trackEnabled) {
            return;
        }
        try {
            List<TrackRecord> beforeCopy = TrackDbManager.getInstance().loadUploadRecords();
            if (!AppConfig.isRelease) {
                AppLogger.debugPair(TAG, "【埋点上传表】未拷贝前数据" + JSON.toJSONString(beforeCopy));
            }
            TrackDbManager.getInstance().copyStoreToUpload();
            List<TrackRecord> afterCopy = TrackDbManager.getInstance().loadUploadRecords();
            AppLogger.debugPair(TAG, String.format("【埋点上传表】beforeCopy.size=%s,afterCopy.size=%s", beforeCopy.size(), afterCopy.size()));
            boolean clearStore = beforeCopy.size() < afterCopy.size();
            if (clearStore) {
                TrackDbManager.getInstance().clearStore();
                AppLogger.debugPair(TAG, "清空【埋点表】");
                TrackDbManager.getInstance().resetStoreSequence();
                AppLogger.debugPair(TAG, "重置【埋点表】");
            }
            if (!AppConfig.isRelease) {
                AppLogger.debugPair(TAG, "【埋点上传表】中数据" + JSON.toJSONString(afterCopy));
            }
            List<TrackRecord> loadUploadRecords = TrackDbManager.getInstance().loadUploadRecords();
            if (afterCopy.isEmpty()) {
                AppLogger.debugPair(TAG, "【埋点上传表】中没有数据，无需上传");
                return;
            }
            // The upload runs on the schedulers from applySchedulers; errors are only logged, so
            // the upload table keeps its rows for a later call.
            NetWorkService.ServiceFactory.create()
                    .trackUpload(loadUploadRecords)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new SimpleObserver<JSONObject>() {
                        @Override
                        public void onError(Throwable e) {
                            AppLogger.errorPairWithCause(TAG, "trackUpload onError", e);
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject == null) {
                                AppLogger.debugPair(TAG, "trackUpload object is null");
                                return;
                            }
                            AppLogger.debugPair(TAG, "trackUpload onNext " + jsonObject.toJSONString());
                            String respCode = jsonObject.getString("respCode");
                            // Only this exact respCode clears the upload table and resets its
                            // sequence; any other code or a null body leaves the rows to be sent
                            // again.
                            if (TextUtils.equals(respCode, "00000000")) {
                                // 上传成功后，清空【埋点上传表】中数据
                                TrackDbManager.getInstance().clearUpload();
                                AppLogger.debugPair(TAG, "清空【埋点上传表】");
                                TrackDbManager.getInstance().resetUploadSequence();
                                AppLogger.debugPair(TAG, "重置【埋点上传表】");
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.errorPairWithCause(TAG, "insertTrackToUpload", e);
        }
    }

    public void removeIgnoredActivity(Class<?> activity) {
        TrackDataPrivate.removeIgnoredActivity(activity);
    }

    /**
     * Records a type 10 ("other") event whose track_path is the context's canonical class name and
     * whose view_name is pageName; no start time is passed.
     */
    public void track(Context context, String pageName) {
        JSONObject trackObject = new JSONObject();
        trackObject.put("track_path", context.getClass().getCanonicalName());
        trackObject.put("track_time", System.currentTimeMillis());
        trackObject.put("view_name", pageName);
        getInstance().track(context, trackObject, 10);
    }

    /**
     * @param context                          context
     * @param object                           object
     * @param type                             埋点类型
     * @param duration_time_start_milliseconds 时长开始时间
     */
    public void track(Context context, JSONObject object, int type, long... duration_time_start_milliseconds) {
        // Builds finalObj in a fixed order: track name, duration for types 2 and 4, the caller's
        // fields, device info, then user id, device sign and operator. Later puts overwrite
        // earlier keys of the same name.
        JSONObject finalObj = new JSONObject();
        try {
            finalObj.put("track_name", getTrackName(type));
            // The duration must be read while track_time is still a millisecond number, before the
            // next step replaces it with a formatted date string; a start of 1,000 and a
            // track_time of 4,000 give duration_time 3,000, and without a start time none is
            // added.
            if (type == 4 || type == 2) {
                long track_time = object.getLong("track_time");
                if (duration_time_start_milliseconds != null && duration_time_start_milliseconds.length > 0) {
                    finalObj.put("duration_time", track_time - duration_time_start_milliseconds[0]);
                }
            }

            if (object != null) {
                object.put("track_time", DateUtils.formatDateTime(object.getLong("track_time")));
                finalObj.putAll(object);
            }
            finalObj.putAll(mDeviceInfo);
            if (LoginSession.getSession().isLoginSuccess()) {
                finalObj.put("user_id", LoginSession.getSession().getUserId());
            }
            finalObj.put("device_sign", TextUtils.isEmpty(mDeviceSign) ? "UNKNOWN" : mDeviceSign);
            String netWorkType = NetworkUtils.getNetworkOperatorName();
            finalObj.put("net_operate", TextUtils.isEmpty(netWorkType) ? "UNKNOWN" : netWorkType);
            // With a context, the record is stored only when the location request calls back, on
            // success or on failure; with a null context it is stored at once without a location.
            if (context != null) {
                LBSLocationManagerProxy.getInstance().requestLocationUpdates(context, new LBSLocationListener() {
                    @Override
                    public void onLocationFailed(int errorCode) {
                        track(finalObj, null);
                    }

                    @Override
                    public void onLocationUpdate(LBSLocation location) {
                        track(finalObj, location);
                    }
                });
            } else {
                track(finalObj, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.errorPairWithCause(TAG, "track", e);
        }
    }

    /**
     * Adds location as "longitude_latitude" and the district as city_name, using "0.0_0.0" and
     * "UNKNOWN" when there is no fix. It then converts the JSON to a TrackUpload and inserts it
     * into the store table.
     */
    public void track(@NonNull JSONObject object, LBSLocation location) {
        double latitude = 0;
        double longitude = 0;
        String cityName = "UNKNOWN";
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            cityName = location.getDistrict();
        }
        object.put("location", String.format("%s_%s", longitude, latitude));
        object.put("city_name", cityName);
        AppLogger.debugPair(TAG, object.toJSONString());
        TrackUpload trackUpload = JSON.parseObject(object.toJSONString(), TrackUpload.class);
        TrackDbManager.getInstance().insertPoint(trackUpload);
    }
}
