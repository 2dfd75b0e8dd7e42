/*
 * Contract giving access to the device token and to the binder and handler used for push
 * messaging.
 */
package com.valrelia.client.app.common.push;

public interface IPushMessageManager {

    public String getDeviceToken();

    public IPushDeviceTokenBinder getDeviceTokenBinder();

    public IPushMessageHandler getPushMessageHandler();

}
