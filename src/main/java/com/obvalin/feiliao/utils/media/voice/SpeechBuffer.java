package com.obvalin.feiliao.utils.media.voice;

/**
 * A chunk of recorded PCM samples: samples[offset, offset + size).
 */
public class SpeechBuffer {
    public final short[] samples;
    public final int offset;
    public final int size;

    public SpeechBuffer(short[] samples, int offset, int size) {
        this.samples = samples;
        this.offset = offset;
        this.size = size;
    }
}
