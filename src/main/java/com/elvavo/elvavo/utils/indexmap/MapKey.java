package com.elvavo.elvavo.utils.indexmap;

/**
 * Identity (equals and hashCode) rests on value alone, while order takes part only in sorting.
 */
public class MapKey<I, C extends Comparable> implements Comparable {
    private final I value;

    private final C order;

    @Override
    public int compareTo(Object o) {
        return compareKeys((MapKey) o);
    }

    public MapKey(I value, C order) {
        this.value = value;
        this.order = order;
    }

    public I getValue() {
        return value;
    }

    public C getOrder() {
        return order;
    }

    public int compareKeys(final MapKey key) {
        // Order is compared against a Long 0, so it must be comparable to Long. Only when both
        // orders are non-negative does order decide; for example, 5 vs 3 gives 1. When only one
        // order is non-negative, that key sorts first; when both are negative, the values decide.
        final boolean ordered = getOrder().compareTo(0L) >= 0;
        final boolean keyOrdered = key.getOrder().compareTo(0L) >= 0;
        if (ordered && keyOrdered) {
            int successorOrder = (getOrder()).compareTo
                    (
                            key.getOrder()
                    );
            if (successorOrder > 0)
                return 1;
            else if (successorOrder < 0)
                return -1;
            return compareValues(key);
        } else if (ordered || keyOrdered) {
            return ordered ? -1 : 1;
        } else {
            return compareValues(key);
        }
    }

    private int compareValues(final MapKey key) {
        I prevObject = getValue();
        I succesorObject = (I) key.getValue();
        if (succesorObject instanceof Comparable) {
            return ((Comparable) prevObject).compareTo(succesorObject);
        }
        // For non-comparable values, equal values give 0 and any other pair is ordered by hash code.
        return prevObject.equals(succesorObject) ? 0 : Integer.compare(prevObject.hashCode(), succesorObject.hashCode());
    }

    @Override
    public int hashCode() {
        // Two keys with the same value but different order are the same HashMap key.
        return getValue().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MapKey))
            return false;
        return ((MapKey) obj).getValue().equals(getValue());
    }

    @Override
    public String toString() {
        // For example, order 5 with value "a" prints "5:a".
        return order + ":" + value;
    }
}
