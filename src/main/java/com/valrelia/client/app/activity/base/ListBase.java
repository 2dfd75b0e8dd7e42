/*
 * Runs a paged list screen. initListView binds the adapter and listener, then requests the first
 * page; refresh resets the offset to 0 and load-more advances it by pageSize before calling
 * onRequestList. onSuccess closes the list's loading indicators and redraws. initListView must run
 * first, since refresh and onSuccess use what it stores.
 */
package com.valrelia.client.app.activity.base;

import android.widget.BaseAdapter;

import com.valrelia.client.app.view.PincheListView;

public class ListBase extends BaseActivity {
    protected int startIndex = 0;
    protected int pageSize = 10;
    public boolean mIsRefresh = false;
    private PincheListView mListView;
    private BaseAdapter mAdapter;


    protected void initListView(final PincheListView listView, BaseAdapter adapter) {
        mListView = listView;
        mAdapter = adapter;
        mListView.setAdapter(adapter);
        //设置刷新监听器
        mListView.setonRefreshListener(new PincheListView.OnRefreshListener() {
            @Override
            public void onRequestLatest() {
                refresh();
                // Set before the request so onRequestList can tell a refresh from a load-more;
                // onSuccess clears it.
                mIsRefresh = true;
                onRequestList(startIndex, pageSize);
            }

            @Override
            public void onLoadMore() {
                nextPage();
                mIsRefresh = false;
                onRequestList(startIndex, pageSize);
            }
        });
        onRequestList(startIndex, pageSize);
    }

    protected void nextPage() {
        // With pageSize 10, successive offsets are 0, 10, 20.
        startIndex += pageSize;
    }

    protected void refresh() {
        mAdapter.notifyDataSetChanged();
        startIndex = 0;
    }
    /**
     * Empty hook; the base class fetches nothing.
     */
    protected void onRequestList(int start, int pageSize) {
    }

    protected boolean isTotal() {
        return false;
    }

    public void doRequest() {
        onRequestList(this.startIndex, this.pageSize);
    }

    protected void onSuccess(){
    	mListView.finishFootView();
    	mListView.onRefreshComplete();
        mIsRefresh = false;
        mAdapter.notifyDataSetChanged();
    }
}
