/*
 * Draws a single station marker on a Baidu map and forwards taps on it to an
 * OnStationClickListener. updateOverlay adds the item, and the marker image comes from rendering a
 * styled TextView into a bitmap.
 */
package com.valrelia.client.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valrelia.client.app.R;
import com.valrelia.client.app.utils.Util;

public class StationOverLay extends ItemizedOverlay<OverlayItem> {
    private OnStationClickListener mListener;
    private Context mContext;

    public void setListener(OnStationClickListener listener) {
        mListener = listener;
    }

    public StationOverLay(Context context, MapView mapView) {
        // No default marker is given, so each item needs its own, which updateOverlay sets.
        super(null, mapView);
        mContext = context;
    }

    @Override
    public int size() {
        // Reports one item regardless of how many were added.
        return 1;
    }

    @Override
    protected boolean onTap(int i) {
        // The listener receives no index, and the tap is still passed on to the superclass.
        if(mListener != null) {
            mListener.onStationClick();
        }
        return super.onTap(i);
    }

    public void updateOverlay() {
        GeoPoint pt = new GeoPoint(40019236, 116473540);
        KKOverlayItem item = new KKOverlayItem(pt,  "", "", null);
        BitmapDrawable mark = new BitmapDrawable(createCustomerBitmap());
        item.setMarker(mark);
        if(item != null) {
            addItem(item);
        }
    }

    private Bitmap createCustomerBitmap() {
        // Padding of 20 horizontally and 10 vertically sets the gap between the label and the
        // pop_bg background in the bitmap.
        TextView tx = new TextView(mContext);
        tx.setBackgroundResource(R.drawable.pop_bg);
        tx.setPadding(20, 10, 20, 10);
        tx.setText("集美家亘体育馆站");
        return Util.convertViewToBitmap(tx);
    }

    public interface OnStationClickListener {
        public void onStationClick();
    }
}
