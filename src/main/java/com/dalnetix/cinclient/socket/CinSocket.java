/*
 * Runs one non-blocking TCP connection on its own thread. connect records the address and timeout
 * and starts the thread. run then opens a selector, finishes the connect, reads bytes, parses them
 * into CinMessages and hands each message to the receive handler. Outgoing transactions go through
 * send to the send thread, which writes them back here through the synchronized sendTo.
 * _isConnecting and _isConnected hold the connection state, and close checks them to choose which
 * cleanup and callback to run; because connect calls Thread.start, an instance can be started only
 * once.
 */
package com.dalnetix.cinclient.socket;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionManager;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageParser;
import com.obvalin.enterprise.addin.log.Trace;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;

public class CinSocket extends Thread {
	
    private SocketChannel Channel;
    private Selector selector;
    private InetSocketAddress _host;
    private CinSocketSendThread _sendThread;
    private CinTransactionManager _manager;
    private ICinSocketReceiveHandler _receiveHandler;
    private boolean _isConnecting;
    private boolean _isConnected;
    private ICinSocketCallback _callback;
    /**
     * Wait time for select in milliseconds. connect sets it to at least 4000 for the connect
     * phase, and it is reset to 0 once connected, so select then blocks until a key is ready.
     */
    private int _timeout = 0;
    private CinMessageParser parser;
    
    /**
     * The transaction manager thread starts here, before any connection exists; the send thread
     * starts only after run completes the connect.
     */
    public CinSocket(ICinSocketCallback callback)
    {
        this.setName("CinSocketThread");
        parser = new CinMessageParser();
    	_callback = callback;
    	_sendThread = new CinSocketSendThread(this);
    	_manager = new CinTransactionManager(this);
    	_manager.start();
    	_receiveHandler = new CinSocketReceiveHandler(this);
    	_isConnecting = false;
    }
    
    /**
     * Returns false without writing when there is no connected channel; a write exception closes
     * the whole socket and also returns false.
     */
    private boolean write(ByteBuffer bb)
	{
		try
		{
			if (Channel!=null&&Channel.isConnected())
			{
				Channel.write(bb);
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.close();
			return false;
		}
	}
    
    /**
     * Both branches can run. If connected, it closes the channel, selector, manager and send
     * thread and reports disconnected; if still connecting, it reports connectFailed instead. Each
     * flag is cleared before its cleanup, so a repeated call does nothing more.
     */
    public synchronized void close() {
    	Trace.T(this.hashCode());
    	try {
        	if (_isConnected) {
        		_isConnected = false;
            	if (Channel.isOpen()) {
            		Channel.close();
            	}
            	if (selector.isOpen()) {
            		selector.close();
            	}
            	_manager.close();
            	_sendThread.stopRunning();
    			disconnected();
    		}
    		if (_isConnecting) {
    			_isConnecting = false;
    			if (_manager!=null) {
    				_manager.close();
    			}
    			if (_callback!=null) {
    				_callback.connectFailed();
    			}
    			if (Channel!=null && Channel.isOpen()) {
    				Channel.close();
    			}
    			if (selector!=null && selector.isOpen()) {
    				selector.close();
    			}
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public synchronized void connect(String host, int port, int Timeout) {
    	Trace.T(this.hashCode());
		// Returns without change if the existing channel already has a connection up or pending.
		if (Channel!=null && (Channel.isConnected() ||Channel.isConnectionPending()) )
		{
			return;
		}
		
		_host = new InetSocketAddress(host,port);
		Trace.T("kai host:"+host +", port:"+port);
		
		// Set before the thread starts, so close can tell a failed attempt from a dropped
		// connection.
		_isConnecting = true;
        try
        {
            this.connect(_host, Timeout);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void connectFailed()
    {
    	Trace.T(this.hashCode());
        if (_callback != null)
        {
            _callback.connectFailed();
        }
    }
    
    void disconnected()
    {
    	Trace.T(this.hashCode());
    	if (_callback!=null) {
    		_callback.disconnected();
		}
    }
    
    public CinTransactionManager getManager() {
		return _manager;
	}
    
    public boolean isConnected()
    {
        return _isConnected;
    }
    
    public boolean isConnecting() {
		return _isConnecting;
	}
    
    void onRecvBack(int size)
    {
    	Trace.T(this.hashCode());
    	if (_callback==null)
    	{
    		return;
    	}
    	else
    	{
    		_callback.onRecvBack(size);
    	}
    }
    
    void onconnected()
    {
    	Trace.T(this.hashCode());
    	if (_callback==null)
    	{
    		return;
    	}
    	else
    	{
    		_callback.onconnected();
    	}
    }
    
    /**
     * After this, none of the connect, disconnect, receive or send callbacks reach a listener,
     * because each call site checks for null.
     */
    public void removeCallback() {
    	Trace.T(this.hashCode());
		_callback = null;
	}

    public void run()
    {
    	try
    	{
    		Trace.T("start " + this.hashCode());
        	selector = Selector.open();
            Channel = SocketChannel.open();
            Channel.configureBlocking(false);
            Channel.socket().setKeepAlive(false);
            Channel.socket().setTcpNoDelay(true);
            // The channel is registered for OP_CONNECT before connecting, so the select loop sees
            // the connect complete.
            Channel.register(selector, SelectionKey.OP_CONNECT);
            Channel.connect(_host);

            ByteBuffer buff = ByteBuffer.allocate(8192);
            
            selectLoop:
            while (true)
            {
                // A select that returns no keys ends the loop. During connect this acts as the
                // timeout; after it, _timeout is 0 and select waits without limit.
                if (selector.select(_timeout) <= 0)
                {
                	break;
                }
                
                Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                while (it.hasNext())
                {
                    SelectionKey sk = it.next();
                    it.remove();
                    if (sk.isConnectable())
                    {
                        if (Channel.isConnectionPending())
                        {
                            // After finishConnect, the channel is re-registered for reads, the
                            // flags switch to connected, and only now is the send thread started.
                            Channel.finishConnect();
                            Channel.register(selector, SelectionKey.OP_READ);
                            _timeout = 0;
                            _isConnecting = false;
                            _isConnected = true;
                            _sendThread.start();
                            onconnected();
                        }
                    }
                    else if (sk.isReadable())
                    {
                        SocketChannel channel = (SocketChannel) sk.channel();
                        // A read of 0 or -1 bytes leaves the loop and closes the socket.
                        int recvBack = channel.read(buff);
                        if (recvBack > 0)
                        {
                            buff.flip();
                            // The parser gets the backing array and the count just read, and the
                            // buffer is cleared after parsing for the next read.
                            LinkedList<CinMessage> msgs = parser.parse(buff.array(), recvBack);
                            if (msgs != null){
                            	for (CinMessage msg : msgs) {
                                    // 处理消息
                            		_receiveHandler.received(msg);
								}
                            }
                            // 清空buff
                            buff.clear();
                        }
                        else
                        {
                        	// 连接已断开或无数据，结束接收
                        	break selectLoop;
                        }
                    }
                }
            }
            
            // A normal exit also closes, so the connected or connecting branch of close reports
            // the outcome.
            close();
            Trace.T("end " + this.hashCode());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Trace.T("error " + this.hashCode());
			close();
		}
    }

    public void send(CinTransaction trans)
    {
        _sendThread.send(trans);
    }

    /**
     * Keeps writing until the whole encoded message is out, since a non-blocking write may send
     * only part; the first failed write returns false and skips onSendBack.
     */
    public synchronized boolean sendTo(CinMessage message)
    {
        ByteBuffer buffer = message.toByteBuffer();

        while (buffer.hasRemaining())
        {
            if (!this.write(buffer))
            {
                return false;
            }
        }

        int totalWriteByte = 0 + buffer.position();
        
        if (_callback != null)
        {
            _callback.onSendBack(totalWriteByte);
        }
        
        return true;
    }

    /**
     * Casts to CinSocketReceiveHandler, the concrete type created in the constructor.
     */
    public void setRequestReceiver(CinRequestReceiveHandler requestReceiver)
    {
        ((CinSocketReceiveHandler)_receiveHandler).setRequestReceiver(requestReceiver);
    }
    
    /**
     * Timeouts under 4000 ms, including 0, are raised to 4000: 1500 becomes 4000, while 6000 stays
     * 6000.
     */
    private void connect(InetSocketAddress address, int timeout) throws  IOException 
    {
    	Trace.T(this.hashCode());
    	_host = address;
        
        _timeout = timeout;
        if (_timeout < 4000)
        {
            //如果没有指定超时时间,或设定小于默认,则使用默认值 4000ms
            _timeout = 4000;
        }

        this.start();
    }
}
