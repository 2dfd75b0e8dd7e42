package com.valrelia.client.app.activity.base;

import android.view.View;

class BaseActivityClosure3 implements View.OnClickListener {

    final BaseActivity activity;

    BaseActivityClosure3(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.jumpAfterClickBottom();
    }

}
