package com.talvabex.cpphotoeditorsuite.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Titled list of options. The picked string is passed to the listener as the value, together with
 * its index.
 */
public class OptionListDialog extends BaseDialogFragment {
    private ArrayList<String> singUpOptions;

    private String dialogTitle;

    public static OptionListDialog newInstance(ArrayList<String> singUpOptions, String title) {
        OptionListDialog locationDialog = new OptionListDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("stockOptions", singUpOptions);
        // Stored with putSerializable but read back with getString. Both use the same Bundle key,
        // and the value is a String.
        bundle.putSerializable("title", title);
        locationDialog.setArguments(bundle);

        return locationDialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singUpOptions = (ArrayList) getArguments().getSerializable("stockOptions");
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
        // setItems takes an array, so the list is copied in order. For ["Camera", "Gallery"], taps
        // give which 0 and 1.
        String[] tmpAddresses = new String[singUpOptions.size()];

        for (int i = 0; i < singUpOptions.size(); i++) {
            tmpAddresses[i] = singUpOptions.get(i);
        }

        builder.setItems(tmpAddresses, this);
        // Cancel shares this click listener, so onClick filters its constant out.
        builder.setNegativeButton("Cancel", this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Negative button clicks arrive with a negative index and are ignored
        if (which >= 0 && which < singUpOptions.size()) {

            super.onDialogClick(dialog, which, singUpOptions.get(which));
        }

    }

    /**
     * Only calls super, so the listener is not told about a cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
