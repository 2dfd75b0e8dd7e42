/*
 * Click handler tied to one BaseFragment; any click hides that fragment's mCover view by setting
 * it to GONE.
 */
package com.valrelia.client.app.fragment.base;

import android.view.View;

class CoverClickListener implements View.OnClickListener {

    final BaseFragment baseFragment;

    CoverClickListener(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    @Override
    public void onClick(View v) {
        baseFragment.mCover.setVisibility(View.GONE);
    }
}
