/*
 * Base for dialog fragments that build their own AlertDialog in createDialog and pass button or
 * item clicks on as a (dialog, which, value) triple to one optional OnDialogClickListener.
 * Subclasses receive the platform onClick and call onDialogClick, which drops the event when no
 * listener is set.
 */
package com.talvabex.cpphotoeditorsuite.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    protected OnDialogClickListener onClickListener;

    protected BaseDialogFragment() {
    }

    /**
     * Shows the dialog without the fragment manager. onCreate(null) is called by hand first so
     * that subclasses copy their arguments into fields before createDialog runs with the given
     * context.
     */
    public static void show(BaseDialogFragment dialogFragment, Context context) {
        dialogFragment.onCreate(null);
        dialogFragment.createDialog(context).show();
    }

    protected abstract Dialog createDialog(Context activityContext);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(getActivity());
    }

    public void setOnClickListener(OnDialogClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void removeOnClickListener() {
        onClickListener = null;
    }

    /**
     * Clicks that come after removeOnClickListener, or before any listener is set, are dropped
     * silently.
     */
    public void onDialogClick(DialogInterface dialog, int which, Object value) {
        if (onClickListener != null) {
            onClickListener.onDialogClick(dialog, which, value);
        }
    }

}
