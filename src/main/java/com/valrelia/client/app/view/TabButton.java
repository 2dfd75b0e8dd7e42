/*
 * A two-button switch whose left and right halves stand for the non-driver and driver identities
 * held by CustomerManager. Clicks ask CustomerManager to change identity, while notifyIdentyChange
 * reads the current identity and restyles the halves. The two must be paired for the display to
 * follow the state. notifyHistoryOrderSwitch reuses the same styling, driven by a position instead
 * of the identity.
 */
package com.valrelia.client.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valrelia.client.app.R;
import com.valrelia.client.app.manager.CustomerManager;

public class TabButton extends LinearLayout implements View.OnClickListener{
    private Button leftBtn;
    private Button rightBtn;

    public Button getLeftButton() {
        return leftBtn;
    }

    public Button getRightButton() {
        return rightBtn;
    }

    public TabButton(Context context) {
        this(context, null);
    }

    /**
     * Both constructors build the buttons in code, so the view needs no child layout whether it is
     * inflated from XML or created directly.
     */
    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        leftBtn = new Button(context);
        rightBtn =new Button(context);
        addView(leftBtn);
        addView(rightBtn);
        // The cast holds because addView gave each button LinearLayout parameters. Equal weights
        // of 1 split the spare width evenly between the two halves.
        LayoutParams lpl = (LayoutParams) leftBtn.getLayoutParams();
        lpl.weight = 1;
        leftBtn.setLayoutParams(lpl);

        LayoutParams lpr = (LayoutParams) rightBtn.getLayoutParams();
        lpr.weight = 1;
        rightBtn.setLayoutParams(lpr);
        rightBtn.setTextSize(15);
        rightBtn.setGravity(Gravity.CENTER);
        leftBtn.setTextSize(15);
        leftBtn.setGravity(Gravity.CENTER);
        notifyIdentyChange();
    }

    @Override
    public void onClick(View v) {
        // Only a click on the side that is not already selected toggles the identity, so tapping
        // the active half does nothing. The buttons are not restyled here.
        if(v == leftBtn) {
            if(CustomerManager.instance().isDriver()) {
                CustomerManager.instance().changeIdenty();
            }
        } else if(v == rightBtn) {
            if(!CustomerManager.instance().isDriver()) {
                CustomerManager.instance().changeIdenty();
            }
        }
        
    }

    public void notifyIdentyChange() {
    	// Also re-applies the labels and click listeners, so repeat calls only reassign the same
    	// values.
    	this.setVisibility(View.VISIBLE);
        leftBtn.setText(" 乘客   ");
        rightBtn.setText("   车主 ");
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        if(CustomerManager.instance().isDriver()) {
            leftBtn.setBackgroundResource(R.drawable.circleswitchleft_unselected);
            rightBtn.setBackgroundResource(R.drawable.circleswitchright_selected);
            rightBtn.setTextColor(Color.WHITE);
            leftBtn.setTextColor(Color.parseColor("#10a54f"));
        } else {
            leftBtn.setBackgroundResource(R.drawable.circleswitchleft_selected);
            rightBtn.setBackgroundResource(R.drawable.circleswitchright_uselected);
            leftBtn.setTextColor(Color.WHITE);
            rightBtn.setTextColor(Color.parseColor("#10a54f"));
        }
    }

	public void notifyHistoryOrderSwitch(int position) {
		 // Position 1 highlights the right half, and any other value, for example 0, highlights
		 // the left. Labels, listeners and the identity are left unchanged.
		 if(position == 1) {
	            leftBtn.setBackgroundResource(R.drawable.circleswitchleft_unselected);
	            rightBtn.setBackgroundResource(R.drawable.circleswitchright_selected);
	            rightBtn.setTextColor(Color.WHITE);
	            leftBtn.setTextColor(Color.parseColor("#10a54f"));
	        } else {
	            leftBtn.setBackgroundResource(R.drawable.circleswitchleft_selected);
	            rightBtn.setBackgroundResource(R.drawable.circleswitchright_uselected);
	            leftBtn.setTextColor(Color.WHITE);
	            rightBtn.setTextColor(Color.parseColor("#10a54f"));
	        }
	}

}
