/*
 * Takes transactions one at a time from an unbounded queue and writes each request through
 * CinSocket.sendTo. When a write fails it calls onSendFailed on that transaction. Sends therefore
 * happen in queue order, off the caller's thread.
 */
package com.dalnetix.cinclient.socket;

import com.dalnetix.cintransaction.CinTransaction;

import java.util.concurrent.LinkedBlockingQueue;

public class CinSocketSendThread extends Thread {
	
	LinkedBlockingQueue<CinTransaction> _queue = new LinkedBlockingQueue<CinTransaction>();
	CinSocket _socket = null;
	private boolean _running = true;
	
	public CinSocketSendThread(CinSocket socket) {
		super("CinSocketSendThread");
		_socket = socket;
	}
	
	public void run() {
		while(_running) {
			try {
				CinTransaction trans = _queue.take();
				boolean re = _socket.sendTo(trans.request());
				if (!re)
				{
					trans.onSendFailed();
				}
			} catch (InterruptedException e) {
			}
		}
	}

	public void send(CinTransaction trans) {
		try {
			_queue.put(trans);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Clears the flag and then interrupts, which wakes a blocked take so the loop sees the flag
	 * and exits.
	 */
	public void stopRunning(){
		_running = false;
		interrupt();
	}

}
