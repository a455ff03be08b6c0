package ye

import af.y_2
import qg.n_2

class d_2(storageManager: n_2, containingClass: FunctionClassDescriptor) :
    kg.e_2(storageManager, containingClass) {

    /**
     * Returns a one-element list from e_2.S.a for the Function and SuspendFunction kinds. The flag
     * is true only for SuspendFunction, and every other kind yields an empty list.
     */
    override fun i(): List<y_2> {
        val containingClass = l()
        return when ((containingClass as FunctionClassDescriptor).e1()) {
            c_2.Function -> listOf(e_2.S.a(containingClass, false))
            c_2.SuspendFunction -> listOf(e_2.S.a(containingClass, true))
            else -> emptyList()
        }
    }
}
