/*
 * Base for post entries that sort by a sort key and then by id, while equals and hashCode use the
 * id alone.
 */
package com.elvavo.elvavo.ui.channel.postload;

public abstract class ComparablePostData<I, C extends Comparable> implements Comparable {

    @Override
    public int compareTo(Object o) {
        // An argument that is not a ComparablePostData throws ClassCastException.
        ComparablePostData d = (ComparablePostData) o;
        return compareOrdering(d);
    }

    // Larger sort keys come first when both are non-negative; otherwise ordering falls back to the ids.
    public int compareOrdering(ComparablePostData d) {
        if (getSortKey().compareTo(0L) >= 0 && d.getSortKey().compareTo(0l) >= 0) {
            int cmp = getSortKey().compareTo(d.getSortKey());
            if (cmp > 0) return -1;
            if (cmp < 0) return 1;
            return compareById(d);
        }
        return compareById(d);
    }

    private int compareById(ComparablePostData d) {
        final I id = getId();
        final Object dataId = d.getId();
        // The other id is compared against this one, so larger ids also come first: this=3,
        // other=5 gives 5.compareTo(3) > 0, placing this after.
        if (dataId instanceof Comparable)
            return ((Comparable) dataId).compareTo(id);
        return id.equals(dataId) ? 0 : -1;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComparablePostData)) return false;
        // Entries with the same id but different sort keys count as equal.
        return ((ComparablePostData) o).getId().equals(getId());
    }

    @Override
    public String toString() {
        return getSortKey() + ":" + getId();
    }

    public abstract I getId();

    public abstract C getSortKey();
}
