/*
 * These fields are not final, so callers read the ids at runtime instead of having them inlined as
 * constants.
 */
package res;

/**
 * Holds animation resource ids the code reads, each taken from the generated R.
 */
public final class AnimRes {
    public static int dialog_enter = R.anim.dialog_enter;
    public static int dialog_exit = R.anim.dialog_exit;
    public static int enter = R.anim.enter;
    public static int exit = R.anim.exit;
}
