/*
 * An ArrayList of ConnectivityReceiver whose Object-typed lookups and removal reject any argument
 * of another type before reaching ArrayList. The raw methods expose the plain ArrayList behaviour
 * with typed parameters, and size goes through rawSize to super.size.
 */
package app.collections3;

import java.util.ArrayList;

public final class MessageList extends ArrayList<ConnectivityReceiver> implements NetworkMonitor {
  public MessageList(int capacity) {
    super(capacity);
  }

  @Override
  public final boolean contains(Object o) {
    // A null argument fails the instanceof test, so contains(null) is false even when the list
    // holds a null entry; indexOf and lastIndexOf likewise give -1.
    return !(o instanceof ConnectivityReceiver) ? false : rawContains((ConnectivityReceiver) o);
  }

  @Override
  public final int indexOf(Object o) {
    return !(o instanceof ConnectivityReceiver) ? -1 : rawIndexOf((ConnectivityReceiver) o);
  }

  @Override
  public final int lastIndexOf(Object o) {
    return !(o instanceof ConnectivityReceiver) ? -1 : rawLastIndexOf((ConnectivityReceiver) o);
  }

  @Override
  public final boolean remove(Object o) {
    // Only remove(Object) is filtered; removal by position with remove(int) still comes straight
    // from ArrayList.
    return !(o instanceof ConnectivityReceiver) ? false : rawRemove2((ConnectivityReceiver) o);
  }

  @Override
  public final int size() {
    return rawSize();
  }

  public int rawSize() {
    return super.size();
  }

  public int rawIndexOf(ConnectivityReceiver o) {
    return super.indexOf(o);
  }

  public int rawLastIndexOf(ConnectivityReceiver o) {
    return super.lastIndexOf(o);
  }

  public boolean rawRemove2(ConnectivityReceiver o) {
    return super.remove(o);
  }

  public boolean rawContains(ConnectivityReceiver o) {
    return super.contains(o);
  }
}
