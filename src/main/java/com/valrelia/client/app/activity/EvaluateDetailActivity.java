/*
 * Shows the rating details of one finished order. onCreate reads the intent extras first, because
 * the Order they carry is needed by everything after it. It then sets the layout, binds the views
 * and fills in the car, the driver and the overall star row from that order. Finally it asks the
 * server for this order's driver comment, and on success setText draws the rider's own star row,
 * the comment text and up to four label tags. The order extra must be present, since reInitText
 * and the request both read it with no null check.
 */
package com.valrelia.client.app.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrelia.client.app.CustomerAppProxy;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.beans.comment.CommentLabel;
import com.valrelia.client.app.beans.comment.DriverComment;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class EvaluateDetailActivity extends BaseActivity {

    private int evaluate_btn_height;
    private int evaluate_btn_width;

    /**
     * Intent keys. labelsCache_TAG holds a parcelable ArrayList of CommentLabel; order_TAG holds a
     * serializable Order inside the extras bundle.
     */
    public static final String labelsCache_TAG = "labelsCache";
    public static final String order_TAG = "order";
    private TextView driver_score;
    private TextView driver_name;
    private TextView tv_carName;
    private TextView tv_carNo;
    private ImageView car_img;
    private LinearLayout ll_labels;

    private ImageView mStar1;
    private ImageView mStar2;
    private ImageView mStar3;
    private ImageView mStar4;
    private ImageView mStar5;

    private ImageView icon_service1;
    private ImageView icon_service2;
    private ImageView icon_service3;
    private ImageView icon_service4;
    private ImageView icon_service5;

    /**
     * Filled by checkData via splitList with pairs, so each array has at most two labels.
     */
    private List<CommentLabel[]> labels = new ArrayList<>();

    /**
     * Stays null when the intent has no extras; reInitText and onCreate then fail on it.
     */
    private Order order;

    private TextView tv_comment_detail;
    private RelativeLayout rl_question;
    private RelativeLayout rl_sub_question1;
    private RelativeLayout rl_sub_question2;
    private TextView tv_question1;
    private TextView tv_question2;
    private TextView tv_question3;
    private TextView tv_question4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init and reInitText, because both the texts and the request need order
        // set.
        checkData();
        applyDimens();

        setView(R.layout.activity_comment_detail);
        getTextTitle().setText("评价详情");
        init();

        reInitText();
        reqGetDriverComment(order.getId());

    }

    private void checkData() {
        // When this extra is missing, labels just stays empty.
        ArrayList<CommentLabel> labelsCache = getIntent().getParcelableArrayListExtra(labelsCache_TAG);
        if (labelsCache != null) {
            labels.addAll(splitList(labelsCache, 2));
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            order = (Order) bundle.getSerializable(order_TAG);
        }
    }

    private void init() {
        driver_score = ((TextView) findViewById(R.id.driver_score));
        driver_name = ((TextView) findViewById(R.id.driver_name));

        tv_carName = ((TextView) findViewById(R.id.tv_carName));
        tv_carNo = ((TextView) findViewById(R.id.tv_carNo));
        car_img = ((ImageView) findViewById(R.id.car_img));

        mStar1 = (ImageView) findViewById(R.id.iv_star1);
        mStar2 = (ImageView) findViewById(R.id.iv_star2);
        mStar3 = (ImageView) findViewById(R.id.iv_star3);
        mStar4 = (ImageView) findViewById(R.id.iv_star4);
        mStar5 = (ImageView) findViewById(R.id.iv_star5);

        icon_service1 = (ImageView) findViewById(R.id.icon_service1);
        icon_service2 = (ImageView) findViewById(R.id.icon_service2);
        icon_service3 = (ImageView) findViewById(R.id.icon_service3);
        icon_service4 = (ImageView) findViewById(R.id.icon_service4);
        icon_service5 = (ImageView) findViewById(R.id.icon_service5);

        ll_labels = ((LinearLayout) findViewById(R.id.ll_labels));

        tv_comment_detail = (TextView) findViewById(R.id.tv_comment_detail);

        rl_question = (RelativeLayout) findViewById(R.id.rl_question);
        rl_sub_question1 = (RelativeLayout) findViewById(R.id.rl_sub_question1);
        rl_sub_question2 = (RelativeLayout) findViewById(R.id.rl_sub_question2);

        tv_question1 = (TextView) findViewById(R.id.tv_question1);
        tv_question2 = (TextView) findViewById(R.id.tv_question2);
        tv_question3 = (TextView) findViewById(R.id.tv_question3);
        tv_question4 = (TextView) findViewById(R.id.tv_question4);
    }

    /**
     * Cuts list into consecutive arrays of pageSize items, with a shorter last one. For example, 5
     * labels with pageSize 2 give page (5+1)/2 = 3, with ranges [0,2), [2,4) and [4,5). An empty
     * list gives an empty result, and pageSize must be positive or the division throws.
     */
    public List<CommentLabel[]> splitList(ArrayList<CommentLabel> list, int pageSize) {
        int listSize = list.size(); // list的大小
        // Integer ceiling division, so a partial last page still counts as a page.
        int page = (listSize + (pageSize - 1)) / pageSize; // 页数
        List<CommentLabel[]> listArray = new ArrayList< >(); // 创建list数组
        for (int i = 0; i < page; i++) { // 遍历
            List<CommentLabel> subList = null; // 数组子list
            int fromIndex = i * pageSize; // 定义截取开始位置
            int toIndex = fromIndex + pageSize; // 定义截取结束位置
            // Clamps the last page so subList never goes past the end.
            if (toIndex > listSize) {
                toIndex = listSize;
            }
            subList = list.subList(fromIndex, toIndex);
            CommentLabel[] labelsarr = new CommentLabel[subList.size()];
            listArray.add(subList.toArray(labelsarr));
        }
        return listArray;
    }

    /**
     * 将获取到的label标签在此处理生成视图
     */
    private void buildViews(String[] labels) {
        // An empty array hides both the question block and the label row.
        rl_question.setVisibility(labels != null && labels.length > 0 ? View.VISIBLE : View.GONE);
        ll_labels.setVisibility(labels != null && labels.length > 0 ? View.VISIBLE : View.GONE);
        int len = labels.length;
        // Only more than two labels need the second row. For example, "a,b,c" gives len 3, so the
        // row shows; one or two labels keep it hidden.
        rl_sub_question2.setVisibility(len > 2 ? View.VISIBLE : View.GONE);

        TextView[] tv_question = {tv_question1, tv_question2, tv_question3, tv_question4};
        // There are only four label views, so labels after the fourth are ignored.
        for (int i = 0; i < len && i < 4; i++) {
            tv_question[i].setText(labels[i]);
            tv_question[i].setBackgroundResource(R.drawable.btn_white);
        }
    }

    private void reInitText() {
        // Fields are concatenated as they are, so a null brand or model shows as the text "null".
        tv_carName.setText(order.getBrandName() + "-" + order.getModelName());
        tv_carNo.setText(order.getPlateNumber());
        driver_score.setText(Util.switchScore(order.getDriverStar()) + "分");
        driver_name.setText(order.getDriverName() == null ? "" : order.getDriverName());

        String avatar = order.getDriverAvatar();
        if (avatar != null) {
            // A server avatar is loaded through Util.showImageBitmap with the suffix appended.
            // Without one, the bundled default picture is passed through Util.convertHeadPicture
            // instead.
            Util.showImageBitmap(avatar + "_sbox", car_img, null);
        } else {
            car_img.setImageBitmap(Util.convertHeadPicture(BitmapFactory.decodeResource(getResources(), R.drawable.default_pic)));
        }

        Double star =order.getDriverStar();
        // 显示总体星级
        showTotalStar(Util.switchScore(star));
    }

    private void setText(DriverComment response) {
        Short star = response.getStar();
        // The Short rating is turned into a Double through its string form so that
        // Util.switchScore can take it.
        showMyselfStar(Util.switchScore(Double.valueOf("" + star)));
        String content = response.getContent();

        // A rating of 3 or more with an empty comment shows the default encouragement text. Lower
        // ratings with an empty comment show nothing.
        if (star >= 3) {
            tv_comment_detail.setText(TextUtils.isEmpty(content) ? "整体良好，继续努力！" : content);
        } else {

            tv_comment_detail.setText(TextUtils.isEmpty(content) ? "" : content);
        }

        String label = response.getLabel();

        // The server sends the labels as one comma-separated string; a blank string hides the
        // label row.
        if (TextUtils.isEmpty(label) || "".equals(label.trim())) {
            ll_labels.setVisibility(View.GONE);
        } else {
            ll_labels.setVisibility(View.VISIBLE);
            String[] labels = label.split(",");
            buildViews(labels);
        }

    }

    /**
     * Fills the small star row from the left. For example, 3.5 gives star_level 3, so stars 0 to 2
     * turn full, and the leftover 0.5 marks star 3 as half. Values of 5 or more stop at five full
     * stars. Stars after the last filled one keep their layout image.
     */
    private void showTotalStar(float star) {
        int star_level = (int) star;
        ImageView[] imageViewArray = {mStar1, mStar2, mStar3, mStar4, mStar5};

        int i = 0;
        for (; i < star_level; i++) {
            if (i >= 5) {
                break;
            }
            imageViewArray[i].setImageResource(R.drawable.icon_others_smallyellowstar);

        }

        // Any fractional part, however small, shows as a half star. The index check prevents
        // writing a sixth star.
        if (star - star_level > 0) {
            if (i >= 5) {
                return;
            }
            imageViewArray[i].setImageResource(R.drawable.icon_others_smallhalfstar);
        }
    }

    /**
     * Same fill as showTotalStar, but on the big star row. Each filled star is also made visible,
     * and the stars past the rating are hidden. For example, 3.5 shows stars 0 to 3 with the last
     * one half, and hides star 4.
     */
    private void showMyselfStar(float star) {
        int star_level = (int) star;
        ImageView[] imageViewArray = {icon_service1, icon_service2, icon_service3, icon_service4, icon_service5};

        int i = 0;
        for (; i < star_level; i++) {
            if (i >= 5) {
                break;
            }
            imageViewArray[i].setVisibility(View.VISIBLE);
            imageViewArray[i].setImageResource(R.drawable.icon_others_bigyellowstar);

        }

        if (star - star_level > 0) {
            if (i >= 5) {
                return;
            }
            imageViewArray[i].setVisibility(View.VISIBLE);
            imageViewArray[i].setImageResource(R.drawable.icon_others_smallhalfstar);
        }

        // 隐藏其余的星
        for (int j = (int) Math.ceil(star); j < 5; j++) {
            imageViewArray[j].setVisibility(View.GONE);

        }

    }

    private void reqGetDriverComment(Long orderId) {
        // The request is built by RequestFactory for this order id, and the network manager queues
        // it.
        ApiObjectRequest<DriverComment> request = RequestFactory.comment.createGetDriverCommentRequest(orderId);
        request.setListener(new ApiRequest.ApiRequestListener<DriverComment>() {
            @Override
            public void onRequestSuccess(DriverComment response) {
                setText(response);
            }

            @Override
            public void onRequestError(EDJError error) {
            }
        });

        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }

    private void applyDimens() {
        // Dimension pixels are truncated to int.
        evaluate_btn_height = (int) getResources().getDimension(R.dimen.evaluate_btn_height);
        evaluate_btn_width = (int) getResources().getDimension(R.dimen.evaluate_btn_width);
    }

}
