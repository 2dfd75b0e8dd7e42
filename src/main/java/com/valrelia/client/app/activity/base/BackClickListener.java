/*
 * Wires a view click to the activity's own back handling, so the view behaves like the system back
 * action.
 */
package com.valrelia.client.app.activity.base;

import android.view.View;

class BackClickListener implements View.OnClickListener{

    final BaseActivity activity;

    BackClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
