/*
 * Extends the Baidu map OverlayItem with an arbitrary tag object and a customer-pop flag, so each
 * marker carries its own data alongside position, title and snippet.
 */
package com.valrelia.client.app.view;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class KKOverlayItem extends OverlayItem {

    private Object tag;
    /**
     * Boxed but defaults to false, and only the five-argument constructor changes it.
     */
    private Boolean isCustomerPop = false;

    public KKOverlayItem(GeoPoint point, String title, String snippet, Object tag) {
        super(point, title, snippet);
        this.tag = tag;
    }

    public KKOverlayItem(GeoPoint point, String title, String snippet, Object tag, boolean isCustomerPop) {
        super(point, title, snippet);
        this.tag = tag;
        this.isCustomerPop = isCustomerPop;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return this.tag;
    }

    public boolean getIsCustomerPop() {
        return isCustomerPop;
    }
}
