/*
 * Checks a class descriptor's id against BuiltInPrimitiveNames when dg.d_2.x accepts it.
 */
package builtins

fun BuiltInPrimitiveNames.isInBuiltInSet(classDescriptor: af.e_2): Boolean {
    return if (dg.d_2.x(classDescriptor)) {
        allFqNames().contains(hg.a_2.g(classDescriptor)?.g())
    } else {
        false
    }
}
