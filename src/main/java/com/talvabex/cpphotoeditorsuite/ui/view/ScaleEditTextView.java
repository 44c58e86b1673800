/*
 * Supplies a centred, transparent EditText as the content of a ScaleEditView, so the user can type
 * text inside the scalable box.
 */
package com.talvabex.cpphotoeditorsuite.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.ui.utils.PixelUtils;

public class ScaleEditTextView extends ScaleEditView {

    private EditText editText;

    public ScaleEditTextView(Context context) {
        super(context);
    }

    public ScaleEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getMainView() {
        // The EditText is built only on the first call, and later calls return the same instance,
        // so its text and settings are kept.
        if (editText == null) {
            editText = new EditText(getContext());
            editText.setText(R.string.text_hint);
            editText.setHint(R.string.text_hint);
            editText.requestFocus();
            editText.setTextColor(Color.BLACK);
            // The value is half of 30 after PixelUtils conversion, and setTextSize reads it as
            // scaled pixels.
            editText.setTextSize(PixelUtils.convrtPxToDp(30.0F)/2 );
            editText.setBackgroundColor(Color.TRANSPARENT);
            editText.setGravity(Gravity.CENTER);
            // Caps the width at 250 pixels, so longer text wraps onto more lines.
            editText.setMaxWidth(250);
        }
        return editText;
    }
}
