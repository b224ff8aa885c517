package com.misarel.everisk.core.loader;

import java.io.File;

/**
 * A plugin library of the SDK: its file and whether it is there and usable.
 */
public class Plugin {
    public boolean isOK = false;
    public File file;

    public Plugin(File file) {
        this.file = file;
        this.isOK = file != null && file.isFile() && file.length() > 0;
    }
}
