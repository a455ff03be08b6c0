/*
 * Re-exports the generated AirportButton styleable attribute array as a static field of this
 * class.
 */
package com.jalvalor.android.res;

import com.jalvalor.android.R;

/**
 * Holds styleable resource ids the code reads, each taken from the generated R.
 */
public final class StyleableResources {
    public static int[] AirportButton = R.styleable.AirportButton;
}
