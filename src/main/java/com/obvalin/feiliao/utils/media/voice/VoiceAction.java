package com.obvalin.feiliao.utils.media.voice;

import android.media.MediaPlayer;

import com.obvalin.enterprise.addin.log.Trace;

import java.io.IOException;

/**
 * Plays one voice clip (an AMR file) at a time and reports to the listener set last.
 */
public class VoiceAction {

    private static final VoiceAction g_inst = new VoiceAction();

    private MediaPlayer mPlayer;
    private IVoiceChatPlayerEventListener mListener;

    public static VoiceAction getInstance() {
        return g_inst;
    }

    private VoiceAction() {
    }

    public void setPlayerListener(IVoiceChatPlayerEventListener listener) {
        mListener = listener;
    }

    public synchronized boolean isPlaying() {
        return mPlayer != null;
    }

    /**
     * amrMode is the clip's AMR mode (OpenCoreAmr.AMR_MODE_*); the platform player reads it from
     * the file itself.
     */
    public synchronized void startPlay(String filePath, int amrMode) {
        StopPlay(false);
        final IVoiceChatPlayerEventListener listener = mListener;
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release(player);
                    if (listener != null) {
                        listener.onPlaybackOk();
                        listener.onPlaybackStopped();
                    }
                }
            });
            player.prepare();
            player.start();
            mPlayer = player;
        } catch (IOException | RuntimeException e) {
            Trace.T("error " + filePath + " " + amrMode + " " + e);
            player.release();
            if (listener != null) {
                listener.onPlaybackErrorOrWarning(-1);
            }
        }
    }

    /**
     * Stops the clip being played; notify tells the listener it stopped.
     */
    public synchronized void StopPlay(boolean notify) {
        MediaPlayer player = mPlayer;
        if (player == null) {
            return;
        }
        release(player);
        if (notify && mListener != null) {
            mListener.onPlaybackStopped();
        }
    }

    private synchronized void release(MediaPlayer player) {
        if (mPlayer == player) {
            mPlayer = null;
        }
        try {
            player.stop();
        } catch (IllegalStateException e) {
            Trace.T("not started");
        }
        player.release();
    }
}
