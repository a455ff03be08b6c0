package app.typecache

import re.b_2

/** Type names already resolved, per class. */
private val cache = mj.b_2.f()

/**
 * On a miss, the name is resolved once and stored for later calls.
 */
fun b_2<*>.getTypeName(): String = cache[this] ?: computeTypeName()

/** Resolves the type name of this class and stores it in the cache. */
fun b_2<*>.computeTypeName(): String {
    val typeName = mj.b_2.d(this)
    cache[this] = typeName
    return typeName
}
