/*
 * Runs the tool bar of an erase-and-restore editor: tapping one of six buttons switches its icon
 * and label to a pressed look, tells the host through OnMenuListener and loads a MenuEraserFrag
 * with a mode number into the sub_menu container. Reset instead asks for confirmation in a
 * ConfirmDialog and calls OnReset only on the positive button. onViewCreated wires the views and
 * then selects zoom at once, so the host should set the menu listener before the view is created;
 * otherwise zoom is highlighted but no sub-menu appears and OnZoom is not called.
 */
package com.talvabex.cpphotoeditorsuite.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.ui.dialog.ConfirmDialog;
import com.talvabex.cpphotoeditorsuite.ui.dialog.OnDialogClickListener;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.OnEraserChangeListener;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.OnMenuListener;

public class MenuFragment extends Fragment implements View.OnClickListener {

    private ImageView imgEraser, imgAuto, imgLasso, imgRestore, imgZoom, imgReset;
    private TextView tvEraser, tvAuto, tvLasso, tvRestore, tvZoom, tvReset;
    /**
     * Never read by this class itself; it is handed to every MenuEraserFrag that is created, so
     * each sub-menu reports to the same listener.
     */
    private OnEraserChangeListener onEraserChangeListener = null;
    /**
     * While this is null, taps still change the highlights but no callback fires and the sub-menu
     * is not swapped.
     */
    private OnMenuListener onMenuListener = null;

    /**
     * The listener is stored straight on the new instance rather than in an arguments Bundle.
     */
    public static MenuFragment newInstance(OnEraserChangeListener onEraserChangeListener) {

        MenuFragment fragment = new MenuFragment();
        fragment.onEraserChangeListener = onEraserChangeListener;
        return fragment;
    }

    /**
     * Returns this so it can be chained onto newInstance, for example
     * MenuFragment.newInstance(l).setOnMenuListener(m).
     */
    public MenuFragment setOnMenuListener(OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_menu, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews has to run first, because updateZoom writes to imgZoom and tvZoom, which stay
        // null until initViews fills them.
        initViews();
        updateZoom();
    }

    private void initViews() {
        // getView() is non-null here only because this runs from onViewCreated, after onCreateView
        // has returned the inflated layout.
        getView().findViewById(R.id.btn_eraser).setOnClickListener(this);
        getView().findViewById(R.id.btn_auto).setOnClickListener(this);
        getView().findViewById(R.id.btn_lasso).setOnClickListener(this);
        getView().findViewById(R.id.btn_restore).setOnClickListener(this);
        getView().findViewById(R.id.btn_zoom).setOnClickListener(this);
        getView().findViewById(R.id.btn_reset).setOnClickListener(this);

        imgEraser = (ImageView) getView().findViewById(R.id.img_eraser);
        imgAuto = (ImageView) getView().findViewById(R.id.img_auto);
        imgLasso = (ImageView) getView().findViewById(R.id.img_lasso);
        imgRestore = (ImageView) getView().findViewById(R.id.img_restore);
        imgZoom = (ImageView) getView().findViewById(R.id.img_zoom);
        imgReset = (ImageView) getView().findViewById(R.id.img_reset);

        tvEraser = (TextView) getView().findViewById(R.id.tv_eraser);
        tvAuto = (TextView) getView().findViewById(R.id.tv_auto);
        tvLasso = (TextView) getView().findViewById(R.id.tv_lasso);
        tvRestore = (TextView) getView().findViewById(R.id.tv_restore);
        tvZoom = (TextView) getView().findViewById(R.id.tv_zoom);
        tvReset = (TextView) getView().findViewById(R.id.tv_reset);
        // Starts with every tool in its normal look, so the updateZoom call that follows leaves
        // zoom as the only pressed tool.
        resetControl();
    }

    @Override
    public void onClick(View v) {
        // Clear every highlight first so that only the tapped tool ends up shown as pressed. Reset
        // is no tool, so the current one stays highlighted with its sub-menu.
        if (v.getId() != R.id.btn_reset) {
            resetControl();
        }
        switch (v.getId()) {
            case R.id.btn_eraser:
                updateEraser();
                break;
            case R.id.btn_auto:
                updateAuto();
                break;
            case R.id.btn_lasso:
                updateLasso();
                break;
            case R.id.btn_restore:
                updateRestore();
                break;
            case R.id.btn_zoom:
                updateZoom();
                break;
            case R.id.btn_reset:
                // The current tool keeps its highlight and its sub-menu.
                updateReset();
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.dialog_confirm), getString(R.string.reset_dialog),
                        getString(R.string.yes), getString(R.string.no));
                confirmDialog.setOnClickListener(new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(DialogInterface dialog, int type, Object data) {
                        // Any other button, or dismissing the dialog, leaves the image untouched;
                        // only the reset button's look changes back, through the delayed task
                        // below.
                        if (type == DialogInterface.BUTTON_POSITIVE) {
                            if (onMenuListener != null)
                                onMenuListener.OnReset();
                        }
                    }
                });
                ConfirmDialog.show(confirmDialog, getActivity());
                // Restore the reset button's normal look shortly after the press feedback
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgReset.setImageResource(R.drawable.ic_reset_all);
                        tvReset.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_eraser_tool_label));
                    }
                }, 150);
                break;
        }

    }

    /**
     * Only icons and label colours change here; whatever sub-menu is already in sub_menu stays
     * until an update method replaces it.
     */
    private void resetControl() {
        imgEraser.setImageResource(R.drawable.ic_eraser);
        imgAuto.setImageResource(R.drawable.ic_auto);
        imgLasso.setImageResource(R.drawable.ic_lasso);
        imgRestore.setImageResource(R.drawable.ic_restore);
        imgZoom.setImageResource(R.drawable.ic_zoom);
        imgReset.setImageResource(R.drawable.ic_reset_all);


        tvEraser.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_eraser_tool_label));
        tvAuto.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_eraser_tool_label));
        tvLasso.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_eraser_tool_label));
        tvRestore.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_eraser_tool_label));
        tvZoom.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_eraser_tool_label));
        tvReset.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_eraser_tool_label));
    }

    /**
     * Each update method sets the pressed look even when no menu listener is set. Eraser passes
     * mode 1 to MenuEraserFrag; auto, lasso, restore and zoom pass 4, 7, 2 and 0.
     */
    private void updateEraser() {
        imgEraser.setImageResource(R.drawable.ic_eraser_press);
        tvEraser.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_eraser_tool_label_press));
        if (onMenuListener != null) {
            onMenuListener.OnEraser();
            // replace removes the sub-menu already in sub_menu, so only one is shown at a time;
            // commit schedules the transaction rather than running it at once.
            getChildFragmentManager().beginTransaction().
                    replace(R.id.sub_menu, MenuEraserFrag.newInstance(onEraserChangeListener, 1)).commit();
        }
    }

    private void updateAuto() {
        imgAuto.setImageResource(R.drawable.ic_auto_press);
        tvAuto.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_eraser_tool_label_press));
        if (onMenuListener != null) {
            // The host is told before the new sub-menu is committed, and the commit itself only
            // takes effect later.
            onMenuListener.OnAuto();
            getChildFragmentManager().beginTransaction().
                    replace(R.id.sub_menu, MenuEraserFrag.newInstance(onEraserChangeListener, 4)).commit();
        }
    }

    private void updateLasso() {
        imgLasso.setImageResource(R.drawable.ic_lasso_press);
        tvLasso.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_eraser_tool_label_press));
        if (onMenuListener != null) {
            onMenuListener.OnLasso();
            // Mode 7 is the value lasso passes to the sub-menu.
            getChildFragmentManager().beginTransaction().
                    replace(R.id.sub_menu, MenuEraserFrag.newInstance(onEraserChangeListener, 7)).commit();
        }
    }

    private void updateRestore() {
        imgRestore.setImageResource(R.drawable.ic_restore_press);
        tvRestore.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_eraser_tool_label_press));
        if (onMenuListener != null) {
            // The restore tool passes mode 2 to its sub-menu fragment.
            onMenuListener.OnRestore();
            getChildFragmentManager().beginTransaction().
                    replace(R.id.sub_menu, MenuEraserFrag.newInstance(onEraserChangeListener, 2)).commit();
        }
    }

    /**
     * Zoom is also the default tool: onViewCreated calls this directly, not through onClick.
     */
    private void updateZoom() {
        imgZoom.setImageResource(R.drawable.ic_zoom_press);
        tvZoom.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_eraser_tool_label_press));
        if (onMenuListener != null) {
            onMenuListener.OnZoom();
            getChildFragmentManager().beginTransaction().
                    replace(R.id.sub_menu, MenuEraserFrag.newInstance(onEraserChangeListener, 0)).commit();
        }
    }

    /**
     * Only the look changes here; unlike the other update methods it calls no listener and leaves
     * the sub-menu in place.
     */
    private void updateReset() {
        tvReset.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_eraser_tool_label_press));
        imgReset.setImageResource(R.drawable.ic_reset_all_press);
    }

}
