/*
 * Contract for binding a push device token to the current account or unbinding it, cancelling the
 * pending operation, and reporting results to a settable listener.
 */
package com.valrelia.client.app.common.push;

public interface IPushDeviceTokenBinder {

    /**
     * 把devcie token绑定给当前的账户
     * 
     * @param deviceToken
     */
    public void uploadDeviceToken(String deviceToken);

    /**
     * 解除device token和账户之间绑定关系
     * 
     * @param deviceToken
     */
    public void unbindDeviceToken(String deviceToken);

    /**
     * 取消当前绑定或者取消的操作
     */
    public void cancelProcess();

    public PushDeviceTokenBinderListener getListener();

    public void setListener(PushDeviceTokenBinderListener listener);

}
