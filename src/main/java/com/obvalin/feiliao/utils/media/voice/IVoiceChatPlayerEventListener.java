package com.obvalin.feiliao.utils.media.voice;

/**
 * Events of a voice clip being played.
 */
public interface IVoiceChatPlayerEventListener {
    void onPlaybackOk();

    void onPlaybackStopped();

    void onPlaybackErrorOrWarning(int code);
}
