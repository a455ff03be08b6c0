/*
 * Exposes a single animation id, copied from R when the class initializes.
 */
package res;

/**
 * Holds animation resource ids the code reads, each taken from the generated R.
 */
public final class Anims {
    public static int notification_detail_enter = R.anim.notification_detail_enter;
}
