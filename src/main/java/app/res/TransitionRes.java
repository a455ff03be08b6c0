/*
 * Exposes the enter and exit animation ids from R.anim; exit_anim is a different resource from
 * exit_animation.
 */
package app.res;

/**
 * Holds transition animation resource ids the code reads, each taken from the generated R.
 */
public final class TransitionRes {
    public static int ENTER_ANIM = R.anim.enter_anim;
    public static int EXIT_ANIM = R.anim.exit_anim;
}
