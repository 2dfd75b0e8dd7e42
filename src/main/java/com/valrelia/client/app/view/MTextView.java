/*
 * Wraps TextView for dialog message text; setMText only passes the text on to setText.
 */
package com.valrelia.client.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 对话框的消息文字
 */
public class MTextView extends TextView {

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMText(CharSequence text) {
        setText(text);
    }
}
