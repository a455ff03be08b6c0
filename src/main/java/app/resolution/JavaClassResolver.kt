/*
 * Finds a descriptor for the given class by one of three routes, tried in order. Returns null when
 * no route applies or a step yields nothing.
 */
package app.resolution

class JavaClassResolver(
        val packageFragmentProvider: mf.f_2,
        private val javaResolverCache: kf.g_2
) {

    fun resolveClass(javaClass: qf.g_2): af.e_2? {
        val fqName = javaClass.d()
        // Takes priority over the outer-class route below.
        if (fqName != null && javaClass.O() == qf.d0_2.SOURCE) {
            return javaResolverCache.c(fqName)
        }

        val outerClass = javaClass.l()
        if (outerClass != null) {
            // Recurses once per level of outer classes. A null owner, null scope or non-af.e_2
            // classifier gives null.
            val ownerClassDescriptor = resolveClass(outerClass)
            val ownerMemberScope = ownerClassDescriptor?.H0()
            val classifier = ownerMemberScope?.g(javaClass.name, if_.d_2.FROM_JAVA_LOADER)
            return classifier as? af.e_2
        } else if (fqName != null) {
            val parent = fqName.e()
            return packageFragmentProvider.a(parent).firstOrNull()?.V0(javaClass)
        }


        return null
    }
}
