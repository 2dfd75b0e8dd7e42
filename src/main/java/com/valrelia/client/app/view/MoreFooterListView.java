/*
 * A ListView with a paging footer: tapping the footer shows a spinner and asks the LoadCallback
 * for the next page, and the caller answers through loadSuccess or loadFailure, which post to the
 * view's Handler, update the footer and forward to the callback. A page shorter than PAGE_SIZE
 * removes the footer, ending paging. The showing flag records whether the footer should stay
 * attached after a failure, and clearListView resets the page counter before a fresh load.
 */
package com.valrelia.client.app.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrelia.client.app.R;
import com.valrelia.client.app.utils.Logger;

import java.util.List;

public class MoreFooterListView extends ListView {

	public static final int PAGE_SIZE=10;
    private View footerView;  
    private ProgressBar proBar;  
    private TextView moreText;
    /**
     * Starts at 0 and is pre-incremented on each footer tap, so after clearListView sets it to 1
     * the first tap requests page 2.
     */
    private int pageNo;
    private LoadCallback mLoadCallback;
    private Context mContext;
    /**
     * Bound to the looper of the thread that built the view, so loadSuccess and loadFailure may be
     * called from any thread and still touch views there.
     */
    private Handler mHanlder = new Handler();
    
    private boolean showing = false;
    
    public MoreFooterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
		addFooterView();
	}

	public MoreFooterListView(Context context,LoadCallback callback) {
		super(context);
		mContext = context;
		mLoadCallback = callback;
		initialize();
		addFooterView();
	}
	
	private void initialize(){
		footerView = LayoutInflater.from(mContext).inflate(R.layout.refresh_list_footer, null);
		footerView.setOnClickListener(loadMoreClickListener); 
		proBar = (ProgressBar) footerView.findViewById(R.id.refresh_list_footer_progressbar);
		moreText = (TextView) footerView.findViewById(R.id.refresh_list_footer_text);
		// Kept hidden until showFooterLoading or showFooterMore makes it visible.
		footerView.setVisibility(GONE);
	}
	
	private OnClickListener loadMoreClickListener = new OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			// A visible spinner means a request is in flight, so repeated taps do not send
			// duplicate requests.
			if(mLoadCallback!=null && !proBar.isShown()){
				showFooterLoading();
				mLoadCallback.loadRequest(++pageNo);
			}
		} 
	}; 
	
	/** 
	 * 添加FooterView  
	 */ 
	private void addFooterView() { 
		showing = true;
		// At most one footer is attached; a fresh footer is inflated each time because
		// removeFooterView detached the old one.
		if (getFooterViewsCount() == 0) {
			initialize();
			addFooterView(footerView, null, false); 
		}
	} 

	/** 
	 * 去掉FooterView  
	 */ 
	public void removeFooterView() {
		showing = false;
		if (getFooterViewsCount() > 0) {
			removeFooterView(footerView);
		}
		Logger.d("MORELIST", "removeFooterView");
	}
	
	/** 
	 * 显示FooterView上的加载圈，并显示提示文字为‘正在加载...’
	 */
	public void showFooterLoading() {
		addFooterView();
		footerView.setVisibility(VISIBLE);
		moreText.setText(R.string.app_list_footer_loading);
		proBar.setVisibility(VISIBLE);
		Logger.d("MORELIST", "showFooterLoading");
	}
	
	/** 
	 * 显示FooterView，并显示点击加载更多...
	 */
	public void showFooterMore() {
		addFooterView();
		footerView.setVisibility(VISIBLE);
		moreText.setText(R.string.app_list_footer_more);
		proBar.setVisibility(GONE);
		Logger.d("MORELIST", "showFooterMore");
	}
	
	
	/**加载成功，resultCount:当次请求的数据条目数*/
	public void loadSuccess(final int resultCount){
		mHanlder.post(new Runnable() {
			@Override
			public void run() {
				showFooterMore();
				notifyDataSetChanged();
				
				// With PAGE_SIZE 10, a result of 7 items removes the footer, while 10 keeps "more"
				// shown for another page.
				if(resultCount<PAGE_SIZE){
					// 不够一页，去掉FooterView 
					removeFooterView(); 
				}
				else{
					showFooterMore();
				}
				
				mLoadCallback.loadSuccess(pageNo);
			}
		});
	}
	
	/**加载失败*/
	public void loadFailure(final String msg){
		mHanlder.post(new Runnable() {
			@Override
			public void run() {
				Logger.d("MORELIST", "showing:"+showing);
				// After a failure the footer returns to its "more" state only if it was meant to
				// be showing; otherwise it is removed.
				if(showing)
					showFooterMore();
				else
					removeFooterView(); 
				mLoadCallback.loadFailure(msg);
			}
		});
	}
	
	/**清空列表*/
	public void clearListView(List<?> bindList){
		pageNo = 1;
		resetFooterView(false);
		if(bindList!=null){
			bindList.clear();
			notifyDataSetChanged();
		}
	}
	
	/**重置FooterView*/
	public void resetFooterView(boolean isShow){
		showing = isShow;
		
		removeFooterView();
		if(isShow){
			addFooterView();
			showFooterMore();
		}
	}
	
	public void notifyDataSetChanged(){
		try {
			// Exceptions from the casts or a null adapter are caught and printed, so the refresh
			// is skipped without failing.
			HeaderViewListAdapter headAdapter = (HeaderViewListAdapter) getAdapter();
			BaseAdapter adapter = (BaseAdapter) headAdapter.getWrappedAdapter();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**加载回调*/
	public interface LoadCallback{
		/**请求加载数据*/
		public void loadRequest(int pageNo);
		/**加载数据成功*/
		public void loadSuccess(int pageNo);
		/**加载数据失败*/
		public void loadFailure(String msg);
	}

	public void setLoadCallback(LoadCallback callback) {
		this.mLoadCallback = callback;
	}
	
}
