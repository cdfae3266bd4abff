package com.alnoro.wrenda.commonlibrary.base;

import androidx.fragment.app.Fragment;

/** Base of the libraries' fragments. */
public class BaseFragment extends Fragment {
}
