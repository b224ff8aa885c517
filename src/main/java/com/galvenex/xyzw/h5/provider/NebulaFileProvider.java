package com.galvenex.xyzw.h5.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebula.provider.H5NebulaFileProvider;
import com.alipay.mobile.nebula.util.H5Log;

import java.io.File;

/**
 * 设置文件共享
 * [引入H5平台与外部进行文件共享的暴露接口]：
 */
public class NebulaFileProvider implements H5NebulaFileProvider {

    private static Uri buildUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
            return FileProvider.getUriForFile(context, "com.galvenex.xyzw.h5.provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    @Override
    public Uri getUriForFile(File file) {
        // FileProvider throws IllegalArgumentException for files outside its configured paths;
        // callers then receive null and must handle it.
        try {
            return buildUri(file);
        } catch (Exception e) {
            H5Log.e("H5FileProviderImpl", e);
        }
        return null;
    }

}
