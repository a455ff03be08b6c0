/*
 * Stand-in for the page controls of the RadaeePDF reader kit (shipped with the SDK, here under reader.*), a
 * commercial PDF renderer that no registry serves. A plain bar with previous/next buttons that reports the
 * picked page to the PageChangeListener; open(doc, listener) and close() as BlueMagazineActivity calls them.
 */
package reader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.radaee.pdf.Document;

import pages.PageListeners;

public class ReaderControls extends LinearLayout {
    private Document document;
    private PageListeners.PageChangeListener listener;
    private int page;

    public ReaderControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(v -> pick(page - 1));
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> pick(page + 1));
        addView(previous);
        addView(next);
    }

    private void pick(int newPage) {
        if (document == null || listener == null || newPage < 0) {
            return;
        }
        page = newPage;
        listener.onPageChanged(page);
    }

    public void open(Document doc, PageListeners.PageChangeListener listener) {
        this.document = doc;
        this.listener = listener;
        this.page = 0;
    }

    public void close() {
        document = null;
        listener = null;
    }
}
