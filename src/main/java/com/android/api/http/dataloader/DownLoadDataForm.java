/*
 * Serializable description of one data request: URL, a GET flag, parameters, proxy choice and
 * timeout settings. Every convenience constructor and both obtainDataForm factories delegate to
 * the six-argument constructor, which only stores its arguments in public mutable fields.
 */
package com.android.api.http.dataloader;

import app.net.TimeoutConfig;

import java.io.Serializable;
import java.net.Proxy;
import java.util.Map;

public class DownLoadDataForm implements Serializable{

	private static final long serialVersionUID = -1033101430849143560L;

	public String url;
	
	public boolean get;
	
	public Map<String, String> paraMap;
	
	public boolean useProxy;
	
	public Proxy proxy;
	
	public TimeoutConfig config;
	
	public static DownLoadDataForm obtainDataForm(String url){
		// Produces a GET request with no parameters, no proxy and a fresh default TimeoutConfig.
		return new DownLoadDataForm(url);
	}

	public DownLoadDataForm(String url) {
		this(url, true, null, false, null,new TimeoutConfig());
	}
	
	public static DownLoadDataForm obtainDataForm(String url, Map<String, String> paraMap){
		return new DownLoadDataForm(url, paraMap);
	}
	
	public DownLoadDataForm(String url, Map<String, String> paraMap) {
		// Passing a parameter map turns get off, so a form built with parameters is never marked
		// as GET.
		this(url, false, paraMap, false, null,new TimeoutConfig());
	}
	
	public DownLoadDataForm(String url, TimeoutConfig config) {
		this(url, true, null, false, null,config);
	}
	
	/**
	 * useProxy and proxy are stored independently; nothing here checks that proxy is non-null when
	 * useProxy is true.
	 */
	public DownLoadDataForm(String url, boolean useProxy, Proxy proxy){
		this(url, true, null, useProxy, proxy,new TimeoutConfig());
	}
	

	public DownLoadDataForm(String url, boolean get, Map<String, String> paraMap, boolean useProxy, Proxy proxy,TimeoutConfig config) {
		this.url = url;
		this.get = get;
		this.paraMap = paraMap;
		this.useProxy = useProxy;
		this.proxy = proxy;
		this.config = config;
	}
	
}
