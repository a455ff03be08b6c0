/*
 * Holds an SQL string with optional positional arguments and writes them into an SqliteProgram
 * when bindTo is called. Each argument is mapped by its runtime type onto one of the program's
 * five bind methods.
 */
package app.db

import android.annotation.SuppressLint

/**
 * A query with optional bind arguments.
 */
class SimpleSqliteQuery(override val sql: String, bindArgs: Array<Any>?) : SupportQuery {

    private val bindArgs: Array<Any>?

    init {
        this.bindArgs = bindArgs
    }

    constructor(sql: String) : this(sql, null)

    override fun bindTo(statement: SqliteProgram) {
        bind(statement, bindArgs)
    }

    companion object {
        /**
         * Float is widened to Double and every integer type to Long, because the program only
         * accepts those.
         */
        private fun bindArgument(statement: SqliteProgram, index: Int, arg: Any?) {
            when (arg) {
                null -> statement.bindNull(index)

                is ByteArray -> statement.bindBlob(index, arg)

                is Float -> statement.bindDouble(index, arg.toDouble())

                is Double -> statement.bindDouble(index, arg)

                is Long -> statement.bindLong(index, arg)

                is Int -> statement.bindLong(index, arg.toLong())

                is Short -> statement.bindLong(index, arg.toLong())

                is Byte -> statement.bindLong(index, arg.toLong())

                is String -> statement.bindString(index, arg)

                is Boolean -> {
                    // SQLite has no boolean type, so true is stored as 1 and false as 0.
                    val bindVal = if (arg) 1L else 0L
                    statement.bindLong(index, bindVal)
                }

                else -> throw IllegalArgumentException("Cannot bind $arg at index $index Supported "
                        + "types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String")
            }
        }

        /**
         * Binds the given arguments into the given sqlite statement.
         *
         * @param statement The sqlite statement
         * @param bindArgs  The list of bind arguments
         */
        @SuppressLint("SyntheticAccessor")
        fun bind(statement: SqliteProgram, bindArgs: Array<Any>?) {
            // A null array binds nothing.
            if (bindArgs == null) return

            for ((i, arg) in bindArgs.withIndex()) {
                // SQLite parameter indices start at 1, so arrayOf("EUR", 3) binds "EUR" at 1 and
                // 3L at 2; an unsupported type throws after the earlier arguments have been bound.
                bindArgument(statement, i + 1, arg)
            }
        }
    }
}
