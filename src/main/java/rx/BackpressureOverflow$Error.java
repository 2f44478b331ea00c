/*
 * Shared singleton strategy whose a() never returns normally: each call throws
 * MissingBackpressureException with the message "Overflowed buffer".
 */
package rx;

import rx.exceptions.MissingBackpressureException;

final class BackpressureOverflow$Error implements BackpressureOverflow.Strategy {
    static final BackpressureOverflow$Error a = new BackpressureOverflow$Error();

    private BackpressureOverflow$Error() {
    }

    @Override
    public boolean a() throws MissingBackpressureException {
        throw new MissingBackpressureException("Overflowed buffer");
    }
}
