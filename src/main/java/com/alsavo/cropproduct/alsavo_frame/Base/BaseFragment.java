package com.alsavo.cropproduct.alsavo_frame.Base;

import android.support.v4.app.Fragment;

/**
 * The library's fragment base type, named by FragmentParam.from. Nothing in the app calls members
 * of its own.
 */
public class BaseFragment extends Fragment {
}
