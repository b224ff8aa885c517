/*
 * Reply envelope with four public string fields, the parse target for both face endpoints in
 * NetWorkService. respData stays a raw string, so any structure inside it must be parsed again by
 * the caller.
 */
package com.galvenex.xyzw.network.rpc.model;

public class CommonResponseModel {

    public String respCode;
    public String respMsg;
    public String sgasession;
    public String respData;

    @Override
    public String toString() {
        return "CommonResponseModel{" +
                "respCode='" + respCode + '\'' +
                ", respMsg='" + respMsg + '\'' +
                ", sgasession='" + sgasession + '\'' +
                ", respData='" + respData + '\'' +
                '}';
    }
}
