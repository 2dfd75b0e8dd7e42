/*
 * Keeps one shared instance holding the customer's coupons and the code of the currently targeted
 * coupon. reqCustomerCoupons fetches the list over the network and passes a non-null result to
 * setCustomerCoupons, which makes the first coupon the target. getTargetCoupon later resolves that
 * code back to a coupon. The code "-1" marks that no coupon is targeted.
 */
package com.valrelia.client.app.manager;

import android.text.TextUtils;

import com.valrelia.client.app.beans.Coupon;
import com.valrelia.client.app.beans.array.CouponList;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.network.api.RequestFactory;

import java.util.List;

public class CouponManager {
    private List<Coupon> mCoupons;
    private static CouponManager couponManager;
    /**
     * Public, so callers can retarget directly; getTargetCoupon returns null when the code matches
     * no stored coupon.
     */
    public String targetCouponCode;

    public Coupon getTargetCoupon() {
        if (mCoupons == null || mCoupons.isEmpty()) {
            return null;
        }

        if (TextUtils.isEmpty(targetCouponCode) || targetCouponCode.equals("-1")) {
            return null;
        }

        // Linear search by code; with coupons coded A and B and target B, the second coupon is
        // returned.
        for (Coupon coupon : mCoupons) {
            if (coupon.getCode().equals(targetCouponCode)) {
                return coupon;
            }
        }
        return null;
    }

    public static CouponManager instance() {
        if (couponManager == null) {
            couponManager = new CouponManager();
        }
        return couponManager;
    }

    /**
     * An empty list is stored as null, so getCustomerCoupons then returns null rather than an
     * empty list.
     */
    public void setCustomerCoupons(List<Coupon> coupons) {
        if (coupons == null || coupons.isEmpty()) {
            mCoupons = null;
            targetCouponCode = "-1";
        } else {
            mCoupons = coupons;
            targetCouponCode = coupons.get(0).getCode();
        }

    }

    public void clear() {
        mCoupons = null;
        targetCouponCode = "-1";
    }

    public List<Coupon> getCustomerCoupons() {
        return mCoupons;
    }

    public void reqCustomerCoupons() {
        ApiObjectRequest<CouponList> request = RequestFactory.promotion.creatQueryCouponListRequest(0, 100);
        request.setListener(new ApiRequest.ApiRequestListener<CouponList>() {
            @Override
            public void onRequestSuccess(CouponList response) {
                // A null response or list leaves the stored coupons and target unchanged.
                if (response != null && response.couponList != null) {
                    setCustomerCoupons(response.couponList);
                }
            }

            @Override
            public void onRequestError(EDJError error) {

            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
    }

}
