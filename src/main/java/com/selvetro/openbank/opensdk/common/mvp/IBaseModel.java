package com.selvetro.openbank.opensdk.common.mvp;

/**
 * MVP 数据层
 */
public interface IBaseModel {
}
