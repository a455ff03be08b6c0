/*
 * Declares the settings contract for type enhancement: setters for flags, annotation and qualifier
 * sets, a report sink, rules and type defaults, plus queries for the settings object, the
 * qualifiers, error state and whether the feature is enabled. A nested helper reads the nullable
 * and not-null flags through getSettings().
 */
package app.annotations;

import names.FqName;

import java.util.Set;

public interface TypeEnhancement {

    final class TypeEnhancementUtils {
        /**
         * Delegates to the settings object, so the answer reflects whatever getSettings() returns
         * at the time of the call.
         */
        public static boolean isNullableFlagSet(TypeEnhancement typeEnhancement) {
            return typeEnhancement.getSettings().isNullable();
        }

        public static boolean isNotNullFlagSet(TypeEnhancement typeEnhancement) {
            return typeEnhancement.getSettings().isNotNull();
        }
    }

    void setAnnotations(Set<? extends TypeAnnotation> set);

    void setCovariant(boolean z);

    void setIgnoreFlexible(boolean z);

    void setNullable(boolean z);

    void setNullableFirst(boolean z);

    void setRawTypes(boolean z);

    void setReportSink(ReportSink reportSink);

    void setRules(ConnectivityReceiver connectivityReceiver);

    void setStrict(boolean z);

    void setTypeDefaults(BadgeManager badgeManager);

    void setTypeQualifiers(Set<FqName> set);

    void setWarnings(boolean z);

    TypeEnhancementSettings getSettings();

    Set<FqName> getTypeQualifiers();

    boolean hasErrors();

    boolean isEnabled();
}
