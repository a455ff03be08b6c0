/*
 * Immutable singly linked list in which each node holds a head, a tail and a cached size, and the
 * shared EMPTY node of size 0 ends every chain. prepend puts a new node on top of an existing
 * list, so lists share their tails. Removal rebuilds only the nodes in front of the removed
 * element. Iteration follows tail links until it reaches a node of size 0.
 */
package app.collections2;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class PersistentList<E> implements Iterable<E> {
    private static final PersistentList<Object> EMPTY = new PersistentList<>();
    final E head;
    private final int size;
    final PersistentList<E> tail;

    private PersistentList() {
        this.size = 0;
        this.head = null;
        this.tail = null;
    }

    public static <E> PersistentList<E> empty() {
        return (PersistentList<E>) EMPTY;
    }

    private Iterator<E> iteratorFrom(int i) {
        return new PersistentListIterator(nodeAt(i));
    }

    /**
     * Removes the first element equal to obj. When nothing is removed it returns the same
     * instance, which lets each caller up the recursion keep its own node instead of copying it.
     */
    private PersistentList<E> without(Object obj) {
        if (this.size == 0) {
            return this;
        }
        if (this.head.equals(obj)) {
            return this.tail;
        }
        PersistentList<E> without = this.tail.without(obj);
        return without == this.tail ? this : new PersistentList<>(this.head, without);
    }

    private PersistentList<E> nodeAt(int i) {
        // Accepts i from 0 up to and including size, so nodeAt(size) returns the terminating empty
        // node. In a 2-element list, nodeAt(2) steps down twice.
        if (i >= 0 && i <= this.size) {
            return i == 0 ? this : this.tail.nodeAt(i - 1);
        }
        throw new IndexOutOfBoundsException();
    }

    public E get(int i) {
        if (i >= 0 && i <= this.size) {
            try {
                // Positions an iterator at node i and reads one element from it.
                return iteratorFrom(i).next();
            } catch (NoSuchElementException unused) {
                throw new IndexOutOfBoundsException("Index: " + i);
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public Iterator<E> iterator() {
        return iteratorFrom(0);
    }

    public PersistentList<E> removeAt(int i) {
        // Looks up the element at i, then removes the first element equal to it, which can be an
        // equal element earlier in the list than position i.
        return without(get(i));
    }

    public PersistentList<E> prepend(E e) {
        return new PersistentList<>(e, this);
    }

    public int size() {
        return this.size;
    }

    private PersistentList(E e, PersistentList<E> persistentList) {
        this.head = e;
        this.tail = persistentList;
        // The size is fixed at construction, so size() needs no traversal.
        this.size = 1 + persistentList.size;
    }

    private static class PersistentListIterator<E> implements Iterator<E> {
        private PersistentList<E> node;

        public PersistentListIterator(PersistentList<E> persistentList) {
            this.node = persistentList;
        }

        @Override
        public boolean hasNext() {
            // The empty node, of size 0, ends iteration.
            return this.node.size > 0;
        }

        @Override
        public E next() {
            PersistentList<E> persistentList = this.node;
            E e = persistentList.head;
            this.node = persistentList.tail;
            return e;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
