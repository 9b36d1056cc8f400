package com.garrodex.invoice_web.widget;

import android.view.View;
import android.widget.ImageView;

import com.garrodex.invoice_web.R;
import com.dalsazo.lib.widget.dialog.BaseDialogFragment;

import java.io.File;

public class DocDialog extends BaseDialogFragment {
    // The system builds the dialog again through this one after a rotation or restore.
    public DocDialog() {
    }

    public DocDialog(File file) {

    }

    @Override
    protected void createDialog(View view) {
        ((ImageView)view.findViewById(R.id.photoView)).setImageResource(R.mipmap.ic_launcher);
    }

    @Override
    protected int getLayoutId() {
        // createDialog expects this layout to contain an ImageView with the id photoView.
        return R.layout.dialog_image;
    }

}
