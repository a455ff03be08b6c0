/*
 * Exposes the exit animation's resource id, read from R.anim.
 */
package app.res;

/**
 * Holds animation resource ids the code reads, each taken from the generated R.
 */
public final class AnimResourceIds {
    public static int exitAnimation = R.anim.exit_animation;
}
