/*
 * Fragment that only inflates the blank layout as its view.
 */
package com.zalrolix.screens.mydeals.upsell.product.custommessage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalrolix.easytiles.ww.R;

public class BlankFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false keeps the inflater from attaching the view; the fragment manager adds the
        // returned view to the container.
        View blank = inflater.inflate(R.layout.md_fragment_blank, container, false);
        return blank;
    }

}
