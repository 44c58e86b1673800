/*
 * Tap and long-press callbacks from RecyclerTouchListener, with the item view and its position.
 */
package com.talvabex.cpphotoeditorsuite.ui.interfaces;

import android.view.View;

public interface RecyclerViewListener {

    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
