/*
 * A bindable program that can also be run as an insert or an update/delete, each returning a
 * number.
 */
package app.db

interface SqliteStatement : SqliteProgram {
    fun executeInsert(): Long
    fun executeUpdateDelete(): Int
}
