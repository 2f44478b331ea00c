/*
 * Identifies one view-load request. The tickets map keeps the current ticket for each view, and a
 * delivered bitmap is shown only if its ticket equals that current one. Equality compares key,
 * resId and label, while hashCode uses only key and resId and is cached after the first call.
 */
package com.elvavo.elvavo.utils;

class ElvavoImageUtil$Ticket {
    final ElvavoImageUtil util;
    final Object key;

    int resId;
    /**
     * The task that executor.cancel receives when this ticket is replaced or cleared.
     */
    public ElvavoImageUtil$ImageFetcherRunnable fetcher;
    private int hash;
    private final String label;

    public ElvavoImageUtil$Ticket(ElvavoImageUtil util, String key, int resId, String label) {
        super();
        this.util = util;
        this.key = key;
        this.resId = resId;
        this.label = label;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ElvavoImageUtil$Ticket)) {
            return false;
        }

        // A ticket with a null key or label equals only itself.
        if (key == null || label == null) {
            return false;
        }

        ElvavoImageUtil$Ticket ticket = (ElvavoImageUtil$Ticket) o;
        boolean result = key.equals(ticket.key);
        result = result && (resId == ticket.resId);
        result = result && label.equals(ticket.label);

        return result;
    }

    @Override
    public int hashCode() {
        if (hash == 0) {
            // Example: hash = (3059 + key.hashCode()) * 23 + resId. A null key throws
            // NullPointerException, and a result of exactly 0 is recomputed on every call.
            hash = 3059 + key.hashCode();
            hash *= 23;
            hash += resId;
        }

        return hash;
    }

    @Override
    public String toString() {
        return label;
    }

}
