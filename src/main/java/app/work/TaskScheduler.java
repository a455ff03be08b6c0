/*
 * Abstract scheduler whose static getInstance and initialize delegate to WorkManagerImpl, which is
 * the subclass handed out. enqueue wraps one request in a singleton list and forwards it to
 * enqueueAll, which subclasses implement.
 */
package app.work;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;

import java.util.Collections;
import java.util.List;

@SuppressLint("AddedAbstractMethod")
public abstract class TaskScheduler {
  public static TaskScheduler getInstance(Context context) {
    return WorkManagerImpl.getInstance(context);
  }

  public static void initialize(Context context, Configuration configuration) {
    WorkManagerImpl.initialize(context, configuration);
  }

  /**
   * The protected constructor limits construction to subclasses and this package.
   */
  protected TaskScheduler() {}

  public final DatabaseHelper enqueue(BirthdatesAdapter request) {
    return this.enqueueAll(Collections.singletonList(request));
  }

  public abstract DatabaseHelper enqueueAll(List<? extends BirthdatesAdapter> requests);
}
