package com.obvalin.feiliao.utils.media.voice;

/**
 * Events of a voice recording (VoiceChatRecorder and its VoiceEncoding).
 */
public interface IVoiceChatRecorderEventListener {
    void onRecordingStarted();

    void onRecordingFailed();

    void onVoiceLevelNotify(int level);
}
