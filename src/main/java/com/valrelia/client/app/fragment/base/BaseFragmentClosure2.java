package com.valrelia.client.app.fragment.base;

import android.view.View;

class BaseFragmentClosure2 implements View.OnClickListener {

    final BaseFragment baseFragment;

    BaseFragmentClosure2(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    @Override
    public void onClick(View v) {
        baseFragment.mCover.setVisibility(View.GONE);
    }
}
