/*
 * Shows a full-screen dialog anchored to the bottom of the window, with two buttons that report
 * the choice through SelectPincheListener and then close it. The dialog is built and shown inside
 * the constructor, so creating the object is what displays it. The listener may be set afterwards,
 * because each click reads the field at that moment.
 */
package com.valrelia.client.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.valrelia.client.app.R;

public class SelectPincheDialog {
	public SelectPincheListener listener;
	public void setListener(SelectPincheListener listener) {
		this.listener = listener;
	}
	final Context context;
	public Dialog ad;
	Button btn_offwork_pin;
	Button btn_gowork_pin;
	public SelectPincheDialog(Context context) {
		this.context = context;
		ad = new Dialog(context,
				R.style.Dialog_Fullscreen);
		ad.setContentView(R.layout.layout_selectpinche_dialog);
		Window window = ad.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		ad.setOwnerActivity((Activity) context);
		ad.show();
		ad.setCancelable(true);
		ad.setCanceledOnTouchOutside(true);
		// Tapping the outer layout closes the dialog without notifying the listener.
		window.findViewById(R.id.layout_dialog).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
		
		btn_offwork_pin = (Button) window.findViewById(R.id.btn_offwork_pin);
		btn_gowork_pin = (Button) window.findViewById(R.id.btn_gowork_pin);
		btn_offwork_pin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a listener the button still closes the dialog.
				if(listener!=null){
					listener.selectOffworkPin();
				}
				ad.dismiss();
			}
		});
		btn_gowork_pin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.selectGoworkPin();
				}
				ad.dismiss();
			}
		});
		
	
	}
	public void dismiss() {
		if (ad != null && ad.isShowing())
			ad.dismiss();
	}
	public interface SelectPincheListener{
		void selectOffworkPin();
		void selectGoworkPin();
	}
}
