/*
 * Public holder of one SearchRequestModel; with no constructor, _requestBody starts null until
 * assigned.
 */
package com.galvenex.xyzw.network.rpc.request;

import com.galvenex.xyzw.network.rpc.model.SearchRequestModel;

public class SearchinfoPostReq {

    public SearchRequestModel _requestBody;
}
