/*
 * Holds nullable flags and texts for an important-message banner, an important pop-up and a dark
 * site; every field has a default, so any subset can be passed.
 */
package com.jalvalor.android.home.status.data

data class StatusRaw(
    val showImportantMessage: Boolean? = false,
    val importantMessageText: String? = null,
    val importantMessageURL: String? = null,
    val showImportantPopUp: Boolean? = null,
    val importantPopUpId: String? = null,
    val importantPopUpTitle: String? = null,
    val importantPopUpText: String? = null,
    val importantPopUpURL: String? = null,
    val importantPopUpIconURL: String? = null,
    val importantPopUpImageURL: String? = null,
    val importantPopUpCloseButtonTheme: String? = null,
    val importantPopUpMoreButtonTitle: String? = null,
    val importantPopUpDismissButtonTitle: String? = null,
    val showDarkSite: Boolean? = false,
    val darkSiteURL: String? = null,
)
