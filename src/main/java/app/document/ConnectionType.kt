/*
 * Two connection kinds, each carrying its lowercase name as type.
 */
package app.document

enum class ConnectionType(val type: String) {
    NETWORK("network"),
    OTHER("other")
}
