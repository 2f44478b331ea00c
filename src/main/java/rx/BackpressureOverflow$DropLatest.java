/*
 * Shared singleton strategy whose a() always returns false and never throws.
 */
package rx;

final class BackpressureOverflow$DropLatest implements BackpressureOverflow.Strategy {
    static final BackpressureOverflow$DropLatest a = new BackpressureOverflow$DropLatest();

    private BackpressureOverflow$DropLatest() {
    }

    @Override
    public boolean a() {
        return false;
    }
}
