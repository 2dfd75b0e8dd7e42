/*
 * Turns a view click into a call to the activity's jumpAfterClickBottom, so the view can start the
 * activity's bottom-button navigation.
 */
package com.valrelia.client.app.activity.base;

import android.view.View;

class BottomButtonClickListener implements View.OnClickListener {

    final BaseActivity activity;

    BottomButtonClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.jumpAfterClickBottom();
    }

}
