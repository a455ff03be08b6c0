/*
 * Stand-in for the RadaeePDF SDK's reader view (com.radaee.reader.PDFLayoutView), a commercial PDF renderer that no
 * registry serves. A plain view that holds the open Document and its current page: m(doc, listener) opens,
 * l(page) goes to a page, i() closes, g/f save and restore the page, k() gives the document; a tap is reported
 * to the listener as a blank tap (d()). It draws no pages.
 */
package com.radaee.reader;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

import pages.PageInfo;

public class PDFLayoutView extends View {
    private Document document;
    private b_2 listener;
    private int page;

    public PDFLayoutView(Context context) {
        super(context);
    }

    public void m(Document doc, b_2 listener) {
        this.document = doc;
        this.listener = listener;
        this.page = 0;
        invalidate();
    }

    public void l(int page) {
        this.page = page;
        if (listener != null) {
            listener.c(page);
        }
        invalidate();
    }

    public void i() {
        document = null;
        listener = null;
    }

    public void f(Bundle state) {
        page = state.getInt("pdf_page", page);
    }

    public void g(Bundle state) {
        state.putInt("pdf_page", page);
    }

    public Document k() {
        return document;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.d();
        }
        return true;
    }

    /** The reader's callbacks: a/b selection, c page changed, d blank tap, e page modified, f annotation, g link. */
    public interface b_2 {
        void a();

        void b();

        void c(int docpage);

        void d();

        void e(int docpage);

        void f(PageInfo info, Page.a_2 desttype);

        void g(String url);
    }
}
