/*
 * Plays call and message sounds and runs vibration through one shared instance. Custom sounds use
 * a single MediaPlayer, which getPlayer recreates for each sound. Playback starts on a short-lived
 * background thread that holds the manager's lock. System ringtones go through Ringtone, and
 * vibration goes through the system Vibrator. stopPlay stops all three and bumps a generation
 * counter, so a play request queued before the stop is dropped when its thread finally runs.
 */
package com.obvalin.teatalk.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.obvalin.enterprise.addin.log.Trace;

import platform.common.android.util.device.DeviceUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtmSoundManager
{
    private AudioManager mAudioManager;

    private Ringtone mRingtone;

    private MediaPlayer mPlayer;

    private Vibrator mVibrator;

    private Context mContext;

    /**
     * Created lazily by getInstance; the first context passed in is kept and later ones are
     * ignored.
     */
    private static RtmSoundManager mRtmSoundManager;

    /**
     * Counts plays for the replay-count overload of playRingtone.
     */
    private int replayCount = 0;

    /**
     * stopPlay bumps this counter, and each play task compares it with the value captured when the
     * task was queued. Example: playRingtone captures 3, stopPlay raises the counter to 4 before
     * the task runs, and the task returns without playing. It is volatile because the capture
     * reads it outside the lock.
     */
    private volatile int mPlayGeneration = 0;

    private RtmSoundManager(Context context)
    {
        mContext = context;
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static RtmSoundManager getInstance(Context context)
    {
        if (mRtmSoundManager == null)
        {
            mRtmSoundManager = new RtmSoundManager(context);
        }

        return mRtmSoundManager;
    }

    /**
     * Releases any previous player before creating a new one, so only one MediaPlayer exists at a
     * time. MediaPlayer.create returns null when the resource cannot be prepared, so callers check
     * mPlayer for null.
     */
    private synchronized MediaPlayer getPlayer(int soundId, boolean loop)
    {
        if (mPlayer != null)
        {
            if (mPlayer.isPlaying())
            {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }

        mPlayer = MediaPlayer.create(mContext, soundId);
        if (mPlayer != null)
        {
            mPlayer.setLooping(loop);
        }
        return mPlayer;
    }

    public void abandonAudioFocus()
    {
        // Passes the same listener object as requireAudioFocus, which the system uses to match the
        // abandon with the request.
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
    }

    public synchronized boolean isPlaying()
    {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void playDefaultMessageSound()
    {
        Trace.T2("ring");

        // 获取电话当前模式
        int currentMode = mAudioManager.getRingerMode();

        // Silent mode plays nothing, and vibrate mode vibrates once. Normal mode vibrates once
        // only when the ringer vibrate setting is on, then plays the default notification sound.
        switch (currentMode)
        {
            case AudioManager.RINGER_MODE_SILENT:
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                vibrate(false);
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                int nRingerSetting = mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
                if (nRingerSetting == AudioManager.VIBRATE_SETTING_ON)
                {
                    vibrate(false);
                }
                Uri uriMessage = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Any earlier ringtone is stopped before mRingtone is replaced, because the old
                // reference is lost after the assignment.
                if (mRingtone != null && mRingtone.isPlaying())
                {
                    mRingtone.stop();
                }
                mRingtone = RingtoneManager.getRingtone(mContext, uriMessage);
                // The notification sound is played on the music stream rather than the
                // notification stream.
                mRingtone.setStreamType(AudioManager.STREAM_MUSIC);
                mRingtone.stop();
                mRingtone.play();
                break;
            default:
                break;
        }
    }

    public void playDefaultRingtone()
    {
        // 获取电话当前模式
        int currentMode = mAudioManager.getRingerMode();
        // Silent mode falls through to normal and still plays the default ringtone. Only vibrate
        // mode vibrates instead, repeating until stopPlay cancels it.
        switch (currentMode)
        {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_NORMAL:
                Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_RINGTONE);
                // When no default ringtone is set, nothing plays.
                if (uri != null)
                {
                    if (mRingtone != null && mRingtone.isPlaying())
                    {
                        mRingtone.stop();
                    }
                    mRingtone = RingtoneManager.getRingtone(mContext, uri);
                    // play the ringtone.
                    if (mRingtone != null)
                    {
                        mRingtone.play();
                    }
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrate(true);
                break;
            default:
                break;
        }
    }

    public void playRingtone(final int soundId, final boolean isLoopping,
            final OnCompletionListener listener)
    {
        final int generation = mPlayGeneration;
        // Each call gets a fresh single-thread executor. shutdown lets the queued task finish and
        // then the thread ends, which keeps player creation off the caller's thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Locks the same monitor as the synchronized getPlayer and stopPlay, so a stop
                // cannot run between the generation check and the start.
                synchronized (RtmSoundManager.this)
                {
                    if (generation != mPlayGeneration)
                    {
                        return;
                    }
                    getPlayer(soundId, isLoopping);

                    if (mPlayer != null && !mPlayer.isPlaying())
                    {
                        if (listener != null)
                        {
                            mPlayer.setOnCompletionListener(listener);
                        }
                        mPlayer.start();
                    }
                }
            }
        });
        executor.shutdown();
    }

    public void requireAudioFocus()
    {
        // Requests transient focus on the music stream; abandonAudioFocus releases it, and so does
        // the listener on permanent loss.
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    @SuppressLint("NewApi")
    public synchronized void stopPlay()
    {
        // Incrementing first invalidates any play task that is queued but has not yet run.
        mPlayGeneration++;
        if (mPlayer != null)
        {
            if (mPlayer.isPlaying())
            {
                mPlayer.stop();
            }
            mPlayer.release();
        }

        // When DeviceUtil reports that the vibrator check is supported, cancel runs only on
        // devices that have a vibrator; otherwise cancel is called directly.
        if (DeviceUtil.supportsVibratorCheck())
        {
            // has vibrator
            if (mVibrator != null && mVibrator.hasVibrator())
            {
                mVibrator.cancel();
            }
        }
        else
        {
            if (mVibrator != null)
            {
                mVibrator.cancel();
            }
        }

        if (mRingtone != null && mRingtone.isPlaying())
        {
            mRingtone.stop();
        }

        // All three references are cleared, so the next vibrate fetches the Vibrator again and
        // getPlayer does not touch the released player.
        mPlayer = null;
        mVibrator = null;
        mRingtone = null;
    }

    /**
     * 震动
     */
    public void vibrate(boolean isRepeat)
    {
        if (mVibrator == null)
        {
            mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // Android vibration patterns alternate off and on times in milliseconds: wait 1000, then
        // vibrate 1000. Repeat index 0 loops the whole pattern until cancel, and -1 plays it once.
        long[] pattern = {
                1000, 1000
        };

        mVibrator.vibrate(pattern, isRepeat ? 0 : -1);
    }

    /**
     * Handles only permanent loss, by giving focus up; transient losses and gains are ignored.
     */
    private OnAudioFocusChangeListener onAudioFocusChangeListener = new OnAudioFocusChangeListener()
    {
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            switch (focusChange)
            {
                case AudioManager.AUDIOFOCUS_LOSS:
                    mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
                    break;
                default:

                    break;
            }
        }
    };

    public void playRingtone(final int soundId, final int replayTime)
    {
        final int generation = mPlayGeneration;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (RtmSoundManager.this)
                {
                    if (generation != mPlayGeneration)
                    {
                        return;
                    }
                    getPlayer(soundId, false);

                    if (mPlayer != null && !mPlayer.isPlaying())
                    {
                        mPlayer.setOnCompletionListener(new OnCompletionListener()
                        {
                            @Override
                            public void onCompletion(MediaPlayer mp)
                            {
                                // mPlayer is null after stopPlay, which ends the replay chain.
                                if (mPlayer != null)
                                {
                                    // Counts total plays. replayCount is 1 at the first start, and
                                    // the post-increment compares before bumping it. Example with
                                    // replayTime 3: the completions that see 1 and 2 restart the
                                    // sound, and the one that sees 3 stops, so the sound plays
                                    // three times. A replayTime of 0 or 1 plays it once.
                                    if (mRtmSoundManager.replayCount++ >= replayTime)
                                    {
                                        return;
                                    }
                                    if (!mPlayer.isPlaying())
                                    {
                                        mPlayer.start();
                                    }
                                }
                            }
                        });

                        mRtmSoundManager.replayCount = 1;
                        mPlayer.start();
                    }
                }
            }
        });
        executor.shutdown();
    }

    public void playRingtone(final int firstSoundId, final int nextSoundId, final boolean isLoopping)
    {
        final int generation = mPlayGeneration;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (RtmSoundManager.this)
                {
                    if (generation != mPlayGeneration)
                    {
                        return;
                    }
                    // The first sound never loops, so its completion fires and hands over to the
                    // second sound.
                    getPlayer(firstSoundId, false);

                    if (mPlayer != null && !mPlayer.isPlaying())
                    {
                        mPlayer.setOnCompletionListener(new OnCompletionListener()
                        {
                            @Override
                            public void onCompletion(MediaPlayer mp)
                            {
                                if (mPlayer != null)
                                {
                                    // getPlayer releases the finished first player and creates the
                                    // second one with the caller's looping flag; the null check
                                    // above means nothing further starts after stopPlay.
                                    getPlayer(nextSoundId, isLoopping);

                                    if (mPlayer != null && !mPlayer.isPlaying())
                                    {
                                        mPlayer.start();
                                    }
                                }
                            }
                        });

                        mPlayer.start();
                    }
                }
            }
        });
        executor.shutdown();
    }

    public void vibrate(long duration)
    {
        if (mVibrator == null)
        {
            mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // One-shot vibration lasting duration milliseconds, which fetches the Vibrator the same
        // way as vibrate(boolean).
        mVibrator.vibrate(duration);
    }
}
