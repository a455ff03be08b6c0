/*
 * Shows a single fragment chosen at runtime inside a dialog-styled screen. Callers build the
 * intent extras with createArguments; createFragment later reads them to instantiate the fragment
 * class by name and pass its arguments, and getScreenTitle resolves the stored title resource.
 * Opening and closing use the same enter and exit animations, and an optional close button
 * finishes the screen.
 */
package com.jalvalor.android.core.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.WebBaseActivity;

import res.AnimRes;
import app.res.BookingBools;
import app.res.ColorRes;
import app.res.ColorResourceIds;
import app.res.DimenResourceIds;

public class DialogViewActivity extends WebBaseActivity {


    // Intent extras
    private static final String EXTRA_FRAGMENT_CLASS = "EXTRA_FRAGMENT_CLASS";
    private static final String EXTRA_FRAGMENT_ARGS = "EXTRA_FRAGMENT_ARGS";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";

    /**
     * The fragment is stored by class name so it can be recreated from the intent; sderTitle is a
     * string resource id shown as the title.
     */
    public static Bundle createArguments(Class<? extends Fragment> fClass, int sderTitle, Bundle fragmentArgs) {
        Bundle args = new Bundle();
        args.putString(EXTRA_FRAGMENT_CLASS, fClass.getName());
        args.putBundle(EXTRA_FRAGMENT_ARGS, fragmentArgs);
        args.putInt(EXTRA_TITLE, sderTitle);

        return args;
    }

    // == Close click listener ==

    private void onCloseClicked(View v) {
        closeActivity();
    }

    protected void closeActivity() {
        finish();
    }

    // == Activity lifecycle listener ==

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(AnimRes.enter, AnimRes.exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate as well as in finish, so opening and closing use the same
        // animations.
        overridePendingTransition(AnimRes.enter, AnimRes.exit);

        super.onCreate(savedInstanceState);

        // Looked up after super.onCreate has set the layout; the close button is optional in it.
        View closeView = findViewById(ColorResourceIds.closeButton);
        if (closeView != null) {
            closeView.setOnClickListener((v) -> onCloseClicked(v));
        }
    }

    @Override
    protected Fragment createFragment() {
        // Retrieve class of the fragment
        String fragmentClassName = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        // Built through the fragment factory with the app class loader, so the named class must be
        // loadable and instantiable by that factory.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(), fragmentClassName);

        // Set the arguments according to the intent
        fragment.setArguments(getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));

        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return DimenResourceIds.dialogView;
    }

    @Override
    protected String getScreenTitle() {
        int res = getIntent().getIntExtra(EXTRA_TITLE, 0);
        return getString(res);
    }

    // == Show the title in the toolbar's title view when present ==

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the toolbar title view when the layout has one, else falls back to the default
        // title handling.
        TextView toolbarTitle = findViewById(ColorResourceIds.toolbarTitle);

        if (null != toolbarTitle) {
            toolbarTitle.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public int getStatusBarColor() {
        // A resource flag switches the status bar to transparent; otherwise the base colour is
        // kept.
        if (this.getResources().getBoolean(BookingBools.transparentStatusBar))
            return android.R.color.transparent;

        return super.getStatusBarColor();
    }

    @Override
    public Integer getToolbarBackgroundColor() {
        return ColorRes.toolbarBackground;
    }
}
