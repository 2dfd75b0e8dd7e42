/*
 * Supplies the API host URL, app key, secure key, app version and HTTP timeout.
 */
package com.valrelia.client.app.common.app;

/**
 * App和接入方的配置信息
 *
 */
public interface IAppConfig {
    String getApiHostUrl();

    String getAppKey();

    String getSecureKey();

    String getAppVersion();

    int getHttpTimeout();
}
