/*
 * Routes response callbacks to a fixed set of handler threads. The thread is picked from the
 * response's sequence and To values, so responses with the same pair always reach the same thread
 * and keep their order. initialize must run before addTask, and calling it again interrupts the
 * old threads first.
 */
package com.dalnetix.cinclient.socket;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

public class CinSocketHandlerThreadPool {
	private static CinSocketHandlerThread[] _threads;
	
	/**
	 * 异步接收到response报文调用回调函数，保证执行顺序
	 * @param response
	 * @param trans
	 */
	static synchronized void addTask (CinResponse response, CinTransaction trans) {
		CinSocketTask task = new CinSocketTask(response,trans);
		long key = 0;
		if (response.Csequence  != null)
		{
			key += response.Csequence.getInt64();
		}
		if (response.To != null)
		{
			key += response.To.getInt64();
		}
		
		// With 4 threads, sequence 7 plus To 10 gives key 17, and 17 % 4 = 1 selects thread 1; abs
		// turns a negative remainder into a valid index.
		long idx = Math.abs(key % _threads.length % 100000);
		
		_threads[(int) idx].addTask(task);
	}
	
	public static void initialize (int count) {
		if (_threads != null) {
			stop();
		}
		_threads = new CinSocketHandlerThread[count];
		for (int i = 0; i < count; i ++) {
			_threads[i] = new CinSocketHandlerThread();
			_threads[i].start();
		}
	}
	
	public static void stop () {
		for (Thread thread : _threads) {
			thread.interrupt();
		}
	}
}
