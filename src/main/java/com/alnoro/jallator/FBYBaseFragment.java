/*
 * Base fragment that hands its context to the shared manager in onCreate, so each subclass
 * instance updates that context as it is created; onDetach adds nothing.
 */
package com.alnoro.jallator;

import android.os.Bundle;

import com.alnoro.wrenda.commonlibrary.base.BaseFragment;

import core.SharedManager;

public abstract class FBYBaseFragment extends BaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedManager.sharedManager().setContext(getContext());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
