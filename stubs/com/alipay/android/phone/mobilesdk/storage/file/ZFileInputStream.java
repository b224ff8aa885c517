// Stand-in for mPaaS storage's ZFileInputStream: a FileInputStream.
package com.alipay.android.phone.mobilesdk.storage.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ZFileInputStream extends FileInputStream {
    public ZFileInputStream(File file) throws FileNotFoundException {
        super(file);
    }

    public ZFileInputStream(String path) throws FileNotFoundException {
        super(path);
    }
}
