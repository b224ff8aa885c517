/*
 * Builds a fixed pool of worker threads sized from configuration and routes each item by hash
 * code, so items with equal hash codes always reach the same thread in submission order.
 */
package com.dalnetix.http.thread;

import com.dalnetix.http.common.HttpClientConfiguration;

/**
 * 管理所有HandlerThread，根据处理对象hashCode分配到对应线程
 */
public class HandlerThreadManager {
    private HandlerThread[] _threads;

    public HandlerThreadManager() {
        _threads = new HandlerThread[HttpClientConfiguration.getInstance().getHandlerThreadCount()];// 通过HttpClientConfiguration获取线程的个数
        for (int i = 0; i < _threads.length; i++) {
            _threads[i] = new HandlerThread(i);
        }
    }

    public void dispatch(HandlerItem item) {
        // 去掉符号位，避免负的hashCode产生负下标
        int index = (item.hashCode() & 0x7fffffff) % _threads.length;
        // For example, hashCode -7 masks to 2147483641, which modulo 4 threads picks index 1.
        _threads[index].receiveHandler(item);
    }
}
