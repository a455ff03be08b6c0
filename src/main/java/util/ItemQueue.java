package util;

import java.util.ArrayList;
import java.util.List;

/** Round-robin over the items added (analytics endpoint rotation); next() is null when empty. */
public class ItemQueue<T> {
    private final List<T> items = new ArrayList<>();
    private int position;

    public synchronized void add(T item) {
        items.add(item);
    }

    public synchronized T next() {
        if (items.isEmpty()) {
            return null;
        }
        T item = items.get(position % items.size());
        position++;
        return item;
    }
}
