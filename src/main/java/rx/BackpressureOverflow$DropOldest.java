/*
 * Shared singleton strategy whose a() always returns true and never throws.
 */
package rx;

final class BackpressureOverflow$DropOldest implements BackpressureOverflow.Strategy {
    static final BackpressureOverflow$DropOldest a = new BackpressureOverflow$DropOldest();

    private BackpressureOverflow$DropOldest() {
    }

    @Override
    public boolean a() {
        return true;
    }
}
