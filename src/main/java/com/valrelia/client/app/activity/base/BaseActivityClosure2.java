package com.valrelia.client.app.activity.base;

import android.view.View;

class BaseActivityClosure2 implements View.OnClickListener{

    final BaseActivity activity;

    BaseActivityClosure2(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
