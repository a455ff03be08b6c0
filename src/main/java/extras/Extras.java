/*
 * A single process-wide instance, created eagerly when the class loads. init stores the given
 * Application, and each later call overwrites the earlier one.
 */
package extras;

import android.app.Application;

/**
 * Process-wide holder that AegeanApp starts last in onCreate (it took the place of the old event receiver's
 * registration). Nothing in the tree reads from it yet; it keeps the application it was started with.
 */
public final class Extras {

    private static final Extras INSTANCE = new Extras();

    private Application application;

    private Extras() {
    }

    public static Extras getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }
}
