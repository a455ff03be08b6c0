/*
 * Contract for loading the status, dropping its cache and recording opened popup IDs.
 */
package app.status

interface StatusRepository {

    val openedPopups : Set<String>

    suspend fun load(): Status?

    fun markPopupOpened(popupId: String)

    fun clear()
}
