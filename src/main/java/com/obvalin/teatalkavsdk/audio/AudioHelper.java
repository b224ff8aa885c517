/*
 * Plays voice-message files through one shared MediaPlayer and swaps output between speaker and
 * earpiece using the proximity sensor. The play methods reset the player, force speaker mode and
 * fire any pending finish callback. They then store the message id, path and callback, register
 * the sensor and start playback. Completion, stopPlayer and error paths all end in
 * tryRunFinishCallback, which unregisters the sensor, restores the speaker and runs the stored
 * callback once. A sensor change restarts the same file on the other stream via playAgain. A
 * receiver stops playback when the playing message's status becomes 6. Two static helpers probe
 * recording and estimate an AMR file's length.
 */
package com.obvalin.teatalkavsdk.audio;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.feiliao.utils.media.voice.IVoiceChatPlayerEventListener;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalkavsdk.SDKReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;

public class AudioHelper {

    /**
     * Capture settings used by isHasPermission: microphone, 44100 Hz, stereo, 16-bit PCM. They are
     * non-final statics, so a caller can change them before a probe.
     */
    public static int audioSource = MediaRecorder.AudioSource.MIC, sampleRateInHz = 44100, channelConfig = AudioFormat.CHANNEL_IN_STEREO, audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private MediaPlayer mediaPlayer;

    /**
     * Held softly, so the garbage collector may clear the callback before playback ends;
     * tryRunFinishCallback then runs nothing.
     */
    private SoftReference<Runnable> finishCallback;

    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor mProximiny;

    /**
     * 当前是否是扬声器播放
     */
    boolean isSpeakerPhoneOn = true;

    /**
     * Voice-call volume saved when switching to the earpiece and restored on the switch back. A
     * value of -1 means nothing is saved, so repeated earpiece switches keep the first saved
     * value.
     */
    private int savedVoiceCallVolume = -1;

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * 当前播放的audio path
     */
    private String audioPath;

    /**
     * Id of the message last played; it starts empty rather than null, so the receiver's equals
     * call works before any playback.
     */
    private String messageId = "";

    /**
     * Set by playWithAmrCheckNew and cleared by playAudio; stopPlayer, playAgain and the error
     * path of playAudioNew notify it.
     */
    private IVoiceChatPlayerEventListener playListener;

    private static AudioHelper audioHelper;

    /**
     * Set by the first play so that later plays reset the player before setting a new data source;
     * a fresh MediaPlayer needs no reset.
     */
    private boolean onceStart = false;

    /**
     * Lazily creates the one shared instance without synchronization. Construction reads the
     * application context from RCSAppContext.
     */
    public static AudioHelper getInstance() {
        if (audioHelper == null) {
            audioHelper = new AudioHelper();
        }
        return audioHelper;
    }

    /**
     * Probes recording access by actually starting an AudioRecord with the static settings and
     * reading one buffer. Returns false when the minimum buffer size is a negative error code,
     * when startRecording throws, when the state is not recording afterwards, or when the read
     * returns zero or less. The recorder is released on each return after it is created.
     */
    public static synchronized boolean isHasPermission(Context context) {
        int recordBufSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        if (recordBufSize < 0) {
            return false;
        }
        AudioRecord record = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, recordBufSize);
        try {
            record.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            record.release();
            return false;
        }
        Trace.F("voice" + record.getRecordingState());
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            return false;
        }
        boolean data = true;
        if (record.read(new byte[recordBufSize], 0, recordBufSize) <= 0) {
            data = false;
        }
        record.stop();
        record.release();
        return data;
    }

    /**
     * 得到amr文件的播放时长（单位秒）
     */
    public static int getAmrDuration(File file) throws IOException {
        // Walks the file frame by frame after the six-byte header, counting 20 ms per frame. The
        // result is whole seconds: the total is divided by 1000, then one is added.
        long duration = -1;
        int[] packedSize = {
                12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0
        }; // packed size of one audio
        // frame, in Bytes
        RandomAccessFile randomAccessFile = null;
        int frameCount = 0;
        try {
            // Mode "r" only reads; a missing file throws FileNotFoundException.
            randomAccessFile = new RandomAccessFile(file, "r");
            long length = file.length();// 文件的长度
            int pos = 6;// 设置初始位置
            int frameSize = 0;// 初始帧大小
            byte[] buffer = new byte[1];
            // The loop also runs when pos equals length. That seek lands at end of file, the read
            // fails, and the branch below replaces the -1 start value. If the last frame size
            // carries pos past length instead, the loop ends with duration still -1.
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(buffer, 0, 1) != 1) {
                    // Example: an 8006-byte file of 250 frames, each indexing size 31, steps pos
                    // from 6 to exactly 8006. Duration then becomes 8000 / 650 = 12, and later
                    // gets 250 * 20 = 5000 added.
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                // Bits 3 to 6 of the frame's first byte index the 16-entry table, so the index is
                // always in range; a 0 entry still advances pos by one byte.
                frameSize = packedSize[(buffer[0] >> 3) & 0x0F];
                pos += frameSize + 1;
                frameCount++;
            }
            duration += frameCount * 20;// 帧数*20
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
        // Integer division then plus one; for the example above, (12 + 5000) / 1000 + 1 = 6.
        return (int) (duration / 1000 + 1);
    }

    /**
     * mRecver and mDistanceSensorListener are field initializers, which run before this body even
     * though they appear later in the class, so mRecver is already set here. getDefaultSensor
     * returns null on devices without a proximity sensor.
     */
    private AudioHelper() {
        mediaPlayer = new MediaPlayer();
        mRecver.regReceiver();

        audioManager = (AudioManager) RCSAppContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) RCSAppContext.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        //获得距离感应器对象
        mProximiny = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * Watches "message_status_changed" broadcasts. When the message id matches the one last played
     * and status is 6, it stops playback if still playing, and stopping also fires the finish
     * callback.
     */
    private SDKReceiver mRecver = new SDKReceiver() {
        @Override
        public void onAddAction(IntentFilter intentFilter) {
            intentFilter.addAction("message_status_changed");
        }

        @Override
        public void onReceive(String name, int code, Bundle bundle) {
            Trace.T(name + " " + bundle.toString());
            if (!name.equals("message_status_changed"))
                return;
            String mid = bundle.getString("message_id");
            bundle.getString("session_id");
            if (messageId.equals(mid) && bundle.getInt("status") == 6) {
                if (isPlaying())
                    stopPlayer();
            }
        }
    };


    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Pauses without firing the finish callback or unregistering the sensor. It also drops the
     * message from the ContinuePlay queue, so a later completion finds no entry to continue from.
     */
    public void pausePlayer() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
        if (messageId != null)
            ContinuePlay.remove(messageId);
    }

    /**
     * Replaces any current playback. The previous finish callback runs before the new one is
     * stored. On completion, the new callback runs and ContinuePlay starts the message queued
     * after this one. If opening or preparing throws IOException, the callback runs at once; other
     * exceptions propagate.
     */
    public synchronized void playAudio(final String messageId, String audioPath, final Runnable runnable) {

        if (onceStart)
            mediaPlayer.reset();
        // Starting on the speaker resets any earpiece state left by the sensor during the previous
        // playback.
        setSpeakerPhoneOn(true);

        // Must come before the field updates below so the callback fired belongs to the previous
        // playback. It also unregisters the sensor, which registerSensor re-adds.
        tryRunFinishCallback();

        this.messageId = messageId;
        this.audioPath = audioPath;
        finishCallback = new SoftReference<>(runnable);
        // Cleared so that stopPlayer and playAgain do not notify a listener left over from an
        // earlier playAudioNew call.
        this.playListener = null;
        registerSensor();
        onceStart = true;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(audioPath));
            // isSpeakerPhoneOn is always true at this point after the calls above, so playback
            // starts on the music stream; earpiece playback only happens in playAgain.
            if (isSpeakerPhoneOn) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            mediaPlayer.setDataSource(fileInputStream.getFD());
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Trace.T("Play Complete");
                    tryRunFinishCallback();
                    ContinuePlay.playNext(messageId);
                }
            });
            mediaPlayer.start();
            onceStart = true;
        } catch (IOException e) {
            e.printStackTrace();
            tryRunFinishCallback();
        } finally {
            closeQuietly(fileInputStream);
        }

    }

    /**
     * Registers the proximity listener at UI rate. Both play methods call this, and
     * tryRunFinishCallback undoes it.
     */
    public void registerSensor() {
        if (sensorManager != null && mDistanceSensorListener != null)
            sensorManager.registerListener(mDistanceSensorListener, mProximiny, SensorManager.SENSOR_DELAY_UI);
    }

    public void unregisterSensor() {
        if (sensorManager != null && mDistanceSensorListener != null)
            sensorManager.unregisterListener(mDistanceSensorListener);
    }

    /**
     * Restarts the current audioPath from the beginning on whichever stream isSpeakerPhoneOn now
     * selects. The sensor listener calls it after stopping the player and switching output. The
     * stored finish callback is kept. Its completion listener notifies playListener but does not
     * call ContinuePlay.playNext, so no next message is started after a replay.
     */
    private void playAgain() {
        // A stopped player must be reset to idle before a new data source can be set.
        mediaPlayer.reset();
        FileInputStream fileInputStream = null;
        try {
            File amrFile = new File(audioPath);
            fileInputStream = new FileInputStream(amrFile);
            if (isSpeakerPhoneOn) {
                Trace.T("SpeakerPhoneOn");
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                Trace.T("SpeakerPhoneOff");
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }

            mediaPlayer.setDataSource(fileInputStream.getFD());
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Trace.T("Play Complete");
                    tryRunFinishCallback();

                    if (playListener != null) {
                        playListener.onPlaybackOk();
                        playListener.onPlaybackStopped();
                    }
                }
            });
            mediaPlayer.start();
        } catch (IOException e) {
            if (playListener != null) {
                playListener.onPlaybackErrorOrWarning(-1);
            }
            e.printStackTrace();
            tryRunFinishCallback();
        } finally {
            closeQuietly(fileInputStream);
        }
    }


    /**
     * A reading at or above the sensor's maximum range counts as nothing near and selects the
     * speaker; any smaller reading selects the earpiece. A switch happens only when the mode
     * actually changes and the player is playing, and it restarts the file from the beginning.
     */
    private SensorEventListener mDistanceSensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            float y[] = event.values;
            //当前值
            float range = y[0];
            Trace.T("SpeakerPhone  " + Float.toString(range) + " " + mProximiny.getMaximumRange());
            //最大值
            float maxRange = mProximiny.getMaximumRange();

            if (range >= maxRange) {
                if (!isSpeakerPhoneOn) {
                    Trace.T("SpeakerPhoneOn");
                    // isPlaying and stop throw IllegalStateException in player states that forbid
                    // them. The exception is only printed, and output stays unchanged.
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            setSpeakerPhoneOn(true);
                            playAgain();
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (isSpeakerPhoneOn) {
                    Trace.T("SpeakerPhoneOff");
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            setSpeakerPhoneOn(false);
                            playAgain();
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Speaker mode turns speakerphone on, sets normal audio mode, re-sets music volume to its
     * current value and restores a saved voice-call volume once. Earpiece mode turns speakerphone
     * off and saves the current voice-call volume if none is saved. It then sets communication
     * mode (call mode before Lollipop) and raises voice-call volume to its maximum. The field is
     * written last.
     */
    private void setSpeakerPhoneOn(boolean isSpeakerPhoneOn) {
        Trace.T(String.valueOf(isSpeakerPhoneOn));
        if (isSpeakerPhoneOn) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
            if (savedVoiceCallVolume >= 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVoiceCallVolume, 0);
                savedVoiceCallVolume = -1;
            }
        } else {
            audioManager.setSpeakerphoneOn(false);
            if (savedVoiceCallVolume < 0)
                savedVoiceCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }

        }
        this.isSpeakerPhoneOn = isSpeakerPhoneOn;
    }


    /**
     * Same sequence as playAudio, but completion also reports success and stop to the listener
     * after continuing to the next queued message. Any exception, not only IOException, reports
     * error -1 and runs the callback. The callbacks use the parameter; the field that stopPlayer
     * and playAgain read is set only by playWithAmrCheckNew.
     */
    public synchronized void playAudioNew(final String messageId, String audioPath, final Runnable runnable, IVoiceChatPlayerEventListener playListener) {

        if (onceStart)
            mediaPlayer.reset();
        setSpeakerPhoneOn(true);

        tryRunFinishCallback();

        this.messageId = messageId;
        this.audioPath = audioPath;
        finishCallback = new SoftReference<>(runnable);
        registerSensor();
        onceStart = true;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(audioPath));

            if (isSpeakerPhoneOn) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }

            mediaPlayer.setDataSource(fileInputStream.getFD());
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Trace.T("Play Complete");
                    tryRunFinishCallback();
                    ContinuePlay.playNext(messageId);

                    if (playListener != null) {
                        playListener.onPlaybackOk();
                        playListener.onPlaybackStopped();
                    }
                }
            });
            mediaPlayer.start();
            onceStart = true;
        } catch (Exception e) {
            if (playListener != null) {
                playListener.onPlaybackErrorOrWarning(-1);
            }
            e.printStackTrace();
            tryRunFinishCallback();
        } finally {
            closeQuietly(fileInputStream);
        }

    }


    /**
     * Files without the header are played from a copy at audioPath plus "h", which
     * addAmrHeaderToFile creates or reuses; the original file is not modified. If no copy exists
     * at that path, opening it fails and playAudio runs the callback.
     */
    public void playWithAmrCheck(String messageId, String audioPath, Runnable runnable) {
        if (!AmrUtils.checkAmrHeader(audioPath)) {
            String amrPath = audioPath + "h";
            AmrUtils.addAmrHeaderToFile(audioPath, amrPath);
            audioPath = amrPath;
        }
        playAudio(messageId, audioPath, runnable);
    }

    /**
     * Same header check as playWithAmrCheck, but it stores playListener in the field first, so
     * stopPlayer and sensor replays can notify it.
     */
    public void playWithAmrCheckNew(String messageId, String audioPath, Runnable runnable, IVoiceChatPlayerEventListener playListener) {
        if (!AmrUtils.checkAmrHeader(audioPath)) {
            String amrPath = audioPath + "h";
            AmrUtils.addAmrHeaderToFile(audioPath, amrPath);
            audioPath = amrPath;
        }

        this.playListener = playListener;
        playAudioNew(messageId, audioPath, runnable, playListener);
    }

    /**
     * Resumes a player paused by pausePlayer; start is skipped while it is already playing.
     */
    public void restartPlayer() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying())
                mediaPlayer.start();
        }
    }

    /**
     * Replaces the pending callback without running the old one.
     */
    public void setFinishCallback(Runnable runnable) {
        this.finishCallback = new SoftReference<>(runnable);
    }

    /**
     * The player is left stopped; the next play clears that with reset, because onceStart is
     * already set by then.
     */
    public void stopPlayer() {
        if (mediaPlayer != null)
            mediaPlayer.stop();

        if (playListener != null) {
            playListener.onPlaybackStopped();
        }
        tryRunFinishCallback();
    }

    /**
     * Completion, stop and error paths end here, which is where the sensor is unregistered and
     * output returns to the speaker even when no callback is stored. Nulling finishCallback
     * afterwards makes each stored callback run at most once.
     */
    public void tryRunFinishCallback() {
        unregisterSensor();
        if (!isSpeakerPhoneOn)
            setSpeakerPhoneOn(true);
        if (finishCallback != null) {
            Runnable runnable = finishCallback.get();
            Trace.T(runnable == null ? "runnable null" : runnable.toString());
            if (runnable != null) {
                runnable.run();
            }
            finishCallback = null;
        }
    }

    /**
     * True only while playing and when the given id matches the last one played; msgId must not be
     * null.
     */
    public boolean isPlaying(String msgId) {
        return mediaPlayer != null && mediaPlayer.isPlaying() && msgId.equals(messageId);
    }

    /**
     * Close failures are printed, so they never replace the outcome of a play attempt.
     */
    private static void closeQuietly(FileInputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
