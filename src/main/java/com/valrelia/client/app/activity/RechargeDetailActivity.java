/*
 * Shows a fee breakdown for a finished order: start price, mileage fee and total. The order comes
 * in the intent, and the city's price rules are fetched on each resume. The mileage fee is
 * computed here from those rules, while the total is the order's actual amount as stored.
 */
package com.valrelia.client.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.beans.route.CityPrice;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.network.api.RequestFactory;

public class RechargeDetailActivity extends BaseActivity {


    private Order currentOrder;

    private TextView mTVStartFeeDesc; // 起步价说明
    private TextView mTVStartFee; // 起步价金额
    private TextView mTVPermileFeeDesc; // 里程费说明
    private TextView mTVPermileFee; // 里程费金额
    private TextView mTVSumFeeDesc; // 合计说明
    private TextView mTVSumFee; // 合计 金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_recharge_detail);
        // Requires the currentOrder extra; getExtras() is used without a null check.
        currentOrder = (Order) getIntent().getExtras().getSerializable("currentOrder");
        getTextTitle().setText("收费明细");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A negative cityId skips the request, so the labels keep their layout text.
        if (CustomerManager.instance().cityId >= 0) {
            showWaiting();
        } else {
            return;
        }
        ApiObjectRequest<CityPrice> request = RequestFactory.route.createQueryCityPriceRequest(CustomerManager.instance().cityId);
        request.setListener(new ApiRequest.ApiRequestListener<CityPrice>() {
            @Override
            public void onRequestSuccess(CityPrice response) {
                hideWaiting();
                if (null == response) {
                    return;
                }
                // 计算里程费
                double stepUnit = response.stepPrice / response.stepDistance;
                double sumRidingDistance = currentOrder.getRidingDistance() - response.baseDistance;
                sumRidingDistance = sumRidingDistance < 0 ? 0 : sumRidingDistance;
                double permileFee = stepUnit * sumRidingDistance;
                // 获取合计
                double sumAmount = currentOrder.getActualAmount();
                // Math.round gives whole numbers for %d, so every amount and distance is shown
                // without decimals.
                mTVStartFeeDesc.setText("起步价（" + String.format("%d元/%dkm", Math.round(response.basePrice),Math.round(response.baseDistance)) + "）");
                mTVStartFee.setText(String.format("%d", Math.round(response.basePrice)) + "元");
                mTVPermileFeeDesc.setText("里程费（" + String.format("%d元/%dkm", Math.round(response.stepPrice),Math.round(response.stepDistance)) + "）");
                mTVPermileFee.setText(String.format("%d", Math.round(permileFee)) + "元");
                mTVSumFeeDesc.setText("合计");
                mTVSumFee.setText(String.format("%d", Math.round(sumAmount)) + "元");
            }

            @Override
            public void onRequestError(EDJError error) {
                hideWaiting();
                showEDJErro(error);
            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
    }

    @Override
    protected void initView() {
        super.initView();
        mTVStartFeeDesc = (TextView) findViewById(R.id.tv_recharge_detail_start_desc);
        mTVStartFee = (TextView) findViewById(R.id.tv_recharge_detail_start_fee);
        mTVPermileFeeDesc = (TextView) findViewById(R.id.tv_recharge_detail_permile_desc);
        mTVPermileFee = (TextView) findViewById(R.id.tv_recharge_detail_permile_fee);
        mTVSumFeeDesc = (TextView) findViewById(R.id.tv_recharge_detail_sum_desc);
        mTVSumFee = (TextView) findViewById(R.id.tv_recharge_detail_sum_fee);
    }
}
