/*
 * Wraps one long-lived CinSocket connection, with process-wide static settings and per-instance
 * event handlers. initialize() sets the running flag, starts the shared CinSocketHandlerThreadPool
 * with the configured size, and returns a new client whose constructor initializes
 * CinMessageParser. Handlers registered through the setters are captured into a
 * CinRequestReceiveHandler each time connect() builds a socket, so they must be set before
 * connecting. createTransaction goes through the socket's manager while connected and otherwise
 * falls back to CinTransaction.create. A separate static hook installs a per-thread
 * uncaught-exception handler that writes a crash file under crashPath and then exits.
 */
package com.dalnetix.cinclient;

import com.dalnetix.cinclient.socket.CinRequestReceiveHandler;
import com.dalnetix.cinclient.socket.CinSocket;
import com.dalnetix.cinclient.socket.CinSocketHandlerThreadPool;
import com.dalnetix.cinclient.socket.ICinSocketCallback;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinMessageParser;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.enterprise.addin.log.Trace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Cin客户端封装。
 * <p>
 * 客户端在使用长连接前，必须首先调用initialize()来初始化一个CinClient，并调用connect()方法打开一个网络连接。
 */
public class CinClient
{
    /**
     * Default timeout for the public three-argument connect(); it is passed unchanged to
     * CinSocket.connect.
     */
    private static int CONNECT_TIMEOUT = 30000;
    /**
     * Read only inside initialize(), so calling setThreadPoolSize after initialize() has no effect
     * on the pool already started.
     */
    private static int _threadPoolSize = 5;
    /**
     * Shared by all clients. It starts as a CinEmptyTracer, so getTracer() returns non-null until
     * setTracer(null) is called.
     */
    private static CinTracer _tracer = new CinEmptyTracer();
    /**
     * Directory for crash files. When it is null, the uncaught-exception handler only prints the
     * trace and exits, without writing a file.
     */
    public static String crashPath;
    /**
     * Set true by initialize() and false by stopProcess(); no other code shown here changes it.
     */
    private static boolean mainProcessRunning;
    /**
     * Written ahead of the crash header in each crash file; a null value is written as the text
     * null because it is joined by string concatenation.
     */
    public static String msg;
    public static String phone;
    public static String versionCode;
    public static String versionId;

    /**
     * The four handler fields are read only when the private connect() builds a socket. Replacing
     * one afterwards does not change the references already given to the current socket's
     * CinRequestReceiveHandler.
     */
    private CinClientEvent _event;

    private CinClientMessageEvent _msgEvent;

    private CinClientRtmEvent _rtmEvent;
    private CinClientSocialEvent _socialEvent;

    /**
     * Current connection. The private connect() replaces it and disconnect() sets it to null, both
     * under the instance lock; createTransaction reads it without the lock.
     */
    private CinSocket _socket;

    /**
     * Private, so instances come only from initialize(), which starts the thread pool before this
     * constructor initializes the parser.
     */
    private CinClient()
    {
        CinMessageParser.initialize();
    }

    /**
     * 捕获主进程未捕获异常的函数，在线程中调用
     */
    public static void attachCurrentThreadUncatchExceptionHandler()
    {
        // The handler is installed on the calling thread only, so every other thread needs its own
        // call. Whether or not a crash file gets written, the handler ends the process with
        // System.exit(0).
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            public void uncaughtException(Thread thread, Throwable e)
            {
                // Printed to standard error first, so the trace is still shown when no crash file
                // can be written.
                e.printStackTrace();
                // 当未捕获异常出现后，在crashPath目录中记录下错误信息
                if (crashPath != null)
                {
                    File file = new File(CinClient.crashPath);
                    // mkdirs also creates any missing parent directories. Its result is not
                    // checked; a failure shows up below when the file cannot be opened.
                    if (!file.exists())
                    {
                        file.mkdirs();
                    }
                    // Hyphens instead of colons keep the timestamp usable inside a file name.
                    String time = (new SimpleDateFormat("yyyy-MM-dd HH-mm-ss")).format(new Date(System
                            .currentTimeMillis()));
                    // For example, with versionId 3, versionCode 12 and phone 555, the file is
                    // crashPath/android_3_12_555_<time>.crash; a null part appears as null.
                    String filename = CinClient.crashPath + "/android_" + CinClient.versionId + "_"
                            + CinClient.versionCode + "_" + CinClient.phone + "_" + time + ".crash";

                    File crashfile = new File(filename);
                    if (!crashfile.exists())
                    {
                        try
                        {
                            crashfile.createNewFile();
                        }
                        catch (IOException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                    PrintWriter writer = null;
                    try
                    {
                        // If the directory could not be created, opening fails here and the
                        // process exits without a crash file.
                        writer = new PrintWriter(filename);
                    }
                    catch (FileNotFoundException e1)
                    {

                        System.exit(0);
                        return;
                    }
                    // Only thread.getName() fills the %s placeholder. The time and versionId are
                    // joined into the format string itself, with no separator between the service
                    // name and the time.
                    String c = String.format("crashed by uncaught exception at CMCoreService" + time + ", version is "
                            + CinClient.versionId + ", thread: %s\r\n", thread.getName());
                    // The file holds msg, then the header line, then the full stack trace.
                    writer.write(CinClient.msg + c);
                    e.printStackTrace(writer);
                    writer.flush();
                    writer.close();
                }

                System.exit(0);
            }
        });
    }

    /**
     * Returns at once while the current socket is connecting or connected, so repeated calls do
     * not open a parallel link. Otherwise, a leftover socket's manager has timeoutAll() called on
     * it before the field is overwritten, because the old socket is unreachable afterwards.
     */
    private synchronized void connect(String ip, int port, int timeout, ICinSocketCallback callback)
    {
        Trace.T(hashCode() + " 2");
        if (_socket != null && (_socket.isConnecting() || _socket.isConnected()))
        {
            return;
        }
        if (_socket != null)
        {
            if (_socket.getManager() != null)
            {
                _socket.getManager().timeoutAll();
            }
        }

        _socket = new CinSocket(callback);
        // The receiver is attached before connect() starts on the socket; any handler not yet set
        // is passed as null.
        _socket.setRequestReceiver(new CinRequestReceiveHandler(_event, _msgEvent, _rtmEvent, _socialEvent));
        _socket.connect(ip, port, timeout);
    }

    public static CinTracer getTracer()
    {
        return _tracer;
    }

    /**
     * 初始化一个CinClient实例
     */
    public static synchronized CinClient initialize()
    {
        // Each call re-initializes the shared pool with the current _threadPoolSize and returns a
        // distinct client; clients are not cached.
        mainProcessRunning = true;
        CinSocketHandlerThreadPool.initialize(_threadPoolSize);
        return new CinClient();
    }

    public static boolean isMainProcessRunning()
    {
        return mainProcessRunning;
    }

    /**
     * 设置工作线程池中的线程数。 该方法必需在initialize()之前调用，如果未进行设置，默认为5。
     * 
     * @param threadPoolSize 线程池工作线程数。
     */
    public static void setThreadPoolSize(int threadPoolSize)
    {
        _threadPoolSize = threadPoolSize;
    }

    /**
     * 设置跟踪器。
     */
    public static void setTracer(CinTracer tracer)
    {
        _tracer = tracer;
    }

    /**
     * Clears the running flag and stops the shared pool. It does not call disconnect() on any
     * client itself.
     */
    public static synchronized void stopProcess()
    {
        mainProcessRunning = false;
        CinSocketHandlerThreadPool.stop();
    }

    public CinTransaction createTransaction(CinRequest request, CinTransactionEvent transactionEvent)
    {
        // The socket is read once into a local, so a concurrent disconnect() that sets the field
        // to null cannot take effect between the check and the use. While the socket is still only
        // connecting, the transaction is made by CinTransaction.create, not by the manager.
        CinSocket socket = _socket;
        if (socket != null && socket.isConnected())
            return socket.getManager().create(request, transactionEvent);
        return CinTransaction.create(request, transactionEvent);
    }

    /**
     * 主动断开连接。
     */
    public synchronized void disconnect(boolean del)
    {
        Trace.T(hashCode());
        // Only a connected or connecting socket is closed. With del false, the callback is removed
        // before close(); with del true, it stays attached. The field is cleared in every case, so
        // the next connect() skips the timeoutAll step.
        if (_socket != null && (_socket.isConnected() || _socket.isConnecting()))
        {
            if (!del)
            {
                _socket.removeCallback();
            }
            Trace.T(hashCode() + " suc");
            _socket.close();
        }
        _socket = null;
    }

    public CinClientEvent getEvent()
    {
        return _event;
    }

    /**
     * 当前是否处于连接状态。
     * 
     * @return true处于连接状态；false未连接。
     */
    public synchronized boolean isConnected()
    {
        return (_socket != null && _socket.isConnected());
    }

    public synchronized boolean isConnecting()
    {
        return (_socket != null && _socket.isConnecting());
    }

    /**
     * True only when the client is neither connecting nor connected. The two checks take the lock
     * separately, so the state can change between them.
     */
    public boolean needReconnect()
    {
        if (isConnecting())
            return false;
        return !isConnected();
    }

    /**
     * This setter and the three below take effect at the next connect() that builds a socket.
     */
    public void setClientEvent(CinClientEvent event)
    {
        _event = event;
    }

    public void setMessageEvent(CinClientMessageEvent msgEvent)
    {
        _msgEvent = msgEvent;
    }

    public void setRtmEvent(CinClientRtmEvent event)
    {
        _rtmEvent = event;
    }

    public void setSocialEvent(CinClientSocialEvent event)
    {
        _socialEvent = event;
    }

    /**
     * Uses CONNECT_TIMEOUT. The trace call runs before the lock that the private overload takes.
     */
    public void connect(String ip, int port, ICinSocketCallback callback)
    {
        Trace.T(hashCode());
        connect(ip, port, CONNECT_TIMEOUT, callback);
    }
}
