/*
 * Holds a home teaser's title, background image URL and link, each nullable and defaulting to
 * null.
 */
package com.jalvalor.android.home.teaser.data

data class HomeTeaserRawData(
    val title: String? = null,
    val backgroundImageUrl: String? = null,
    val url: String? = null
)
