/*
 * Holds one shared instance that exposes a fixed set of two qualifier names, built once in the
 * static initializer.
 */
package app.annotations;

import collections.EventTracker;
import names.FqName;

import java.util.Set;

public final class TypeQualifierDefaults {
    public static final TypeQualifierDefaults INSTANCE;
    private static final Set<FqName> QUALIFIERS;

    static {
        TypeQualifierDefaults typeQualifierDefaults = new TypeQualifierDefaults();
        INSTANCE = typeQualifierDefaults;
        // The set is built once here, and the same reference is returned by every getQualifiers()
        // call.
        QUALIFIERS = EventTracker.setOf(new FqName[]{new FqName("kotlin.internal.NoInfer"),
                new FqName("kotlin.internal.Exact")});
    }

    private TypeQualifierDefaults() {
    }

    public final Set<FqName> getQualifiers() {
        return QUALIFIERS;
    }
}
