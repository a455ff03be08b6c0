/*
 * Stand-in for the listener types of the RadaeePDF reader kit (here under pages.*), a commercial PDF renderer that
 * no registry serves: the page picked in the reader's controls.
 */
package pages;

public class PageListeners {
    public interface PageChangeListener {
        void onPageChanged(int page);
    }
}
