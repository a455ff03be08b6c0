/*
 * Value type with an access token and an image as Base64 text; both fields count in equality.
 */
package com.bridavia.ebtlibrary.model.ebt_request

data class ImageEbtRequest(override val accessToken: String, val base64Image: String): EbtRequest()
