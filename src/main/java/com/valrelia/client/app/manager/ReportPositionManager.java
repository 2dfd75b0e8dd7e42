/*
 * Keeps one shared manager that binds ReportPositionService to the current Context and holds the
 * service object delivered by the connection callback. getInstance creates it on first use and
 * rebinds with the same ServiceConnection whenever a different Context is passed. reportPosition
 * forwards to the service, so the connection must have arrived first. reqReporStarttPosition
 * queues a start-type position request and ignores its result.
 */
package com.valrelia.client.app.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.service.ReportPositionService;

import org.json.JSONObject;

public class ReportPositionManager{

	final static String TAG = ReportPositionManager.class.getSimpleName();
	private Context mContext;
	private ReportPositionService mReportPositionService;
	private static ReportPositionManager mReportPositionManager = null;
	
	/**
	 * Contexts are compared by reference; the same Context returns the instance without binding
	 * again.
	 */
	public static ReportPositionManager getInstance(Context context){
		if(mReportPositionManager == null)
			mReportPositionManager = new ReportPositionManager(context);
		else if(mReportPositionManager.mContext != context) { // 新的界面（旧的已解除绑定）重新绑定服务
			mReportPositionManager.mContext = context;
			mReportPositionManager.bindService();
		}
		return mReportPositionManager;
	}
	
	/**
	 * Binding starts in the constructor, so the first getInstance call already requests the
	 * service.
	 */
	ReportPositionManager(Context context){
		mContext = context;
		bindService();
	}
	/**
	 * 获得服务
	 */
    public ReportPositionService getReportPositionService() {
		return mReportPositionService;
	}

	/**
	 * onServiceConnected fills mReportPositionService from the binder, and onServiceDisconnected
	 * sets it back to null.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {

			Log.d(TAG, "onServiceConnected");
			mReportPositionService = ((ReportPositionService.ServiceBinder) service)
					.getService();

		}

		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "onServiceDisconnected");
			mReportPositionService = null;
		}
	};
	
	
	
    /**
     * BIND_AUTO_CREATE creates the service if needed; the connection arrives asynchronously, so
     * the service is still null right after this returns.
     */
    private void bindService() {
		Intent serviceIntent = new Intent(mContext, ReportPositionService.class);
		mContext.bindService(serviceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public ServiceConnection getServiceConnection() {
		return mServiceConnection;
	}
    public void reportPosition(){
    	mReportPositionService.reportPosition();
    }
    
    public void reqReporStarttPosition(LatLng latLng) {
    	// Longitude is passed before latitude.
    	ApiJsonRequest request = RequestFactory.location.createReportPositionRequest(AppConstant.REPORT_POSITION_TYPE_START, latLng.longitude,
				latLng.latitude);
		// Both callbacks are empty, so success or error changes nothing here.
		request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {

			@Override
			public void onRequestSuccess(JSONObject response) {
			}

			@Override
			public void onRequestError(EDJError error) {
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
	}
    
    /*
     * 服务解除绑定
     */
    protected void finalize() throws Throwable {
        super.finalize();
        Log.e("Ta", " finalize");
        // Unbinds the shared connection from whichever Context is stored at that moment.
        mContext.unbindService(ReportPositionManager.getInstance(mContext).getServiceConnection());
    };
    
}
