package com.obvalin.feiliao.utils.media.voice;

import java.io.File;

/**
 * Helpers for AMR voice files.
 */
public class VoiceTools {

    /** The "#!AMR\n" magic at the start of a single-channel AMR file. */
    public static final byte[] AMR_HEADER = {'#', '!', 'A', 'M', 'R', '\n'};

    /**
     * Bytes of AMR frames in the file, without the file header; 0 for a missing file.
     */
    public static int getAmrDatasLength(String amrFile) {
        File file = new File(amrFile);
        if (!file.exists()) {
            return 0;
        }
        return (int) Math.max(0, file.length() - AMR_HEADER.length);
    }
}
