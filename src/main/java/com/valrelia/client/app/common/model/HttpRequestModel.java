/*
 * Runs a model's data load through a single in-flight API request. loadData cancels any previous
 * request, asks the subclass for a new one, attaches a listener, enqueues it on the app's network
 * manager and then announces that loading started. The listener routes the outcome into
 * onLoadSuccess or onLoadFailed, which release the held request and emit finish or failure
 * notifications. cancelLoad cancels and drops the held request, and ApiRequest's cancel flag then
 * keeps its late callbacks from reaching this model.
 */
package com.valrelia.client.app.common.model;

import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;

/**
 * Model的基类, 提供获取数据的操作
 *
 */
public abstract class HttpRequestModel extends AbstractModel {
    /**
     * The request currently in flight, or null when idle; it is cleared on success, failure or
     * cancel so the next loadData starts fresh.
     */
    private ApiRequest<?> mApiRequest;

    @Override
    public void loadData() {
        super.loadData();
        if (mApiRequest != null) {
            mApiRequest.cancel();
            mApiRequest = null;
        }
        // onCreateLoadDataRequest must return a non-null request, since setListener is called on
        // it directly.
        mApiRequest = onCreateLoadDataRequest();
        mApiRequest.setListener(new ApiRequestListenerImpl());
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(mApiRequest);
        notifyModelStartLoad();
    }

    @Override
    public void cancelLoad() {
        super.cancelLoad();
        if (mApiRequest != null) {
            mApiRequest.cancel();
            mApiRequest = null;
        }
    }

    /**
     * 子类实现此方法，返回API Request对象
     * @return
     */
    protected abstract ApiRequest onCreateLoadDataRequest();

    /**
     * Subclasses overriding this should call super so the held request is released and observers
     * get the finish notification.
     */
    protected void onLoadSuccess(Object response) {
        mApiRequest = null;
        notifyModelFinishLoad();
    }

    protected void onLoadFailed(EDJError error) {
        mApiRequest = null;
        notifyModelLoadFailed(error);
    }

    private class ApiRequestListenerImpl implements ApiRequest.ApiRequestListener {
        @Override
        public void onRequestSuccess(Object response) {
            onLoadSuccess(response);
        }

        @Override
        public void onRequestError(EDJError error) {
            onLoadFailed(error);
        }
    }
}
