/*
 * Sets typed values for a compiled statement's positional parameters; because it is Closeable, it
 * is closed when no longer needed.
 */
package app.db

import java.io.Closeable

interface SqliteProgram : Closeable {
    fun bindDouble(index: Int, value: Double)

    fun bindLong(index: Int, value: Long)

    fun bindBlob(index: Int, value: ByteArray)

    fun bindNull(index: Int)

    fun bindString(index: Int, value: String)
}
