/*
 * A dialog that shows a caller-supplied view above either a single button or a left/right button
 * pair, and reports which button was pressed through BtnOnClickListener. The constructor inflates
 * the layout and picks the button arrangement once. It also blocks cancelling by touching outside
 * and sizes the window to three quarters of the screen width. Each button click is mapped to a
 * BtnView value; if no listener is set, any button simply dismisses the dialog.
 */
package com.valrelia.client.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valrelia.client.app.R;
import com.valrelia.client.app.common.utils.DisplayUtils;

public class EmptyDialog extends Dialog implements View.OnClickListener {
    protected LinearLayout mMainLayout;
    private Button mLeftBtn, mRightBtn;
    private View mTwoBtnLayout;
    private Button mOneBtn;
    /**
     * When this is null, every button press dismisses the dialog; when set, the dialog stays open
     * unless the listener dismisses it.
     */
    private BtnOnClickListener mListener;

    public EmptyDialog(Context context, int btnNum) {
        super(context, R.style.dialog_style);

        setContentView(R.layout.empty_dialog_layout);

        mMainLayout = (LinearLayout) findViewById(R.id.win_dialog_main);
        mTwoBtnLayout = findViewById(R.id.win_dialog_two_btn);
        mLeftBtn = (Button) findViewById(R.id.win_dialog_left_btn);
        mLeftBtn.setOnClickListener(this);
        mRightBtn = (Button) findViewById(R.id.win_dialog_right_btn);
        mRightBtn.setOnClickListener(this);
        mOneBtn = (Button) findViewById(R.id.win_dialog_one_btn);
        mOneBtn.setOnClickListener(this);

        setBtnNum(btnNum);

        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width comes from the screen width, not the content; on a 1080 px wide screen the
        // window is 810 px wide.
        lp.width = (int) (DisplayUtils.getScreenWidth() * 0.75);
        getWindow().setAttributes(lp);
    }

    /**
     * Clears the container before inserting, so the dialog holds at most one custom view at a
     * time.
     */
    public void setView(View view) {
        mMainLayout.removeAllViews();
        mMainLayout.addView(view, 0);
    }

    public void removeView() {
        mMainLayout.removeAllViews();
    }

    private void setBtnNum(int num) {
        // Only the value 2 shows the pair; any other value, including 0 or 1, shows the single
        // button.
        switch (num) {
            case 2:
                mOneBtn.setVisibility(View.GONE);
                mTwoBtnLayout.setVisibility(View.VISIBLE);
                break;
            default:
                mOneBtn.setVisibility(View.VISIBLE);
                mTwoBtnLayout.setVisibility(View.GONE);
                break;
        }
    }

    public void setLeftBtnText(int resid) {
        mLeftBtn.setText(resid);
    }

    public void setLeftBtnText(String text) {
        mLeftBtn.setText(text);
    }

    public void setRightBtnText(String text) {
        mRightBtn.setText(text);
    }

    public void setRightBtnText(int resid) {
        mRightBtn.setText(resid);
    }

    public void setOneBtnText(int resid) {
        mOneBtn.setText(resid);
    }

    public void setOneBtnText(String text) {
        mOneBtn.setText(text);
    }

    public enum BtnView {
        ONE,
        LEFT,
        RIGHT
    }

    public interface BtnOnClickListener {
        void onClick(Dialog dialog, BtnView view);
    }

    public void setBtnOnClickListener(BtnOnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Stays null if the clicked view has none of the three button ids, and is then passed to
        // the listener as null.
        BtnView view = null;

        switch(v.getId()) {
            case R.id.win_dialog_left_btn:
                view = BtnView.LEFT;
                break;
            case R.id.win_dialog_right_btn:
                view = BtnView.RIGHT;
                break;
            case R.id.win_dialog_one_btn:
                view = BtnView.ONE;
                break;
        }

        if (mListener != null) {
            mListener.onClick(this, view);
        } else {
            dismiss();
        }
    }
}
