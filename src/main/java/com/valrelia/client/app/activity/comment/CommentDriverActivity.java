/*
 * Screen for rating the driver of an order: it shows driver details from the Order passed in the
 * bundle, five tappable stars that set mScore, a comment box and label chips built from a list in
 * the intent. Labels are split into rows of two, and tapping a chip adds or removes its id in
 * labelset. Submit checks the score, comment and labels, may ask for confirmation, then sends one
 * request through the network manager; on success it broadcasts a refresh and finishes. checkData
 * and applyDimens must run before buildViews, which reads both the label rows and the chip size.
 */
package com.valrelia.client.app.activity.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.AppInfo;
import com.valrelia.client.app.CustomerAppProxy;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.beans.comment.CommentLabel;
import com.valrelia.client.app.beans.comment.DriverComment;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.manager.BaseManager;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.Util;
import com.valrelia.client.app.view.SelectDialog;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;

public class CommentDriverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Chosen star count: 0 until a star is tapped, then 1 to 5 as set by showStars; submit treats
     * 0 or below as no rating.
     */
    private Short mScore = 0;
    private Double mStar;
    private Order mCurrentOrder;
    private DriverComment mDriverComment;
    private Long mOrderId;
    private ImageView mDriverImg;
    private TextView mDriverName, mScoreTV, mBrandModel, mPlateNum;
    ImageView mStar1, mStar2, mStar3, mStar4, mStar5;
    private ImageView mDriverStar1, mDriverStar2, mDriverStar3, mDriverStar4, mDriverStar5;
    private LinearLayout ll_labels;
    private int evaluate_btn_width, evaluate_btn_height;
    /**
     * Label rows, each holding one or two labels as produced by splitList, filled by checkData.
     */
    private List<CommentLabel[]> labels = new ArrayList<CommentLabel[]>();
    EditText mCommentText;
    /**
     * Ids of the selected label chips; the TreeSet drops duplicates and iterates in ascending
     * order, so buildlabels output is sorted.
     */
    private TreeSet<Integer> labelset = new TreeSet<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills labels from the intent and reads the chip size before buildViews below uses them.
        checkData();
        applyDimens();
        // The order and its driver star are read before setView, and initView reads both mStar and
        // mCurrentOrder.
        mCurrentOrder = (Order) getBundle().getSerializable("currentOrder");
        mOrderId = mCurrentOrder.getId();
        mStar = mCurrentOrder.getDriverStar();
        setView(R.layout.activity_comment_driver);
        getTextTitle().setText("评价车主");
        mStar1 = (ImageView) findViewById(R.id.iv_star1);
        mStar2 = (ImageView) findViewById(R.id.iv_star2);
        mStar3 = (ImageView) findViewById(R.id.iv_star3);
        mStar4 = (ImageView) findViewById(R.id.iv_star4);
        mStar5 = (ImageView) findViewById(R.id.iv_star5);
        mCommentText = (EditText) findViewById(R.id.et_comment);
        mCommentText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                String editable = mCommentText.getText().toString();
                TextView tx_txnumber = (TextView) CommentDriverActivity.this.findViewById(R.id.tv_message_num);
                // Shows the current length against 50, e.g. 12 typed characters shows "12/50"; the
                // count is only displayed here, not enforced.
                tx_txnumber.setText(editable.length() + "/50");
            }
        });

        mStar1.setOnClickListener(this);
        mStar2.setOnClickListener(this);
        mStar3.setOnClickListener(this);
        mStar4.setOnClickListener(this);
        mStar5.setOnClickListener(this);

        ll_labels = (LinearLayout) findViewById(R.id.ll_labels);
        buildViews(labels);
        //set back(left)screen
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Leaving by the top-left button still sends the refresh broadcast, even when
                // nothing was submitted.
                send();
                CommentDriverActivity.this.onBackPressed();
            }

        });
    }

    @Override
    protected void initView() {
        super.initView();
        mDriverImg = (ImageView) findViewById(R.id.head_img);
        mDriverName = (TextView) findViewById(R.id.driver_name);
        mDriverStar1 = (ImageView) findViewById(R.id.star1);
        mDriverStar2 = (ImageView) findViewById(R.id.star2);
        mDriverStar3 = (ImageView) findViewById(R.id.star3);
        mDriverStar4 = (ImageView) findViewById(R.id.star4);
        mDriverStar5 = (ImageView) findViewById(R.id.star5);
        // The driver's existing rating is shown with the small stars and as a score, e.g. "4.5分",
        // both derived through Util.switchScore.
        showStar(Util.switchScore(mStar));
        mScoreTV = (TextView) findViewById(R.id.driver_score);
        mScoreTV.setText(Util.switchScore(mStar) + "分");
        mBrandModel = (TextView) findViewById(R.id.brand_model);
        mPlateNum = (TextView) findViewById(R.id.car_no);
        if (mCurrentOrder != null) {
            if (mCurrentOrder.getDriverAvatar() != null) {
                Util.showImageBitmap(mCurrentOrder.getDriverAvatar() + "_sbox", mDriverImg, null);
            } else {
                // Without an avatar, the bundled default picture is decoded and passed through
                // Util.convertHeadPicture before being shown.
                mDriverImg.setImageBitmap(Util.convertHeadPicture(NBSBitmapFactoryInstrumentation.decodeResource(
                        getResources(), R.drawable.default_pic)));
            }
            mDriverName.setText(mCurrentOrder.getDriverName());
            mBrandModel.setText(mCurrentOrder.getBrandName() + "-" + mCurrentOrder.getModelName());
            mPlateNum.setText(mCurrentOrder.getPlateNumber());
        }

        Button rightButton = getBtnRight();
        rightButton.setTextColor(getResources().getColor(R.color.white));
        rightButton.setText("提交");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	boolean noLabel=false;
            	// noLabel is true when no chip is selected; it decides both the low-score check
            	// and whether a confirmation dialog appears.
            	if(labelset.isEmpty()||labelset.size()==0){
            		noLabel=true;
            	}
                // Order of checks: no star gives a toast; a score of 1 or 2 with an empty comment
                // and no labels opens a dialog asking for the reason; anything else is submitted.
                if (mScore <= 0) {
                	 AppInfo.showToast(getActivity(), "请评价司机的星级");
                 } else if(mScore<3&&TextUtils.isEmpty(mCommentText.getText())&&noLabel) {
                	new SelectDialog(getActivity()).showTwoMessageWithOneButton("服务评价", "请告知我们您对本次服务不满意的原因以便我们尽快改正");
                }else {
                    // An empty selection yields null here, and the request is built with that
                    // null.
                    String labels = buildlabels();
                    // With labels chosen, the request is sent only after the user taps the
                    // right-hand button of the confirmation dialog; the left button leaves the
                    // screen unchanged.
                    if (!noLabel) {
                        BaseManager baseManager = new BaseManager(getActivity());
                        baseManager.showDialog("服务评价", "KK重视每位乘客的体验，努力打造流动的代驾员之家", getString(R.string.cancel), "确定", new BaseManager.IOnClickListener() {

                            @Override
                            public void onRightClick() {
                                reqCommitDriverComment(labels,true);
                            }

                            @Override
                            public void onLeftClick() {

                            }
                        });
                    } else {
                        // No labels but a valid score or comment goes straight to submission
                        // without a dialog.
                        reqCommitDriverComment(labels,false);
                    }
                }
                
            }
        });
    }
    /**
     * Joins the selected label ids with commas in ascending order, e.g. {3,1,2} gives "1,2,3";
     * returns null when nothing is selected.
     */
    private String buildlabels(){
    	 String labels=new String();
    	 Iterator<Integer> iterator = labelset.iterator(); 
    	 while(iterator.hasNext()){  
    		 labels+=String.valueOf(iterator.next())+",";//数组,隔开,eg.1,2,3
    	 }
    	 // With 1 and 2 selected the loop builds "1,2," and the trailing comma is cut, giving
    	 // "1,2".
    	 return labels.length()>0?labels.substring(0, labels.lastIndexOf(",")):null;// delete the end of  ','
    }
    	
    
    /**
     * Records the score and paints the big stars, e.g. s = 3 turns stars 1 to 3 yellow and 4 and 5
     * grey, so picking a lower score greys the rest again.
     */
    private void showStars(Short s) {
        mScore = s;
        mStar1.setImageDrawable(s >= 1 ? getResources().getDrawable(R.drawable.icon_others_bigyellowstar) :
                getResources().getDrawable(R.drawable.icon_others_biggreystar));
        mStar2.setImageDrawable(s >= 2 ? getResources().getDrawable(R.drawable.icon_others_bigyellowstar) :
                getResources().getDrawable(R.drawable.icon_others_biggreystar));
        mStar3.setImageDrawable(s >= 3 ? getResources().getDrawable(R.drawable.icon_others_bigyellowstar) :
                        getResources().getDrawable(R.drawable.icon_others_biggreystar)
        );
        mStar4.setImageDrawable(s >= 4 ? getResources().getDrawable(R.drawable.icon_others_bigyellowstar) :
                getResources().getDrawable(R.drawable.icon_others_biggreystar));
        mStar5.setImageDrawable(s >= 5 ? getResources().getDrawable(R.drawable.icon_others_bigyellowstar) :
                getResources().getDrawable(R.drawable.icon_others_biggreystar));
    }

    private void showStar(float s) {
        // The whole part decides the full stars and any fraction adds one half star, e.g. 3.5
        // gives three yellow stars and a half star in the fourth place.
        int star_level = (int) s;
        ImageView[] imageViewArray = new ImageView[]{mDriverStar1, mDriverStar2, mDriverStar3, mDriverStar4, mDriverStar5};
        // 遍历image,设置评价星星颜色
        int i;
        // Capped at five, so 5.7 fills all five and leaves i at 5, which skips the half star;
        // stars past the filled ones keep their layout image.
        for (i = 0; i < star_level && i < 5; i++) {
            imageViewArray[i].setImageResource(R.drawable.icon_others_smallyellowstar);
        }
        if (s - star_level > 0 && i < 5) {
            imageViewArray[i].setImageResource(R.drawable.icon_others_smallhalfstar);
        }
    }

    /**
     * Shows the waiting indicator, builds the commit request from order id, score, comment text
     * and the labels string, and queues it; the outcome arrives in the listener.
     */
    private void reqCommitDriverComment(String labels,final boolean hasToast) {
        showWaiting();
        String comment = mCommentText.getText().toString();
        ApiJsonRequest request = RequestFactory.comment.createCommitDriverCommentRequest(
                mOrderId, mScore, comment, labels);
        
        // The listener is set before enqueueing so the response cannot arrive without a handler.
        request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {

            @Override
            public void onRequestSuccess(JSONObject response) {
                hideWaiting();
                // On success the refresh broadcast goes out, a toast confirms, and gotoMain closes
                // the screen; on error only the waiting indicator is hidden and the error shown.
                send();
                AppInfo.showToast(getActivity(), "提交成功");
                gotoMain();
            }

            @Override
            public void onRequestError(EDJError error) {
                hideWaiting();
                showEDJErro(error);
            }
        });

        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }

    /**
     * Shared click handler for the five big stars, mapping each to a score from 1 to 5; clicks
     * from other views fall through and change nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_star1:
                showStars((short) 1);
                break;
            case R.id.iv_star2:
                showStars((short) 2);
                break;
            case R.id.iv_star3:
                showStars((short) 3);
                break;
            case R.id.iv_star4:
                showStars((short) 4);
                break;
            case R.id.iv_star5:
                showStars((short) 5);
                break;
        }
    }

    private void gotoMain() {
        // Closing the screen returns to whatever activity lies beneath it.
        finish();
    }

    /**
     * 构建出 2列labelview，动态添加到ll_labels中
     */
    private void buildViews(List<CommentLabel[]> labels) {
        // 为了自适应大小 用RelativeLayout
        // 按照每2个label
        for (CommentLabel[] labelarr : labels) {
            // One RelativeLayout per row so the left chip can align to the left edge and the right
            // chip to the right edge of the full-width row.
            RelativeLayout ll = new RelativeLayout(this);

            ll.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            ll.setVerticalGravity(LinearLayout.VERTICAL);
            ll.setPadding(5 * 6, 10 * 1, 5 * 6, 10 * 1);
            // Only the last row can have a single label, when the total count is odd, e.g. five
            // labels give rows of 2, 2 and 1.
            if (labelarr.length == 2) {
                // 两个label的情况
                // 把labelView 放进container
                TextView leftView = buildLeftView();
                CommentLabel label = labelarr[0];
                leftView.setText(label.getName());
                // The label id is stored as the view tag; the chip's click handler reads it back
                // to toggle the id in labelset.
                leftView.setTag(label.getId());
                ll.addView(leftView);
                label = labelarr[1];
                TextView rightView = buildRightView();
                rightView.setText(label.getName());
                rightView.setTag(label.getId());
                ll.addView(rightView);

            } else {// 只有一个label的情况
                // 把labelView 放进container
                TextView leftView = buildLeftView();
                CommentLabel label = labelarr[0];
                leftView.setText(label.getName());
                leftView.setTag(label.getId());
                ll.addView(leftView);
            }
            // Rows are appended in list order, so labels appear top to bottom in pairs as received
            // from the intent.
            ll_labels.addView(ll);
        }
    }


    /**
     * 生成靠左偏的labelview
     */
    private TextView buildLeftView() {
        final TextView tv = new TextView(this);
        // Every chip gets the same pixel size read by applyDimens, so those fields must be set
        // before any chip is built.
        RelativeLayout.LayoutParams tv_lp = new RelativeLayout.LayoutParams(evaluate_btn_width, evaluate_btn_height);
        tv_lp.setMargins(5 * 10, 0, 0, 0);
        tv_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTextColor(getResources().getColor(R.color.c666));
        tv.setLayoutParams(tv_lp);
        tv.setBackgroundResource(R.drawable.btn_white);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggle: a selected chip goes back to white with grey text and its id leaves
                // labelset; otherwise it turns green with white text and its id is added.
                int tag = (Integer) tv.getTag();
                if (labelset.contains(tag)) {
                    ((TextView) v).setBackgroundResource(R.drawable.btn_white);
                    ((TextView) v).setTextColor(getResources().getColor(R.color.c666));
                    labelset.remove(tag);
                } else {
                    ((TextView) v).setBackgroundResource(R.drawable.btn_green);
                    ((TextView) v).setTextColor(getResources().getColor(R.color.white));
                    labelset.add(tag);
                }
            }
        });
        return tv;
    }

    /**
     * 生成靠右偏的labelview
     */

    private TextView buildRightView() {
        final TextView tv = new TextView(this);
        RelativeLayout.LayoutParams tv_lp = new RelativeLayout.LayoutParams(evaluate_btn_width, evaluate_btn_height);
        // Mirror of buildLeftView: the 50-pixel margin is on the right and the chip aligns to the
        // parent's right edge; the toggle logic is the same.
        tv_lp.setMargins(0, 0, 5 * 10, 0);
        tv_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tv.setLayoutParams(tv_lp);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTextColor(getResources().getColor(R.color.c666));
        tv.setBackgroundResource(R.drawable.btn_white);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle as the left chip, keyed by the label id held in the tag.
                int tag = (Integer) tv.getTag();
                if (labelset.contains(tag)) {
                    ((TextView) v).setBackgroundResource(R.drawable.btn_white);
                    ((TextView) v).setTextColor(getResources().getColor(R.color.c666));
                    labelset.remove(tag);
                } else {
                    ((TextView) v).setBackgroundResource(R.drawable.btn_green);
                    ((TextView) v).setTextColor(getResources().getColor(R.color.white));
                    labelset.add(tag);
                }
            }
        });
        return tv;
    }

    /**
     * 检查从上一页传过来的数据
     *
     */
    private void checkData() {
        // With no "labelsCache" extra, labels stays empty and buildViews adds no rows.
        ArrayList<CommentLabel> labelsCache = getIntent().getParcelableArrayListExtra("labelsCache");
        if (labelsCache != null) {
            labels.addAll(splitList(labelsCache, 2));
        }

    }

    /**
     * list切割成组
     */
    public List<CommentLabel[]> splitList(ArrayList<CommentLabel> list, int pageSize) {
        // Splits list into arrays of pageSize in order; the page count rounds up, e.g. 5 items
        // with pageSize 2 gives 3 pages.
        int listSize = list.size();
        int page;
        if (listSize % pageSize == 0) {
            page = (listSize / pageSize);
        } else {
            page = (listSize / pageSize + 1);
        }
        List<CommentLabel[]> newlist = new ArrayList<CommentLabel[]>();
        for (int i = 0; i < page; i++) {
            int fromIndex = i * pageSize;
            // The last page stops at the list end, so for 5 items the pages are [0,2), [2,4) and
            // [4,5), the last holding one element; an empty list gives no pages.
            int toIndex = fromIndex + pageSize > listSize ? listSize : fromIndex + pageSize;
            List<CommentLabel> subList = list.subList(fromIndex, toIndex);
            CommentLabel[] sublistarr = new CommentLabel[subList.size()];
            // Copying into arrays means later changes to the source list do not alter the rows
            // already built.
            sublistarr = subList.toArray(sublistarr);
            newlist.add(sublistarr);
        }
        return newlist;
    }

    /**
     * 从XML里把尺寸属性值取出来为全局变量使用。
     */
    private void applyDimens() {
        // getDimension gives pixels as a float; the cast drops the fraction, e.g. 120.75 becomes
        // 120.
        evaluate_btn_height = (int) getResources().getDimension(R.dimen.evaluate_btn_height);
        evaluate_btn_width = (int) getResources().getDimension(R.dimen.evaluate_btn_width);
    }
    void send(){
        // Broadcasts the refresh action with a receiver permission, so only receivers holding
        // AppConstant.BROADCAST_PERMISSION get it.
        EDJApp.getInstance().sendBroadcast(new Intent("reint_list_createorder_state"), AppConstant.BROADCAST_PERMISSION);
    }
}
