/*
 * Holds an API error's numeric code, message and extra data strings.
 */
package com.jalvalor.android.core.api;

import androidx.annotation.Keep;

@Keep
public class AegeanAPIError {

	public int errorCode;
	public String errorMessage;
	public String[] errorData;
	
}
