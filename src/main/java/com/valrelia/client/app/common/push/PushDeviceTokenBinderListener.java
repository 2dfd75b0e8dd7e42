/*
 * Callbacks reporting the success or failure, with its error, of device token upload and unbind.
 */
package com.valrelia.client.app.common.push;

public interface PushDeviceTokenBinderListener {

    public void onUploadDeviceTokenSuccess();

    public void onUploadDeviceTokenFailed(Exception error);

    public void onUnbindDeviceTokenSuccess();

    public void onUnbindDeviceTokenFailed(Exception error);

}
