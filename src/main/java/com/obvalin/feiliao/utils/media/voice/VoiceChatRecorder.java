/*
 * Records PCM audio on a background thread and feeds it to a VoiceEncoding, reporting start,
 * failure and voice level through the event listener. startRecording launches a thread that runs
 * the recorder Runnable. It picks the first working AudioRecord setup, starts it, and then reads
 * 800-sample chunks until stopRecording sets the cancel flag, a read returns no data, or the
 * elapsed time passes the configured maximum. The thread reads the listener and the RecorderConfig
 * set earlier through setEventListener and setRecorderConfig. A separate static probe checks
 * whether capture with fixed settings really returns data.
 */
package com.obvalin.feiliao.utils.media.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.common.CrashReporter;
import com.obvalin.teatalk.config.DirectoryBuilder;

import com.galvenex.xyzw.utils.AppLogger;

public class VoiceChatRecorder {

    private static final String TAG = "VoiceChatRecorder";
    /**
     * Tried in this order by getAudioRecord, mono before stereo at each rate; the first pair that
     * initializes wins.
     */
    private static int[] mSampleRates = new int[] {8000, 16000, 44100, 22050};
    private volatile Thread _currentTask;
    private volatile boolean _cancel = false;
    private IVoiceChatRecorderEventListener _eventListener = null;
    private volatile VoiceEncoding encoding;
    /**
     * Samples per second across all channels (rate × channels), used to turn the running sample
     * count into seconds.
     */
    private int _secBlockSize = 0;
    /**
     * Limit in seconds; zero or less turns the limit off.
     */
    private int _maxRecordTime = 0;

    public void setEventListener(IVoiceChatRecorderEventListener eventListener) {
        _eventListener = eventListener;
    }
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    
    
    public static int sampleRateInHz = 44100;
    
    
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    
    
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    
    
    public static int bufferSizeInBytes = 0;
    public static boolean isHasPermission(Context context){
    	
        //bufferSizeInBytes 表示的是 最小缓冲区的大小，也就是最小Buffer的大小
    	bufferSizeInBytes = 0;
		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		// getMinBufferSize returns a negative error code when the device rejects these settings.
		if(bufferSizeInBytes < 0){
			return false;
		}
		AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
		try{
			audioRecord.startRecording();
		}catch(IllegalStateException e){
			e.printStackTrace();
			audioRecord.release();
			return false;
		}

		// A recorder that did not enter the recording state counts as no permission; each failure
		// path releases it first.
		if(audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
			audioRecord.release();
			return false;
		}
		
		//初始化大小为bufferSizeInBytes的byte类型数组
		byte[] waveBuffer = new byte[bufferSizeInBytes];
		int bufferReadResult = audioRecord.read(waveBuffer, 0, waveBuffer.length);
		boolean hasPerMission = bufferReadResult > 0 ? true:false;
		
		audioRecord.stop();
		audioRecord.release();
		return hasPerMission;
    }
    
    
    public void setMaxChatRecord(int time) {
    	Trace.T(time + "");
    	_maxRecordTime = time;
    }

    public void setRecorderConfig(int amrMode, boolean enableOutputToFile, String filePath) {
        setRecorderConfig(amrMode, enableOutputToFile, filePath, 0);
    }

    public void setRecorderConfig(int amrMode, boolean enableOutputToFile, String filePath,
            int pitchSemiTones) {
        final RecorderConfig soundConfig = new RecorderConfig();
        soundConfig.amrMode = amrMode;
        soundConfig.pitchSemiTones = pitchSemiTones;
        soundConfig.tempoChange = 0.0f;
        soundConfig.enableOutputToFile = enableOutputToFile;
        soundConfig.filePath = filePath;
        _soundConfig = soundConfig;
    }
    private RecorderConfig _soundConfig = null;
    private AudioRecord mREC;
    private int mBufferSize;
    private Runnable recorder = new Runnable() {
        @Override
        public void run() {
            CrashReporter.attachCurrentThreadUncatchExceptionHandler(
                    DirectoryBuilder.RCS_ROOT + ".crash", "4.2.0");
            try {
            	// getAudioRecord can return null, and the startRecording call on null then throws
            	// inside this try, so the case is reported as onRecordingFailed.
            	mREC = getAudioRecord();
				mREC.startRecording();
	            _eventListener.onRecordingStarted();
	            AppLogger.debug(TAG, "recorder Runnable startRecording begin...");
			} catch (Exception e) {
				AppLogger.error(TAG, "recorder Runnable startRecording failed...", e);
				_eventListener.onRecordingFailed();
				return;
			} catch (Error e) {
				AppLogger.error(TAG, "recorder Runnable startRecording failed...", e);
				_eventListener.onRecordingFailed();
				return;
			}
           
            encoding = new VoiceEncoding(_soundConfig, _eventListener);
            encoding.start();
            int total = 0;
            while (!_cancel) {

            	// A fresh array on each pass, because the previous one has been handed to the
            	// encoder inside a SpeechBuffer.
            	short pcmSamples[] = new short[mBufferSize];
                int actualSamplesSize = mREC.read(pcmSamples, 0, mBufferSize);	//读取数据所占的size
                if (actualSamplesSize > 0) 
                {
					total += actualSamplesSize;
					// At 8000 Hz mono, ten reads of 800 samples give total 8000 and sec 1.0; with
					// a limit of 60, the loop breaks once sec passes 60, before that chunk is
					// queued.
					float sec = (float) total /_secBlockSize;
					Trace.T( "时间： " + sec + " max: " + _maxRecordTime);
					if(_maxRecordTime > 0 && sec > _maxRecordTime){
						Trace.T("AudioRecord record time  exceed " + sec + " " + _maxRecordTime);
		                break;
	            	}
                    encoding.PutSpeechBuffer(new SpeechBuffer(pcmSamples, 0, actualSamplesSize));
                    int totalAbsValue = 0;
                    for (int i = 0; i < mBufferSize; i++) {
                        totalAbsValue += Math.abs(pcmSamples[i]);
                    }
                    // The voice level is the mean absolute amplitude over the samples actually
                    // read.
                    int noiseSize = totalAbsValue / actualSamplesSize;
                    _eventListener.onVoiceLevelNotify(noiseSize);
                } 
                else 
                {
					Trace.T("AudioRecord record error");
					break;
                }
            }
            // Holds the same monitor as stopRecording, so its stop call never runs against a
            // recorder being released or set to null here.
            synchronized (VoiceChatRecorder.this) {
                mREC.release();
                mREC = null;
            }
            AppLogger.debug(TAG, "recorder Runnable cancel-stop ");
        }
    };

    private AudioRecord getAudioRecord() {
		for (int rate : mSampleRates) {
			for (short audioFormat : new short[] {
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.CHANNEL_IN_STEREO}) { // AudioFormat.CHANNEL_IN_STEREO for stereo
				try {
					AppLogger.debug(TAG, "Attempting rate " + rate
							+ ", channel: " + audioFormat);
					// The variable named audioFormat holds the channel mask here, not the sample
					// encoding.
					mBufferSize = AudioRecord.getMinBufferSize(rate,
							audioFormat, AudioFormat.ENCODING_PCM_16BIT);
					// check if we can instantiate and have a success
					if (mBufferSize != AudioRecord.ERROR_BAD_VALUE) {
						// Min Buffer size can be less than this, whatever we expect
						if (mBufferSize < 1600) {
							// 1600 bytes is 800 16-bit samples, one full read chunk.
							mBufferSize = 1600;
						}
						AudioRecord recorder = new AudioRecord(
								MediaRecorder.AudioSource.DEFAULT, rate,
								audioFormat, AudioFormat.ENCODING_PCM_16BIT,
								mBufferSize);
						// From here on mBufferSize is the per-read chunk length in shorts, not the
						// byte buffer size passed above.
						mBufferSize = 800;
						if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
							// e.g. 16000 Hz stereo gives 32000 samples per second.
							_secBlockSize = rate * (audioFormat == AudioFormat.CHANNEL_IN_MONO ? 1 : 2);
							Trace.T("AudioRecord mBufferSize =" + mBufferSize + " "
									+ _secBlockSize);
							return recorder;
						}
						recorder.release();
					}
				} catch (Exception e) {
					AppLogger.error(TAG, rate + "Exception, keep trying.",e);
				}
			}
		}
		// No rate and channel pair worked.
		return null;
	}

    public synchronized void startRecording() {
        // A new thread with the cancel flag cleared is built only when there is no live earlier
        // thread.
        if (_currentTask == null || !_currentTask.isAlive()) {
            _cancel = false;
            _currentTask = new Thread(recorder, "RecorderThread");
        }
        _currentTask.start();
    }

    public synchronized void stopRecording() {
        if (_currentTask != null) {
			try {
				// mREC is null before the thread has opened a recorder and after it releases one.
				if (mREC != null) {
					mREC.stop();
				}
				_cancel = true;

				if (encoding != null) {
					// Tells the encoder that no more buffers will arrive.
					encoding.mIsRecordStop = true;
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
        }
    }
}
