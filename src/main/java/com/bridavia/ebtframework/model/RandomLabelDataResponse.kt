/*
 * A plain holder of label data with a status code and message, with no Gson name annotations.
 */
package com.bridavia.ebtframework.model

data class RandomLabelDataResponse(
    val labelData: String,
    val statusCode: Int,
    val statusMessage: String,
)
