/*
 * Keeps the fragment it is built with and forwards the action mode's events to it. The menu is
 * inflated once when the mode starts, the delete item calls back into the fragment, and ending the
 * mode calls setNullToActionMode.
 */
package com.talvabex.cpphotoeditorsuite.ui.interfaces;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.ui.fragment.MyStudioFragment;

/**
 * Action mode of My Studio's photo selection: a delete action, and ending it clears the selection.
 */
public class ToolBarActionModeCallBack implements ActionMode.Callback {

    private Context context;
    private MyStudioFragment fragment;

    public ToolBarActionModeCallBack(Context context, MyStudioFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the mode that the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            fragment.confirmDelete();
            return true;
        }
        // Any other item returns false, leaving it unhandled.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        fragment.setNullToActionMode();
    }
}
