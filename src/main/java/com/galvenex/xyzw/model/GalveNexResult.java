/*
 * Wraps a server reply as a response code, a message, a session string and a typed payload, with
 * getters and setters for each. The isOK checks report success only when the code is non-empty and
 * equals the expected code. Every non-empty code is also passed to LoginManager first, so checking
 * a result has a side effect.
 */
package com.galvenex.xyzw.model;

import android.text.TextUtils;

import com.galvenex.xyzw.network.Response;
import com.galvenex.xyzw.utils.LoginManager;

public class GalveNexResult<T> extends Response {
    private String respCode;
    private String respMsg;
    private String sgasession;
    private T respData;

    public T getData() {
        return respData;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public String getSgasession() {
        return sgasession;
    }

    /**
     * Checks against the fixed code "00000000", so any other code, or a missing one, counts as a
     * failure.
     */
    public boolean isOK() {
        return isOK("00000000");
    }

    public void setData(T respData) {
        this.respData = respData;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public void setSgasession(String sgasession) {
        this.sgasession = sgasession;
    }

    @Override
    public String toString() {
        return "GalveNexResult{" +
                "respCode='" + respCode + '\'' +
                ", respMsg='" + respMsg + '\'' +
                ", sgasession='" + sgasession + '\'' +
                ", respData=" + respData +
                '}';
    }

    /**
     * A null or empty code returns false at once, without reaching LoginManager.
     */
    public boolean isOK(String respCode) {
        if (TextUtils.isEmpty(this.respCode)) {
            return false;
        }
        // This runs before the comparison, so every non-empty code goes to LoginManager, including
        // the success code and codes that do not match. Calling isOK twice hands the same code
        // over twice.
        LoginManager.getInstance().handleLoginConflict(this.respCode);
        // TextUtils.equals also treats two nulls as equal, but this.respCode cannot be null here,
        // so a null argument always gives false.
        return TextUtils.equals(this.respCode, respCode);
    }
}
