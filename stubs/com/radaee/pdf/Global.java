/*
 * Stand-in for the RadaeePDF SDK's Global settings (com.radaee.pdf.Global), a commercial PDF renderer that no
 * registry serves. Only the members BlueMagazineActivity and BlueMagazineGalleryFragment call, under the names
 * they call them by: the view-mode field h, the flag l, a(context) to set up and c() to clean up.
 */
package com.radaee.pdf;

import android.content.Context;

public class Global {
    /** View mode of the reader (the gallery sets 4, the reader 7 once a document is open). */
    public static int h;
    public static boolean l;
    private static Context context;

    public static void a(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void c() {
        context = null;
    }
}
