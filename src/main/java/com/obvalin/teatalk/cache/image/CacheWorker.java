package com.obvalin.teatalk.cache.image;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 获取缓存工作者
 * 
 * 
 */
public abstract class CacheWorker {

	// 工作者需要处理的数据
	protected ImageData imageData = null;

	/**
	 * A subclass must assign the latch before calling await or countDown, since both use it
	 * directly.
	 */
	protected CountDownLatch latch;

	public abstract Bitmap doWork();

	protected void await() {
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

	protected void countDown() {
		try {
			latch.countDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setImageData(ImageData imageData) {
		this.imageData = imageData;
	}

	/**
	 * Timeout is in seconds. The caller cannot tell a timeout from a countDown; an interrupt is
	 * kept on the thread's interrupt flag.
	 */
	protected void await(long timeout) {
		try {
			latch.await(timeout, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

}
