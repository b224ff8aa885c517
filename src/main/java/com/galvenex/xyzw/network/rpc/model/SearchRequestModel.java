package com.galvenex.xyzw.network.rpc.model;

/**
 * 首页搜索请求: the text the user typed.
 */
public class SearchRequestModel {
    public String keyWord;

    public SearchRequestModel(String keyWord) {
        this.keyWord = keyWord;
    }
}
