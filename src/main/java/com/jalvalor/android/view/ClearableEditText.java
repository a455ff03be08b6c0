/*
 * An edit text that shows a clear icon at its right end only while it holds text; lifting a finger
 * over the icon empties the field.
 */
package com.jalvalor.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.res.DrawableRes;
import app.text.TextChangeListener;

public class ClearableEditText extends AppCompatEditText {

	protected Drawable clearIcon;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearIcon = getResources().getDrawable(DrawableRes.CLEAR_ICON);
		initClearButton();
	}

	void initClearButton() {
		Drawable xD = clearIcon;
		setCompoundDrawablesWithIntrinsicBounds(null, null, xD, null);

		updateClearIcon();
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the end-side drawable; it is absent while the text is empty, so
				// touches pass through.
				if (getCompoundDrawables()[2] == null) {
					return false;
				}

				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}

				// Touch released over the clear icon on the right
				if (event
						.getX() > getWidth() - getPaddingRight() - clearIcon
						.getIntrinsicWidth()) {
					setText("");
					updateClearIcon();
				}
				// Always returns false so normal touch handling such as cursor placement and focus
				// still runs.
				return false;
			}
		});

		// Keeps the icon in step with typed or pasted text.
		addTextChangedListener(new TextChangeListener() {
			@Override
			public void onTextChanged(String text) {
				updateClearIcon();
			}
		});

	}

	public void updateClearIcon() {
		if (this.getText().toString().isEmpty()) {
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
		}
	}
}
