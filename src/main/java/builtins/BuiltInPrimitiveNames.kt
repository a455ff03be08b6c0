package builtins

/**
 * Class ids built from [i_2.t] and the string, boolean and enum names of [k_2.a_2].
 */
object BuiltInPrimitiveNames {

    /**
     * LinkedHashSet keeps insertion order and drops duplicate names.
     */
    val fqNames: Set<zf.b_2> = (i_2.t.map(k_2::c) +
            k_2.a_2.h.l() +
            k_2.a_2.j.l() +
            k_2.a_2.s.l())
        .mapTo(LinkedHashSet()) { zf.b_2.m(it) }

    fun allFqNames(): Set<zf.b_2> = fqNames
}
