/** Stand-in for the Baidu map SDK v2 BMapManager (the engine handle that MKSearch is initialised with). */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private Context context;

    public BMapManager(Context context) {
        this.context = context;
    }
}
