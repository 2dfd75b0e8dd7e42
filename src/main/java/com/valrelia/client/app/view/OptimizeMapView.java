/*
 * Map view whose refresh does nothing while isAllowRefresh is false. Callers turn it off when the
 * page is hidden and back on when shown. Re-enabling does not replay refreshes that were skipped.
 */
package com.valrelia.client.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.map.MapView;

/**
 * 地图控件：页面不可见时不刷新地图
 */
public class OptimizeMapView extends MapView {
    private boolean isAllowRefresh = true;

    public OptimizeMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsAllowRefresh(boolean isAllowRefresh) {
        this.isAllowRefresh = isAllowRefresh;
    }

    @Override
    public void refresh() {
        if (isAllowRefresh) {
            super.refresh();
        }
    }
}
