package app.db

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.os.CancellationSignal
import android.util.Pair
import java.io.Closeable

/**
 * As a Closeable, a handle should be closed once it is no longer used.
 */
interface SupportDatabase : Closeable {

    fun inTransaction(): Boolean

    /**
     * The result may be null, so callers must handle a missing cursor, unlike query(String), which
     * always returns one.
     */
    fun rawQuery(query: SupportQuery): Cursor?

    fun beginTransaction()

    /**
     * A failing statement surfaces as SQLException, which callers may need to catch.
     */
    @Throws(SQLException::class)
    fun execSql(sql: String, bindArgs: Array<Any>)

    fun endTransaction()

    fun update(table: String, conflictAlgorithm: Int, values: ContentValues, whereClause: String,
               whereArgs: Array<Any>): Int

    fun query(query: String): Cursor

    fun setTransactionSuccessful()

    fun getPath(): String

    fun reset()

    /**
     * `true` if the database is opened.
     */
    fun isOpen(): Boolean

    fun getAttachedDbs(): List<Pair<String, String>>

    @Throws(SQLException::class)
    fun attach(statement: String)

    /**
     * Returns whether the database is read only or not.
     *
     * @return True if the database is in read-only mode, false otherwise.
     */
    fun isReadOnly(): Boolean

    /**
     * Compiles an SQL statement into a program for repeated execution.
     *
     * @param sql The sql statement to compile.
     * @return A compiled SQL statement.
     */
    fun compileStatement(sql: String): SqliteStatement

    /**
     * Performs a raw query and allows a [CancellationSignal] to be used to cancel execution.
     *
     * @param query The supported query
     * @param cancellationSignal The cancellation signal to use.
     * @return A cursor over the result set
     */
    fun queryWithSignal(query: SupportQuery, cancellationSignal: CancellationSignal): Cursor?
}
