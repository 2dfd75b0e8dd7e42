/*
 * Reusable waiting dialog. The first show builds the dialog and keeps it; each later show only
 * updates its text and cancel setting; hide dismisses it if showing.
 */
package com.valrelia.client.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.valrelia.client.app.R;

/**
 * 等待对话框（转圈加提示文字）
 */
public class ProgressDialogUtil {

    private Context context;
    private Dialog dialog;
    private TextView tvMessage;

    public ProgressDialogUtil(Context context) {
        this.context = context;
    }

    public void show() {
        show(null);
    }

    public void show(String msg) {
        show(msg, true);
    }

    /**
     * @param cancelable 返回键能否关掉
     */
    public void show(String msg, boolean cancelable) {
        if (dialog == null) {
            // Dialog needs an activity context to show its window.
            dialog = new Dialog(context, R.style.loading_dialog);
            dialog.setContentView(R.layout.view_edj_progress_dialog);
            tvMessage = (TextView) dialog.findViewById(R.id.tv_loading_message);
        }
        // A null or empty message falls back to the default waiting string.
        tvMessage.setText(TextUtils.isEmpty(msg) ? context.getString(R.string.default_waiting) : msg);
        dialog.setCancelable(cancelable);
        // Calling show while already visible only changes the text, so repeated calls do not stack
        // dialogs.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hide() {
        // Does nothing before the first show or when already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
