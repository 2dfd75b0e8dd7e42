package com.valrelia.client.app.manager;

import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest.ApiRequestListener;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.Logger;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class MessageManager {
    private int unreadMessageCount;
	private static MessageManager single=null;
	private MessageListener messageListener;
	
	public MessageManager(){
		
	}
	private WeakHashMap<MessageListener, Void> mListeners = new WeakHashMap<MessageManager.MessageListener, Void>();
	
	public void addListener(MessageListener listener) {
		mListeners.put(listener, null);
		
	}
	public void removeListener(MessageListener listener) {
		mListeners.remove(listener);
	}

	public static MessageManager getInstance(){
		if(single==null){
			single=new MessageManager();
		}
		return single;
	}
	
	public void setMessageListener(MessageListener messageListener){
		this.messageListener = messageListener;
	}
	
	public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

	public void updateUnreadMessageCount(){
		ApiJsonRequest jsonRequest = RequestFactory.message.createMessageCountRequest();
		jsonRequest.setListener(new ApiRequestListener<JSONObject>() {
			@Override
			public void onRequestSuccess(JSONObject response) {
			    int count = response.optInt("messageCount");
				setUnreadMessageCount(count);
                ArrayList<MessageListener> allListeners = new ArrayList<MessageListener>(mListeners.keySet());
                for (MessageListener listener : allListeners)
                {
                    listener.onGetMessageCount(count);
                }
			}
			
			@Override
			public void onRequestError(EDJError error) {
				Logger.d("kai");
			
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(jsonRequest);
	}
	
	public interface MessageListener
    {
        void onGetMessageCount(int count);
       
    }
}
