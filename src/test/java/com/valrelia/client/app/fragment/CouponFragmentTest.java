/*
 * Tests the coupon list in the main menu: the empty page, binding a code, paging and load failure.
 * open logs in and opens the coupon item, keeping the activity and its ListView in fields.
 * waitForRows then polls until the data rows, excluding the header and footer, match a count and
 * the list or empty page shows to match. openWithCoupons binds codes on the server before opening,
 * so the first page loads with data already there.
 */
package com.valrelia.client.app.fragment;

import static com.valrelia.client.app.AppTestSupport.call;
import static com.valrelia.client.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.manager.CustomerManager;
import com.valrelia.client.app.view.SelectDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的优惠券：列表、空页面、分页、绑定优惠码
 */
@RunWith(RobolectricTestRunner.class)
public class CouponFragmentTest {

    /**
     * Set by open and read by waitForRows and the tests.
     */
    private MainFragmentActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStubServer();
    }

    private void open(String phone) throws Exception {
        AppTestSupport.login(phone);
        main = AppTestSupport.openMenu(R.id.coupon);
        list = (ListView) main.findViewById(R.id.list_coupon);
    }

    /** 等到列表有 count 项（不含下拉头和加载更多），没有时显示空页面 */
    private void waitForRows(final int count) throws Exception {
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                // The adapter count includes the pull header and the load-more footer. With ten
                // coupons, one header and one footer, the count is 12 - 1 - 1 = 10.
                int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
                // Exactly one of the list and the empty page must be visible: the list when there
                // are rows, the empty page when there are none.
                return rows == count && list.getVisibility() == (count > 0 ? View.VISIBLE : View.GONE)
                        && main.findViewById(R.id.ll_mycoupon_empty_bg).getVisibility() == (count > 0 ? View.GONE
                        : View.VISIBLE);
            }
        });
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bindingCodeShowsTheCoupon() throws Exception {
        open("13900015001");
        waitForRows(0);

        ((TextView) main.findViewById(R.id.et_bind_coupon_code)).setText("KK0005");
        main.findViewById(R.id.btn_add_coupon).performClick();

        waitForRows(1);
        // Position 0 is the header, so the first coupon row is at position 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("5", text(row, R.id.tv_coupon_money));
        assertEquals("代金券", text(row, R.id.coupon_title));
        assertEquals("有效期截至:2030-12-31", text(row, R.id.tv_coupon_endtime));
        assertEquals("新用户礼包", text(row, R.id.tv_coupon_promotionname));
    }

    @Test
    public void emptyCodeIsRefusedByTheAppUnknownByTheServer() throws Exception {
        open("13900015002");
        waitForRows(0);
        main.findViewById(R.id.btn_add_coupon).performClick();
        // An empty code is refused by a dialog that appears at once, with no server call.
        SelectDialog dialog = (SelectDialog) ShadowDialog.getLatestDialog();
        assertEquals("请输入优惠券号码", dialog.hintMessageText.getText().toString());

        ((TextView) main.findViewById(R.id.et_bind_coupon_code)).setText("NOSUCHCODE");
        main.findViewById(R.id.btn_add_coupon).performClick();
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                return "优惠码不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Binds the first count of eleven codes on the server, then opens the coupons */
    private void openWithCoupons(String phone, int count) throws Exception {
        AppTestSupport.login(phone);
        String token = CustomerManager.instance().getToken();
        String[] codes = {"KK0005", "KK0010", "KKFREE", "KKP001", "KKP002", "KKP003", "KKP004", "KKP005", "KKP006",
                "KKP007", "KKP008"};
        // The loop indexes codes[i], so count can be at most 11.
        for (int i = 0; i < count; i++) {
            call("promotion/bindCoupon?couponCode=" + codes[i] + "&token=" + token);
        }
        // open logs in again with the same phone and then opens the coupon menu, which loads what
        // was just bound.
        open(phone);
    }

    @Test
    public void pagesOfTenLoadMoreFromTheFooter() throws Exception {
        openWithCoupons("13900015003", 11);
        // Pages hold ten coupons, so with eleven bound the first page shows ten rows plus the
        // load-more footer.
        waitForRows(10);
        assertEquals(1, list.getFooterViewsCount());
        assertEquals("通乘券", text(list.getAdapter().getView(3, null, list), R.id.coupon_title));

        // After ten rows the footer sits at position 11; clicking it loads the next page, and once
        // the last page is in, the footer is removed.
        list.getAdapter().getView(11, null, list).performClick();
        waitForRows(11);
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void emptyLastPageOrFailedLoadKeepsTheList() throws Exception {
        openWithCoupons("13900015004", 10);
        waitForRows(10);
        list.getAdapter().getView(11, null, list).performClick(); // 第二页为空
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                return list.getFooterViewsCount() == 0;
            }
        });
        // An empty second page removes the footer but leaves the ten loaded rows in place.
        waitForRows(10);

        openWithCoupons("13900015005", 10);
        waitForRows(10);
        final View footer = list.getAdapter().getView(11, null, list);
        // With the server stopped, loading the next page fails; the footer must go back to its
        // idle text with the progress bar hidden.
        AppTestSupport.stopStubServer();
        footer.performClick();
        waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean met() {
                return "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.GONE, footer.findViewById(R.id.refresh_list_footer_progressbar).getVisibility());
        assertEquals(main.getString(R.string.app_list_footer_more), text(footer, R.id.refresh_list_footer_text));
        // Restores the server for the tests that follow.
        AppTestSupport.useStubServer();
    }
}
