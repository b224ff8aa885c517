/*
 * Sends WebRTC RTP and RTCP packets over a media socket and an RTCP socket. Outside EUT mode each
 * packet is wrapped in a CIN request (type 28) that carries the user id, the session key and a
 * classification byte, plus the mapped channel id for RTCP. RTCP is dropped unless its channel
 * maps to an id and that id passes a per-id time window. In EUT mode raw bytes are sent as they
 * are.
 */
package com.obvalin.webrtc;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class UDPSocketSender implements UDPTransport {
	private UDPSocket m_socket = null;
	private UDPSocket m_rtcpSocket = null;
	private boolean m_isAudio = false;
	private long m_userId = 0;
	private boolean m_isEUT = false;
	private HashMap<Integer, Long> mChannelToId;
	/**
	 * Last RTCP send time per mapped id; its size is the number of ids seen so far.
	 */
	private HashMap<Long, Long> mIdRtcpTimer=new HashMap<Long, Long>();
	private String m_key;

	public UDPSocketSender(UDPSocket socket, UDPSocket rtcpSocket, long userId, boolean isAudio, boolean isEUT) {
		m_socket = socket;
		m_rtcpSocket = rtcpSocket;
		m_userId = userId;
		m_isAudio = isAudio;
		m_isEUT = isEUT;
	}

	public void setSessionKey(String key) {
		m_key = key;
	}

	public synchronized void setChannelToId(HashMap<Integer, Long> id) {
		mChannelToId = id;
	}


	/**
	 * The window is 160 ms for up to 2 ids, otherwise count/2*160 with integer division: 3 ids
	 * gives 160, and 4 or 5 ids give 320. An id's first packet always passes.
	 */
	private boolean checkRtcp(long id) {
		int count=mIdRtcpTimer.size();
		int delt=160;
		if(count>2)
			delt=count/2*160;
		Long lastTime=mIdRtcpTimer.get(id);
		long cur = System.currentTimeMillis();
		if(lastTime!=null&&cur-lastTime<delt){
			return false;
		}
		mIdRtcpTimer.put(id, cur);
		return true;
	}
	
    private long mFailureControl=0;
    final private int FAIL_CONTROL_SPAN=500;

	/**
	 * Returns 1 when the packet is dropped before sending.
	 */
	private synchronized int sendData(ByteBuffer data, long userId, boolean isRtcp, int channel) {
		if(m_socket==null&&m_rtcpSocket==null){
			return 1;
		}
		int ret =0;

		Long id = null;
		data.position(0);

		if (!m_isEUT) {
			// RTCP needs a nonzero channel that maps to an id through setChannelToId.
			if (isRtcp) {
				if (channel == 0) {
					return 1;
				}
				if (mChannelToId != null) {
					id = mChannelToId.get(channel);
				}
				if (id == null) {
					return 1;
				}
				if(!checkRtcp(id))
					return 1;
			}

			CinMessage msg = new CinRequest((byte) 28);
			msg.addHeader(new CinHeader((byte) 1, userId));
			if (isRtcp) {
				msg.addHeader(new CinHeader((byte) 22, id));
			}
			// Uses the key from setSessionKey, or else asks the current AV session for one.
			String theKey = "";
			if (m_key != null) {
				theKey = m_key;
			} else {
				theKey = RCSAppContext.getInstance().getRtmManager().getCurrentAvSession().GetSessionKey();
			}
			msg.addHeader(new CinHeader((byte) 18, CinHelper.toByteArray(theKey)));

			// These bits are what UDPSocketReceiver decodes from header 19.
			byte classify = 0;
			if (m_isAudio) {
				classify |= UDPSocket.MediaTypeBit;
			}

			if (isRtcp) {
				classify |= UDPSocket.PacketTypeBit;
			}
			msg.addHeader(new CinHeader((byte) 19, classify));
			byte[] value = new byte[data.limit()];
			data.get(value);
			msg.addBody(value);
			byte[] buffer = msg.toBytes();
			UDPSocket socket = m_socket;
			if (isRtcp) {
				socket = m_rtcpSocket;
			}
			// RTCP and audio use send, and video uses sendReliable. A null or closed socket leaves
			// ret at 0.
			if (socket != null && socket.isOpen()) {
				if (isRtcp) {
					ret = socket.send(buffer);
				} else {
					if (m_isAudio) {
						ret = socket.send(buffer);
						Trace.T(ret+" "+buffer.length);
					} else {
						ret = socket.sendReliable(buffer);
					}
				}
			}
			
			// A non-positive result is reported as the full buffer length, and the failure time is
			// recorded; the next success resets it to 0.
			if (ret <= 0) {
				ret = buffer.length;
				mFailureControl=System.currentTimeMillis();
				Trace.T("send fail begin drop");
			} else if (mFailureControl != 0) {
				mFailureControl = 0;
			}
		} else {
			// EUT mode sends the bytes from position 0 to limit unwrapped.
			int buffsize = data.limit();
			byte[] value = new byte[buffsize];
			data.get(value);

			UDPSocket socket = m_socket;
			if (isRtcp) {
				socket = m_rtcpSocket;
			}
			if (socket != null && socket.isOpen()) {
				ret = socket.send(value);
			}
		}

		return ret;
	}

	@Override
	public int SendPacket(ByteBuffer value) {
		// RTP passes channel 0, which only the RTCP path checks.
		return sendData(value, m_userId, false, 0);
	}

	@Override
	public int SendRTCPPacket(ByteBuffer value, int channel) {
		return sendData(value, m_userId, true, channel);
	}

}
