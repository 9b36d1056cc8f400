/*
 * DialogFragment base that inflates a subclass layout and hands the view to createDialog for setup
 * before returning it.
 */
package com.dalsazo.lib.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * Inflates getLayoutId() and hands the view to createDialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract int getLayoutId();

    protected abstract void createDialog(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Runs before the view is attached, so lookups should use the passed view.
        createDialog(view);
        return view;
    }
}
