/*
 * Receives UDP datagrams on a non-blocking DatagramChannel, polled through a Selector on this
 * thread, and hands each one to a single observer. It also sends DatagramPackets through the same
 * channel. The constructor binds and registers the channel and sets isRunning, and run loops while
 * it stays set. close clears the flag and closes both the selector and the channel. When a send
 * fails, the server closes itself and starts a fresh one on the stored port, kept in a static
 * field and given the current observer.
 */
package com.dalnetix.cinclient.socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

public class UDPServer extends Thread {
	
	private static UDPServer mUDPServer;
	/**
	 * No-op observer, used whenever no observer is set, so received data is simply dropped.
	 */
	private IUdpObserver defaultObs = new IUdpObserver() {
		@Override
		public void onReceive(SocketAddress remoteSocketAddress, ByteBuffer data) {
		}
	};
	private IUdpObserver observer = defaultObs;
	private boolean isRunning = false;

	private int mPort;
	Selector selector =null;
	DatagramChannel channel =null;

		public UDPServer(int port) {
			super("UDPServer");
			boolean firstTry = true;
			mPort = port;
			boolean isBreak = false;
			// Retry until the channel is bound; after a failure fall back to an ephemeral port
			while (!isBreak) {
				try {
					channel = DatagramChannel.open();
					DatagramSocket socket = channel.socket();
					socket.setReuseAddress(true);
					channel.configureBlocking(false);
					if (port != 0 && firstTry) {
						socket.bind(new InetSocketAddress(port));
					} else {
						socket.bind(null);
					}
					port = socket.getLocalPort();
					selector = Selector.open();
					channel.register(selector, SelectionKey.OP_READ);
					isBreak = true;
					isRunning = true;
				} catch (Exception e) {
					// Any failure in opening, binding or registering closes what was opened and
					// retries on an ephemeral port. The loop has no limit and ends only once every
					// step succeeds.
					firstTry = false;
					close();
				}
			}
		}
		
		/**
		 * Replaces the static server only when none exists, its thread has ended, or it has
		 * stopped running.
		 */
		private void obtainmSocket() {
			if (null == mUDPServer || !mUDPServer.isAlive()
					|| !mUDPServer.isRunning) {
				mUDPServer = new UDPServer(mPort);
				mUDPServer.setObserver(observer);
				mUDPServer.start();
			}
		}

	public void close() {
		isRunning = false;
		try {
			if (selector != null && selector.isOpen())
				selector.close();
			if (channel != null && channel.isOpen())
				channel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public DatagramSocket getSocet() {
		if (null != channel)
			return channel.socket();
		return null;
	}

	public void run() {
		ByteBuffer buffer = ByteBuffer.allocate(1472);
		while (isRunning)
			try {
				if (selector.select() > 0) {
					Iterator iterator = selector.selectedKeys().iterator();
					while (iterator.hasNext()) {
						SelectionKey key = (SelectionKey) iterator
								.next();
						// Selected keys must be removed by hand, or the same key would be reported
						// again after the next select.
						iterator.remove();
						if (key.isReadable()) {
							SocketAddress addr = ((DatagramChannel) key
									.channel()).receive(buffer);
							// One buffer is reused for every datagram. The observer sees it
							// flipped to the received bytes and must copy anything it keeps,
							// because clear runs right after the callback.
							buffer.flip();
							if (null != observer)
								observer.onReceive(addr, buffer);
							buffer.clear();
						}
					}
				}
			} catch (Exception e) {
				// Any error, including the exception select throws once close has closed the
				// selector, ends the loop.
				isRunning = false;
			}
	}

	public void send(DatagramPacket packet) {
		try {
			ByteBuffer buffer = ByteBuffer.allocate(packet.getLength());
			buffer.put(packet.getData(), packet.getOffset(),
					packet.getLength());
			buffer.flip();
			InetSocketAddress udp_socket = new InetSocketAddress(packet
					.getAddress(), packet.getPort());
			channel.send(buffer, udp_socket);
		} catch (Exception e) {
			e.printStackTrace();
			close();
			obtainmSocket();
		}
	}
	
	public void setObserver(IUdpObserver observer) {
		if (null == observer)
			this.observer = defaultObs;
		else
			this.observer = observer;
	}

	public interface IUdpObserver {
		public abstract void onReceive(SocketAddress addr, ByteBuffer data);
	}
}
