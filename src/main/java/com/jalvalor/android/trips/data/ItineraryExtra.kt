/*
 * Groups two integer values, a URL and an optional post body.
 */
package com.jalvalor.android.trips.data

data class ItineraryExtra(var title: Int,
                          var icon: Int,
                          var url: String,
                          val postBody: String? = null)
