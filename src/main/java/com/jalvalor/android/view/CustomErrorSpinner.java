/*
 * Wraps a Spinner with a hidden TextView that exists only to display a TextView error indicator,
 * since Spinner has no setError. Calling showError with text reveals the indicator, and empty text
 * hides it. Selecting any item clears the error.
 */
package com.jalvalor.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvalor.android.R;

public class CustomErrorSpinner extends RelativeLayout {
    private Spinner spinner;
    private TextView errorTextView;

    public CustomErrorSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void showError(CharSequence errorText, Drawable drawable) {
        // Null or empty text clears the error and hides the view. Focus is dropped and touch focus
        // is disabled so the hidden view cannot keep focus.
        if (TextUtils.isEmpty(errorText)){
            this.errorTextView.setError(null, null);
            this.errorTextView.clearFocus();
            this.errorTextView.setFocusableInTouchMode(false);
            this.errorTextView.setVisibility(View.GONE);
        } else {
            // The view is made visible and focusable before setError so the error has a visible,
            // focusable view to attach to.
            this.errorTextView.setVisibility(View.VISIBLE);
            this.errorTextView.setFocusableInTouchMode(true);
            this.errorTextView.setError(errorText, drawable);
        }
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with attach true, so the layout's children become children of this
        // RelativeLayout.
        inflater.inflate(R.layout.custom_error_spinner, this, true);
        this.errorTextView = (TextView) findViewById(R.id.error_textview);
        // Hidden until the first error is shown.
        this.errorTextView.setVisibility(View.GONE);
        this.spinner = findViewById(R.id.spinner);
        // Every item selection clears the error, even re-selecting the same item.
        this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showError(null, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
