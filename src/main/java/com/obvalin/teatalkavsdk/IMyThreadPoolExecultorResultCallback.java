package com.obvalin.teatalkavsdk;

/**
 * 线程池执行任务时的回调
 */
public interface IMyThreadPoolExecultorResultCallback {
	/**
	 * 所有任务执行完，并且线程池资源完全关闭时调用
	 */
	public void terminated();

	/**
	 * 任务执行完后调用
	 */
	public void afterExecute();

	/**
	 * 执行任务前调用
	 */
	public void beforeExecute();
}
