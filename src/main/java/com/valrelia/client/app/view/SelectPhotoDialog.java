/*
 * A bottom-anchored full-screen dialog offering three choices: album, camera or cancel. It reports
 * the chosen one to a SelectPhotoListener and then closes. The constructor shows the dialog
 * immediately and the listener is attached afterwards with setListener. Album and camera taps call
 * the listener without checking it, so it has to be set before the user taps them. Closing by
 * back, by an outside tap or by tapping the root layout reports nothing to the listener; only the
 * cancel button calls cancelSelect.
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

public class SelectPhotoDialog {
	public SelectPhotoListener listener;
	public void setListener(SelectPhotoListener listener) {
		this.listener = listener;
	}
	final Context context;
	public Dialog ad;
	Button button_selectalbum;
	Button button_takephoto;
	Button button_cancel;
	public SelectPhotoDialog(Context context) {
		this.context = context;
		ad = new Dialog(context,
				R.style.Dialog_Fullscreen);
		ad.setContentView(R.layout.activity_selectphoto_way);
		Window window = ad.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		ad.setOwnerActivity((Activity) context);
		ad.show();
		ad.setCancelable(true);
		ad.setCanceledOnTouchOutside(true);
		// Tapping the root layout closes the dialog without notifying the listener.
		window.findViewById(R.id.layout_dialog).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
		button_selectalbum = (Button) window.findViewById(R.id.btn_select_album);
		button_takephoto = (Button) window.findViewById(R.id.btn_select_takephoto);
		button_cancel = (Button) window.findViewById(R.id.btn_select_cancel);
		button_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.cancelSelect();
				}
				ad.dismiss();
			}
		});
		
		button_selectalbum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.selectFromAlbum();
				ad.dismiss();
			}
		});
		button_takephoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.selectTakePhoto();
				ad.dismiss();
			}
		});
	
	}
	/**
	 * Does nothing once the dialog is no longer showing, so repeated calls are harmless.
	 */
	public void dismiss() {
		if (ad != null && ad.isShowing())
			ad.dismiss();
	}
	public interface SelectPhotoListener{
		void selectFromAlbum();
		void selectTakePhoto();
		void cancelSelect();
	}
}
