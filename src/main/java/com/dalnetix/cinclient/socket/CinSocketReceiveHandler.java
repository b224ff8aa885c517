/*
 * Sorts each parsed message from CinSocket into requests and responses. A request is logged when a
 * real tracer is set, wrapped in a new transaction from the socket's manager and passed to the
 * registered request receiver, if any. A response is matched to its transaction by key and queued
 * on CinSocketHandlerThreadPool, so its callback runs off the socket thread in order.
 */
package com.dalnetix.cinclient.socket;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinEmptyTracer;
import com.dalnetix.cinclient.CinTracer;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageType;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.obvalin.enterprise.addin.log.Trace;

public class CinSocketReceiveHandler implements ICinSocketReceiveHandler
{
    private CinSocket _socket;
    private CinRequestReceiveHandler _handler;

    public CinSocketReceiveHandler(CinSocket socket)
    {
        _socket = socket;
    }

    public void received(CinMessage msg)
    {
        // Any message that is not a request is handled as a response.
        if (msg.isMessageType(CinMessageType.CinRequest))
        {
            requestReceived(msg.toRequest());
        }
        else
        {
            responseReceived(msg.toResponse());
        }
    }

    public void setRequestReceiver(CinRequestReceiveHandler handler)
    {
        _handler = handler;
    }

    private void requestReceived(CinRequest request)
    {
    	CinTracer tracer = CinClient.getTracer();
    	if (!(tracer instanceof CinEmptyTracer))
    	{
    		tracer.info("CinStack", new StringBuilder().append("Receive Request\r\n").append(request).toString());
    	}
    	CinTransaction trans = _socket.getManager().create(request, null);
        // Without a registered receiver, the transaction is still created but nothing is notified.
        if (_handler != null)
        {
            _handler.onRequestReceived(trans);
        }
    }

    private void responseReceived(CinResponse response)
    {
    	Trace.T(this.hashCode());
    	// Exceptions are swallowed here, so a failing response does not reach the socket's read
    	// loop.
    	try {
    		if (_socket.getManager()!=null) {
    			CinTransaction trans = _socket.getManager().get(response.getKey());
                /*
                 * 异步调用回调函数，保证回调函数执行顺序
                 */
               	CinSocketHandlerThreadPool.addTask(response, trans);
    		}
		} catch (Exception e) {
		}

    }
}
