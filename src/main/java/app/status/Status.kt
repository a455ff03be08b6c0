/*
 * Turns a flat set of nullable status fields into three optional groups: an important message, a
 * popup and a dark site. Each group is derived once, in the property initializers, when the
 * instance is built. A group exists only when its show flag is non-null and its required strings
 * are non-empty; otherwise it is null. fromRaw fills the fields from a StatusRaw. create does the
 * reverse: it flattens ready-made groups back into fields, so the same initializers rebuild them.
 */
package app.status

import com.jalvalor.android.home.status.data.StatusRaw

/**
 * The constructor is private, so every instance comes from fromRaw or create and passes through
 * the same derivation.
 */
data class Status private constructor(
    val showImportantMessage: Boolean?,
    val importantMessageText: String?,
    val importantMessageURL: String?,
    val showPopup: Boolean?,
    val popupId: String?,
    val popUpTitle: String?,
    val popUpText: String?,
    val popUpURL: String?,
    val popUpIconURL: String?,
    val popUpImageURL: String?,
    val popUpCloseButtonTheme: String?,
    val popUpMoreButtonTitle: String?,
    val popUpDismissButtonTitle: String?,
    val showDarkSite: Boolean?,
    val darkSiteURL: String?
) {

    /**
     * Both text and URL must be non-empty. A false flag with complete text still gives a message,
     * with show = false. With show = true and text "" the result is null.
     */
    val importantMessage: ImportantMessage? = showImportantMessage?.let { show ->
        if (!importantMessageText.isNullOrEmpty() && !importantMessageURL.isNullOrEmpty()) {
            ImportantMessage(show, importantMessageText, importantMessageURL)
        } else null
    }

    /**
     * Only whether the flag is non-null is checked, not its value. So showPopup = false with id,
     * title, text and URL all present still yields a PopUp. Icon, image, theme and button texts
     * may stay null.
     */
    val popUp: PopUp? = showPopup?.let {
        if (
            !popupId.isNullOrEmpty() &&
            !popUpTitle.isNullOrEmpty() &&
            !popUpText.isNullOrEmpty() &&
            !popUpURL.isNullOrEmpty()
        ) PopUp(
            id = popupId,
            title = popUpTitle,
            text = popUpText,
            url = popUpURL,
            iconUrl = popUpIconURL,
            imageUrl = popUpImageURL,
            closeButtonTheme = popUpCloseButtonTheme,
            moreButtonText = popUpMoreButtonTitle,
            dismissButtonText = popUpDismissButtonTitle
        ) else null
    }

    /**
     * Follows the same rule as importantMessage: a non-null flag plus a non-empty URL. The flag's
     * value is carried into DarkSite.show.
     */
    val darkSite: DarkSite? = showDarkSite?.let { show ->
        if (!darkSiteURL.isNullOrEmpty()) {
            DarkSite(show, darkSiteURL)
        } else null
    }

    data class ImportantMessage(
        val show: Boolean,
        val text: String,
        val url: String
    )

    data class PopUp(
        val id: String,
        val title: String,
        val text: String,
        val url: String,
        val iconUrl: String?,
        val imageUrl: String?,
        val closeButtonTheme: String?,
        val moreButtonText: String?,
        val dismissButtonText: String?
    )

    data class DarkSite(
        val show: Boolean,
        val url: String
    )

    companion object {
        /**
         * Copies each field one to one. The popup fields are read from the raw properties prefixed
         * importantPopUp.
         */
        fun fromRaw(raw: StatusRaw): Status =
            Status(
                showImportantMessage = raw.showImportantMessage,
                importantMessageText = raw.importantMessageText,
                importantMessageURL = raw.importantMessageURL,
                showPopup = raw.showImportantPopUp,
                popupId = raw.importantPopUpId,
                popUpTitle = raw.importantPopUpTitle,
                popUpText = raw.importantPopUpText,
                popUpURL = raw.importantPopUpURL,
                popUpIconURL = raw.importantPopUpIconURL,
                popUpImageURL = raw.importantPopUpImageURL,
                popUpCloseButtonTheme = raw.importantPopUpCloseButtonTheme,
                popUpMoreButtonTitle = raw.importantPopUpMoreButtonTitle,
                popUpDismissButtonTitle = raw.importantPopUpDismissButtonTitle,
                showDarkSite = raw.showDarkSite,
                darkSiteURL = raw.darkSiteURL
            )


        /**
         * showPopup becomes false, not null, when popUp is null. This still ends in a null popUp
         * because popupId is null. A group passed in with an empty required string comes back null
         * after the rebuild.
         */
        fun create(
            importantMessage: ImportantMessage? = null,
            popUp: PopUp? = null,
            darkSite: DarkSite? = null
        ): Status =
            Status(
                showImportantMessage = importantMessage?.show,
                importantMessageText = importantMessage?.text,
                importantMessageURL = importantMessage?.url,
                showPopup = popUp != null,
                popupId = popUp?.id,
                popUpTitle = popUp?.title,
                popUpText = popUp?.text,
                popUpURL = popUp?.url,
                popUpIconURL = popUp?.iconUrl,
                popUpImageURL = popUp?.imageUrl,
                popUpCloseButtonTheme = popUp?.closeButtonTheme,
                popUpMoreButtonTitle = popUp?.moreButtonText,
                popUpDismissButtonTitle = popUp?.dismissButtonText,
                showDarkSite = darkSite?.show,
                darkSiteURL = darkSite?.url
            )

    }
}
