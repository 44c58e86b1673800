/*
 * Picker for the image source, with the fixed title "Choose Image From" and a Cancel button. The
 * option strings travel in the arguments and are restored in onCreate. createDialog turns them
 * into list items, and onClick sends the index and text of a tapped item to the listener but
 * ignores Cancel.
 */
package com.talvabex.cpphotoeditorsuite.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public class PhotoSelectionOptionDialog extends BaseDialogFragment {
    private ArrayList<String> options;

    public static PhotoSelectionOptionDialog newInstance(ArrayList<String> options) {
        PhotoSelectionOptionDialog dialog = new PhotoSelectionOptionDialog();
        Bundle bundle = new Bundle();
        // onCreate reads the list back under this same key, so the two spellings have to stay
        // identical.
        bundle.putSerializable("singUpOptions", options);
        dialog.setArguments(bundle);

        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = (ArrayList) getArguments().getSerializable("singUpOptions");
    }

    @Override
    protected final Dialog createDialog(Context activityContext) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activityContext, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activityContext);
        }
        builder.setTitle("Choose Image From");
        // setItems needs an array. With an empty list the dialog shows only the title and Cancel.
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

            // which matches the list position, because the items were copied in order.
            super.onDialogClick(dialog, which, options.get(which));
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
