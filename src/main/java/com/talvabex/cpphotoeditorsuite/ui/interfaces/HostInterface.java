package com.talvabex.cpphotoeditorsuite.ui.interfaces;

import android.os.Bundle;

/**
 * Implemented by the activities that host the app's fragments.
 */
public interface HostInterface {

    void changeCurrentFragmentTo(int currentFragmentId, Bundle bundle);

    void changeDrawerItem(int drawerItemPosition);

    void setToolbarTitle(String title);

    void setToolbarTitle(int resourceId);
}
