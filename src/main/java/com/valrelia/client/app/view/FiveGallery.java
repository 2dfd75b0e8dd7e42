/*
 * Shows a Gallery that fills the layout, with a row of square indicator dots laid over it at the
 * bottom centre. setAdapter installs the adapter and rebuilds the dots, one per item. The
 * selection listener colours the dot at the selected position blue and all the others red. Item
 * clicks are passed straight through to the gallery.
 */
package com.valrelia.client.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class FiveGallery extends RelativeLayout {

	private Gallery gallery;
	private LinearLayout linearLayout;
	public FiveGallery(Context context) {
		this(context, null);
	}

	public FiveGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FiveGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){ 
		gallery = new Gallery(context);
		addView(gallery);
		// addView without params gives the child RelativeLayout's default LayoutParams, so this
		// cast holds; the params are then resized to fill the parent.
		LayoutParams lpg= (LayoutParams) gallery.getLayoutParams();
		lpg.width = LayoutParams.MATCH_PARENT;
		lpg.height = LayoutParams.MATCH_PARENT;
		gallery.setLayoutParams(lpg);
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(linearLayout);
		LayoutParams lpl= (LayoutParams) linearLayout.getLayoutParams();
		lpl.width = LayoutParams.WRAP_CONTENT;
		lpl.height = LayoutParams.WRAP_CONTENT;
		lpl.addRule(ALIGN_PARENT_BOTTOM, LayoutParams.MATCH_PARENT);
		lpl.addRule(CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
		// Raw pixels, not dp, so the gap above the bottom edge looks smaller on denser screens.
		lpl.bottomMargin = 30;
		linearLayout.setLayoutParams(lpl);
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	// Dot index i stands for adapter position i, which relies on setGalleryPoints
            	// having made one dot per item.
            	for(int i=0; i<linearLayout.getChildCount(); i++){
            		if(i == position){
            			linearLayout.getChildAt(i).setBackgroundColor(Color.BLUE);
            		}else 
            			linearLayout.getChildAt(i).setBackgroundColor(Color.RED);
					
				}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }
	
	 public void setAdapter(BaseAdapter adapter){
		 gallery.setAdapter(adapter);
		 setGalleryPoints();
	 }
	 
	 /**
	  * Reads the gallery's adapter, so it needs setAdapter to have been called first. If the
	  * adapter's item count changes later, call this again so the dots match the items.
	  */
	 public void setGalleryPoints(){
		 linearLayout.removeAllViews();
		 if(gallery!=null){
			 for(int i=0; i< gallery.getAdapter().getCount(); i++){
				 View view = new  View(getContext());
				 view.setBackgroundColor(Color.RED);
				 linearLayout.addView(view);
				 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
				 // Each dot is 20 by 20 px with a 20 px gap to its right; all dots start red until
				 // a selection recolours them.
				 lp.width = 20;
				 lp.height = 20;
				 lp.rightMargin = 20;
				 view.setLayoutParams(lp);
			 }
		 }
	 }
	 
	 public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
	    	gallery.setOnItemClickListener(onItemClickListener);
	 }
}
