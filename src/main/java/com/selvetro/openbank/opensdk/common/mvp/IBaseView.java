package com.selvetro.openbank.opensdk.common.mvp;

/**
 * MVP 视图层
 */
public interface IBaseView {
    void loadDataFail();

    void refreshFinish();
}
