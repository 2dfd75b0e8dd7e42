package com.valrelia.client.app.activity.base;

import android.view.View;

class BaseActivityClosure implements View.OnClickListener {

    final BaseActivity activity;

    BaseActivityClosure(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
