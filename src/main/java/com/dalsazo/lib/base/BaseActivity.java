/*
 * Gives subclasses a shared onCreate: the content comes from the subclass layout, optionally under
 * a code-built TitleBar, and initView runs once the views exist.
 */
package com.dalsazo.lib.base;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsazo.lib.widget.TitleBar;

/**
 * Sets getLayoutId() as content (under a TitleBar when getMyActionBar() is true), then calls initView().
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null when getMyActionBar() returns false.
     */
    protected TitleBar mActionbar;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected boolean getMyActionBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getMyActionBar()) {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            mActionbar = new TitleBar(this);
            root.addView(mActionbar);
            // Parent root supplies the layout params; attach is false because the view is added
            // below the bar next.
            View content = getLayoutInflater().inflate(getLayoutId(), root, false);
            // Height 0 with weight 1 makes the content fill whatever the bar leaves.
            root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
        } else {
            setContentView(getLayoutId());
        }
        initView();
    }
}
