/*
 * Declares a data model's load-state queries, plus starting and cancelling a load.
 */
package com.valrelia.client.app.common.model;

/**
 * Model的接口，定义了Model应该 提供的服务
 *
 */
public interface IModel {
    boolean isDataLoaded();

    boolean isLoadingData();

    boolean isLoadingMoreData();

    boolean isDataOutdated();

    void loadData();

    void cancelLoad();
}
