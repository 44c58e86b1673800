/*
 * Callback for dialog clicks, carrying the button or item index and a matching value.
 */
package com.talvabex.cpphotoeditorsuite.ui.dialog;

import android.content.DialogInterface;

public interface OnDialogClickListener {

    void onDialogClick(DialogInterface dialog, int which, Object tag);

}
