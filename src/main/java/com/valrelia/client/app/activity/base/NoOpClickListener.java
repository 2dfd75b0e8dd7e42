/*
 * Click listener whose onClick does nothing, so a view can hold a listener whose taps have no
 * effect.
 */
package com.valrelia.client.app.activity.base;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

    final BaseActivity activity;

    NoOpClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
