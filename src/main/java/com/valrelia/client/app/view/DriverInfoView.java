/*
 * Inflated card showing a driver's avatar, name, vehicle and star rating from an Order, plus a
 * call button. showDriverInfo fills the fields and wires the button. Confirming the dialog first
 * queues a dial-report request to the server, then starts a phone call to the driver's number.
 * showStar and showScore can be called on their own to paint the rating.
 */
package com.valrelia.client.app.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.common.app.AppProxyFactory;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.Util;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import org.json.JSONObject;

public class DriverInfoView extends LinearLayout {

    public DriverInfoView(Context context) {
        this(context, null);
    }

    public DriverInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_driverinfo, this);
    }

    public void showDriverInfo (final Order passengerOrder) {
        if (passengerOrder != null) {
            // Star parsing or drawing failures are caught and logged so the remaining fields still
            // get filled.
            try {
                if (passengerOrder.getDriverStar() != null) {
                    showStar(Util.switchScore(passengerOrder.getDriverStar()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImageView mDriverImg = (ImageView) findViewById(R.id.head_img);
            TextView mDriverName = (TextView) findViewById(R.id.driver_name);
            TextView mBrandModel = (TextView) findViewById(R.id.brand_model);
            TextView mPlateNum = (TextView) findViewById(R.id.car_no);
            ImageView mCall = (ImageView) findViewById(R.id.btn_contact_driver);
            mCall.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog and the later call use the app's last activity rather than this
                    // view's context.
                    final SelectDialog dialog = new SelectDialog(EDJApp.getInstance().getLastActivity());
                    dialog.showHintMessage("确认拨打电话给司机？");
                    dialog.setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("确认", new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The report is queued without waiting, and the call starts whatever
                            // its outcome.
                            reqReportDial(passengerOrder.getId());
                            String mobile = passengerOrder.getDriverPhone();
                            // ACTION_CALL dials immediately and needs the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                            EDJApp.getInstance().getLastActivity().startActivity(intent);
                        }
                    });
                    dialog.show();
                }
            });
            if (passengerOrder.getDriverAvatar() != null) {
                // Appends _sbox to the avatar value before loading it.
                Util.showImageBitmap(passengerOrder.getDriverAvatar() + "_sbox", mDriverImg, null);
            } else {
                // Without an avatar, the bundled default picture is decoded and passed through
                // convertHeadPicture.
                mDriverImg.setImageBitmap(Util.convertHeadPicture(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.default_pic)));
            }
            mDriverName.setText(passengerOrder.getDriverName());
            // Joined with a hyphen: brand A and model B show as A-B.
            mBrandModel.setText(passengerOrder.getBrandName() + "-" + passengerOrder.getModelName());
            mPlateNum.setText(passengerOrder.getPlateNumber());
        }
    }

    /**
     * The whole part of score sets full stars and any fraction adds one half star after them: 3.5
     * fills indices 0 to 2 and puts a half star at 3.
     */
    public void showStar(float score) {
        int star = (int) score;
        ImageView mStar1 = (ImageView) findViewById(R.id.star1);
        ImageView mStar2 = (ImageView) findViewById(R.id.star2);
        ImageView mStar3 = (ImageView) findViewById(R.id.star3);
        ImageView mStar4 = (ImageView) findViewById(R.id.star4);
        ImageView mStar5 = (ImageView) findViewById(R.id.star5);
        ImageView[] imageViewArray = new ImageView[]{mStar1, mStar2, mStar3, mStar4, mStar5};
        int i = 0;
        for(i = 0; i < star; i++) {
            // Guards the five-element array when score exceeds 5; i still counts past 5.
            if (i < 5) {
                imageViewArray[i].setImageResource(R.drawable.icon_others_smallyellowstar);
            }
        }
        // i equals star here; for 5.5 it is 5, so no half star is drawn despite the fraction.
        if (((double)score - star > 0) && (i < 5)) {
            imageViewArray[i].setImageResource(R.drawable.icon_others_smallhalfstar);
        }
    }

    public void showScore(float score) {
        TextView mScore = (TextView) findViewById(R.id.driver_score);
        // Float concatenation keeps a decimal: 4.5 shows 4.5分 and 5 shows 5.0分.
        mScore.setText(score + "分");
    }

    /**
     * Builds the report request for the order id and enqueues it with a listener that ignores both
     * success and error.
     */
    private void reqReportDial(Long orderId) {
        ApiJsonRequest apiRequet = RequestFactory.order.createReportDialRequest(orderId);
        final ApiRequest.ApiRequestListener<JSONObject> listener = new ApiRequest.ApiRequestListener<JSONObject>() {

            @Override
            public void onRequestSuccess(JSONObject response) {
            }

            @Override
            public void onRequestError(EDJError error) {

            }
        };
        apiRequet.setListener(listener);
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequet);
    }
}
