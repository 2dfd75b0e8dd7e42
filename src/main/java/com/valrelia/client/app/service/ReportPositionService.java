/*
 * Runs as a bound service that hooks a listener into LocationManager while it is alive and removes
 * it and stops location updates in onDestroy. On each fix, for a logged-in customer, it uses the
 * current order's status to choose a report type (mType) and an interval (delayTime). With no
 * order it uses the idle values. It restarts location updates only when the interval changes, then
 * posts the last known address coordinates to the server. The static helpers isTooFar, parseTime
 * and getDistance judge whether the speed between two fixes is plausible.
 */
package com.valrelia.client.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.CustomerAppProxy;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.manager.LocationManager;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 每隔一段时间就启动此Service. LocationService就开始获取最新的经纬度, 然后此Service就获取经纬度并上报到服务器.
 *   
 */
public class ReportPositionService extends Service {
    public class ServiceBinder extends Binder {
        public ReportPositionService getService() {
            return ReportPositionService.this;
        }
    }

    static final String TAG = ReportPositionService.class.getSimpleName();
    /**
     * Pattern parseTime uses to read BDLocation time strings.
     */
    private static final SimpleDateFormat YMD_HMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ServiceBinder mServiceBinder;
    /**
     * Report type sent by reportPosition; changeLocationState and changeIdleUpLocationTime
     * overwrite it before each report.
     */
    private short mType = AppConstant.REPORT_POSITION_TYPE_DRIVER_START_WORK;
    /**
     * Interval in seconds. Because 300 differs from default_delayTime (310), the first update that
     * falls back to the default always restarts location with a 310000 ms span.
     */
    private int delayTime = 300;//默认上报间隔时间为300秒

    public LocationManager.LocationListener mLocationListener;
    @Override
    public IBinder onBind(Intent intent) {
        return mServiceBinder;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        mServiceBinder = new ServiceBinder();
        mLocationListener = new LocationManager.LocationListener() {
            
            @Override
            public void onGetLocation(BDLocation bdLocation) {
            	if (CustomerManager.instance().isCustomerLogin()) {
            		Order order = CustomerManager.instance().getOrder();
            		if (null != order) {
            			// With an order, reports happen only in these two statuses. For any other
            			// status only the log call below runs.
            			if (order.getStatus().shortValue() == Order.eOrderStatusCustomerConfirmInCarType || order.getStatus().shortValue() == Order.eOrderStatusWaitingCustomerInCarType) {
            				// Must run before reportPosition so the request carries the updated
            				// mType.
            				changeLocationState();
            				reportPosition();
            				LocationManager.isRelocation = false;
            			} 
            			
            		} else {
            			// No active order, so the type is reset to start-work before reporting,
            			// then the idle interval is applied.
            			mType = AppConstant.REPORT_POSITION_TYPE_DRIVER_START_WORK;
            			reportPosition();
            			changeIdleUpLocationTime();
            			LocationManager.isRelocation = false;
            		}
            		saveLocationLog(bdLocation, null, false);
            	}
            }

			

			@Override
            public void onGetCityName() {
            	
            }

            @Override
            public void onFailed() {
                // A failed fix is logged with no location and no report result.
                saveLocationLog(null, null, false);
            }
        };
        // Paired with the removal in onDestroy so the listener is not left registered after the
        // service ends.
        LocationManager.addLocationListener(mLocationListener);
        LocationManager.startLocService();
    }

    @Override
    public void onDestroy() {
        LocationManager.removeLocationListener(mLocationListener);
        LocationManager.stopLocService();
        super.onDestroy();
    }

    /**
     * Rejects null, out-of-range values and a latitude or longitude of exactly 0, so a fix at 0.0
     * counts as no fix.
     */
    private static boolean isValid(BDLocation l) {
        return l != null && Math.abs(l.getLatitude()) <= 90 && Math.abs(l.getLatitude()) > 0 &&
        		Math.abs(l.getLongitude()) <= 180 && Math.abs(l.getLongitude()) > 0;
    }

    /**
     * An unparseable time falls back to the current time instead of failing.
     */
    public static long parseTime(String time) {
        long millis = 0;
        try {
            millis = YMD_HMS.parse(time).getTime();
        } catch (ParseException e) {
            millis = System.currentTimeMillis();
        }
        return millis;
    }

    /**
     * Precondition: last must be non-null, since its time is read without a check. An invalid
     * current location counts as too far. An invalid last location gives distance 0 and so returns
     * false.
     */
    public static boolean isTooFar(BDLocation location, BDLocation last) {
        if (isValid(location)) {
            long timeElapse = parseTime(location.getTime()) - parseTime(last.getTime());
            float second = Math.abs(timeElapse) / 1000.0F;

            double dist = getDistance(last, location);
            // Example: dist 500 over 10 s gives 500 / 10 * 3.6 = 180, which is above 150, so true.
            // With equal timestamps, second is 0: 500 / 0 is Infinity (true), while 0 / 0 is NaN
            // and compares false.
            double vilocity = dist / second * 3.6;
            if (vilocity > 150) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns 0 unless both fixes pass isValid.
     */
    private static double getDistance(BDLocation last, BDLocation location) {
        if (isValid(last) && isValid(location)) {
            return Util.getLongDistance(location.getLongitude(),
                    location.getLatitude(), last.getLongitude(), last.getLatitude());
        } else {
            return 0;
        }
    }

    /**
     * Sends the coordinates from LocationManager.getAddress(), not the fix passed to the listener,
     * along with whatever mType currently holds.
     */
    public void reportPosition() {
        Log.e("Ta","reportPosition  delayTime:  " + delayTime);
        double longitude = 0;
		double latitude = 0;
		if (LocationManager.getAddress() != null) {
			longitude = LocationManager.getAddress().getLng();
			latitude = LocationManager.getAddress().getLat();
		}

        // A zero coordinate means no address is known yet, so no request is sent.
        if (longitude == 0 || latitude == 0) {
            // 不允许为0, 软件都没有定位过, 一般不发生
            return;
        }
        ApiJsonRequest request = RequestFactory.location.createReportPositionRequest(mType, longitude, latitude);
        request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
            @Override
            public void onRequestSuccess(JSONObject response) {
                Log.d(TAG, "report success");
                saveLocationLog(null, true, false);
            }

            @Override
            public void onRequestError(EDJError error) {
                Log.d(TAG, "report fail");
                saveLocationLog(null, false, false);
            }
        });

        // Queued asynchronously; the listener above only logs the outcome.
        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }

    /**
     * Called only after onGetLocation has checked that the order is non-null. In each branch a
     * negative server interval means "use default_delayTime".
     */
    private void changeLocationState() {
		Order order = CustomerManager.instance().getOrder();
		int newDelayTime = 0;

		if (order.getStatus().shortValue() <= Order.eOrderStatusWaitingCustomerInCarType) { // 已接单司机未接到车前
			mType = AppConstant.REPORT_POSITION_TYPE_BEFORE_TAKE_CAR;
			//根据服务器配置,改变上报位置的时间间隔
			if (CustomerManager.instance().mBeforeAboardTimeInterval < 0) {
				newDelayTime = default_delayTime;
			} else {
				newDelayTime = CustomerManager.instance().mBeforeAboardTimeInterval;
			}
		} else if (order.getStatus().shortValue() == Order.eOrderStatusCustomerConfirmInCarType) { // 接乘客在途中上报时
			mType = AppConstant.REPORT_POSITION_TYPE_IN_TAKE_CAR;
			//根据服务器配置,改变上报位置的时间间隔
			if (CustomerManager.instance().mOnAboardTimeInterval < 0) {
				newDelayTime = default_delayTime;
			} else {
				newDelayTime = CustomerManager.instance().mOnAboardTimeInterval;
			}
		} else if (order.getStatus().shortValue() >= 9) { // 乘客结束后位置上报
			mType = AppConstant.REPORT_POSITION_TYPE_DRIVER_START_WORK;
			//根据服务器配置,改变上报位置的时间间隔
			if (CustomerManager.instance().mIdleTimeInterval < 0) {
				newDelayTime = default_delayTime;
			} else {
				newDelayTime = CustomerManager.instance().mIdleTimeInterval;
			}
		}

		// Location is restarted only when the interval actually changes. Example: an interval of
		// 60 s gives a span of 60000 ms.
		if (newDelayTime != delayTime) {
			delayTime = newDelayTime;
			LocationManager.startLocServiceWithSpan(delayTime * 1000);
		}
		saveLocationLog(null, null, true);
	}
    
	/**
	 * Idle counterpart of changeLocationState: it always uses the start-work type and the idle
	 * interval.
	 */
	private void changeIdleUpLocationTime() {
		mType = AppConstant.REPORT_POSITION_TYPE_DRIVER_START_WORK;
		int newDelayTime;
		//根据服务器配置,改变上报位置的时间间隔
		if (CustomerManager.instance().mIdleTimeInterval < 0) {
			newDelayTime = ReportPositionService.default_delayTime;
		} else {
			newDelayTime = CustomerManager.instance().mIdleTimeInterval;
		}
		if (newDelayTime != delayTime) {
			delayTime = newDelayTime;
			LocationManager.startLocServiceWithSpan(delayTime * 1000);
		}
		saveLocationLog(null, null, true);
	}

    /**
     * 记录上报位置log,包含定位失败记录及后台服务状态
     */
    public static void saveLocationLog(BDLocation bdLocation, Boolean res, boolean isReport) {
    	
    }
    
    /**
     * Fallback interval of 310 s, used whenever the matching server interval is negative.
     */
    private static int default_delayTime = 5 * 60 + 10;//默认上报间隔时间为310秒(不包含服务器配置上报频次)
}
