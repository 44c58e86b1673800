/*
 * Undo and redo callbacks; neither passes data nor returns a result.
 */
package com.talvabex.cpphotoeditorsuite.ui.interfaces;

public interface OnHistoryClickListener {

    void onUndo();

    void onRedo();
}
