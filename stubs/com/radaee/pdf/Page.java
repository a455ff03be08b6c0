/*
 * Stand-in for the RadaeePDF SDK's Page (com.radaee.pdf.Page), a commercial PDF renderer that no registry serves.
 * Only its nested annotation-destination type a_2, which the reader's layout listener names, is needed.
 */
package com.radaee.pdf;

public class Page {
    public static class a_2 {
    }
}
