/*
 * Holds five non-final static fields set to hexadecimal literals, plus d, which is copied from
 * R.menu when the class initializes; any caller can reassign any of them.
 */
package app.res;

public final class StringResourceIds {
    public static int appNameStringId = 0x7f100000;
    public static int appVersionStringId = 0x7f100001;
    public static int aboutTitleStringId = 0x7f100003;
    public static int aboutTextStringId = 0x7f100004;
    public static int errorMessageStringId = 0x7f100005;

    public static int d = R.menu.notification_detail;
}
