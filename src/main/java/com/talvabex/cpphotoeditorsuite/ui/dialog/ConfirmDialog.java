/*
 * Confirmation dialog that carries its title, message and two button labels in the fragment
 * arguments. onCreate copies them into fields and createDialog reads those fields. Either button
 * reports its which code to the base class listener, as both the index and the value.
 */
package com.talvabex.cpphotoeditorsuite.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

public class ConfirmDialog extends BaseDialogFragment {

    private static final String TAG = "ConfirmDialog";
    private static final String KEY_TITLE = "TITLE";
    private static final String KEY_MSG = "MSG";
    private static final String KEY_OK = "OK";
    private static final String KEY_CANCEL = "CANCEL";
    private String title = "";
    private String message = "";
    private String okButton = "";
    private String cancelButton = "";

    /**
     * The bundle keeps the texts when the fragment is recreated, and onCreate reads them back
     * under the same four keys.
     */
    public static ConfirmDialog newInstance(String title, String message, String okButtonText, String cancelButtonText) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MSG, message);
        bundle.putString(KEY_OK, okButtonText);
        bundle.putString(KEY_CANCEL, cancelButtonText);
        confirmDialog.setArguments(bundle);

        return confirmDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString(KEY_TITLE);
        message = getArguments().getString(KEY_MSG);
        okButton = getArguments().getString(KEY_OK);
        cancelButton = getArguments().getString(KEY_CANCEL);
    }

    @Override
    protected final Dialog createDialog(Context activityContext) {
        AlertDialog.Builder builder;
        // On Lollipop (API 21) and later the Material light alert theme is applied; older devices
        // use the builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activityContext, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activityContext);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        // Together with setCanceledOnTouchOutside below, this stops back presses and outside taps
        // from closing the dialog, so the user has to press a button.
        builder.setCancelable(false);
        // Labels must be non-null because length() is called on them. An empty label leaves that
        // button out, so "" as the cancel text gives a dialog with one button.
        if (okButton.length() != 0)
            builder.setPositiveButton(okButton, this);
        if (cancelButton.length() != 0)
            builder.setNegativeButton(cancelButton, this);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is DialogInterface.BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2). It is also passed
        // as the value, boxed to an Integer.
        super.onDialogClick(dialog, which, which);
    }
}
