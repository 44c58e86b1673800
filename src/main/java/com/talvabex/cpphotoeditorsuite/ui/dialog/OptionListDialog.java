/*
 * Titled list of string options with a Cancel button. The options and the title are stored in the
 * arguments, restored in onCreate and copied into an item array in createDialog. Tapping an item
 * sends its index and text to the listener, while Cancel is filtered out in onClick.
 */
package com.talvabex.cpphotoeditorsuite.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public class OptionListDialog extends BaseDialogFragment {
    private ArrayList<String> options;

    private String dialogTitle;

    public static OptionListDialog newInstance(ArrayList<String> options, String title) {
        OptionListDialog dialog = new OptionListDialog();
        Bundle bundle = new Bundle();
        // ArrayList is Serializable, so the list is stored as it is. The title is also stored with
        // putSerializable, and getString still reads it back because the stored object is a
        // String.
        bundle.putSerializable("stockOptions", options);
        bundle.putSerializable("title", title);
        dialog.setArguments(bundle);

        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The raw cast is an unchecked conversion to ArrayList<String>; the entries are only ever
        // used as strings.
        options = (ArrayList) getArguments().getSerializable("stockOptions");
        dialogTitle = getArguments().getString("title");
    }

    @Override
    protected final Dialog createDialog(Context activityContext) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activityContext, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activityContext);
        }
        builder.setTitle(dialogTitle);
        // The list is copied into an array because setItems takes a CharSequence[]. An empty list
        // shows only the title and Cancel.
        String[] items = new String[options.size()];

        for (int i = 0; i < options.size(); i++) {
            items[i] = options.get(i);
        }

        builder.setItems(items, this);
        builder.setNegativeButton("Cancel", this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Negative button clicks arrive with a negative index and are ignored
        if (which >= 0 && which < options.size()) {

            // Items were copied in list order, so which indexes options directly and the tapped
            // text is sent as the value.
            super.onDialogClick(dialog, which, options.get(which));
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
