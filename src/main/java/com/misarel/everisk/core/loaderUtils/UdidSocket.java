/*
 * Keeps one UDID in step across processes on the device through a localhost TCP port, letting the
 * UDID tied to the earliest install time win. start records the local UDID and install time and
 * submits a Server to a three-thread pool. If binding the port fails, this process switches to a
 * Client, which falls back to restarting the Server after repeated connect failures. Both sides
 * exchange lines of the form udid_installTime and pass them through compareUdid, which may adopt
 * the peer's UDID via Udid.renewUdid. Static fields hold the state these threads share.
 */
package com.misarel.everisk.core.loaderUtils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * UDID唯一性保证
 */
public class UdidSocket {

    // 服务端端口号
    private final static int mPort = Build.VERSION.SDK_INT + 10000;
    // Server端结束信号
    private final static String mSignDone = "DONE";
    // 异常
    private final static String mSignErr = "ERROR";
    // 本地Udid
    private static String mLocalUdid = null;
    // 本地安装时间
    private static long mLocalInstallTime;
    // Server是否停止
    private static boolean mIsServerStopped = false;
    // 线程池
    private static ExecutorService mExecutor = null;

    /**
     * Dispose I/O stream
     * 
     */
    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * crossprocessor communicate
     * 
     */
    protected synchronized static void start(Context context, String udid) {
        // Returns without recording anything on a null context, an empty UDID, or when Utils.isQ()
        // is false.
        if (context == null || TextUtils.isEmpty(udid) || !Utils.isQ()) {
            return;
        }

        // A nonzero result for INTERNET skips the exchange, since it needs sockets.
        if (Utils.getPermissionSafety("android.permission.INTERNET") != 0) {
            return;
        }

        mLocalUdid = udid;

        try {
            // firstInstallTime is the rank compareUdid uses, and the older install wins; if the
            // lookup throws, the current time ranks this process as newest.
            mLocalInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception ex) {
            mLocalInstallTime = System.currentTimeMillis();
        }

        // The pool is created once and reused, while each start call submits another Server.
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(3);
        }

        mExecutor.execute(new Server());
    }

    /**
     * Check valid data
     * 
     */
    private static boolean isInteger(String datas) {
        if (datas != null && datas.length() != 0) {
            // Accepts an optional sign followed by digits, such as +123 or 456.
            Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
            return pattern.matcher(datas).matches();
        } else {
            return false;
        }
    }

    /**
     * Compare UDID
     * 
     * @param content 外部进程发来的UDID
     */
    private synchronized static String compareUdid(String content) {
        String[] udidDatas = null;
        try {
            if (!TextUtils.isEmpty(content)) {
                udidDatas = content.split("_");
            }
        } catch (Exception e) {
            // Ignore
        }

        // 非正常数据, 返回异常信息
        if (udidDatas == null || udidDatas.length != 2 || TextUtils.isEmpty(udidDatas[1]) || !isInteger(udidDatas[1])) {
            // Reached for empty content, a UDID containing an extra underscore, or a non-numeric
            // time; the peer then sees ERROR.
            return mSignErr;
        }

        // 与本地数据进行对比
        long externalInstallTime = Long.valueOf(udidDatas[1]);
        // For example, with local time 2000, input abc_1000 carrying a different UDID adopts abc
        // and echoes abc_1000; input abc_3000, or an equal time, keeps the local value.
        if (mLocalInstallTime > externalInstallTime && !TextUtils.isEmpty(udidDatas[0]) && !TextUtils.equals(mLocalUdid, udidDatas[0])) {
            mLocalUdid = udidDatas[0];
            Udid.renewUdid(udidDatas[0]);
            // 采用外部数据时原样返回
            return content;
        }

        // Replying with the local pair lets the peer run the same comparison and adopt it if its
        // own install is later.
        return mLocalUdid + "_" + mLocalInstallTime;
    }

    /**
     * Server
     * 
     */
    private static class Server implements Runnable {

        @Override
        public void run() {
            // Open server
            ServerSocket serverSocket = null;
            try {
                // A bind failure is taken as the port being held by another process, so this
                // process switches to client mode.
                serverSocket = new ServerSocket(mPort, 50, InetAddress.getByName("localhost"));
            } catch (Exception e) {
                LogS.d("Establish UDID Server failed, port : " + mPort);
                mIsServerStopped = true;
                mExecutor.execute(new Client());
                return;
            }

            // Accept client request
            while (!mIsServerStopped) {
                try {
                    // Each connection gets its own thread, so a slow client does not hold up
                    // accept.
                    final Socket clientSocket = serverSocket.accept();
                    new Thread() {
                        public void run() {
                            responseClient(clientSocket);
                        }
                    }.start();
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }

    /**
     * Client
     * 
     */
    private static class Client implements Runnable {

        @Override
        public void run() {
            // Connect to server
            int connectCount = 0;
            Socket mSocket = null;
            // Makes up to three attempts, with Utils.sleep(1) between them.
            while (mSocket == null && connectCount < 3) {
                try {
                    mSocket = new Socket("localhost", mPort);
                } catch (Exception ex) {
                    LogS.d("Connect to UDID Server failed, retry...");
                    ++connectCount;
                    Utils.sleep(1);
                }
            }

            // Do communicate
            if (mSocket != null) {
                responseServer(mSocket);
                return;
            }

            // After three failures, waits Utils.sleep(60), clears the stop flag and tries to
            // become the server again, so the roles keep alternating until one side succeeds.
            Utils.sleep(60);
            mIsServerStopped = false;
            mExecutor.execute(new Server());
        }
    }

    /**
     * Receive external UDID, InstallTime and reply with the compared result.
     * 
     */
    private static void responseClient(Socket clientSocket) {
        BufferedReader reader = null;
        PrintWriter writer = null;
        try {
            reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            writer = new PrintWriter(clientSocket.getOutputStream(), true);
            while (!mIsServerStopped) {
                String response = reader.readLine();
                // An empty line, the end of the stream or DONE ends the session; every other line
                // gets exactly one reply line.
                if (TextUtils.isEmpty(response) || TextUtils.equals(response.trim(), mSignDone)) {
                    break;
                }
                writer.println(compareUdid(response));
            }
        } catch (Exception e) {
            // Ignore
        } finally {
            close(reader);
            close(writer);
            try {
                if (clientSocket != null) {
                    clientSocket.close();
                }
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Send local UDID, InstallTime to external and receive data for compared.
     * 
     */
    private static void responseServer(Socket serverSocket) {
        BufferedReader reader = null;
        PrintWriter writer = null;
        try {
            reader = new BufferedReader(new InputStreamReader(serverSocket.getInputStream()));
            writer = new PrintWriter(serverSocket.getOutputStream(), true);
            // Sends the local pair first; the server replies with the echoed pair, its own pair or
            // ERROR.
            writer.println(mLocalUdid + "_" + mLocalInstallTime);
            String response = reader.readLine();
            if (!TextUtils.isEmpty(response) && !TextUtils.equals(response.trim(), mSignErr)) {
                // Running compareUdid on the reply adopts the server's UDID when its install time
                // is earlier; the return value is not needed here.
                compareUdid(response);
            }
            // DONE lets responseClient leave its read loop.
            writer.println(mSignDone);
        } catch (Exception e) {
            // Ignore
        } finally {
            close(reader);
            close(writer);
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
