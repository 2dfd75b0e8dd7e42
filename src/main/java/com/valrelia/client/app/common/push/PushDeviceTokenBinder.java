/*
 * Sends upload and unbind requests for a device token through the app's network manager and
 * reports each outcome to an optional listener. Subclasses build the concrete requests. This class
 * attaches a result callback for each operation and enqueues the request. Only the latest request
 * is kept, so cancelProcess can reach that one alone.
 */
package com.valrelia.client.app.common.push;

import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;

import org.json.JSONObject;

public abstract class PushDeviceTokenBinder implements IPushDeviceTokenBinder {

    /**
     * Holds the latest request from either operation. A new upload or unbind overwrites it without
     * cancelling the earlier request, whose callback can still report.
     */
    private ApiJsonRequest mApiRequest;
    private PushDeviceTokenBinderListener mListener;

    protected abstract ApiJsonRequest createUploadTokenRequest(String deviceToken);

    protected abstract ApiJsonRequest createUnbindDeviceTokenRequest(String deviceToken);

    @Override
    public void uploadDeviceToken(String deviceToken) {
        mApiRequest = createUploadTokenRequest(deviceToken);
        // The callback is attached before enqueueing, so the request already carries it when the
        // network manager takes it.
        mApiRequest.setListener(new UploadTokenApiRequestListenerImpl());
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(mApiRequest);
    }

    @Override
    public void unbindDeviceToken(String deviceToken) {
        mApiRequest = createUnbindDeviceTokenRequest(deviceToken);
        mApiRequest.setListener(new UnbindTokenApiRequestListenerImpl());
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(mApiRequest);
    }

    @Override
    public void cancelProcess() {
        // Does nothing when no request is pending. Clearing the field turns a second call into a
        // no-op.
        if (mApiRequest != null) {
            mApiRequest.cancel();
            mApiRequest = null;
        }
    }

    @Override
    public PushDeviceTokenBinderListener getListener() {
        return mListener;
    }

    @Override
    public void setListener(PushDeviceTokenBinderListener listener) {
        mListener = listener;
    }

    /**
     * Maps the network result of an upload request onto the listener's upload callbacks.
     */
    private class UploadTokenApiRequestListenerImpl implements ApiRequest.ApiRequestListener<JSONObject> {

        @Override
        public void onRequestSuccess(JSONObject response) {
            // The listener is looked up when the reply arrives, not when the request was sent, so
            // setting or clearing it in between takes effect.
            if (getListener() != null) {
                getListener().onUploadDeviceTokenSuccess();
            }
        }

        @Override
        public void onRequestError(EDJError error) {
            if (getListener() != null) {
                getListener().onUploadDeviceTokenFailed(error);
            }
        }
    }

    /**
     * Same pattern as the upload callback, routed to the listener's unbind methods.
     */
    private class UnbindTokenApiRequestListenerImpl implements ApiRequest.ApiRequestListener<JSONObject> {

        @Override
        public void onRequestSuccess(JSONObject response) {
            if (getListener() != null) {
                getListener().onUnbindDeviceTokenSuccess();
            }
        }

        @Override
        public void onRequestError(EDJError error) {
            if (getListener() != null) {
                getListener().onUnbindDeviceTokenFailed(error);
            }
        }
    }

}
