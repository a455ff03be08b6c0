/*
 * View ids for the collapsing toolbar, its logo and title, and the fragment container, among
 * others. Each is copied from R when the class initializes, and none is final.
 */
package res;

/**
 * Holds view resource ids the code reads, each taken from the generated R.
 */
public final class ViewIds {
    public static int G5 = R.id.G5;
    public static int G6 = R.id.G6;
    public static int U6 = R.id.U6;
    public static int collapsingToolbar = R.id.collapsingToolbar;
    public static int fragmentContainer = R.id.fragmentContainer;
    public static int h4 = R.id.h4;
    public static int j3 = R.id.j3;
    public static int m0 = R.id.m0;
    public static int toolbar = R.id.toolbar;
    public static int toolbarLogo = R.id.toolbarLogo;
    public static int toolbarTitle = R.id.toolbarTitle;
}
