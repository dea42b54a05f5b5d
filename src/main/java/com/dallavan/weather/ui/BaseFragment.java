/*
 * Base fragment that gives subclasses one way to leave the screen: pop the activity's back stack.
 */
package com.dallavan.weather.ui;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public void navigateBack() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
