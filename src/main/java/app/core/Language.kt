/*
 * Lists the app's languages with their ISO code, title and flag resources and a numeric
 * airlineCode. toLocale pairs the code with a country, falling back to the default locale's
 * country; ARABIC overrides it to keep Latin digits. LanguageLookup exposes the subset named in
 * supportedCodes, in declaration order, and an exact lookup by code over all entries.
 */
package app.core

import app.res.DrawableRes
import app.res.StringIds
import java.util.Locale

enum class Language(
    val code: String,
    val titleRes: Int,
    val iconPreviewRes: Int,
    val iconRes: Int,
    val airlineCode: Int
) {
    GREEK(
        code = "el",
        titleRes = StringIds.greekTitle,
        iconPreviewRes = DrawableRes.greekIconPreview,
        iconRes = DrawableRes.greekIcon,
        airlineCode = 1
    ),
    ENGLISH(
        code = "en",
        titleRes = StringIds.englishTitle,
        iconPreviewRes = DrawableRes.englishIconPreview,
        iconRes = DrawableRes.englishIcon,
        airlineCode = 3
    ),
    GERMAN(
        code = "de",
        titleRes = StringIds.germanTitle,
        iconPreviewRes = DrawableRes.germanIconPreview,
        iconRes = DrawableRes.germanIcon,
        airlineCode = 4
    ),
    ITALIAN(
        code = "it",
        titleRes = StringIds.italianTitle,
        iconPreviewRes = DrawableRes.italianIconPreview,
        iconRes = DrawableRes.italianIcon,
        airlineCode = 5
    ),
    FRENCH(
        code = "fr",
        titleRes = StringIds.frenchTitle,
        iconPreviewRes = DrawableRes.frenchIconPreview,
        iconRes = DrawableRes.frenchIcon,
        airlineCode = 6
    ),
    SPANISH(
        code = "es",
        titleRes = StringIds.spanishTitle,
        iconPreviewRes = DrawableRes.spanishIconPreview,
        iconRes = DrawableRes.spanishIcon,
        airlineCode = 7
    ),
    RUSSIAN(
        code = "ru",
        titleRes = StringIds.russianTitle,
        iconPreviewRes = DrawableRes.russianIconPreview,
        iconRes = DrawableRes.russianIcon,
        airlineCode = 8
    ),
    ROMANIAN(
        code = "ro",
        titleRes = StringIds.romanianTitle,
        iconPreviewRes = DrawableRes.romanianIconPreview,
        iconRes = DrawableRes.romanianIcon,
        airlineCode = 9
    ),
    ARABIC(
        code = "ar",
        titleRes = StringIds.arabicTitle,
        iconPreviewRes = DrawableRes.arabicIconPreview,
        iconRes = DrawableRes.arabicIcon,
        airlineCode = 10
    ) {
        // A null or empty country falls back to EG, e.g. "SA" gives ar-SA-u-nu-latn and "" gives
        // ar-EG-u-nu-latn.
        override fun toLocale(country: String?): Locale {
            return java.util.Locale.Builder().setLanguageTag(
                "ar-${country?.takeIf { it.isNotEmpty() } ?: "EG"}-u-nu-latn"
            ).build()
        }
    };

    /**
     * Only null triggers the fallback: GERMAN.toLocale(null) with a US default gives de_US, while
     * an empty country gives plain de.
     */
    open fun toLocale(country: String?): Locale = Locale(code, country ?: Locale.getDefault().country)

    /**
     * Has no country and, for ARABIC, no numbering extension, so it can differ from toLocale.
     */
    open val locale: Locale
        get() = Locale(code)

    companion object LanguageLookup {
        // ar is absent, so supported holds the other eight entries.
        private val supportedCodes = "en,fr,el,de,it,es,ru,ro".split(',').toSet()

        @JvmStatic
        val supported: List<Language> = Language.values()
            .filter { supportedCodes.contains(it.code) }

        // Case-sensitive match; unknown codes give null, and ar still finds ARABIC.
        @JvmStatic
        fun fromLanguageCode(code: String): Language? = values().firstOrNull { it.code == code }
    }
}
