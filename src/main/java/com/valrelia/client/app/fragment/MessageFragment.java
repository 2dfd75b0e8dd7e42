package com.valrelia.client.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.promotion.AnnoucementActivity;
import com.valrelia.client.app.activity.promotion.PromotionActivity;
import com.valrelia.client.app.beans.MessageListBean;
import com.valrelia.client.app.beans.array.MessageList;
import com.valrelia.client.app.beans.message.Message;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.fragment.base.BaseFragment;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.Logger;
import com.valrelia.client.app.utils.TimeUtil;
import com.valrelia.client.app.view.PincheListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows the user's messages page by page; tapping a row marks it read on the server and opens a
 * screen chosen by the message type.
 */
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private View mView;
	
	private PincheListView mMessageListView;
	private MessageListAdapter mAdapter;
	/**
	 * Offset of the next page to request. It advances by the number of rows actually returned, and
	 * every full reload resets it to 0.
	 */
	private int startIndex = 0;
	private final int pageSize = 10;
	private boolean mIsLoadMore = true;
	private Boolean mIsFirst = true;
	
	private List<Message> messageListBeans = new ArrayList<Message>();
	
	private final String Review_Avatar = "avatar";
	private final String Review_Car = "car";
	private final String Review_Driver = "driver";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView =  super.onCreateView(inflater, container, savedInstanceState);
		setView(R.layout.activity_message_list);
		return mView;
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Every resume throws away the loaded pages and reloads from offset 0. The clear is followed
	 * at once by notifyDataSetChanged so the list view never holds a count larger than the emptied
	 * backing list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		messageListBeans.clear();
		mAdapter.notifyDataSetChanged();
		startIndex = 0;
		reqQueryMessage();
	}

	@Override
	protected void initView() {
		super.initView();
		mMessageListView = (PincheListView) mView.findViewById(R.id.list_message);
		mAdapter = new MessageListAdapter();
		mMessageListView.setAdapter(mAdapter);
		mMessageListView.setOnItemClickListener(this);
		// The adapter reads this field through the outer instance, so swapping in a new list here
		// is picked up without rebinding.
		messageListBeans = new ArrayList<Message>();
		// The footer stays hidden until a response shows more rows remain.
		mMessageListView.removeFootView();
		mMessageListView.setonRefreshListener(new PincheListView.OnRefreshListener()
		{
			@Override
			public void onRequestLatest() 
			{
				messageListBeans.clear();
				mAdapter.notifyDataSetChanged();
				startIndex = 0;
				mIsLoadMore = true;
				reqQueryMessage();
			}

			@Override
			public void onLoadMore() 
			{
				// Continues from the current offset without clearing, so the next page is
				// appended.
				reqQueryMessage();
			}
		});
		setTitle(mActivity.getResources().getString(R.string.menu_my_notice));
		setOnMenuClickListener(null);
	}
	
	/**
	 * Same reset-and-reload as onResume, for callers outside the fragment.
	 */
	public void refreshMessage(){
		messageListBeans.clear();
		mAdapter.notifyDataSetChanged();
		startIndex = 0;
		reqQueryMessage();
	}
	
	
	/**
	 * Requests pageSize rows from startIndex. With a total of 25 the pages are 10, 10 and 5. After
	 * the third, startIndex is 25 >= 25 and the footer is removed.
	 */
	private void reqQueryMessage(){
		showWaiting();
		ApiObjectRequest<MessageList> apiRequest = RequestFactory.message.createQueryMessageListRequest(startIndex, pageSize, null, null);
		apiRequest.setListener(new ApiRequest.ApiRequestListener<MessageList>()
		{
			@Override
			public void onRequestSuccess(MessageList response) 
			{
				// A null response or a zero total appends nothing and leaves the offset unchanged.
				if (response != null && response.total.intValue() > 0)
				{
						messageListBeans.addAll(response.messageList);
						mAdapter.notifyDataSetChanged();
						startIndex += response.messageList.size();
						mMessageListView.finishFootView();
						mMessageListView.onRefreshComplete();
						if (startIndex >= response.total.intValue()) {
							mMessageListView.removeFootView();
						} else {
							mMessageListView.addFootView();
						}
				}
				
				// Runs on every success, including an empty one, so the refresh header and footer
				// always stop spinning.
				hideWaiting();
				mMessageListView.onRefreshComplete();
				mMessageListView.finishFootView();
				// The empty view appears only when nothing at all is loaded; an empty later page
				// keeps the rows already shown.
				if(messageListBeans.size() <= 0)
				{
				    showEmptyView("暂无消息", R.drawable.order_icon);
				}
			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				mMessageListView.onRefreshComplete();
				mMessageListView.finishFootView();
				showEDJErro(error);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}
	
	/**
	 * Fire-and-forget. The result is only logged, and the unread dot is already hidden before the
	 * response arrives.
	 */
	private void reqReadMessage(long messageId){
		ApiJsonRequest apiRequest = RequestFactory.message.createReadMessageRequest(messageId);
		apiRequest.setListener(new  ApiRequest.ApiRequestListener<JSONObject>() {

			@Override
			public void onRequestSuccess(JSONObject response) {
				Logger.d("" + response);
			}

			@Override
			public void onRequestError(EDJError error) {
				Logger.d("" + error);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}
	
	public static class ViewHolder {
		
		TextView tx_title;
		TextView tx_date;
		TextView tx_desc;
		ImageView img_dot;
	}
	
	
	private class MessageListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return messageListBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return messageListBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHodler = null;
			
			if(convertView == null)
			{
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_messagelist, null);
				viewHodler = new ViewHolder();
				viewHodler.tx_title = (TextView)convertView.findViewById(R.id.tv_msg_title);
				viewHodler.tx_date = (TextView)convertView.findViewById(R.id.tv_msg_date);
				viewHodler.tx_desc = (TextView)convertView.findViewById(R.id.tv_msg_desc);
				viewHodler.img_dot = (ImageView)convertView.findViewById(R.id.img_msg_dot);
				
				convertView.setTag(viewHodler);
			}else{
				viewHodler = (ViewHolder) convertView.getTag();
			}
			Message bean = messageListBeans.get(position);
			viewHodler.tx_title.setText(bean.getTitle());
			viewHodler.tx_date.setText(TimeUtil.convertToYMD(bean.getCreatedTime()));
			viewHodler.tx_desc.setText(bean.getContent());
			// INVISIBLE rather than GONE keeps the dot's space, so rows line up whether read or
			// unread.
			if(bean.getStatus().shortValue() == MessageListBean.MessageStatus_Unread){
				viewHodler.img_dot.setVisibility(View.VISIBLE);
			}else{
				viewHodler.img_dot.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is offset by one for the list header
		Message listBean = messageListBeans.get(position - 1);
		// The tag is the holder stored in getView, so the dot is cleared on the visible row
		// immediately.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.img_dot.setVisibility(View.INVISIBLE);
		reqReadMessage(listBean.getId());
		Intent intent = null;
		// These types open PromotionActivity with the title and the action as the url. Any other
		// type passes the whole message, so Message must remain a type putExtra accepts.
		switch (listBean.getType()) {
		case MessageListBean.MessageType_Activity:
		case MessageListBean.MessageType_Coupon:
		case MessageListBean.MessageType_Review:
		case MessageListBean.MessageType_Notification:
			intent = new Intent(mActivity, PromotionActivity.class);
            intent.putExtra("title", listBean.getTitle());
		    intent.putExtra("url", listBean.getAction());
		    break;
		default:
			intent = new Intent(mActivity, AnnoucementActivity.class);
			intent.putExtra("message", listBean);
			break;
		}
		if (intent != null) {
			mActivity.startActivity(intent);
		}
	}
	
}
