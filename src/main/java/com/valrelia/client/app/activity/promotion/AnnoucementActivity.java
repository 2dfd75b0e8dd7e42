/*
 * Displays one message passed in the launching intent. onCreate shows the top bar, inflates the
 * layout and sets the screen title, then copies the message's title, creation time and content
 * into three text views.
 */
package com.valrelia.client.app.activity.promotion;

import android.os.Bundle;
import android.widget.TextView;

import com.valrelia.client.app.R;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.beans.message.Message;

public class AnnoucementActivity extends BaseActivity
{
    private TextView tx_title;
    private TextView tx_timestamp;
    private TextView tx_content;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        showTopBar();
        setView(R.layout.activity_annoucement);
        setTopTopic("消息内容");
        // If the intent has no "message" extra, this is null and the next line throws a
        // NullPointerException.
        Message message = (Message) getIntent().getSerializableExtra("message");
        // These fields are read here, so initView must have assigned them by this point.
        tx_title.setText(message.getTitle());
        tx_timestamp.setText(message.getCreatedTime());
        tx_content.setText(message.getContent());
    }

    @Override
    protected void initView()
    {
        super.initView();
        tx_title = (TextView) findViewById(R.id.tx_announcement_title);
        tx_timestamp = (TextView) findViewById(R.id.tx_announcement_timestamp);
        tx_content = (TextView) findViewById(R.id.tx_announcement_detail);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
