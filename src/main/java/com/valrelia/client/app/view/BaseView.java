/*
 * Base layout that owns a progress dialog created from its context and exposes show and hide
 * helpers for it.
 */
package com.valrelia.client.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valrelia.client.app.utils.ProgressDialogUtil;

public abstract class BaseView extends RelativeLayout {

	/**
	 * Kept so subclasses can reach the constructing context directly.
	 */
	protected Context context;
	private ProgressDialogUtil waitingDialog;
	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		waitingDialog = new ProgressDialogUtil(context);
	}
	
	public void showWaiting(String msg){
		if(waitingDialog != null){
			waitingDialog.show(msg);
		}
	}

	public void showWaiting(){
		if(waitingDialog != null){
			waitingDialog.show();
		}
	}

	public void showWaitingNotCancelable(String msg){
		if(waitingDialog != null){
			waitingDialog.show(msg, false);
		}
	}

	/**
	 * Protected, unlike the show methods, so only this view or its subclasses hide the dialog.
	 */
	protected void hideWaiting(){
		if(waitingDialog != null){
			waitingDialog.hide();
		}
	}
}
