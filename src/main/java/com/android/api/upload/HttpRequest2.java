/*
 * Plain holder of the URL, method, body and headers for one HTTP request. The two-argument
 * constructor sets the method to POST, and headers are created lazily by addHeader.
 */
package com.android.api.upload;

import java.util.HashMap;

/**
 * 请求封装类
 */
public class HttpRequest2 {
	
	/** 提交方式 **/
	private String method = null;
	
	/** 请求头 **/
    private HashMap<String, String> headers = null;
    
	/**地址**/
    private String url;

	/** 请求体 **/
    private byte[] body;
	
	public HttpRequest2(String url, byte[] body) {
		this(url, "POST", body);
    }

    public HttpRequest2(String url, String method, byte[] body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    /**
     * 获取请求体
     */
    public byte[] getBody() {
        return body;
    }
    

    /**
     * 获取头信息
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * 获取请求方式
     */
    public String getMethod() {
        return method;
    }

    /**
     * 获取请求地址
     */
    public String getUrl() {
        return url;
    }

    /**
     * 给请求添加头字段
     */
    public void addHeader(String field, String value) {
        // getHeaders returns null until the first header is added, and adding the same field again
        // replaces its value.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(field, value);
    }

}
