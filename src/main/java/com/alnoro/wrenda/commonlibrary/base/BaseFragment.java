package com.alnoro.wrenda.commonlibrary.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/** Base of the libraries' fragments. */
public class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    /** Sets up the fragment's views once they exist. */
    protected void setupViews() {
    }
}
