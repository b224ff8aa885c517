/*
 * UDP endpoint on a non-blocking DatagramChannel. Its own thread runs a selector loop, the
 * mDeliever thread hands received buffers to the callback, and callers queue data through send or
 * sendReliable. Outgoing buffers wait in a plain queue and a video queue; the video queue is
 * capped by mVideoCacheLimit, and full-queue senders wait. flushSend drains both queues to the
 * current remote address, and incoming datagrams queue in mRecvedBuffers. Buffers are recycled
 * through free lists. When a loop pass moves nothing, the thread blocks on a second selector that
 * also watches a Pipe, which the send paths write to so the loop wakes up.
 */
package com.obvalin.webrtc;

import com.obvalin.enterprise.addin.log.Trace;

import com.galvenex.xyzw.utils.AppLogger;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class UDPSocket extends Thread {
	/**
	 * Capacity of every pooled send and receive buffer; a longer datagram is truncated on receive,
	 * and send data longer than this makes put throw BufferOverflowException.
	 */
	private static final int receiveBuffer = 1640;

	private boolean m_isRunning = false;
	private Selector m_selector = null;
	private DatagramChannel m_channel = null;

	/**
	 * The pipe and second selector wake the run loop while it is blocked. m_waiting_for_send,
	 * guarded by mSendedBuffers' lock, tells senders whether a wake byte is needed.
	 */
	private Pipe m_signal_send = null;
	private Selector m_selector_with_pipe = null;
	private SelectionKey m_read_signal_send = null;
	private boolean m_waiting_for_send = false;
	private ByteBuffer m_signal_buffer_send = ByteBuffer.allocate(1);
	/**
	 * Four bytes, so one read can drain up to four queued wake bytes.
	 */
	private ByteBuffer m_signal_buffer_recv = ByteBuffer.allocate(1<<2);

	private UDPSocketReceiveCallback m_receiver = null;
	private String m_remoteip;
	private int m_remotePort;
	private int m_localPort;
	private boolean m_rtcp = false;

	/**
	 * Free list of send buffers, pending plain sends, and pending sendReliable data, which holds
	 * at most mVideoCacheLimit entries before senders wait.
	 */
	private LinkedList<ByteBuffer> mEmpSendBuffers = new LinkedList<ByteBuffer>();
	private LinkedList<ByteBuffer> mSendedBuffers = new LinkedList<ByteBuffer>();
	private LinkedList<ByteBuffer> mVideoSendedBuffers = new LinkedList<ByteBuffer>();
	private int mVideoCacheLimit = 5;

	private InetSocketAddress mAddr;

	private Thread mDeliever = new Thread() {
		public void run() {
			onDeliever();
		}
	};

	private LinkedList<ByteBuffer> mEmpBuffers = new LinkedList<ByteBuffer>();
	private LinkedList<ByteBuffer> mRecvedBuffers = new LinkedList<ByteBuffer>();
	/**
	 * Number of buffers sent per flushSend call.
	 */
	private int mMaxFlush = 1;
	/**
	 * Sampling windows used by dumpRecvRatio and dumpSendRatio; a time of 0 means no window is
	 * open.
	 */
	private long lastRecvTm = 0;
	private long lastRecvCount = 0;
	private long lastSendTm = 0;
	private long lastSendCount = 0;


    public final static byte MediaTypeBit = 1;
    public final static byte PacketTypeBit = 2;

	public UDPSocket(String ip, int port, boolean rtcp, UDPSocketReceiveCallback cb) {
		super("UDPSocket");
		
		m_remoteip = ip;
		m_remotePort = port;
		m_rtcp = rtcp;
		m_receiver = cb;
		
		mAddr = new InetSocketAddress(m_remoteip, m_remotePort);

		Trace.T("UDPSocket media " + m_remoteip + ":" + m_remotePort);

		// first try the requested port, after a failure fall back to any free port
		int mode = 1;
		boolean bContinue = true;
		// The first pass binds the requested port when it is nonzero. After a failure, mode
		// becomes 0 and the next pass binds any free port. A second failure ends the loop with
		// m_isRunning still false.
		while(bContinue){
			bContinue = false;
			try {
				m_channel = DatagramChannel.open();
				DatagramSocket ds = m_channel.socket();
				// Reuse lets the port be bound again while an earlier socket on it is still
				// closing.
				ds.setReuseAddress(true);
				m_channel.configureBlocking(false);

			    if (port != 0 && mode != 0) {
					ds.bind(new InetSocketAddress(port));
				} else {
					ds.bind(null);
				}

				m_localPort = ds.getLocalPort();
			    m_selector = Selector.open();
				AppLogger.info("UDPSocket","m_localPort--------------:" + m_localPort);
			    // With OP_WRITE set, a UDP channel is nearly always ready, so select returns
			    // quickly and each pass calls flushSend.
			    m_channel.register(m_selector, SelectionKey.OP_READ
			        | SelectionKey.OP_WRITE);
				m_isRunning = true;
			} catch (Exception e) {
				e.printStackTrace();
				bContinue = (mode != 0);
				// m_isRunning is still false here, so close() returns at once, and the selector
				// and channel are closed explicitly below.
				close();
				try {
					if (m_selector != null && m_selector.isOpen())
						m_selector.close();
					if (m_channel != null && m_channel.isOpen())
						m_channel.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				mode = 0;
			}
		}
		
		initSignal();
	}

	public boolean isOpen(){
		return (m_channel!=null && m_channel.isOpen());
	}
	
	public void run() {
		while (m_isRunning) {
			try {
				// Cleared while the main selector is polled actively, so senders skip the wake
				// byte.
				setWaitingForSend(false);

				int num = m_selector.select();
				boolean flushed = false;
				if (num > 0) {
					Set<SelectionKey> keys = m_selector.selectedKeys();
					Iterator<SelectionKey> it = keys.iterator();
					while (it.hasNext()) {
						SelectionKey key = it.next();
						it.remove();
						// flushed keeps only the last key's result; only the channel is registered
						// on this selector.
						flushed = recvOrSendPackets(key);
					}
				}
				if (!flushed) {
					// Set before blocking, so a buffer pushed from now on writes a wake byte into
					// the pipe.
					setWaitingForSend(true);
					num = m_selector_with_pipe.select();
					if (num > 0 && m_isRunning) {
						Set<SelectionKey> keys = m_selector_with_pipe.selectedKeys();
						Iterator<SelectionKey> it = keys.iterator();
						while (it.hasNext()) {
							SelectionKey key = it.next();
							it.remove();
							// The pipe key means a sender queued data: drain the wake bytes, then
							// send. The channel is registered here for reads only, so the other
							// key just receives.
							if (key.equals(m_read_signal_send)) {
								flushSignalSend(key);
								flushSend();
							} else {
								recvOrSendPackets(key);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Trace.T( "error recv");
				// Any failure closes the socket and ends the loop, since close clears m_isRunning.
				close();
				m_receiver = null;
			}
		}
		Trace.T( "end recv");
		m_receiver = null;
	}

	@Override
	public void start() {
		super.start();
		// start must be called once after construction; it also starts the callback and the
		// delivery thread.
		setPriority(Thread.MAX_PRIORITY);
		m_receiver.start();
		mDeliever.start();
	}

	/**
	 * m_isRunning makes repeat calls return early. Closing the selectors frees a blocked select.
	 * The clear methods notify, which wakes threads waiting in getRecvedBuffer and
	 * waitSendedBuffer.
	 */
	public synchronized void close() {
		Trace.T( );
		if (m_isRunning == false){
			return;
		}

		m_isRunning = false;
		m_receiver.stop();
		try {
			if (m_selector != null && m_selector.isOpen())
				m_selector.close();
			if (m_selector_with_pipe != null && m_selector_with_pipe.isOpen())
				m_selector_with_pipe.close();
			if (m_signal_send != null) {
				if (m_signal_send.sink().isOpen())
					m_signal_send.sink().close();
				if (m_signal_send.source().isOpen())
					m_signal_send.source().close();
			}
			if (m_channel != null&& m_channel.isOpen())
				m_channel.close();
			this.interrupt();
		} catch (IOException e) {
			e.printStackTrace();
		}

		clearEmpSendBuffer();
		clearSendedBuffer();
		clearVideoSendedBuffer();
		clearEmpBuffer();
		clearRecvedBuffer();
	}

	/**
	 * Returns the length once the data is queued, before it is actually transmitted.
	 */
	public int send(byte[] data) {
		ByteBuffer buf = getEmpSendBuffer();
		buf.put(data);
		buf.flip();
		int ret = data.length;
		pushSendedBuffer(buf);
		
		return ret;
	}

	/**
	 * May wait up to 5 s when the video queue is full, then queues the data anyway.
	 */
	public int sendReliable(byte[] data) {
		waitSendedBuffer();
		ByteBuffer buf = getEmpSendBuffer();
		buf.put(data);
		buf.flip();
		int ret = data.length;
		pushVideoSendedBuffer(buf);
		
		return ret;
	}

	public synchronized void changeRemoteAddr(String ip, int port)
	{
		Trace.T(m_remoteip + ":" + m_remotePort + "-->" + ip + ":" + port);
		m_remoteip = ip;
		m_remotePort = port;
		// flushSend reads mAddr for every packet, so the next packet goes to the new address.
		mAddr = new InetSocketAddress(m_remoteip, m_remotePort);
	}
	
	public int getPort()
	{
		return m_localPort;
	}
	
	private void clearEmpBuffer() {
		synchronized (mEmpBuffers) {
			mEmpBuffers.clear();
		}
	}
	private void clearEmpSendBuffer() {
		synchronized (mEmpSendBuffers) {
			mEmpSendBuffers.clear();
		}
	}

	private void clearRecvedBuffer() {
		synchronized (mRecvedBuffers) {
			mRecvedBuffers.clear();
			mRecvedBuffers.notifyAll();
		}
	}
	private void clearSendedBuffer() {
		synchronized (mSendedBuffers) {
			mSendedBuffers.clear();
		}
	}
	
	private void clearVideoSendedBuffer() {
		synchronized (mVideoSendedBuffers) {
			mVideoSendedBuffers.clear();
			mVideoSendedBuffers.notifyAll();
		}
	}
	
	/**
	 * The first call opens a window and later calls add sizes. Once 5000 ms have passed, it logs
	 * bytes per second and closes the window: 500000 bytes over 5000 ms logs 100000. The closing
	 * sample is not counted.
	 */
	private void dumpRecvRatio(int num) {
		long now = System.currentTimeMillis();
		if (lastRecvTm == 0) {
			lastRecvCount = num;
			lastRecvTm = now;
			return;
		}

		if (now - lastRecvTm >= 5000) {
			long rate = (1000 * lastRecvCount) / (now - lastRecvTm);
			Trace.T( ":" + rate);
			lastRecvTm = 0;
		} else {
			lastRecvCount += num;
		}
	}
	private void dumpSendRatio(int num) {
		long now = System.currentTimeMillis();
		if (lastSendTm == 0) {
			lastSendCount = num;
			lastSendTm = now;
			return;
		}

		if (now - lastSendTm >= 5000) {
			long rate = (1000 * lastSendCount) / (now - lastSendTm);
			Trace.T( ":" + rate);
			lastSendTm = 0;
		} else {
			lastSendCount += num;
		}
	}

	/**
	 * The plain queue always drains before the video queue. It returns false only when both are
	 * empty. A failed send is logged and its buffer still recycled, so that packet is dropped.
	 */
	private boolean flushSend() {
		for (int i = 0; i < mMaxFlush; i++) {
			ByteBuffer buf = getSendedBuffer();
			if (buf == null) {
				buf = getVideoSendedBuffer();
			}
			if (buf == null) {
				return false;
			}
			try {
				synchronized (m_channel) {
					m_channel.send(buf, mAddr);
				}
				dumpSendRatio(buf.limit());
			} catch (Exception e) {
				Trace.T("error " + e.getMessage() + "  " + m_remoteip + ":"
						+ m_remotePort);
			}
			buf.clear();
			pushEmpSendBuffer(buf);
		}
		return true;
	}

	/**
	 * A key that is not readable is only logged, and the read still drains the pipe.
	 */
	private void flushSignalSend(SelectionKey key) throws Exception {
		if (!key.isReadable()) {
			Trace.T( "error ");
		}

		m_signal_buffer_recv.clear();
		m_signal_send.source().read(m_signal_buffer_recv);
		m_signal_buffer_recv.flip();
		m_signal_buffer_recv.clear();
	}

	private ByteBuffer getEmpBuffer() {
		synchronized (mEmpBuffers) {
			if (mEmpBuffers.isEmpty()) {
				return ByteBuffer.allocate(receiveBuffer);
			} else {
				return mEmpBuffers.poll();
			}
		}
	}

	private ByteBuffer getEmpSendBuffer() {
		synchronized (mEmpSendBuffers) {
			if (mEmpSendBuffers.isEmpty()) {
				return ByteBuffer.allocate(receiveBuffer);
			} else {
				return mEmpSendBuffers.poll();
			}
		}
	}

	/**
	 * Waits in 10 s slices; returns null once the socket closes with nothing queued.
	 */
	private ByteBuffer getRecvedBuffer() {
		synchronized (mRecvedBuffers) {
			while (mRecvedBuffers.isEmpty() && m_isRunning) {
				try {
					mRecvedBuffers.wait(10000);
				} catch (Exception e) {

				}
			}
			return mRecvedBuffers.poll();
		}
	}

	private ByteBuffer getSendedBuffer() {
		synchronized (mSendedBuffers) {
			return mSendedBuffers.poll();
		}
	}
	
	private ByteBuffer getVideoSendedBuffer() {
		synchronized (mVideoSendedBuffers) {
			ByteBuffer buf = mVideoSendedBuffers.poll();
			// Wakes waiting sendReliable callers as the queue drops to one below the limit: with a
			// limit of 5, a poll taking it from 5 to 4.
			if (mVideoSendedBuffers.size() == mVideoCacheLimit - 1) {
				Trace.T("release wait");
				mVideoSendedBuffers.notifyAll();
			}
			return buf;
		}
	}

	private void initSignal() {
		try {
			m_selector_with_pipe = Selector.open();
			m_channel.register(m_selector_with_pipe, SelectionKey.OP_READ);

			m_signal_send = Pipe.open();
			m_signal_send.source().configureBlocking(false);
			m_read_signal_send = m_signal_send.source().register(m_selector_with_pipe, SelectionKey.OP_READ);
			Trace.T();
		} catch (Exception e) {
			Trace.T("error");
			e.printStackTrace();
		}

	}

	private void onDeliever() {
		while (m_isRunning) {
			ByteBuffer buf = getRecvedBuffer();
			if (buf == null) {
				continue;
			}
			// Read once because run() can set m_receiver to null concurrently; the sender address
			// is always passed as null.
			UDPSocketReceiveCallback receiver = m_receiver;
			if (receiver != null)
				receiver.onReceive(null, buf, m_rtcp);
			buf.clear();
			pushEmpBuffer(buf);
		}
	}
	private void pushEmpBuffer(ByteBuffer buf) {
		synchronized (mEmpBuffers) {
			mEmpBuffers.add(buf);
		}
	}

	private void pushEmpSendBuffer(ByteBuffer buf) {
		synchronized (mEmpSendBuffers) {
			mEmpSendBuffers.add(buf);
		}
	}

	private void pushRecvedBuffer(ByteBuffer buf) {
		synchronized (mRecvedBuffers) {
			mRecvedBuffers.add(buf);
			// Notifies only on the empty-to-one transition, since only the delivery thread waits
			// here.
			if (mRecvedBuffers.size() == 1) {
				mRecvedBuffers.notifyAll();
			}
		}
	}
	
	private void pushSendedBuffer(ByteBuffer buf) {
		synchronized (mSendedBuffers) {
			mSendedBuffers.add(buf);
			if (m_waiting_for_send == true) {
				sendSignalSend();
			}
		}
	}
	private void pushVideoSendedBuffer(ByteBuffer buf) {
		synchronized (mVideoSendedBuffers) {
			mVideoSendedBuffers.add(buf);
		}
		synchronized (mSendedBuffers) {
			// Takes mSendedBuffers' lock because it guards m_waiting_for_send.
			if (m_waiting_for_send == true) {
				sendSignalSend();
			}
		}
	}

	private boolean recvOrSendPackets(SelectionKey key) throws Exception {
		boolean flushed = false;
		if (key.isReadable()) {
			DatagramChannel channel = (DatagramChannel) key.channel();
			ByteBuffer recvBf = getEmpBuffer();
			// The sender address that receive returns is discarded; only the payload bytes are
			// queued.
			channel.receive(recvBf);
			recvBf.flip();
			
			dumpRecvRatio(recvBf.limit());
			pushRecvedBuffer(recvBf);
			flushed = true;
		}
		if (key.isWritable()) {
			if (flushSend()) {
				flushed = true;
			}
		}
		
		return flushed;
	}

	private void sendSignalSend() {
		try {
			// A single byte is enough to make the pipe source readable.
			m_signal_buffer_send.put((byte) 's');
			m_signal_buffer_send.flip();
			m_signal_send.sink().write(m_signal_buffer_send);
			m_signal_buffer_send.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setWaitingForSend(boolean flag) {
		synchronized (mSendedBuffers) {
			m_waiting_for_send = flag;
		}
	}
	
	private void waitSendedBuffer() {
		synchronized (mVideoSendedBuffers) {
			// Returns at once below the limit or after close. Otherwise it waits once, up to 5 s,
			// without looping, so the caller may proceed with the queue still full.
			if (mVideoSendedBuffers.size() < mVideoCacheLimit || m_isRunning == false) {
				return;
			}
			Trace.T( "wait...");
			try {
				mVideoSendedBuffers.wait(5000);
			} catch (Exception e) {
				
			}
			Trace.T( "wait finished");
		}
	}

	/**
	 * start and stop follow the socket's lifecycle. After onReceive returns, the buffer is cleared
	 * and reused, so a receiver must copy any bytes it keeps.
	 */
	public interface UDPSocketReceiveCallback {
		void start();
		void stop();

		void onReceive(SocketAddress addr, ByteBuffer buf, boolean rtcp);
	}
}
