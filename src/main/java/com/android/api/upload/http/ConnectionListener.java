package com.android.api.upload.http;

/**
 * 连接监听
 */
public interface ConnectionListener {

	/**
	 * 连接中
	 */
	void onConnecting();

	/**
	 * 连接成功
	 */
	void onConnected();

}
