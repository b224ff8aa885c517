/*
 * Same envelope as CommonResponseModel, except that respData is a list, so each entry is parsed
 * into a SearchResposeModel.
 */
package com.galvenex.xyzw.network.rpc.model;

import com.galvenex.xyzw.network.responseModel.SearchResposeModel;

import java.util.List;

/**
 * -----------------------------------------------------------------
 *
 * @desc: 首页搜索返回的model
 */
public class SearchRespose {
    public String respCode;
    public String respMsg;
    public String sgasession;
    public List<SearchResposeModel> respData;
}
