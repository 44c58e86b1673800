/*
 * Control panel for an eraser tool. An integer mode from the arguments decides whether it shows a
 * size or threshold seek bar, an offset seek bar and a background toggle. Each change is reported
 * to an OnEraserChangeListener. Start values come from static members of EraserFragment, and the
 * toggle reads EraserFragment.CANVAS_BG to choose which drawable to send. The listener is a plain
 * field set only by newInstance, so every callback path checks it for null first.
 */
package com.talvabex.cpphotoeditorsuite.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.OnEraserChangeListener;

public class MenuEraserFrag extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Read from the arguments, so each panel keeps its own mode, also when recreated.
     */
    private int mode;
    private static String TAG = MenuEraserFrag.class.getSimpleName();
    /**
     * While this is null, for example after the framework recreates the fragment with its default
     * constructor, moving a seek bar changes neither the value labels nor the editor.
     */
    private OnEraserChangeListener onEraserChangeListener = null;
    private TextView seekBarCursorOffsetValue;
    private TextView seekBarManualSizeValue;
    private TextView seekBarLabel;
    private LinearLayout btnBGColor;
    private ImageView bgColor;
    private LinearLayout toolPanel;

    public static MenuEraserFrag newInstance(OnEraserChangeListener onEraserChangeListener, int mode) {
        MenuEraserFrag menuEraserFrag = new MenuEraserFrag();
        menuEraserFrag.onEraserChangeListener = onEraserChangeListener;
        Bundle arguments = new Bundle();
        arguments.putInt("mode", mode);
        menuEraserFrag.setArguments(arguments);
        return menuEraserFrag;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mode = getArguments().getInt("mode");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_menu_eraser, viewGroup, false);

        seekBarCursorOffsetValue = (TextView) view.findViewById(R.id.seekBarCursorOffsetValue);
        seekBarManualSizeValue = (TextView) view.findViewById(R.id.seekBarManualSizeValue);
        seekBarLabel = (TextView) view.findViewById(R.id.seekBarLabel);
        btnBGColor = (LinearLayout) view.findViewById(R.id.btnBGColor);
        bgColor = (ImageView) view.findViewById(R.id.bgColor);
        toolPanel = (LinearLayout) view.findViewById(R.id.toolPanel);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatSeekBar seekSize = (AppCompatSeekBar) view.findViewById(R.id.seekbar_size);
        AppCompatSeekBar seekOffset = (AppCompatSeekBar) view.findViewById(R.id.seekbar_offset);

        // Mode 0 hides the tool panel and any other mode shows it. The switch below hides it again
        // for modes other than 1, 2, 4 and 7; for example, mode 3 is shown here and then hidden.
        if (mode == 0) {
            showControl(false);
        } else {
            showControl(true);
        }

        // The offset bar runs from 0 to 400 and its label shows half the progress, so the label
        // reads 0 to 200; progress 100 shows 50.
        seekOffset.setMax(400);
        seekOffset.setProgress(EraserFragment.DEFAULT_SEEKBAR_OFFSET_PROGRESS);
        seekBarCursorOffsetValue.setText(String.format(getString(R.string.text_int), EraserFragment.DEFAULT_SEEKBAR_OFFSET_PROGRESS / 2));

        // Modes 1, 2 and 7 use the bar as an eraser size from 0 to 100, and mode 4 uses it as a
        // threshold from 0 to 50.
        switch (mode) {
            case 1:
            case 2:
            case 7:
                seekSize.setMax(100);
                // The default size is cast to int, dropping any fraction, for both the bar
                // position and its label.
                seekSize.setProgress((int) EraserFragment.DEFAULT_ERASER_SIZE);
                seekBarLabel.setText(R.string.manual_size);
                seekBarManualSizeValue.setText(String.format(getString(R.string.text_int), (int) EraserFragment.DEFAULT_ERASER_SIZE));
                break;

            case 4:
                seekSize.setMax(50);
                // The bar starts at the current value of EraserFragment.seekBarThreshold, and the
                // label shows the same number.
                seekSize.setProgress(EraserFragment.seekBarThreshold);
                seekBarLabel.setText(R.string.label_threshold);
                seekBarManualSizeValue.setText(String.format(getString(R.string.text_int), EraserFragment.seekBarThreshold));
                break;

            default:
                showControl(false);
                break;
        }

        // The listeners are attached after the setProgress calls above, so those start values are
        // not reported back as user changes.
        seekSize.setOnSeekBarChangeListener(this);
        seekOffset.setOnSeekBarChangeListener(this);
        btnBGColor.setOnClickListener(this);
    }

    private void showControl(boolean isShow) {
        if (isShow) {
            toolPanel.setVisibility(View.VISIBLE);
        } else {
            toolPanel.setVisibility(View.GONE);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // One handler serves both bars and tells them apart by view id. Both also fire for changes
        // made in code, since fromUser is not checked.
        switch (seekBar.getId()) {
            case R.id.seekbar_size:
                if (onEraserChangeListener != null) {
                    seekBarManualSizeValue.setText(String.format(getString(R.string.text_int), progress));
                    onEraserChangeListener.OnEraserSizeChange(progress);
                }
                break;

            case R.id.seekbar_offset:
                if (onEraserChangeListener != null) {
                    seekBarCursorOffsetValue.setText(String.format(getString(R.string.text_int), progress / 2));
                    // The listener gets the full offset progress (0 to 400), not the halved value
                    // shown in the label.
                    onEraserChangeListener.OnEraserOffsetChange(progress);
                }
                break;

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBGColor:
                toggleCanvasBG();
                break;
        }
    }

    private void toggleCanvasBG() {
        if (onEraserChangeListener != null) {
            // When EraserFragment.CANVAS_BG is true, the light canvas_background is sent and the
            // dark icon is shown; otherwise the dark background and the light icon are used. The
            // flag itself is not changed here.
            if (EraserFragment.CANVAS_BG) {
                onEraserChangeListener.OnBgChangeListener(R.drawable.canvas_background);
                bgColor.setImageResource(R.drawable.img_icon_change_bg_dark);
            } else {
                onEraserChangeListener.OnBgChangeListener(R.drawable.canvas_background_dark);
                bgColor.setImageResource(R.drawable.img_icon_change_bg_light);
            }
        }
    }
}
