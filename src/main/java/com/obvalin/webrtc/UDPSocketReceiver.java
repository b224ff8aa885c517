/*
 * Receives UDP datagrams through the socket callback and passes their payloads to
 * WebrtcJNIClass.RecvData. Unless in EUT mode, each datagram is parsed into CIN messages, whose
 * headers may override the user id and the audio and RTCP flags. Video RTP payloads are queued in
 * mRecvedBuffers and handed over by the mDeliever thread. Audio and RTCP payloads go out on the
 * receiving thread, with RTCP throttled. In EUT mode the raw bytes are forwarded with the
 * constructor's flags, and stop() clears the queue and ends the delivery loop.
 */
package com.obvalin.webrtc;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageParser;
import com.dalnetix.cintransaction.cinmessage.CinParseException;
import com.obvalin.enterprise.addin.log.Trace;

import com.galvenex.xyzw.utils.AppLogger;

import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;

public class UDPSocketReceiver implements UDPSocket.UDPSocketReceiveCallback {
    public static final String TAG = "UDPSocketReceiver";

	private CinMessageParser m_parser = null;
	private boolean m_isAudio = false;
	private long m_userId = 0;
	private boolean m_isEUT = false;
	
	private int m_log_token = 100000;
	
	private long mLastRtcpTime = 0;
	
	private Thread mDeliever=new Thread(){
		@Override
		public void run() {
			onDeliever();
		}
	};
	
	private LinkedList<VideoCachePack> mRecvedBuffers=new LinkedList<VideoCachePack>();
	
	private boolean m_isRunning=false;
	
	/**
	 * Last delivery time in milliseconds per user id; read and written only from the delivery
	 * thread.
	 */
	private HashMap<Long, Long> mIdVideoTimer=new HashMap<Long, Long>();
	
	final long MinVideoInterval=5;
	
	/**
	 * Sleeps so video packets for one id are at least MinVideoInterval ms apart: last 1000 and now
	 * 1002 gives a 3 ms sleep. The stored time is taken before the sleep.
	 */
	private void checkVideoInterval(long id){
		Long lastTime=mIdVideoTimer.get(id);
		long cur = System.currentTimeMillis();
		if(lastTime!=null){
			if(cur-lastTime<MinVideoInterval){
				try {
					Thread.sleep(MinVideoInterval-(cur-lastTime));
				} catch (Exception e) {
				}
			}
		}
		mIdVideoTimer.put(id, cur);
	}
	
	/**
	 * One timestamp is shared by all users, so RTCP passes at most once per 150 ms overall: with
	 * the last pass at 1000, a packet at 1100 is dropped and one at 1150 passes and becomes the
	 * new mark.
	 */
	private boolean checkRtcp() {
		long cur = System.currentTimeMillis();
		if (cur - mLastRtcpTime < 150) {
			return false;
		} else
			mLastRtcpTime = cur;
		return true;
	}
	
	/**
	 * notifyAll wakes a delivery thread blocked in getRecvedBuffer; once m_isRunning is false, it
	 * polls an empty list and gets null.
	 */
	private void clearRecvedBuffer(){
		synchronized (mRecvedBuffers) {
			mRecvedBuffers.clear();
			mRecvedBuffers.notifyAll();
		}
	}
	
	/**
	 * Waits in 10-second slices while the list is empty and running, so it returns null only after
	 * stop.
	 */
	private VideoCachePack getRecvedBuffer(){
		synchronized (mRecvedBuffers) {
			while (mRecvedBuffers.isEmpty()&&m_isRunning) {
				try {
					mRecvedBuffers.wait(10000);
				} catch (Exception e) {}
			}
			return mRecvedBuffers.poll();
		}
	}
	
	
	private void onDeliever(){
		while (m_isRunning) {
			VideoCachePack pack=getRecvedBuffer();
			// A null pack means the receiver was stopped; the loop condition then ends the thread.
			if(pack==null)continue;
			if(pack.mIsRtcp){
				WebrtcJNIClass JNIObj = WebrtcJNIClass.getInstance();
				if (JNIObj != null) {
					JNIObj.RecvData(pack.mData, pack.mId, false, true);
				}
			}else{
				checkVideoInterval(pack.mId);
				WebrtcJNIClass JNIObj = WebrtcJNIClass.getInstance();
				if (JNIObj != null) {
					JNIObj.RecvData(pack.mData, pack.mId, false, false);
				}
			}
		}
	}
	
	/**
	 * Notifies only when the list goes from empty to one element, because the consumer waits only
	 * while it is empty.
	 */
	private void pushRecvedBuffer(VideoCachePack pack){
		synchronized (mRecvedBuffers) {
			mRecvedBuffers.add(pack);
			if(mRecvedBuffers.size()==1){
				mRecvedBuffers.notifyAll();
			}
		}
	}

	public UDPSocketReceiver(boolean isAudio, long userId, boolean isEUT) {
		m_parser = new CinMessageParser();
		m_isAudio = isAudio;
		m_userId = userId;
		m_isEUT = isEUT;
	}

	@Override
	public synchronized void onReceive(SocketAddress address, ByteBuffer bytesReceived, boolean isRtcp) {
	    long userId = m_userId;
        boolean isAudio = m_isAudio;
		if (!m_isEUT) {
			bytesReceived.position(0);
			try {
				// Parses the backing array from index 0 up to limit, so the buffer must be
				// array-backed.
				LinkedList<CinMessage> messages = m_parser.parse(bytesReceived.array(), bytesReceived.limit());
				if (messages != null) {
					for (CinMessage msg : messages) {
						for (CinHeader header : msg.getHeaders()) {
							switch (header.getType()) {
							case 1:// userId
								userId = header.getInt64();
								break;
							case 19 :// audio/rtcp flags
								// The low byte holds the media and packet bits that
								// UDPSocketSender sets in the same header type.
								byte classify = (byte)header.getInt64() ; 
								if ((classify & UDPSocket.MediaTypeBit) != 0) {
									isAudio = true;
								} else {
									isAudio = false;
								}
								if ((classify & UDPSocket.PacketTypeBit) != 0) {
									isRtcp = true;
								} else {
									isRtcp = false;
								}
								break;
							}
						}
						// Only video RTP goes through the queue; everything else is delivered on
						// this thread.
						if (!isRtcp && !isAudio) {// pack->onDeliever
						    VideoCachePack pack=new VideoCachePack(msg.getBody().getValue(), userId, isRtcp);
						    pushRecvedBuffer(pack);
						} else {// deliver directly
							if(isRtcp&&!checkRtcp()){
								continue;
							}
							byte[] data = msg.getBody().getValue();
							WebrtcJNIClass JNIObj = WebrtcJNIClass.getInstance();
							if (JNIObj != null) {
						    	Trace.T(isRtcp+" "+data.length);
								JNIObj.RecvData(data, userId, isAudio, isRtcp);
							}
						}
					}
				}
			} catch (CinParseException e) {

				e.printStackTrace();
			}
		} else {
			// EUT mode copies the whole buffer, from position 0 to limit, without parsing.
			bytesReceived.position(0);
			int buffsize = bytesReceived.limit();
			byte[] data = new byte[buffsize];
			AppLogger.log(TAG, "----------buffsize----:" + buffsize);
			bytesReceived.get(data);

			WebrtcJNIClass JNIObj = WebrtcJNIClass.getInstance();
			if (JNIObj != null) {
				JNIObj.RecvData(data, userId, isAudio, isRtcp);
			}
		}
	}

	@Override
	public void start() {
		// AvSession gives one receiver to its audio and RTCP sockets, which both start it: the
		// second start returns. A Thread can be started once, so a start after stop still throws
		// IllegalThreadStateException.
		if (m_isRunning) {
			return;
		}
		// Set before the thread starts so onDeliever enters its loop.
		m_isRunning=true;
		mDeliever.start();
	}

	@Override
	public void stop() {
		// Cleared before the queue is emptied so the woken delivery thread sees false and exits.
		m_isRunning=false;
		clearRecvedBuffer();
	}
	
	private static class VideoCachePack{
		public VideoCachePack(byte[] data,long id,boolean isRtcp) {
			mData=data;
			mId=id;
			mIsRtcp=isRtcp;
		}
		byte[] mData;
		long mId;
		boolean mIsRtcp;
	}
}
