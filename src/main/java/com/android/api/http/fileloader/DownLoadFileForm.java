/*
 * Serializable description of one file download, with its id, source URL, output path, force flag,
 * attempt count, parameters, proxy host and port, and timeouts. It also carries the outcome
 * through result and errorMsg. The static factories and shorter constructors all end in the
 * ten-argument constructor, filling unset values with defaults: id 0, downLoadTimes 1, no
 * parameters, no proxy, port 80 and a new TimeoutConfig.
 */
package com.android.api.http.fileloader;

import app.net.TimeoutConfig;

import java.io.Serializable;
import java.util.Map;

public class DownLoadFileForm implements Serializable {

	private static final long serialVersionUID = -837087816593508270L;
	
	public long id;
	public String url;
	public String outFilePath;
	public boolean forceDownLoad;
	public int downLoadTimes;
	public Map<String, String> paramMap;
	public boolean useProxy;
	public String proxyHost;
	public int proxyPort;
	public TimeoutConfig config;
	
	private String errorMsg;
	/**
	 * Starts false, so a form reports failure until setResult(true) is called.
	 */
	private boolean result = false;
	
	public DownLoadFileForm(){
		
	}
	
	/**
	 * 获取一个下载form
	 * @param url 下载地址
	 * @param outFilePath 指定本地存储路径
	 * @return 返回一个下载form对象，此方法默认不强制下载
	 */
	public static DownLoadFileForm obtainDownLoadFileForm(String url, String outFilePath){
		return obtainDownLoadFileForm(url, outFilePath, false);
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public boolean isResult() {
		return result;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * A successful result clears errorMsg, so a success never carries an old error; setting false
	 * leaves any earlier message in place.
	 */
	public void setResult(boolean result) {
		this.result = result;
		if(result){
			this.errorMsg = null;
		}
	}
	
	/**
	 * Keeps the caller's id while the URL-only factories always use id 0.
	 */
	public static DownLoadFileForm obtainDownLoadFileForm(long id, String url, String outFilePath){
		return new DownLoadFileForm(id, url, outFilePath, false, 1);
	}
	
	public DownLoadFileForm(long id, String url, String outFilePath, boolean forceDownLoad, int downLoadTimes){
		this(id, url, outFilePath, null, forceDownLoad, downLoadTimes);
	}
	
	/**
	 * 获取一个下载form
	 * @param url 下载地址
	 * @param outFilePath 指定本地存储路径
	 * @param forceDownLoad 是否强制下载
	 * @return 返回一个下载form对象
	 */
	public static DownLoadFileForm obtainDownLoadFileForm(String url, String outFilePath, boolean forceDownLoad){
		return new DownLoadFileForm(0, url, outFilePath, forceDownLoad, 1);
	}

	public DownLoadFileForm(long id, String url, String outFilePath, Map<String, String> paramMap,boolean forceDownLoad, int downLoadTimes){
		// Port 80 is stored even though useProxy is false, so proxyPort only matters once a caller
		// turns the proxy on.
		this(id, url, outFilePath, paramMap, forceDownLoad, downLoadTimes, false, null, 80,new TimeoutConfig());
	}
	/**
	 * 获取一个下载form，此方法进行代理下载文件
	 * @param url 下载地址
	 * @param outFilePath 指定本地存储路径
	 * @param useProxy 是否使用代理
	 * @param proxyHost 代理地址
	 * @param proxyPort 代理端口
	 */
	public static DownLoadFileForm obtainDownLoadFileForm(String url, String outFilePath, boolean useProxy, String proxyHost, int proxyPort){
		// Only this factory and the next one set proxy values, and both leave paramMap null and
		// downLoadTimes at 1.
		return new DownLoadFileForm(0, url, outFilePath, null, false, 1, useProxy, proxyHost, proxyPort,new TimeoutConfig());
	}
	/**
	 * 获取一个下载form，此方法进行代理下载文件
	 * @param url 下载地址
	 * @param outFilePath 指定本地存储路径
	 * @param forceDownLoad 是否强制下载
	 * @param useProxy 是否使用代理
	 * @param proxyHost 代理地址
	 * @param proxyPort 代理端口
	 */
	public static DownLoadFileForm obtainDownLoadFileForm(String url, String outFilePath, boolean forceDownLoad, boolean useProxy, String proxyHost, int proxyPort){
		return new DownLoadFileForm(0, url, outFilePath, null, forceDownLoad, 1, useProxy, proxyHost, proxyPort,new TimeoutConfig());
	}
	
	public DownLoadFileForm(long id, String url, String outFilePath, Map<String, String> paramMap,boolean forceDownLoad, int downLoadTimes, boolean useProxy, String proxyHost, int proxyPort,TimeoutConfig config){
		this.id = id;
		this.url = url;
		this.paramMap = paramMap;
		this.outFilePath = outFilePath;
		this.forceDownLoad = forceDownLoad;
		this.downLoadTimes = downLoadTimes;
		this.useProxy = useProxy;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.config = config;
	}

}
