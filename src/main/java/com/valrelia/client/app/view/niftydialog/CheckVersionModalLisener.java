/*
 * Callback pair: onShow receives a location, while onHiddle takes no arguments.
 */
package com.valrelia.client.app.view.niftydialog;

import com.valrelia.client.app.beans.LatLng;

/**
 * 首页定位后、弹窗关闭后检查版本的回调
 */
public interface CheckVersionModalLisener {

    void onShow(LatLng latlng);

    void onHiddle();
}
