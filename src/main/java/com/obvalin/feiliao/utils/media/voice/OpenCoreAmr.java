/*
 * Works out AMR frame sizes and durations, and binds Java to a native AMR encoder and decoder
 * loaded from the felio-sound library. Each mode index from 0 to 7 maps to a fixed frame size in
 * bytes, and every frame counts as 20 ms, so converting bytes to time or time to bytes is a frame
 * count times one of those two numbers. The native methods work on opaque long session handles:
 * the open calls return a handle, which the set-mode, encode and decode calls take, and the
 * matching close call ends it.
 */
package com.obvalin.feiliao.utils.media.voice;

public class OpenCoreAmr {

    public static final int AMR_MODE_475 = 0;
    public static final int AMR_MODE_515 = 1;
    public static final int AMR_MODE_59  = 2;
    public static final int AMR_MODE_67  = 3;
    public static final int AMR_MODE_74  = 4;
    public static final int AMR_MODE_795 = 5;
    public static final int AMR_MODE_102 = 6;
    public static final int AMR_MODE_122 = 7;

    /**
     * Bytes per AMR frame, indexed by the AMR_MODE_* constants; an index past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int _frame_size_by_amr_mode[] =
        { 13, 14, 16, 18, 20, 21, 27, 32, 0 };

    static {
        // Runs once, when the class is first used, so the native methods below can resolve; a
        // missing library makes class initialization fail with UnsatisfiedLinkError.
        System.loadLibrary("felio-sound");
    }

    public static int getFrameSizeByAmrMode(int amrMode) {
        return _frame_size_by_amr_mode[amrMode];
    }

    public static int computeDataSizeInByte(int amrMode, int periodInMillisec) {
        // The period is truncated to whole 20 ms frames, e.g. mode 7 for 1000 ms gives 32 × 50 =
        // 1600 bytes, and 1010 ms gives the same.
        return _frame_size_by_amr_mode[amrMode] * (periodInMillisec / 20);
    }

    public static int computePeriodInMillisec(int amrMode, String amrFile) {
        // Byte length of the AMR data in the file, as measured by VoiceTools.
        int dataSizeInByte = VoiceTools.getAmrDatasLength(amrFile);
        int frameSize = _frame_size_by_amr_mode[amrMode];
        // Integer division drops a trailing partial frame, so 1620 bytes in mode 7 counts as 50
        // frames, or 1000 ms.
        int frameNum = dataSizeInByte / frameSize;
        int periodInMillisec = frameNum * 20;
        return periodInMillisec;
    }

    public static int computePeriodInMillisec(int amrMode, int dataSizeInByte) {
        int frameSize = _frame_size_by_amr_mode[amrMode];
        int frameNum = dataSizeInByte / frameSize;
        int periodInMillisec = frameNum * 20;
        // With mode 7, 1600 bytes is 50 frames, which gives 1000 ms with no addition. 1632 bytes
        // is 51 frames, which gives 1020 ms, rounded up to 2000 ms.
        int remainFrameNum = frameNum % 50;
        if (remainFrameNum > 0) {
            // a partial second counts as a whole one
            periodInMillisec += (50 - remainFrameNum) * 20;
        }
        return periodInMillisec;
    }

    /**
     * Returns the handle that every encodeSession* call and closeEncodeSession take.
     */
    public static native long openEncodeSession();

    public static native void closeEncodeSession(long encodeSessionPtr);

    public static native void encodeSessionSetAmrMode(long encodeSessionPtr, int amrMode, float bitrateControl);

    static native int encodeSessionComputeAmrSizeInByte(long encodeSessionPtr, int pcmSizeInShort);

    public static native byte[] encodeSessionEncode(long encodeSessionPtr, short pcmSamples[],
                                                    int soundSamplingRate, int channelConfig);

    public static native void encodeSessionEnableSoundTouch(long encodeSessionPtr,
            int pitchSemiTones, float tempoChange);

    static native void encodeSessionDisableSoundTouch(long encodeSessionPtr);

    public static native long openDecodeSession();

    public static native void closeDecodeSession(long decodeSessionPtr);

    public static native void decodeSessionSetAmrMode(long decodeSessionPtr, int amrMode);

    public static native short[] decodeSessionDecode(long decodeSessionPtr, byte amrSamples[],
            int outputSamplingRate, int channelConfig);

    static native int decodeSessionComputePcmSizeInShort(long decodeSessionPtr, int amrSizeInByte);
}
