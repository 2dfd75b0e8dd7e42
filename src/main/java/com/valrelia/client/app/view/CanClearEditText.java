/*
 * Compound field that inflates an EditText with a clear button, shows the button only while the
 * field has focus and holds text, and forwards text-change events to an optional listener.
 * Construction reads unprefixed XML attributes first, then inflates the inner EditText and
 * configures it with them. Focus changes and every completed text change both run checkText, so
 * the button's visibility follows whichever happened last. Most public methods just delegate to
 * the inner EditText.
 */
package com.valrelia.client.app.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valrelia.client.app.R;

public class CanClearEditText extends RelativeLayout {
    private View viewClear;
    /**
     * Inner field from the inflated layout; most public methods act on it directly.
     */
    private EditText editText;
    private boolean focus = false;
    private String defaultText = "";
    private String hintText;
    private int inputType;
    private Boolean singleLine = true;
    private CanClearEditTextListener textListener;
    private Boolean isForbidSpace;

    /**
     * Rejects a whole inserted chunk if any character in it is a space character: pasting "a b"
     * inserts nothing, while "ab" passes unchanged because returning null keeps the source.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    public CanClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(context, attrs);
        this.initView();
    }

    public CanClearEditTextListener getTextListener() {
        return textListener;
    }

    public void setTextListener(CanClearEditTextListener textListener) {
        this.textListener = textListener;
    }

    public Boolean getIsForbidSpace() {
        return isForbidSpace;
    }

    public void setIsForbidSpace(Boolean isForbidSpace) {
        this.isForbidSpace = isForbidSpace;
        // Only true installs the filter, and it replaces the EditText's entire filter array.
        if (isForbidSpace) {
            editText.setFilters(new InputFilter[]{filter});
        }
    }

    private int textSize;

    /**
     * Attributes are read with a null namespace, so they are plain names such as text; a resource
     * reference is resolved first, otherwise the raw string is used.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        int resourceValueDefault = attrs.getAttributeResourceValue(null,
                "text", 0);
        if (resourceValueDefault != 0) {
            this.defaultText = context.getString(resourceValueDefault);
        } else {
            this.defaultText = attrs.getAttributeValue(null, "text");
        }

        int resourceHint = attrs.getAttributeResourceValue(null, "hint", 0);
        if (resourceHint != 0) {
            this.hintText = context.getString(resourceHint);
        } else {
            this.hintText = attrs.getAttributeValue(null, "hint");
        }

        this.singleLine = attrs
                .getAttributeBooleanValue(null, "singleLine", true);
        // Only the value number maps to a numeric input type; anything else, including a missing
        // attribute, gives plain text.
        String intputType = attrs.getAttributeValue(null, "inputType");
        inputType = this.getInputType(intputType);
    }

    private int getInputType(String inputType) {
        if ("number".equals(inputType)) {
            return InputType.TYPE_CLASS_NUMBER;
        } else {
            return InputType.TYPE_CLASS_TEXT;
        }
    }

    private void initView() {
        LayoutInflater.from(this.getContext()).inflate(
                R.layout.view_can_clear_edit_text, this);
        viewClear = this.findViewById(R.id.can_clear_edit_text_btn_clear);
        editText = (EditText) this.findViewById(R.id.can_clear_edit_text);
        if (!TextUtils.isEmpty(defaultText)) {
            editText.setText(defaultText);
        }
        if (!TextUtils.isEmpty(hintText)) {
            editText.setHint(hintText);
        }

        editText.setInputType(inputType);
        editText.setSingleLine(singleLine);

        // Focus is stored before checkText, which reads it to decide visibility.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focus = hasFocus;
                checkText();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (textListener != null) {
                    textListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (textListener != null) {
                    textListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textListener != null) {
                    textListener.afterTextChanged(s);
                }
                // Runs after the listener so visibility reflects the final text, including text
                // cleared by the button.
                checkText();
            }

        });

        viewClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing fires the watcher above, whose checkText then hides the button because
                // the field is empty.
                editText.setText("");
            }
        });
    }

    /**
     * The button shows only when the field is focused and non-empty; losing focus hides it
     * regardless of content.
     */
    private void checkText() {
        if (focus) {
            boolean empty = TextUtils.isEmpty(editText.getText().toString());
            viewClear.setVisibility(empty ? View.GONE : View.VISIBLE);
        } else {
            viewClear.setVisibility(View.GONE);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Setting text fires the internal watcher, so the clear button updates.
     */
    public void setText(String str) {
        editText.setText(str);
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Watchers added here run alongside the internal one, which initView registers first.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setHint(int resid) {
        editText.setHint(resid);
    }

    public void setHint(String strHint) {
        editText.setHint(strHint);
    }

    public void setSingleLine(boolean singleLine) {
        editText.setSingleLine(singleLine);
    }

    public void setInputType(int iType) {
        editText.setInputType(iType);
    }

    /**
     * Mirrors TextWatcher's three callbacks so callers can observe the inner field without
     * touching it.
     */
    public interface CanClearEditTextListener {
        void onTextChanged(CharSequence s, int start, int before, int count);

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void afterTextChanged(Editable s);
    }
}
