package com.elsadex.xmen.view.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class MyFragment extends Fragment {

}
