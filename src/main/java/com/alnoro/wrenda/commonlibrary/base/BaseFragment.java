package com.alnoro.wrenda.commonlibrary.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/** Base of the libraries' fragments. */
public class BaseFragment extends Fragment {

    /** Lets a page free what it holds when it is destroyed. */
    public void release() {
    }

    /** Lets go of the views and the host a page keeps; its host calls it when it goes. */
    public void releaseReferences() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    /** Sets up the fragment's views once they exist. */
    protected void setupViews() {
    }
}
