package com.talvabex.cpphotoeditorsuite.ui.fragment;

import android.support.v4.app.Fragment;

import com.talvabex.cpphotoeditorsuite.ui.interfaces.HostInterface;

import java.io.Serializable;

/**
 * Base of the fragments that BaseFragmentActivity shows. Serializable, since they are passed to
 * it as an Intent extra.
 */
public class BaseFragment extends Fragment implements Serializable {

    /**
     * Shows the title in the host's toolbar, when the host is a HostInterface.
     */
    public void setToolbarTitle(String title) {
        if (getActivity() instanceof HostInterface) {
            ((HostInterface) getActivity()).setToolbarTitle(title);
        }
    }

    public void showProgressBarWithoutHide() {
    }

    public void hideProgressBar() {
    }
}
