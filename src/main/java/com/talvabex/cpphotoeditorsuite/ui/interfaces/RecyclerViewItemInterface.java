package com.talvabex.cpphotoeditorsuite.ui.interfaces;

import android.view.View;

/**
 * Item callbacks from the app's RecyclerView adapters.
 */
public interface RecyclerViewItemInterface {

    void onItemClick(View view, int position);

    void onItemChecked(int position, Boolean isChecked);

    /**
     * position is a position or, for the background image adapter, its menu type.
     */
    void onItemClick(int position, String path);
}
