// Stand-in for mPaaS storage's ZFileOutputStream: a FileOutputStream that first makes the parent directory.
package com.alipay.android.phone.mobilesdk.storage.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ZFileOutputStream extends FileOutputStream {
    public ZFileOutputStream(File file) throws FileNotFoundException {
        super(mkParent(file));
    }

    private static File mkParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        return file;
    }
}
