/*
 * Presents a list of resolvers as one by calling each delegate in list order. Name lookups
 * concatenate the delegates' lists and keep duplicates. The other calls hand the same result
 * collection to every delegate. An empty list gives empty names and does nothing otherwise.
 */
package app.resolution

class CompositeResolver(
        private val inner: List<Resolver>
) : Resolver {


    override fun getFunctionNames(thisDescriptor: af.e_2): List<zf.f_2> {
        // Order follows inner, so names from earlier delegates come first.
        val result = mutableListOf<zf.f_2>()
        for (delegate in inner) {
            result.addAll(delegate.getFunctionNames(thisDescriptor))
        }
        return result
    }

    override fun getContributedFunctions(thisDescriptor: af.e_2, name: zf.f_2, result: Collection<af.z0_2>) {
        // Each delegate gets the same result. Nothing is copied or merged here.
        for (delegate in inner) {
            delegate.getContributedFunctions(thisDescriptor, name, result)
        }
    }

    override fun getContributedVariables(thisDescriptor: af.e_2, name: zf.f_2, result: Collection<af.z0_2>) {
        for (delegate in inner) {
            delegate.getContributedVariables(thisDescriptor, name, result)
        }
    }


    override fun getNestedClassNames(thisDescriptor: af.e_2): List<zf.f_2> {
        val result = mutableListOf<zf.f_2>()
        for (delegate in inner) {
            result.addAll(delegate.getNestedClassNames(thisDescriptor))
        }
        return result
    }

    override fun getConstructors(thisDescriptor: af.e_2, result: MutableList<af.d_2>) {
        for (delegate in inner) {
            delegate.getConstructors(thisDescriptor, result)
        }
    }


}
