/*
 * Tests the help page in the menu, which works without logging in. Each of the five rows must
 * start WebViewActivity with its own title and page URL, and the built page must show that title
 * and load that URL. The service phone row asks in a SelectDialog first and dials only after
 * confirming.
 */
package com.valrelia.client.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.valrelia.client.app.AppTestSupport;
import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.MainFragmentActivity;
import com.valrelia.client.app.activity.WebViewActivity;
import com.valrelia.client.app.view.SelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * 帮助：每行打开对应的H5页面；客服电话确认后拨打
 */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Test
    public void rowsOpenTheirPagesAndServiceRowCalls() throws Exception {
        AppTestSupport.useStubServer();
        MainFragmentActivity main = AppTestSupport.openMenu(R.id.help);
        // Three parallel arrays matched by index: row id, expected title and page number in the
        // URL.
        int[] rows = {R.id.layout_common_question, R.id.use_introduce, R.id.cost_introduce, R.id.user_protocol,
                R.id.ride_protocol};
        String[] titles = {"常见问题", "使用说明", "计费说明", "用户协议", "搭乘协议"};
        String[] pages = {"11", "10", "3", "7", "8"};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], intent.getStringExtra("title"));
            assertEquals("http://www.carpool.example/h5/" + pages[i] + ".html", intent.getStringExtra("url"));
            // Builds the web page from the started Intent to check that it shows the passed title
            // and loads the passed URL.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(titles[i], page.getTextTitle().getText().toString());
            assertEquals(intent.getStringExtra("url"),
                    shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        }

        main.findViewById(R.id.call_service_phone).performClick();
        SelectDialog dialog = (SelectDialog) ShadowDialog.getLatestDialog();
        assertEquals("客服电话：4000000000", dialog.hintMessageText.getText().toString());
        // Confirming starts an ACTION_CALL intent with a tel: URI for the number shown in the
        // dialog.
        dialog.confirm.performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }
}
