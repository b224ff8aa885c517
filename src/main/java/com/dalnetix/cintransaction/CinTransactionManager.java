package com.dalnetix.cintransaction;

import com.dalnetix.cinclient.socket.CinSocket;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinHeaderType;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHashMap;
import com.dalnetix.util.CinLinkedNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 
 * 事务管理类。利用一个定时器来处理超时事务。
 */
public class CinTransactionManager extends Thread {
	private boolean _running;
	private int _step;
	/**
	 * Milliseconds between timeout sweeps. put() restores this value; remove() sets 0 when the map
	 * empties.
	 */
	private static final int DefaultTimeStep = 6 * 1000;
	private CinHashMap<String, CinTransaction> _manager;
	private CinSocket _socket;
	private Object _lock;
	public CinTransactionManager(CinSocket socket) {
		this.setName("CinTransactionManager");
		this._manager = new CinHashMap<String, CinTransaction>();
		_running = true;
		_lock = new Object();
		_step = DefaultTimeStep;
		_socket = socket;
		_cseq = new AtomicLong();
	}

	/**
	 * 关闭
	 */
	public void close() {
		if (_running) {
			_running = false;
			synchronized (_lock) {
				_lock.notify();
			}
		}
	}

	/**
	 * 创建事务
	 * 
	 * @param request
	 *            请求消息
	 * @param event
	 *            回调事件接口
	 * @return 事务对象
	 */
	public CinTransaction create(CinRequest request, CinTransactionEvent event) {
		CinTransaction transaction = new CinTransaction(this, request, event);
		// Only transactions with a listener are tracked for timeout.
		if (event != null) {
			put(request.getKey(), transaction);
		}
		return transaction;
	}

	/**
	 * 根据KEY获取事务
	 * 
	 * @param key
	 *            事务的KEY
	 * @return 事务
	 */
	public synchronized CinTransaction get(String key) {
		return _manager.get(key);
	}

	private AtomicLong _cseq;
	public CinHeader getCseqHeader() {
		// Values run 0..Integer.MAX_VALUE. After 2147483647 is returned, the counter holds
		// 2147483648, so the next call resets it and returns 0.
		if (_cseq.longValue() > Integer.MAX_VALUE) {
			_cseq.set(0);
		}
		return new CinHeader(CinHeaderType.Csequence, _cseq.getAndIncrement());
	}

	public CinSocket getSocket() {
		return _socket;
	}

	/**
	 * 插入事务
	 * 
	 * @param key
	 *            事务的KEY
	 * @param transaction
	 *            CinTransaction
	 */
	public synchronized void put(String key, CinTransaction transaction) {
		if (key != null) {
			_manager.add(key, transaction);
			// Wakes the sweep thread, which may be waiting without a limit after _step was set to
			// 0.
			_step = DefaultTimeStep;
			synchronized (_lock) {
				_lock.notify();
			}
		}
	}

	/**
	 * 根据KEY删除事务
	 * 
	 * @param key
	 *            事务的KEY
	 */
	public synchronized void remove(String key) {
		CinLinkedNode<CinTransaction> current = _manager.remove(key);
		if (current != null && current.object() != null) {
			current.object().setTransactionDateTime(0);
		}
		if (_manager.length() == 0) {
			// wait(0) blocks until notify, so the sweep thread sleeps until put() or close() wakes
			// it.
			_step = 0;
		}
	}

	/**
	 * 这里进行监控消息超时。
	 * 设置60秒。
	 * @see Thread#run()
	 */
	@Override
	public void run() {
		while (_running) {
			try {
				synchronized (_lock) {
					_lock.wait(_step);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			timeOut(false);
		}
		// After close(), every pending transaction is timed out so no listener is left waiting.
		timeOut(true);
	}

	public void timeoutAll() {
		timeOut(true);
	}

	/**
	 * Takes the transactions out under the lock (with all false, those idle for over 60 s: with a
	 * 6 s step one fires roughly 60–66 s after its last update), then times them out outside it, so
	 * a listener that answers or sends meanwhile does not wait on the sweep.
	 */
	private void timeOut(boolean all) {
		List<CinTransaction> expired = new ArrayList<CinTransaction>();
		synchronized (this) {
			_manager.linkedListMoveToHead();
			CinTransaction transaction;
			while ((transaction = _manager.linkedListGet()) != null) {
				if (all || transaction.isExpired(60 * 1000)) {
					// It is removed first, which zeroes its time so a late response is ignored
					// once the timeout has fired.
					remove(transaction.getKey());
					expired.add(transaction);
				}
			}
		}
		for (CinTransaction transaction : expired)
			transaction.timeOut();
	}
}
