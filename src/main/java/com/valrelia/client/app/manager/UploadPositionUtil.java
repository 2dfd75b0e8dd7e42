/*
 * Sends the current location with a status code to the server as a report-position request, then
 * tells an optional callback once the reply arrives. A single shared instance holds the callback,
 * so callers set it through the setter before calling reportPosition. The callback's dealLogs runs
 * on success and on failure alike. If there is no address, nothing is sent and the callback is
 * never called.
 */
package com.valrelia.client.app.manager;

import android.util.Log;

import com.valrelia.client.app.CustomerAppProxy;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.network.api.RequestFactory;

import org.json.JSONObject;

public class UploadPositionUtil {
	static UploadPositionUtil instance = new UploadPositionUtil();
	private String TAG = "UploadPositionUtil";
	/**
	 * Package-private and may be null; null means the reply is only logged.
	 */
	IUploadPositionCallBack iUploadPositionCallBack;
	
	private UploadPositionUtil(){}
	
	public static UploadPositionUtil getInstance(){
		return instance;
	}
	
	public void reportPosition(Short status){
		double lng = 0;
		double lat = 0;
		if(LocationManager.getAddress()!=null){
			lng = LocationManager.getAddress().getLng();
			lat = LocationManager.getAddress().getLat();
		}
		// A coordinate of exactly 0 counts as missing. A fix with latitude 0 or longitude 0 is
		// therefore not sent.
		if(lng!=0&&lat!=0){
			ApiJsonRequest reportPositionRequest = RequestFactory.location.createReportPositionRequest(status, lng,lat);
			reportPositionRequest.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
				@Override
				public void onRequestSuccess(JSONObject response) {
					Log.d(TAG,"report success");
					if(iUploadPositionCallBack!=null)
						iUploadPositionCallBack.dealLogs();
				}
				@Override
				public void onRequestError(EDJError error) {
					Log.d(TAG,"report fail");
					if(iUploadPositionCallBack!=null)
					   iUploadPositionCallBack.dealLogs();
				}
			});
			// The request only goes out once it is enqueued. The listener runs later, after
			// reportPosition has returned.
			CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(
					reportPositionRequest);
		}
	}
	
	public interface IUploadPositionCallBack{
		void dealLogs();
	}

	public IUploadPositionCallBack getiUploadPositionCallBack() {
		return iUploadPositionCallBack;
	}

	public void setiUploadPositionCallBack(IUploadPositionCallBack iUploadPositionCallBack) {
		this.iUploadPositionCallBack = iUploadPositionCallBack;
	}

}
