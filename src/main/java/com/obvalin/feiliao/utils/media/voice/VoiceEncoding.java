package com.obvalin.feiliao.utils.media.voice;

import com.obvalin.enterprise.addin.log.Trace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Encoder thread of a recording: takes the PCM chunks VoiceChatRecorder queues, encodes them to
 * AMR with OpenCoreAmr and, if the config asks for it, writes an AMR file. It ends once the
 * recorder has stopped (mIsRecordStop) and the queue is empty.
 */
public class VoiceEncoding extends Thread {

    public volatile boolean mIsRecordStop = false;

    private final RecorderConfig mConfig;
    private final IVoiceChatRecorderEventListener mListener;
    private final LinkedBlockingQueue<SpeechBuffer> mQueue = new LinkedBlockingQueue<SpeechBuffer>();

    public VoiceEncoding(RecorderConfig config, IVoiceChatRecorderEventListener listener) {
        super("VoiceEncoding");
        mConfig = config;
        mListener = listener;
    }

    public void PutSpeechBuffer(SpeechBuffer buffer) {
        mQueue.offer(buffer);
    }

    @Override
    public void run() {
        long session = OpenCoreAmr.openEncodeSession();
        FileOutputStream out = null;
        try {
            OpenCoreAmr.encodeSessionSetAmrMode(session, mConfig.amrMode, 1.0f);
            if (mConfig.pitchSemiTones != 0 || mConfig.tempoChange != 0.0f) {
                OpenCoreAmr.encodeSessionEnableSoundTouch(session, mConfig.pitchSemiTones, mConfig.tempoChange);
            }
            if (mConfig.enableOutputToFile) {
                out = new FileOutputStream(mConfig.filePath);
                out.write(VoiceTools.AMR_HEADER);
            }
            while (!(mIsRecordStop && mQueue.isEmpty())) {
                SpeechBuffer buffer = mQueue.poll(100, TimeUnit.MILLISECONDS);
                if (buffer == null) {
                    continue;
                }
                short[] pcm = new short[buffer.size];
                System.arraycopy(buffer.samples, buffer.offset, pcm, 0, buffer.size);
                byte[] amr = OpenCoreAmr.encodeSessionEncode(session, pcm, 8000, 1);
                if (out != null && amr != null) {
                    out.write(amr);
                }
            }
        } catch (IOException e) {
            Trace.T("error " + e);
            mListener.onRecordingFailed();
        } catch (InterruptedException e) {
            Trace.T("interrupted");
        } finally {
            OpenCoreAmr.closeEncodeSession(session);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Trace.T("error " + e);
                }
            }
        }
    }
}
