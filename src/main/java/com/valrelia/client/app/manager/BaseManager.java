/*
 * Base for helpers bound to a Context. It passes waiting-indicator calls to the context when that
 * context is a BaseActivity. It builds SelectDialog prompts whose buttons dismiss the dialog and
 * then call an IOnClickListener. It also keeps a lock-guarded list of DataChangedListener objects.
 * CreateOrderHelper creates a short-lived instance around an activity just to show such a prompt.
 */
package com.valrelia.client.app.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.activity.base.BaseActivity;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;

public class BaseManager {

    /**
     * Declared volatile so that writes to it, including the null set in finalize, are visible
     * across threads.
     */
    volatile Context context;
    private List<DataChangedListener> listeners = new ArrayList<DataChangedListener>();

    public BaseManager(Context context) {
        this.context = context;
    }

    /**
     * 显示等待对话框
     */
    public void showWaiting() {
        // For any other Context, such as an Application, this does nothing.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showWaiting();
        }
    }

    /**
     * 隐藏等待对话框
     */
    public void hideWaiting() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideWaiting();
        }
    }

    /**
     * 显示自定义对话框
     * @return 是否显示成功
     */
    public boolean showDialog(String title,String msg, String leftBtnText, String rightBtnText, final IOnClickListener listener, int color) {
        // The middle line is recolored only for a positive color; 0, which the five-argument
        // overload passes, keeps the default. Every dialog is added to EDJApp's dialogs list
        // before any text is set on it.
        final SelectDialog dialog = new SelectDialog(context);
        if(color>0){
            dialog.getMiddleLineView().setBackgroundColor(color);
        }
        EDJApp.getInstance().dialogs.add(dialog);

        // When title and message are both non-empty, both are shown; otherwise whichever one is
        // non-empty is shown as a hint, with title checked first. When both are empty no show call
        // is made here, so the returned isShowing value depends only on SelectDialog.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg)) {
            dialog.showTitleWithMessage(title,msg);
        } else if (!TextUtils.isEmpty(title)){
            dialog.showHintMessage(title);
        }else if(!TextUtils.isEmpty(msg)){
            dialog.showHintMessage(msg);
        }


        // A button is added only when its text is non-empty. Each button dismisses the dialog
        // before calling the listener, and with a null listener it only dismisses.
        if (!TextUtils.isEmpty(leftBtnText)) {
            dialog.setNegativeButton(leftBtnText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onLeftClick();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(rightBtnText)) {
            dialog.setPositiveButton(rightBtnText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onRightClick();
                    }
                }
            });
        }

        // Callers use this flag to branch; CreateOrderHelper.reCreateOrderSelector, for example,
        // sets its ModleTAG from it.
        return dialog.isShowing();
    }

    /**
     * 显示自定义对话框
     * @return 是否显示成功
     */
    public boolean showDialogColor(String title,String msg, String leftBtnText, String rightBtnText, final IOnClickListener listener,int color) {
        return showDialog(title,msg,leftBtnText,rightBtnText,listener,color);
    }


    /**
     * 显示自定义对话框
     * @return 是否显示成功
     */
    public boolean showDialog(String title,String msg, String leftBtnText, String rightBtnText, final IOnClickListener listener) {

        return showDialog(title,msg,leftBtnText,rightBtnText,listener,0);
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        context = null;
    }

    public void registerDataChangedListener(DataChangedListener listener) {
        // Register and unregister both lock on the list itself, so calls from different threads
        // cannot corrupt it. Adding the same listener twice keeps two entries, and each remove
        // takes out one.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void unRegisterDataChangedListener(DataChangedListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static interface DataChangedListener {
        void hasData(Order order);

        void noData();
    }

    public static interface IOnClickListener {
        void onRightClick();

        void onLeftClick();
    }
}
