package com.valrelia.client.app.activity.promotion;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrelia.client.app.R;
import com.valrelia.client.app.beans.message.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 公告页：显示交给它的消息
 */
@RunWith(RobolectricTestRunner.class)
public class AnnoucementActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMessageHandedToIt() {
        Message message = new Gson().fromJson("{\"id\":2,\"title\":\"服务公告\",\"content\":\"端午节期间线路照常运营\","
                + "\"createdTime\":\"2015-06-10 18:00:00\",\"type\":5,\"status\":1,\"popup\":0}", Message.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnoucementActivity.class);
        intent.putExtra("message", message);
        Activity activity = Robolectric.buildActivity(AnnoucementActivity.class, intent).setup().get();

        assertEquals("服务公告", text(activity, R.id.tx_announcement_title));
        assertEquals("2015-06-10 18:00:00", text(activity, R.id.tx_announcement_timestamp));
        assertEquals("端午节期间线路照常运营", text(activity, R.id.tx_announcement_detail));
    }
}
