package com.valrelia.client.app.manager;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.activity.LoginActivity;
import com.valrelia.client.app.beans.Address;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.beans.PassengerOrder;
import com.valrelia.client.app.beans.account.Customer;
import com.valrelia.client.app.beans.account.Driver;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.beans.passenger.Passenger;
import com.valrelia.client.app.common.account.AccountManager;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest.ApiRequestListener;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.receiver.push.PushManager;
import com.valrelia.client.app.service.EDJSPreferences;
import com.valrelia.client.app.utils.SharedPreferencesUtils;

import org.json.JSONObject;

public class CustomerManager extends AccountManager {
    private static final String ACCOUNT_CACHE_PREFERENCE_NAME = "account_cache";
    private static final String ACCOUNT_CACHE_KEY_TOKEN = "account_token";
    private static final String ACCOUNT_CACHE_KEY_ISDRIVER = "Identy_isdirver";
    private static final String ACCOUNT_CACHE_PHONE = "account_phone";
    private static final String ACCOUNT_CACHE_CARMODEL_ID = "carmodel_id";
    private static final String ACCOUNT_CACHE_CARMODEL_NAME = "carmodel_name";
    private static final String passager_cache = "passager_cache";
    private Account mAccount;
    private Customer mCustomer;
    private Driver mDriver;
    private PassengerOrder mPassengerOrder;
    private Passenger mPassenger = null;
    public int mBeforeAboardTimeInterval = -1;
    public int mOnAboardTimeInterval = -1;
    public int mIdleTimeInterval = -1;
    public int mGuideType = 0;
    public int cityId = -1;
    SharedPreferencesUtils sharedPreferencesUtils;

    public void setOrder(Order order) {
        mOrder = order;
    }

    public Order getOrder() {
        return mOrder;
    }

    private Order mOrder;
    public static final int typeNone = 0;
    public static final int typePassenger = 1;
    public static final int typeDriver = 2;
    private static CustomerManager accountManager = null;
    private static final String AD_KEY = "loadUrl";

    public CustomerManager() {
        sharedPreferencesUtils = new SharedPreferencesUtils(EDJApp.getInstance(), passager_cache);
    }

    public static CustomerManager instance() {
        if (accountManager == null) {
            accountManager = new CustomerManager();
        }
        return accountManager;
    }

    private SharedPreferences getSp() {
        return EDJApp.getInstance().getSharedPreferences(
                ACCOUNT_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void setPassengerOrder(PassengerOrder order) {
        mPassengerOrder = order;

    }

    public PassengerOrder getPassengerOrder() {
        return mPassengerOrder;
    }

    public Driver getDriver() {
        return mDriver;
    }

    public void setDriver(Driver driver) {
        mDriver = driver;
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    public void setCustomer(Customer customer) {
        mCustomer = customer;
    }

    public class Identity {
        public static final String DRIVER = "1";// 司机
        public static final String CUSTOMER = "2";// 用户
    }

    // 用户注销！！！！！！！！！！！！！

    public void logout() {
        mCustomer = null;
        clearAccountCache();
        instance().mGuideType = 0;
        instance().clear();
        CouponManager.instance().clear();
        PushManager.instance().clearDeviceToken();
        setPassenger(null);
        super.logout();
    }

    private void clearAccountCache() {
        SharedPreferences sp = getSp();
        Editor editor = sp.edit();
        editor.remove(ACCOUNT_CACHE_KEY_TOKEN);
        editor.commit();
    }

    public void saveToken(String t) {
        SharedPreferences sp = getSp();
        Editor editor = sp.edit();
        editor.putString(ACCOUNT_CACHE_KEY_TOKEN, t);
        editor.commit();
        notifyAccountDidLogin();
    }

    public String getToken() {
        return getSp().getString(ACCOUNT_CACHE_KEY_TOKEN, "");
    }

    public void savePhone(String phone) {
        SharedPreferences sp = getSp();
        Editor editor = sp.edit();
        editor.putString(ACCOUNT_CACHE_PHONE, phone);
        editor.commit();
    }

    public String getPhone() {
        return getSp().getString(ACCOUNT_CACHE_PHONE, "");

    }

    public void changeIdenty() {
        SharedPreferences sp = getSp();
        Editor editor = sp.edit();
        editor.putBoolean(ACCOUNT_CACHE_KEY_ISDRIVER, !isDriver());
        editor.commit();
        notifyIdentyChange();
    }

    public boolean isDriver() {
        return getSp().getBoolean(ACCOUNT_CACHE_KEY_ISDRIVER, false);
    }

    public boolean isCustomerLogin() {
        String token = getToken();
        if (!TextUtils.isEmpty(token)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void notifyTokenExpired() {
        super.notifyTokenExpired();
        clearAccountCache();
        notifyAccountDidLogout();
    }

    public void initCustomerDriverAccount() {
        if (isCustomerLogin()) {
            CouponManager.instance().reqCustomerCoupons();
            PushManager.instance().loadDeviceToken();

        }
    }

    public void lInitCustomerDriverAccount(ApiRequestListener l) {
        if (isCustomerLogin()) {
            CouponManager.instance().reqCustomerCoupons();
        }
    }

    public void clearMemeryPassenger() {
        mPassenger = null;
    }

    public void setPassenger(final Passenger passenger) {
        mPassenger = passenger;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (sharedPreferencesUtils) {
                    sharedPreferencesUtils.setObject("passenger", mPassenger);
                }
            }
        }).start();
    }

    public Passenger getPassenger() {
        if (mPassenger == null) {
            mPassenger = sharedPreferencesUtils.getObject("passenger",
                    Passenger.class);
        }
        return mPassenger;
    }

    public void reqGetPassenger(final int menuId) {
        ApiObjectRequest<Passenger> apiRequest = RequestFactory.passenger
                .creategetPassengerRequest();
        apiRequest.setListener(new ApiRequestListener<Passenger>() {
            @Override
            public void onRequestSuccess(Passenger response) {
                setPassenger(response);
                Intent intent = new Intent();
                intent.setAction("com.valrelia.client.app.BROADCAST_ACTION_LOGIN_CHANGED");
                intent.setAction("com.valrelia.client.app.BROADCAST_ACTION_OTHER_LOGIN_CHANGED");
                intent.putExtra("attach_MenuId", menuId);
                EDJApp.getInstance().sendBroadcast(intent, AppConstant.BROADCAST_PERMISSION);
            }

            @Override
            public void onRequestError(EDJError error) {
            }
        });
        AppProxyFactory.getProxy().getNetworkManager()
                .enqueueRequest(apiRequest);
    }

    public void reqGetCityId(LatLng latLng) {
        if (cityId == -1) {
            ApiJsonRequest getCityIdRequest = RequestFactory.system
                    .createQueryOpenedCityRequest(latLng);
            getCityIdRequest
                    .setListener(new ApiRequestListener<JSONObject>() {
                        @Override
                        public void onRequestSuccess(JSONObject response) {
                            if (response != null) {
                                try {
                                    cityId = response.optJSONObject("city")
                                            .getInt("id");
                                    String cityname = response
                                            .optJSONObject("city").getString(
                                                    "name");
                                    Address address = Address.getInstance();
                                    address.setCityId(String.valueOf(cityId));
                                    address.setCity(cityname);
                                    LocationManager.setAddress(address);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void onRequestError(EDJError error) {
                        }
                    });
            AppProxyFactory.getProxy().getNetworkManager()
                    .enqueueRequest(getCityIdRequest);
        }
    }

    public void goLogInPageToFragment(int btn_id) {
        Intent intent = new Intent(EDJApp.getInstance(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("gofragment");
        intent.putExtra("btnId", btn_id);
        EDJApp.getInstance().startActivity(intent);
    }

    public void goLogInPage() {
        Intent intent = new Intent(EDJApp.getInstance(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EDJApp.getInstance().startActivity(intent);
    }

    public void goLogInPageWithAction(Class c, String action) {
        Intent intent = new Intent(EDJApp.getInstance(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        intent.putExtra("actionClass", c);
        EDJApp.getInstance().startActivity(intent);
    }

    public void goLogInPageWithAction(Class c) {
        goLogInPageWithAction(c, null);
    }

    public void reqReportLaunch() {
        ApiJsonRequest apiJsonRequest = RequestFactory.system
                .createReportLaunchRequest();
        apiJsonRequest.setListener(new ApiRequestListener<JSONObject>() {
            @Override
            public void onRequestSuccess(JSONObject response) {
            }

            @Override
            public void onRequestError(EDJError error) {
            }
        });
        AppProxyFactory.getProxy().getNetworkManager()
                .enqueueRequest(apiJsonRequest);
    }

    public void clear() {
        mDriver = null;
        mAccount = null;
        mCustomer = null;
        CouponManager.instance().clear();
    }

    public String getCachedDlicensePicture() {
        return EDJSPreferences.instance().getString("dlicensePicture", "");
    }

    public void saveCachedDlicensePicture(String url) {
        EDJSPreferences.instance().edit().putString("dlicensePicture", url)
                .commit();
    }

    public String getCachedVlicensePicture() {
        return EDJSPreferences.instance().getString("vlicensePicture", "");
    }

    public void saveCachedVlicensePicture(String url) {
        EDJSPreferences.instance().edit().putString("vlicensePicture", url)
                .commit();
    }

    public void saveClickedStatus(int status, boolean clicked) {
        String id = "";
        if (mCustomer != null) {
            id = mCustomer.name;
        }
        EDJSPreferences.instance().edit()
                .putBoolean(id + String.valueOf(status), clicked).commit();
    }

    public boolean getClickedStatus(int status) {
        boolean clicked = true;
        if (mCustomer != null) {
            String id = mCustomer.name;
            clicked = EDJSPreferences.instance().getBoolean(
                    id + String.valueOf(status), false);
        }
        return clicked;
    }

    public void initreCoveredUserState() {
        if (isCustomerLogin()) {
            ApiObjectRequest<Passenger> apiRequest = RequestFactory.passenger
                    .creategetPassengerRequest();
            apiRequest.setListener(new ApiRequestListener<Passenger>() {
                @Override
                public void onRequestSuccess(Passenger response) {
                    setPassenger(response);
                }

                @Override
                public void onRequestError(EDJError error) {

                }
            });
            AppProxyFactory.getProxy().getNetworkManager()
                    .enqueueRequest(apiRequest);
        }
    }

    public void setAd(String ad) {
        SharedPreferences sp = getSp();
        Editor editor = sp.edit();
        editor.putString(AD_KEY, ad);
        editor.commit();
    }

    public String getAd() {
        SharedPreferences sp = getSp();
        return sp.getString(AD_KEY, null);
    }
}
