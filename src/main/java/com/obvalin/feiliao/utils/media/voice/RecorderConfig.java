package com.obvalin.feiliao.utils.media.voice;

/**
 * Settings of one recording: AMR mode (OpenCoreAmr.AMR_MODE_*), voice change and output file.
 */
public class RecorderConfig {
    public int amrMode;
    public int pitchSemiTones;
    public float tempoChange;
    public boolean enableOutputToFile;
    public String filePath;
}
