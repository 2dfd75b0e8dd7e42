package com.valrelia.client.app.view.niftydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelia.client.app.R;

/**
 * 弹窗：标题栏（标题、关闭图标）、分隔线、消息或自定义内容
 */
public class NiftyDialogBuilder extends Dialog {

    private TextView mTitle;
    private ImageView mIcon;
    private View mDivider;
    private TextView mMessage;
    private FrameLayout mCustomView;

    /**
     * Each call builds a new dialog; nothing is cached or shared.
     */
    public static NiftyDialogBuilder getInstance(Context context) {
        return new NiftyDialogBuilder(context);
    }

    public NiftyDialogBuilder(Context context) {
        // The dialog's window look comes from the dialog_untran style.
        super(context, R.style.dialog_untran);
        setContentView(R.layout.nifty_dialog_layout);
        mTitle = (TextView) findViewById(R.id.alertTitle);
        mIcon = (ImageView) findViewById(R.id.icon);
        mDivider = findViewById(R.id.titleDivider);
        mMessage = (TextView) findViewById(R.id.message);
        mCustomView = (FrameLayout) findViewById(R.id.customPanel);
    }

    /**
     * Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws
     * IllegalArgumentException on a string it cannot read.
     */
    public NiftyDialogBuilder withTitleColor(String colorString) {
        mTitle.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public NiftyDialogBuilder withDividerColor(String colorString) {
        mDivider.setBackgroundColor(Color.parseColor(colorString));
        return this;
    }

    public NiftyDialogBuilder withMessage(CharSequence msg) {
        mMessage.setText(msg);
        mMessage.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder withMessageColor(String colorString) {
        mMessage.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public NiftyDialogBuilder withIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        return this;
    }

    /** 本弹窗没有按钮，按钮文字不显示 */
    public NiftyDialogBuilder withButton1Text(CharSequence text) {
        return this;
    }

    /** 本弹窗没有按钮，按钮文字不显示 */
    public NiftyDialogBuilder withButton2Text(CharSequence text) {
        return this;
    }

    /**
     * 自定义内容代替消息文字显示
     */
    public NiftyDialogBuilder setCustomView(View view, Context context) {
        // A view may have only one parent, and addView throws IllegalStateException otherwise.
        // Detaching it first lets a view taken from another layout be reused here.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Replaces any earlier custom content instead of stacking it.
        mCustomView.removeAllViews();
        mCustomView.addView(view);
        mMessage.setVisibility(View.GONE);
        return this;
    }

    /**
     * Wraps setCanceledOnTouchOutside so it can sit in a chain.
     */
    public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /** 点标题栏图标（关闭）时的处理 */
    public NiftyDialogBuilder setCloseIconClick(View.OnClickListener listener) {
        // Nothing here dismisses the dialog on a click, so the listener must call dismiss itself.
        mIcon.setOnClickListener(listener);
        return this;
    }
}
