/*
 * Serves as the base for brokers that build CIN requests, send them as transactions, and turn
 * transaction callbacks into subclass hooks. The static helpers put together a request with an
 * event header. sendRequest and its variants create a transaction on _client with this broker as
 * the handler. The responses, send failures and timeouts then arrive at onResponseOk or
 * onRespNotOk. init or setCinClient must supply a client before any sending; without one, a send
 * only logs a warning and the request is dropped. Subclasses cast _listener to their own
 * sub-interface of BaseBrokerListener.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;

import java.util.Arrays;

public abstract class BaseBroker implements CinTransactionEvent {

    /**
     * These are passed as failedType to onRespNotOk: NOT_OK for a non-OK response code,
     * SEND_FAILED from onSendFailed, and TIME_OUT from onTimeout.
     */
    public static final byte FAILED_TYPE_NOT_OK = 0x01;
    public static final byte FAILED_TYPE_SEND_FAILED = 0x02;
    public static final byte FAILED_TYPE_TIME_OUT = 0x03;

    /**
     * 常量值定义 回呼函数无事件
     */
    protected static final int NONE_EVENT = 0;

    protected BaseBrokerListener _listener;

    protected CinClient _client;

    public static void addHeader(CinMessage msg, byte key, byte[] value) {
        msg.addHeader(new CinHeader(key, value));
    }

    public static void addHeader(CinMessage msg, byte key, long value) {
        msg.addHeader(new CinHeader(key, value));
    }

    public static void addHeader(CinMessage msg, byte key, String str) {
        msg.addHeader(new CinHeader(key, str));
    }

    public static void addHeader(CinMessage msg, byte key, byte b) {
        msg.addHeader(new CinHeader(key, b));
    }

    public static String getErrMsg(CinTransaction tran) {
        // Returns the response body as a string when both the response and its body exist, and
        // null otherwise.
        if (tran.response() != null && tran.response().getBody() != null) {
            return tran.response().getBody().getString();
        }

        return null;
    }

    public static CinRequest getRequest(byte method, long event) {
        CinRequest req = new CinRequest(method);

        // 事件头
        req.addHeader(new CinHeader((byte) 13, event));

        return req;
    }

    public static void main(String[] args) {
        CinMessageReader.parse(CinHelper.toByteArray("0102010301010003105A105E8B9D40E1329780D62EA2265D8A000"));
    }

    public int getEvent(CinTransaction tran) {
        if (tran.request().Event != null) {
            // The 64-bit event is narrowed to int for comparison with the subclass event
            // constants.
            return (int) tran.request().Event.getInt64();
        }

        return NONE_EVENT;
    }

    public long getLong(CinMessage msg, byte key) {
        if (msg.containsHeader(key)) {
            return msg.getHeader(key).getInt64();
        }

        // An absent header and a header holding 0 both return 0, so callers cannot tell them apart
        // here.
        return 0;
    }

    public byte getMethod(CinTransaction tran) {
        return tran.request().getMethod();
    }

    public String getString(CinMessage msg, byte key) {
        if (msg.containsHeader(key)) {
            return msg.getHeader(key).getString();
        }

        return null;
    }

    public byte[] getValue(CinMessage msg, byte key) {
        if (msg.containsHeader(key)) {
            return msg.getHeader(key).getValue();
        }

        return null;
    }

    public void init(CinClient client, BaseBrokerListener listener) {
        // A null client is only logged and is still stored, so the failure shows up later as a
        // warning from each send call.
        if (client == null) {
            CinClient.getTracer().warn(
                    "broker init error client == null. stack trace:"
                            + Arrays.toString(Thread.currentThread()
                            .getStackTrace()));
        }

        _client = client;
        _listener = listener;
    }

    /**
     * A no-op hook that runs before onRespNotOk when the response code is -127; subclasses can
     * override it.
     */
    public void onNotAvailable(CinTransaction tran) {
    }

    public abstract void onRespNotOk(byte failedType, CinTransaction tran);

    public abstract void onResponseOk(CinTransaction tran, CinResponse resp);

    @Override
    public void onResponseReceived(CinTransaction tran) {
        // -128: OK, -127: 不可用
        if (tran.response().isResponseCode((byte) -128)) {
            onResponseOk(tran, tran.response());
        } else {
            // A -127 response triggers both onNotAvailable and onRespNotOk, so a subclass sees two
            // callbacks.
            if (tran.response().isResponseCode((byte) -127)) {
                onNotAvailable(tran);
            }

            // Every response code other than -128 counts as FAILED_TYPE_NOT_OK, whatever its
            // value.
            onRespNotOk(FAILED_TYPE_NOT_OK, tran);
        }
    }

    @Override
    public void onSendFailed(CinTransaction tran) {
        onRespNotOk(FAILED_TYPE_SEND_FAILED, tran);
    }

    @Override
    public void onTimeout(CinTransaction tran) {
        onRespNotOk(FAILED_TYPE_TIME_OUT, tran);
    }

    public void sendRequest(CinRequest request) {
        if (_client != null) {
            CinTransaction trans = _client.createTransaction(request, this);
            trans.sendRequest();
        } else {
            CinClient.getTracer().warn(
                    "broker init error client == null. sendRequest:"
                            + request.toHexString());
        }
    }

    public void sendRequestWithObj(CinRequest request, Object stateObj) {
        if (_client != null) {
            CinTransaction trans = _client.createTransaction(request, this);
            // The state object is attached before sending so that handlers can get it back from
            // the transaction.
            trans.setStateObject(stateObj);
            trans.sendRequest();
        } else {
            CinClient.getTracer().warn(
                    "broker init error client == null. sendRequestWithObj:"
                            + request.toHexString());
        }
    }

    public void sendRequestWithoutEvent(CinRequest request) {
        if (_client != null) {
            // Passes null instead of this broker as the handler, so none of this broker's
            // callbacks are tied to the transaction.
            CinTransaction trans = _client.createTransaction(request, null);
            trans.sendRequest();
        } else {
            CinClient.getTracer().warn(
                    "broker init error client == null. sendRequestWithoutEvent:"
                            + request.toHexString());
        }
    }

    public void setCinClient(CinClient client) {
        // A null argument keeps the current client, so this call can set a client but never clear
        // one.
        if (client != null) {
            _client = client;
        }

        // Warns only when no client has ever been set, including when a null argument left it
        // empty.
        if (_client == null) {
            CinClient.getTracer().warn(
                    "broker init error client == null. stack trace:"
                            + Arrays.toString(Thread.currentThread()
                            .getStackTrace()));
        }
    }

    /**
     * Defines no methods; each broker's listener extends it, and the broker casts _listener to
     * that listener type before calling it.
     */
    public interface BaseBrokerListener {

    }

}
