package res;

/**
 * Build facts the code reads. This build is a debug build.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
}
