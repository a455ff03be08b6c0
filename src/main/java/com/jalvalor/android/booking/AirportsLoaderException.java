package com.jalvalor.android.booking;

import androidx.annotation.Keep;

@Keep
public class AirportsLoaderException extends RuntimeException {

}
