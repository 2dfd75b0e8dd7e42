/*
 * Contract for queuing API requests and cancelling all of them.
 */
package com.valrelia.client.app.common.network;

public interface INetworkManager {
    /**
     * 发起一个网络请求
     */
    void enqueueRequest(ApiRequest request);

    void cancelAllRequest();
}
