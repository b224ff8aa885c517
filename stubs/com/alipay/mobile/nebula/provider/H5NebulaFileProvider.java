// Stand-in for Nebula's H5NebulaFileProvider: the app's content URIs for files the container shares.
package com.alipay.mobile.nebula.provider;

import android.net.Uri;

import java.io.File;

public interface H5NebulaFileProvider {
    Uri getUriForFile(File file);
}
