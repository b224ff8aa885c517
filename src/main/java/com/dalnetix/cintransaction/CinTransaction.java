/*
 * Tracks one request from sending to its outcome and reports it to its event. A transaction built
 * with a manager gets a Csequence header if missing and is sent through the manager's socket. One
 * built by create has no manager, so sending it reports a send failure. Responses coded Partial
 * have their bodies stored and the transaction re-registered, and the final response gets those
 * bodies before onResponseReceived. Every callback path checks and clears _event while holding the
 * key string's monitor, so at most one of onSendFailed, onResponseReceived or onTimeout runs.
 */
package com.dalnetix.cintransaction;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinEmptyTracer;
import com.dalnetix.cinclient.CinTracer;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.cintransaction.cinmessage.CinResponseCode;
import com.obvalin.enterprise.addin.log.Trace;

import java.util.ArrayList;

public class CinTransaction {
	private CinTransactionManager _manager;
	private CinTransactionEvent _event;
	private CinRequest _request;
	private String _key;
	/**
	 * Last activity time in milliseconds. Zero marks a transaction removed from the manager, which
	 * makes receiveResponse ignore it.
	 */
	private long _updatetime;
	private CinResponse _response;
	private ArrayList<CinBody> _bodyList;
	private Object _stateObject;// 状态对象。可用于一个操作需要多个消息才能回结果时，存储其他信息。
	private CinTransaction _stateTransaction;

	/**
	 * 创建一个事务
	 * 
	 * @param manager
	 * @param request
	 * @param event
	 */
	CinTransaction(CinTransactionManager manager, CinRequest request,
			CinTransactionEvent event) {
		_manager = manager;
		_request = request;
		if (manager != null && request.Csequence == null) {
			request.addHeader(manager.getCseqHeader());
		}
		_updatetime = System.currentTimeMillis();
		_event = event;
		_key = request.getKey();
		CinTracer tracer = CinClient.getTracer();
		if (!(tracer instanceof CinEmptyTracer)) {
			StringBuilder sb = new StringBuilder(256);
			sb.append("Method: [");
			sb.append(_request.getMethod());
			sb.append("]; key:[");
			sb.append(_key);
			sb.append("]");
			tracer.info("CinStack", "CreateTransaction\r\n" + sb.toString());

		}
	}

	/**
	 * 创建CIN事务
	 * 
	 * @param request
	 *            Request
	 * @param event
	 *            处理事件
	 * @return
	 */
	public static CinTransaction create(CinRequest request,
			CinTransactionEvent event) {
		return new CinTransaction(null, request, event);
	}

	/**
	 * 得到事务的KEY
	 * 
	 * @return KEY
	 */
	public String getKey() {
		return this._key;
	}

	/**
	 * 得到事务的状态对象
	 * 
	 * @return
	 */
	public Object getStateObject() {
		return this._stateObject;
	}

	public CinTransaction getStateTransaction() {
		return this._stateTransaction;
	}

	/**
	 * 超时判断
	 * 
	 * @param timeoutTicks
	 * @return
	 */
	boolean isExpired(long timeoutTicks) {
		// Example: with the last update at 1000 ms and now at 61001 ms, 60001 > 60000, so a 60000
		// timeout reports expired. With exactly 60000 elapsed, it does not.
		return System.currentTimeMillis() - this._updatetime > timeoutTicks;
	}

	/**
	 * 数据发送失败
	 */
	public void onSendFailed() {
		// Locks on the key string, which every callback path shares. Setting _event to null after
		// the call stops any later failure, response or timeout from reaching the listener.
		synchronized (_key) {
			if (_event != null) {
				_event.onSendFailed(this);
				_event = null;
			}
		}
	}

	/**
	 * 收到回复消息
	 * 
	 * @param response
	 *            CinResponse
	 */
	public void receiveResponse(CinResponse response) {
		Trace.T(this.hashCode());
		// Removal from the manager zeroes the time. A final response removes this transaction
		// below, so any later duplicate response returns here.
		if (_updatetime == 0) {
			return;
		}
		_response = response;
		CinTracer tracer = CinClient.getTracer();
		if (!(tracer instanceof CinEmptyTracer)) {
			tracer.info("CinStack", "ResponseReceived. TransactionKey:\r\n"
					+ this._key);
			tracer.info("CinStack", "ResponseReceived. TransactionKey:\r\n"
					+ this._response);
		}
		if (_manager != null) {
			_manager.remove(_key);
		}
		// Partial response: keep the bodies and wait for the rest
		if (response.isResponseCode(CinResponseCode.Partial)) {
			// remove has just zeroed the time, so update must restore it before put re-adds the
			// transaction. Otherwise the next response would be dropped and the timeout sweep
			// would see a zero time.
			saveBodies(response.getBodys());
			update();
			_manager.put(this._key, this);
			return;
		} else {
			synchronized (_key) {
				if (_event != null) {
					if (_bodyList != null) {
						// Bodies from earlier Partial responses are added to the final one in
						// arrival order.
						_response.addBodys(_bodyList);
					}
					_event.onResponseReceived(this);
					_event = null;
				}
			}
		}
	}

	public CinRequest request() {
		return _request;
	}

	public CinResponse response() {
		return _response;
	}

	/**
	 * 获取所有请求的数据列表
	 * 
	 * @param list
	 */
	public void saveBodies(ArrayList<CinBody> list) {
		if (_bodyList == null) {
			_bodyList = new ArrayList<CinBody>();
		}
		_bodyList.addAll(list);
	}

	/**
	 * 发送请求
	 */
	public synchronized void sendRequest() {
		if (_request != null) {
			CinTracer tracer = CinClient.getTracer();
			if (!(tracer instanceof CinEmptyTracer)) {
				tracer.info("CinStack", "Sending Request\r\n" + _request);
			}
			// With no manager, no socket or a disconnected socket, the failure is reported at once
			// through the event instead of waiting for a timeout.
			if (_manager != null && _manager.getSocket() != null
					&& _manager.getSocket().isConnected()) {
				_manager.getSocket().send(this);
			} else {
				synchronized (_key) {
					if (_event != null) {
						_event.onSendFailed(this);
						_event = null;
					}
				}
			}
		}
	}

	public void sendResponse(byte responseCode) {
		// Builds the answer from the stored request and the given code.
		sendResponse(new CinResponse(_request, responseCode));
	}

	public void setResponse(CinResponse response) {
		_response = response;
	}

	/**
	 * 状态对象。可用于处理该请求的标识。
	 * 
	 * @param o
	 */
	public void setStateObject(Object o) {
		this._stateObject = o;
	}

	public void setStateTransaction(CinTransaction state) {
		this._stateTransaction = state;
	}

	/**
	 * 事务的日期时间。用于超时
	 * 
	 * @param dateTime
	 */
	public void setTransactionDateTime(long dateTime) {
		this._updatetime = dateTime;
	}

	/**
	 * 等待请求超时
	 */
	public void timeOut() {
		CinTracer tracer = CinClient.getTracer();
		if (!(tracer instanceof CinEmptyTracer)) {
			tracer.info("CinStack", "TimeOut. TransactionKey:" + _key + "\r\n"
					+ _request);
		}
		synchronized (_key) {
			if (_event != null) {
				_event.onTimeout(this);
				_event = null;
			}
		}
	}

	void update() {
		_updatetime = System.currentTimeMillis();
	}

	/**
	 * 发送回复
	 * 
	 * @param response
	 */
	public void sendResponse(CinResponse response) {
		if (response == null) {
			return;
		}
		// The response is kept even when it cannot be sent. An unconnected socket drops it without
		// any callback.
		_response = response;
		CinTracer tracer = CinClient.getTracer();
		if (!(tracer instanceof CinEmptyTracer)) {
			tracer.info("CinStack", "Sending Response\r\n" + _response);
		}
		if (_manager != null && _manager.getSocket() != null
				&& _manager.getSocket().isConnected()) {
			_manager.getSocket().sendTo(_response);
		}
	}
}
