/*
 * Declares the factory that builds a package fragment provider from storage, module and class-part
 * inputs, and finds its implementation through Java's ServiceLoader.
 */
package builtins

import af.h0_2
import af.m0_2
import cf.a_2
import cf.b_2
import cf.c_2
import qg.n_2
import java.util.ServiceLoader

public interface BuiltInsLoader {
    public fun createPackageFragmentProvider(
        storageManager: n_2,
        moduleDescriptor: h0_2,
        classDescriptorFactories: Iterable<b_2>,
        platformDependentDeclarationFilter: c_2,
        additionalClassPartsProvider: a_2,
        isFallback: Boolean
    ): m0_2

    public companion object  {
        /**
         * In PUBLICATION mode concurrent threads may each run the lookup, but the first published
         * result is kept. Only the first service found is used, and finding none throws
         * IllegalStateException on first access.
         */
        public val builtInsLoader: BuiltInsLoader by lazy(mode = LazyThreadSafetyMode.PUBLICATION) {
            ServiceLoader.load(BuiltInsLoader::class.java, BuiltInsLoader::class.java.classLoader)
                .firstOrNull() ?: throw IllegalStateException(
                "No BuiltInsLoader implementation was found. " +
                        "Please ensure that the META-INF/services/ is not stripped from your application " +
                        "and that the Java virtual machine is not running under a security manager")
        }
    }
}
