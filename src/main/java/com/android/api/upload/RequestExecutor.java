/*
 * Builds POST requests and runs each HttpConnectionBase on its own new thread, named after the
 * task.
 */
package com.android.api.upload;

import com.android.api.upload.http.HttpConnectionBase;

/**
 * 创建请求并在新线程中执行
 */
public class RequestExecutor {
	
	public HttpRequest2 createRequest(String url, byte[] body) {
		return new HttpRequest2(url, body);
	}

    public void execute(HttpConnectionBase httpTask) {
    	new Thread(httpTask, httpTask.getName()).start();
    }

}
