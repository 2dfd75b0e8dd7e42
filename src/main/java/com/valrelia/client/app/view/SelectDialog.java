/*
 * A general-purpose modal dialog built from one layout. The constructor shows it at once, inflates
 * call_dialog and binds its views into fields. Callers then use the show* methods to reveal or
 * hide a title/message block, a hint block, a price input and a content input, ending with either
 * a two-button row or a single button. Text and listeners are filled in through setTitle,
 * setMessage, setPositiveButton and setNegativeButton, and entered values are read back with
 * getOrderPrice, getPrice or getInputContent. The two-argument constructor also sizes the message
 * scroll area from a line count.
 */
package com.valrelia.client.app.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrelia.client.app.R;

public class SelectDialog extends Dialog{

    public TextView cancel, confirm, titleText;
    public MTextView messageText;
    EditText inputView;
    public EditText inputContentEdit;
    public LinearLayout buttonLayout;
    LinearLayout inputLayout, titleWithMessageLayout, inputContentLayout, phoneLayout;
    public LinearLayout hintLayout;
    public TextView hintMessageText;
    public TextView inputTitleText;
    public FrameLayout customLayout;
    TextView cancelOrderText;
    TextView telephoneText;
    TextView btn_dialog_only;
    final Context context;
    View middle_line;
    private ScrollView mtv_cv;
    /**
     * Number of message lines that compute() sizes the scroll area for; only the two-argument
     * constructor changes it from 1.
     */
    int size=1;

    /**
     * The dialog is already visible when construction returns, so all configuration happens on a
     * showing dialog. Back still cancels it (setCancelable(true)), while setCancelNotClicked stops
     * taps outside from closing it. Each cast assumes call_dialog holds a view of that type under
     * that id.
     */
    public SelectDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        show();
        setCancelable(true);
        Window window = getWindow();
        window.setContentView(R.layout.call_dialog);
        buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
        cancel = (TextView) window.findViewById(R.id.btn_cancel);
        confirm = (TextView) window.findViewById(R.id.btn_confirm);
        inputView = (EditText) window.findViewById(R.id.et_name);
        inputLayout = (LinearLayout) window.findViewById(R.id.ll_input_price);
        titleWithMessageLayout = (LinearLayout) window.findViewById(R.id.ll_title_with_message);
        customLayout = (FrameLayout) window.findViewById(R.id.fl_custom_content);
        titleText = (TextView) window.findViewById(R.id.tv_title);
        messageText = (MTextView) window.findViewById(R.id.tv_message);
        hintMessageText = (TextView) window.findViewById(R.id.tv_hint_message);
        inputContentLayout = (LinearLayout) window.findViewById(R.id.ll_input);
        inputTitleText = (TextView) window.findViewById(R.id.tv_input_title);
        inputContentEdit = (EditText) window.findViewById(R.id.et_input_content);
        hintLayout = (LinearLayout) window.findViewById(R.id.ll_hint_layout);
        btn_dialog_only = (TextView) window.findViewById(R.id.btn_dialog_only);
        middle_line = window.findViewById(R.id.middle_line);
        mtv_cv= (ScrollView) window.findViewById(R.id.mtv_cv);
        setCancelNotClicked();
    }

    /**
     * this(context) runs first so messageText and mtv_cv are bound before compute() reads them.
     */
    public SelectDialog(Context context, int size) {
        this(context);
        this.size=size;
        compute();
    }

    @Override
    public void setTitle(int titleId) {
        titleText.setText(titleId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setMessage(int msgId) {
        // The message view is an MTextView, so text goes through setMText rather than setText.
        messageText.setMText(context.getString(msgId));
    }

    public void setMessage(CharSequence message) {
        messageText.setMText(message);
    }

    /**
     * Trims the price input before parsing, so " 12.5 " yields 12.5f. Blank or non-numeric text
     * makes Float.valueOf throw NumberFormatException.
     */
    public float getOrderPrice() {
        String price = inputView.getText().toString().trim();
        return Float.valueOf(price);
    }
    /**
     * Same input as getOrderPrice, but Integer.valueOf accepts whole numbers only: "12" gives 12,
     * while "12.5" throws NumberFormatException.
     */
    public int getPrice() {
    	return Integer.valueOf(inputView.getText().toString().trim());
    }
    public void hidePrice() {
    	inputView.setVisibility(View.GONE);
    }

    public TextView getCancel() {
        return cancel;
    }

    public TextView getConfirm() {
        return confirm;
    }

    public View getTitleWithMessageLayout() {
        return titleWithMessageLayout;
    }

    public void setPositiveButton(String name, android.view.View.OnClickListener listener) {
        confirm.setText(name);
        confirm.setOnClickListener(listener);
    }

    public void setNegativeButton(String name,
                                  android.view.View.OnClickListener listener) {
        cancel.setText(name);
        cancel.setOnClickListener(listener);
    }
    public void setCancelOrderButton(String name,
    		android.view.View.OnClickListener listener) {
    	cancelOrderText.setText(name);
    	cancelOrderText.setOnClickListener(listener);
    }
    public void setConfirmEnable(Boolean flag) {
    	confirm.setEnabled(flag);
    	confirm.setTextColor(context.getResources().getColor(R.color.transparent));
    }
    /**
     * Registers the shared mTextWatcher on the price input. Each call adds it again, so call this
     * once per dialog.
     */
    public void addWatchListener() {
    	inputView.addTextChangedListener(mTextWatcher);
    }
    /**
     * onTextChanged stores the latest text in temp before afterTextChanged runs for the same edit.
     * afterTextChanged then enables confirm for any non-empty text, such as "5", and disables it
     * for "".
     */
    TextWatcher mTextWatcher=new TextWatcher() {

		private CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() > 0) {
				confirm.setEnabled(true);
				confirm.setTextColor(context.getResources().getColor(R.color.transparent));
			} else {
				confirm.setEnabled(false);
				confirm.setTextColor(context.getResources().getColor(R.color.transparent));
			}
		}
	};

    /**
     * Reveals the price input; the string becomes its hint, which is shown while the field is
     * empty.
     */
    public void showInputMessage(String value) {
        inputLayout.setVisibility(View.VISIBLE);
        inputView.setHint(value);
    }

    public void showTitleWithMessage(String title, CharSequence message) {
        titleWithMessageLayout.setVisibility(View.VISIBLE);
        titleText.setText(title);
        messageText.setMText(message);
    }

    /**
     * Swaps the title/message block and the content input for the hint block. The button row is
     * left as it was.
     */
    public void showHintMessage(CharSequence message) {
        inputContentLayout.setVisibility(View.GONE);
        hintLayout.setVisibility(View.VISIBLE);
        hintMessageText.setVisibility(View.VISIBLE);
        titleWithMessageLayout.setVisibility(View.GONE);
        hintMessageText.setText(message);
    }
    public void showInputEvaluate(String message) {
        inputContentLayout.setVisibility(View.VISIBLE);
        inputTitleText.setText(message);
    }

    /**
     * Hides the button row and price input and shows the single button, which only dismisses the
     * dialog.
     */
    public void showOnlyOneHintMessage(String message) {
        titleWithMessageLayout.setVisibility(View.GONE);
        hintLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
        hintMessageText.setText(message);
        btn_dialog_only.setVisibility(View.VISIBLE);
        btn_dialog_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * A null listener falls back to the dismiss-only version. Otherwise the given listener
     * replaces dismissal, so it has to close the dialog itself if that is wanted.
     */
    public void showOnlyOneHintMessage(String message, View.OnClickListener clickListener) {
        if(clickListener == null) {
            showOnlyOneHintMessage(message);
        } else {
            titleWithMessageLayout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
            hintMessageText.setText(message);
            btn_dialog_only.setVisibility(View.VISIBLE);
            btn_dialog_only.setOnClickListener(clickListener);
        }
    }

    public void showTwoMessageWithOneButton(String title, String message) {
        titleWithMessageLayout.setVisibility(View.VISIBLE);
        titleText.setText(title);
        messageText.setMText(message);
        buttonLayout.setVisibility(View.GONE);
        btn_dialog_only.setVisibility(View.VISIBLE);
        btn_dialog_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Same layout as the two-argument version. A null listener also gets the default dismiss-only
     * click.
     */
    public void showTwoMessageWithOneButton(String title, String message, View.OnClickListener clickListener) {
        titleWithMessageLayout.setVisibility(View.VISIBLE);
        titleText.setText(title);
        messageText.setMText(message);
        buttonLayout.setVisibility(View.GONE);
        btn_dialog_only.setVisibility(View.VISIBLE);
        if(clickListener != null) {
            btn_dialog_only.setOnClickListener(clickListener);
        } else {
            btn_dialog_only.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Returns the trimmed text of the content input, so "  ok " becomes "ok" and a field holding
     * only spaces gives "".
     */
    public String getInputContent() {
        return inputContentEdit.getText().toString().trim();
    }
    public void setCancelNotClicked(){
        setCanceledOnTouchOutside(false);
    }
     public View getMiddleLineView(){
         return middle_line;
     }

    // Sizes the message scroll area to the line count, capped at version_h_max.
    private void compute() {
        float fontHeight = messageText.getTextSize();
        // A fixed 180 pixels is added on top of the text height.
        int off_h=180;

        // The font size is truncated before multiplying, so with size 3 and a text size of 42.5px
        // the text height is 3 * 42 = 126.
        int tv_h=size*(int) fontHeight;
        int max_h=(int) context.getResources().getDimension(R.dimen.version_h_max);
        // The result is the smaller of text height + 180 and the cap. For example, 126 + 180 =
        // 306, which becomes 250 if version_h_max resolves to 250px.
        int params_h=tv_h+off_h>max_h?max_h:tv_h+off_h;
        // This cast requires the scroll view's parent to be a LinearLayout. The width is forced to
        // fill the parent whatever the layout declared.
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) mtv_cv.getLayoutParams();
        params.height=params_h;
        params.width= LinearLayout.LayoutParams.MATCH_PARENT;
        mtv_cv.setLayoutParams(params);
        mtv_cv.invalidate();
    }
}
