/*
 * Compound view with a Button that shows the selected airport's label and a clear icon next to it.
 * The Button's text drives the icon's visibility through the TextWatcher callbacks. Tapping the
 * icon goes through setAirport(null), which blanks the text and notifies the deleted listener.
 * Choosing an airport clears any error being shown.
 */
package com.jalvalor.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.jalvalor.android.R;
import com.jalvalor.android.res.StyleableResources;
import com.jalvalor.android.data.Airport;

public class AirportButton extends RelativeLayout implements TextWatcher, View.OnClickListener {
    private Button airportButton;
    private ImageView clearButton;
    private Airport airport;
    private AirportDeletedListener deletedListener;

    public AirportButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute index 0 of StyleableResources.AirportButton is read as the clear icon. The
        // TypedArray is recycled right after that read.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.AirportButton, 0, 0);
        Drawable clearDraw = a.getDrawable(0);
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Child lookup and listener wiring happen only when the inflater service is returned.
        if(inflater != null) {
            inflater.inflate(R.layout.airport_button_layout, this, true);
            this.clearButton = findViewById(R.id.airport_clear_button);
            // Without the attribute, the layout's own image for the clear icon is kept.
            if(clearDraw != null) {
                this.clearButton.setImageDrawable(clearDraw);
            }
            this.clearButton.setOnClickListener(this);
            this.airportButton = findViewById(R.id.airport_button);
            this.airportButton.addTextChangedListener(this);
        }
    }

    /**
     * Routes outside click listeners to the inner Button rather than to this container. This keeps
     * the clear icon's own listener (this view) in place.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.airportButton.setOnClickListener(l);
    }

    @Override
    public void onClick(View v) {
        // Only the clear icon has this view as its click listener.
        if (v.getId() == R.id.airport_clear_button) {
            setAirport(null);
        };
    }

    public void setError(String errorMessage) {
        if(TextUtils.isEmpty(errorMessage)) {
            this.airportButton.setError(null);
        } else {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.error, null);
            // Set the height and width (mandatory for the setError method to show the error drawable)
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Makes the button focusable by touch before the error is set, so the error can be
            // shown through the focused view.
            this.airportButton.setFocusableInTouchMode(true);
            this.airportButton.setError(errorMessage, drawable);
        }
    }

    public void setAirport(Airport airport) {
        this.airport = airport;
        // A null airport sets empty text, which through afterTextChanged hides the clear icon.
        this.airportButton.setText(this.airport != null ? airport.label : "");
        // Clear error, when user selects airport
        if (this.airport != null) {
            setError(null);
        } else {
            // The deleted listener fires on every clear, including a programmatic
            // setAirport(null), not only on the icon tap.
            if (this.deletedListener != null) this.deletedListener.onAirportDeleted();
        }
    }

    public Airport getAirport() {
        return airport;
    }

    public void setOnAirportDeletedListener(AirportDeletedListener deletedListener) {
        this.deletedListener = deletedListener;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {   }

    @Override
    public void afterTextChanged(Editable editable) {
        // INVISIBLE keeps the icon's space reserved, so the button's layout does not shift when
        // text appears or clears.
        clearButton.setVisibility(editable.length() > 0 ? VISIBLE : INVISIBLE);
    }

    public interface AirportDeletedListener {
        void onAirportDeleted();
    }
}
