/*
 * Eagerly creates one shared DefaultBuiltIns at companion initialization, with the constructor
 * flag true so f(false) runs.
 */
package builtins

class DefaultBuiltIns(createBuiltInsModule: Boolean = true) : h_2(qg.f_2("DefaultBuiltIns")) {
    init {
        if (createBuiltInsModule) {
            f(false)
        }
    }

    companion object Instance {
        fun getInstance() = instance

        private val instance = DefaultBuiltIns()
    }
}
