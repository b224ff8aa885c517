package com.android.api.upload;

import com.android.api.upload.http.HttpConnectionBase;

/**
 * 创建请求并在新线程中执行
 */
public class RequestExecutor {
	
	public HttpRequest2 createRequest(String url, byte[] body) {
		HttpRequest2 request = new HttpRequest2(url, body);
		return request;
	}

    public void execute(HttpConnectionBase httpTask) {
    	// Each call starts a separate unpooled thread named after the task.
    	new Thread(httpTask, httpTask.getName()).start();
    }

}
