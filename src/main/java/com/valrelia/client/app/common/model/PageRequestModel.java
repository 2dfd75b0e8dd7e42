/*
 * HTTP-backed model for paged lists. The first load requests page 0 with the configured page size.
 * Subclasses build each page request and turn a response into a list of items.
 */
package com.valrelia.client.app.common.model;

import com.valrelia.client.app.common.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public abstract class PageRequestModel<T> extends HttpRequestModel {
    private int mPageSize;

    private int mCurrentPage;

    private boolean mHasMoreData = false;

    private ArrayList<T> mObjects;

    public PageRequestModel(int pageSize) {
        mPageSize = pageSize;
    }

    @Override
    protected ApiRequest onCreateLoadDataRequest() {
        return createRequest(0, mPageSize);
    }

    public void loadNextPage(){

    }

    protected abstract List<T> objectsFromResponse(Object response);

    @Override
    protected void onLoadSuccess(Object response) {
        List<T> objects = objectsFromResponse(response);
        // A full page means more may follow: with a page size of 20, 20 items gives true and 19
        // gives false. A null list from objectsFromResponse throws NullPointerException here.
        mHasMoreData = objects.size() >= mPageSize;
        notifyDidLoadPageObjects(0, objects, mHasMoreData);
    }

    protected void notifyDidLoadPageObjects(int pageNumber, List<T> objects, boolean hasNextPage){

    }

    protected abstract ApiRequest createRequest(int pageNumber, int pageSize);

    public static interface PageRequestModelListener<T> extends ModelListener {
        void onModelDidLoadPage(int pageNumber, List<T> objects, boolean hasNextPage);
    }
}
