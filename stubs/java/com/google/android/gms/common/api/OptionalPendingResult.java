// Stand-in for Play services' OptionalPendingResult: a PendingResult whose result may already be
// there (isDone, then get) or comes only through setResultCallback.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R extends Result> extends PendingResult<R> {

    private final boolean done;

    public OptionalPendingResult(R result, boolean done) {
        super(result);
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }

    public R get() {
        if (!done) {
            throw new IllegalStateException("Result is not ready");
        }
        return result;
    }
}
