// Stand-in for the platform's concurrent set: a set view over a ConcurrentHashMap.
package kd.bos.extension;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentHashSet<E> extends AbstractSet<E> implements Set<E> {

    private final Set<E> set;

    public ConcurrentHashSet() {
        this.set = ConcurrentHashMap.newKeySet();
    }

    public ConcurrentHashSet(int initialCapacity) {
        this.set = ConcurrentHashMap.newKeySet(initialCapacity);
    }

    @Override
    public boolean add(E e) {
        return set.add(e);
    }

    @Override
    public boolean remove(Object o) {
        return set.remove(o);
    }

    @Override
    public boolean contains(Object o) {
        return set.contains(o);
    }

    @Override
    public Iterator<E> iterator() {
        return set.iterator();
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public void clear() {
        set.clear();
    }
}
