/*
 * With items A and B, next gives A, B, null, then A, B, null again; an item added mid-round is
 * reached in that same round. Both methods lock, so threads share one cursor.
 */
package util;

import java.util.ArrayList;
import java.util.List;

/**
 * Round-robin over the items added (analytics endpoint rotation): next() gives each item once per round, then null
 * (the sender's end of a send), and the next round starts again at the first item; null when empty.
 */
public class ItemQueue<T> {
    private final List<T> items = new ArrayList<>();
    private int position;

    public synchronized void add(T item) {
        items.add(item);
    }

    public synchronized T next() {
        if (position >= items.size()) {
            position = 0;
            return null;
        }
        return items.get(position++);
    }
}
