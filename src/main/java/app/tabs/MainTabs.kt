/*
 * fromId turns the id passed under startPageKey back into a page by linear search; a null or
 * unknown id gives null, and "more" gives ID_MORE.
 */
package app.tabs

/**
 * The pages of the main tab bar. A screen opens the tab bar on a page by passing the page's [Page.id] under
 * [startPageKey].
 */
object MainTabs {
    const val startPageKey = "main_tabs_start_page"

    enum class Page(val id: String) {
        ID_HOME("home"),
        ID_BOOK_FLIGHT("book_flight"),
        ID_MILES_AND_BONUS("miles_and_bonus"),
        ID_MY_BOOKINGS("my_bookings"),
        ID_MORE("more");

        companion object {
            fun fromId(id: String?): Page? = values().firstOrNull { it.id == id }
        }
    }
}
