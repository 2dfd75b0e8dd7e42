/*
 * Text field that shows a delete icon as its right compound drawable whenever it has text, and
 * clears itself when that icon is tapped. A text watcher refreshes the icon after every change,
 * and onTouchEvent checks where a release lands.
 */
package com.valrelia.client.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.valrelia.client.app.R;

/**
 * 有内容时右侧显示删除图标、点图标清空的输入框
 */
public class EditTextWithDel extends EditText {

    private Drawable imgDel;

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        imgDel = getResources().getDrawable(R.drawable.delete_icon_login);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setDrawable();
            }
        });
        // Covers text already set from the layout attributes before the watcher was attached.
        setDrawable();
    }

    private void setDrawable() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, length() > 0 ? imgDel : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release counts as an icon tap when it lands in the right padding area, which includes
        // the drawable. With width 300 and total right padding 48, any x beyond 252 clears. The
        // event still goes on to EditText afterwards.
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }

    public void setMaxlength(int maxLength) {
        // Replaces every existing input filter with a single length filter.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
    }
}
