/*
 * Callbacks a model calls to report that a load started, finished or failed.
 */
package com.valrelia.client.app.common.model;

/**
 * Model 对象的监听接口，当model的状态发生改变时，model对象会通过调用本接口的方法通知监听者
 *
 */
public interface ModelListener {
    void onModelDidStartLoad(IModel model);
    void onModelDidFinishLoad(IModel model);
    void onModelDidFailed(IModel model, Exception error);
}
