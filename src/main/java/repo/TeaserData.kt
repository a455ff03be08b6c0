package repo

/**
 * A home-screen teaser as the carousel shows it: title, link opened on tap, background image.
 */
data class TeaserData(
    val title: String,
    val link: String,
    val imageUrl: String
)
