/*
 * A dialog that shows itself as soon as it is constructed. Its close button dismisses it, and a
 * confirm button stays hidden until setLeftClickListener supplies a handler.
 */
package com.valrelia.client.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelia.client.app.R;

public class ShuttleBusDialog extends Dialog implements View.OnClickListener{
	public TextView tx_head;
	public TextView address_company;
	public TextView address_home;
	public Button btn_right;
	public Button btn_left;
	public ImageView img;
	public TextView name;
	public TextView job;
	public TextView price;
	public TextView time;
	final Context context;

	public ShuttleBusDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
		show();
		setCancelable(true);
		// Content is set after show(); the view lookups below depend on this call having run
		// first.
		getWindow().setContentView(R.layout.dialog_shuttlebus);

		findViewById(R.id.btn_close).setOnClickListener(this);
		

	}



	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_close:
			this.dismiss();
			break;

		default:
			break;
		}
	}
	/**
	 * Reveals the confirm button and the line view beside it, then hands that button's clicks to
	 * the caller's listener; this class does not dismiss on that click.
	 */
	public void setLeftClickListener(View.OnClickListener listener) {
		findViewById(R.id.btn_confirmarrived).setVisibility(View.VISIBLE);
		findViewById(R.id.linel).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_confirmarrived).setOnClickListener(listener);
	}
}
